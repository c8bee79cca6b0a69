package com.elvator.thirdapp.plugin;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import com.elvator.thirdapp.plugin.bean.MenuItem;

import java.io.File;
import java.util.List;

/** Stands in for the host app's plugin API: what the host hands a plugin to drive the screen with. */
public interface ISupport {
    Context getContext();
    String getLastScreenName();
    AccessibilityNodeInfoCompat getRoot();
    AccessibilityNodeInfoCompat getAccessibilityNodeInfoCompatByCmdNode(String cmdNode, boolean activeWindow);
    void findAllMatchesNodes(String cmdNode, AccessibilityNodeInfoCompat root, List<AccessibilityNodeInfoCompat> out);
    boolean clickCmdNode(String cmdNode, boolean activeWindow, int... path);
    boolean doSetTextAction(AccessibilityNodeInfoCompat node, String text);
    void recycleNodes(AccessibilityNodeInfoCompat... nodes);
    void recycleNodes(List<AccessibilityNodeInfoCompat> nodes);
    void speakNowToEnd(String text);
    void executeSOP(IPlugin plugin, MenuItem menuItem, File file);
}
