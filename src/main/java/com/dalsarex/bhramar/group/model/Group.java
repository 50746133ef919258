/*
 * Serializable mutable record of one group: name, id, role, admin, a view setting and a posting
 * setting. All six are strings with plain getters and setters and no checks.
 */
package com.dalsarex.bhramar.group.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and changing the
 * fields can stop earlier serialized instances from being read back.
 */
public class Group implements Serializable {
    private String groupName, groupId, groupRole, groupAdmin, hasView, canPostForGroup;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupRole() {
        return groupRole;
    }

    public void setGroupRole(String groupRole) {
        this.groupRole = groupRole;
    }

    public String getGroupAdmin() {
        return groupAdmin;
    }

    public void setGroupAdmin(String groupAdmin) {
        this.groupAdmin = groupAdmin;
    }

    public String getCanPostForGroup() {
        return canPostForGroup;
    }

    public void setCanPostForGroup(String canPostForGroup) {
        this.canPostForGroup = canPostForGroup;
    }

    public String getHasView() {
        return hasView;
    }

    public void setHasView(String hasView) {
        this.hasView = hasView;
    }
}
