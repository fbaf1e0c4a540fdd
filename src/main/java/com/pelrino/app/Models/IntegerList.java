/*
 * Serializable holder whose single field carries a list of Integer values.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.List;

public class IntegerList implements Serializable {
    public List<Integer> savedField;
}
