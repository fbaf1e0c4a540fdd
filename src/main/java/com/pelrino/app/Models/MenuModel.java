/*
 * Plain pair of a numeric id and a menu label, both set once by the constructor.
 */
package com.pelrino.app.Models;

public class MenuModel {

    public int id;
    public String menu_item;

    public MenuModel(int id, String menu_intem) {
        this.id = id;
        this.menu_item = menu_intem;
    }
}
