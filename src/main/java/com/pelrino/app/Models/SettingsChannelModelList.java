/*
 * Serializable holder whose single field carries a list of SettingsChannelModel entries.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class SettingsChannelModelList implements Serializable {
    public ArrayList<SettingsChannelModel> savedField;
}
