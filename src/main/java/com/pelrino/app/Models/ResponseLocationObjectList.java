/*
 * Serializable holder whose single field carries a list of ResponseLocationObject entries.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.List;

public class ResponseLocationObjectList implements Serializable {
    public List<ResponseLocation.ResponseLocationObject> savedField;
}
