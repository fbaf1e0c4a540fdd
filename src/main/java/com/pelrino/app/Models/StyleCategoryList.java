/*
 * Serializable holder for a list of categories; savedField stays null until assigned.
 */
package com.pelrino.app.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class StyleCategoryList implements Serializable {

    public StyleCategoryList() {
    }

    public ArrayList<StyleCategory> savedField;

}
