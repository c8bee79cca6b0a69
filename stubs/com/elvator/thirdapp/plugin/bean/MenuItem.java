package com.elvator.thirdapp.plugin.bean;

/** Stands in for the host app's plugin API: one item of a plugin's menu. */
public class MenuItem {
    private final int id;
    private final String name;

    public MenuItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
