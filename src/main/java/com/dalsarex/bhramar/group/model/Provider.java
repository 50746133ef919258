/*
 * Mutable record of one provider: name, id, image path, a list of Category and a list of Group.
 * Setters keep the passed list itself and getters hand back that same list, so changes made
 * through either reference are shared.
 */
package com.dalsarex.bhramar.group.model;

import java.util.ArrayList;

public class Provider {
    private String providerName;
    private String providerId;
    /**
     * Neither list is created here, so both stay null until their setters are called.
     */
    private ArrayList<Category> arrayListCategory;
    private String imagePath;
    private ArrayList<Group> allGroup;

    public ArrayList<Group> getGroup() {
        return allGroup;
    }

    public void setGroup(ArrayList<Group> theGroup) {
        allGroup = theGroup;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public ArrayList<Category> getArrayListCategory() {
        return arrayListCategory;
    }

    public void setArrayListCategory(ArrayList<Category> arrayListCategory) {
        this.arrayListCategory = arrayListCategory;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
