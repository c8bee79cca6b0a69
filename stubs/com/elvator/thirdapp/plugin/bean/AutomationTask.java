package com.elvator.thirdapp.plugin.bean;

/** Stands in for the host app's plugin API: one step of a script. */
public class AutomationTask {
    private final String action;
    private final String params;
    private final int timeout;

    public AutomationTask(String action, String params, int timeout) {
        this.action = action;
        this.params = params;
        this.timeout = timeout;
    }

    public String getAction() {
        return action;
    }

    public String getParams() {
        return params;
    }

    public int getTimeout() {
        return timeout;
    }
}
