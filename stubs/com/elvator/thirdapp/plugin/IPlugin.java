package com.elvator.thirdapp.plugin;

import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.thirdapp.plugin.bean.AutomationTask;
import com.elvator.thirdapp.plugin.bean.ExeResult;
import com.elvator.thirdapp.plugin.bean.MenuItem;

import java.util.List;

/** Stands in for the host app's plugin API: what the host calls on a plugin it has loaded. */
public interface IPlugin {
    int getType();
    String getName();
    boolean isMatch(ISupport iSupport);
    String getPackageName();
    int getVesionCode();
    String getMenuOrderKey();
    List<MenuItem> getMenuItems();
    boolean isVisible(MenuItem menuItem);
    void onMenuSelected(ISupport iSupport, MenuItem menuItem);
    boolean isRunning();
    boolean onGesture(int direction);
    void onAccessibilityEvent(AccessibilityEvent event);
    boolean onKeyEvent(KeyEvent event);
    ExeResult executeTask(AutomationTask automationTask, String keyword) throws Exception;
}
