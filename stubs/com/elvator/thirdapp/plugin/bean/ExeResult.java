package com.elvator.thirdapp.plugin.bean;

/** Stands in for the host app's plugin API: what a script step gives back. */
public class ExeResult {
    private boolean success;
    private String newMissionName;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getNewMissionName() {
        return newMissionName;
    }

    public void setNewMissionName(String newMissionName) {
        this.newMissionName = newMissionName;
    }
}
