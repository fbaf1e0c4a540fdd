/*
 * Serializable holder whose single field carries a list of HomeModel entries.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.List;

public class HomeModelList implements Serializable {

    public List<HomeModel> savedField;
}
