/*
 * Mutable holder for a category's name, id, a local flag and an integer widget value. It is filled
 * either through the four-argument constructor or through setters after the no-argument
 * constructor.
 */
package com.dalsarex.bhramar.group.model;

public class Category {
    private String groupCategoryId, groupCategoryName;
    private int widget;

    public int getWidget() {
        return widget;
    }

    public void setWidget(int widget) {
        this.widget = widget;
    }

    private boolean isLocal;

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public String getCategoryName() {
        return groupCategoryName;
    }


    public void setCategoryName(String theName) {
        groupCategoryName = theName;
    }

    public String getCategoryId() {
        return groupCategoryId;
    }


    public void setCategoryId(String theName) {
        groupCategoryId = theName;
    }


    /**
     * Takes the name first and the id second; swapping the two string arguments still compiles but
     * stores each value in the other field.
     */
    public Category(String groupCategoryName, String groupCategoryId, boolean isLocal, int widget) {
        super();
        this.groupCategoryName = groupCategoryName;
        this.groupCategoryId = groupCategoryId;
        this.isLocal = isLocal;
        this.widget = widget;
    }

    public Category() {

    }
}
