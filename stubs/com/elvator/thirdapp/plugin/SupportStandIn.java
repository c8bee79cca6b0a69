/*
 * Gives the plugins one fixed screen. getRoot returns a fresh copy of the tree passed to
 * setScreen. Command-node JSON is matched by walking that tree on className, text, desc and
 * visibleToUser. executeSOP runs a script file's steps in order and keeps only the last step's
 * result.
 */
package com.elvator.thirdapp.plugin;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.thirdapp.plugin.bean.AutomationTask;
import com.elvator.thirdapp.plugin.bean.ExeResult;
import com.elvator.thirdapp.plugin.bean.MenuItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host app's ISupport: one screen, set by its caller; scripts run with the keyword
 * it was given; what would be spoken is kept and printed.
 */
public class SupportStandIn implements ISupport {
    public final List<String> spoken = new ArrayList<>();
    public ExeResult lastResult;
    private final Context context;
    private final String keyword;
    private String screenName;
    private AccessibilityNodeInfo root;

    public SupportStandIn(Context context, String keyword) {
        this.context = context;
        this.keyword = keyword;
    }

    public void setScreen(String screenName, AccessibilityNodeInfo root) {
        this.screenName = screenName;
        this.root = root;
    }

    /** Copies the plugin's packaged scripts into the files dir, as the host does. */
    public void install(IPlugin plugin) throws IOException {
        for (MenuItem menuItem : plugin.getMenuItems()) {
            String path = "plugin/" + plugin.getPackageName() + "/" + menuItem.getName() + ".json";
            try (InputStream in = getClass().getResourceAsStream("/" + path)) {
                if (in != null) {
                    File file = new File(context.getFilesDir(), path);
                    file.getParentFile().mkdirs();
                    Files.copy(in, file.toPath(), REPLACE_EXISTING);
                }
            }
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getLastScreenName() {
        return screenName;
    }

    @Override
    public AccessibilityNodeInfoCompat getRoot() {
        return root == null ? null : AccessibilityNodeInfoCompat.wrap(AccessibilityNodeInfo.obtain(root));
    }

    @Override
    public AccessibilityNodeInfoCompat getAccessibilityNodeInfoCompatByCmdNode(String cmdNode, boolean activeWindow) {
        List<AccessibilityNodeInfoCompat> matches = new ArrayList<>();
        findAllMatchesNodes(cmdNode, getRoot(), matches);
        int index = parse(cmdNode).optInt("index");
        // A negative index counts from the end, so -1 picks the last match. activeWindow and the
        // other command fields are ignored in this stub.
        index = index < 0 ? matches.size() + index : index;
        return index >= 0 && index < matches.size() ? matches.get(index) : null;
    }

    @Override
    public void findAllMatchesNodes(String cmdNode, AccessibilityNodeInfoCompat root, List<AccessibilityNodeInfoCompat> out) {
        if (root != null) {
            collect(parse(cmdNode), root.unwrap(), out);
        }
    }

    private static void collect(JSONObject cmd, AccessibilityNodeInfo node, List<AccessibilityNodeInfoCompat> out) {
        boolean equals = cmd.optBoolean("matcheWithEquals");
        if (matches(cmd.optString("className", null), node.getClassName(), true)
                && matches(cmd.optString("text", null), node.getText(), equals)
                && matches(cmd.optString("desc", null), node.getContentDescription(), equals)
                && (!cmd.optBoolean("visibleToUser") || node.isVisibleToUser())) {
            out.add(AccessibilityNodeInfoCompat.wrap(node));
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collect(cmd, node.getChild(i), out);
        }
    }

    private static boolean matches(String wanted, CharSequence value, boolean equals) {
        return wanted == null || value != null && (equals ? wanted.contentEquals(value) : value.toString().contains(wanted));
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(json, e);
        }
    }

    @Override
    public boolean clickCmdNode(String cmdNode, boolean activeWindow, int... path) {
        AccessibilityNodeInfoCompat node = getAccessibilityNodeInfoCompatByCmdNode(cmdNode, activeWindow);
        for (int i = 0; node != null && i < path.length; i++) {
            // A negative path entry steps to the parent; any other entry steps to the child at
            // that index.
            node = path[i] < 0 ? node.getParent() : node.getChild(path[i]);
        }
        return node != null && node.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
    }

    @Override
    public boolean doSetTextAction(AccessibilityNodeInfoCompat node, String text) {
        Bundle arguments = new Bundle();
        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
        return node.performAction(AccessibilityNodeInfoCompat.ACTION_SET_TEXT, arguments);
    }

    @Override
    public void recycleNodes(AccessibilityNodeInfoCompat... nodes) {
        for (AccessibilityNodeInfoCompat node : nodes) {
            if (node != null) {
                node.recycle();
            }
        }
    }

    @Override
    public void recycleNodes(List<AccessibilityNodeInfoCompat> nodes) {
        recycleNodes(nodes.toArray(new AccessibilityNodeInfoCompat[0]));
    }

    @Override
    public void speakNowToEnd(String text) {
        spoken.add(text);
        System.out.println("speak: " + text);
    }

    @Override
    public void executeSOP(IPlugin plugin, MenuItem menuItem, File file) {
        try {
            JSONArray steps = new JSONArray(Files.readString(file.toPath()));
            for (int i = 0; i < steps.length(); i++) {
                JSONObject step = steps.getJSONObject(i);
                lastResult = plugin.executeTask(new AutomationTask(step.getString("action"), step.getString("params"), step.getInt("timeout")), keyword);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
