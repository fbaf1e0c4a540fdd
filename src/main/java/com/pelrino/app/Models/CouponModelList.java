/*
 * Serializable wrapper holding a list of CouponModel in savedField.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.List;

public class CouponModelList implements Serializable {
    public List<CouponModel> savedField;
}
