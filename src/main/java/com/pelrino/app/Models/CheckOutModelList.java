/*
 * Serializable wrapper holding a list of CheckOutModel in savedField.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.List;

public class CheckOutModelList implements Serializable {
    public List<CheckOutModel> savedField;
}
