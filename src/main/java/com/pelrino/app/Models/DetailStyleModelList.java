/*
 * Serializable wrapper keeping a list of style models in one field.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.List;

public class DetailStyleModelList implements Serializable {

    public List<DetailStyleModel> savedField;

}
