/*
 * Serializable wrapper holding a list of DemandwareAdressModel in savedField.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.List;

public class DemandwareAdressModelList implements Serializable {
    public List<DemandwareAdressModel> savedField;
}
