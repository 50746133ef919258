/*
 * Plain mutable pair of a group category's name and id, set and read only through setters and
 * getters, with just the implicit no-argument constructor.
 */
package com.dalsarex.bhramar.group.model;

public class GroupCategory {

    private String groupCategoryName,groupCategoryId;

    public String getGroupCategoryName() {
        return groupCategoryName;
    }

    public void setGroupCategoryName(String groupCategoryName) {
        this.groupCategoryName = groupCategoryName;
    }

    public String getGroupCategoryId() {
        return groupCategoryId;
    }

    public void setGroupCategoryId(String groupCategoryId) {
        this.groupCategoryId = groupCategoryId;
    }
}
