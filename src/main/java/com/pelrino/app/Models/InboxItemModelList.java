/*
 * Serializable holder whose single field carries a list of InboxItemModel entries.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class InboxItemModelList implements Serializable {

    public ArrayList<InboxItemModel> savedField;
}
