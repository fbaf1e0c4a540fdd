/*
 * Serializable container that carries the style categories, styles, detail styles, store list and
 * user model together through plain getters and setters. Because it is Serializable, it can only
 * be written out if every contained list and model object is serializable too. The setters store
 * the given lists by reference and the getters return those same references.
 */
package com.pelrino.app.ConnectionManager;

import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.StoreModel;
import com.pelrino.app.Models.StyleCategory;
import com.pelrino.app.Models.StyleModel;
import com.pelrino.app.Models.UserModel;

import java.io.Serializable;
import java.util.List;

public class AllData implements Serializable {

    private    List<StyleCategory> styleCategoryList;
    private    List<StyleModel> styles;
    private List<DetailStyleModel> detailStyles;
    private List<StoreModel> storeList;

    private UserModel userModel;

    public List<StyleCategory> getStyleCategoryList() {
        return styleCategoryList;
    }

    public void setStyleCategoryList(List<StyleCategory> styleCategoryList) {
        this.styleCategoryList = styleCategoryList;
    }

    public List<StyleModel> getStyles() {
        return styles;
    }

    public void setStyles(List<StyleModel> styles) {
        this.styles = styles;
    }

    public List<DetailStyleModel> getDetailStyles() {
        return detailStyles;
    }

    public void setDetailStyles(List<DetailStyleModel> detailStyles) {
        this.detailStyles = detailStyles;
    }

    /**
     * Returns true whichever fields are set, so it does not report whether any data has been
     * loaded.
     */
    public boolean isAvailable() {

return true;
    }

    public List<StoreModel> getStoreList() {
        return storeList;
    }

    public void setStoreList(List<StoreModel> storeList) {
        this.storeList = storeList;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }


}
