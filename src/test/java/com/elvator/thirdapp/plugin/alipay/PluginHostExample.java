/*
 * Acts as the host for both plugins and builds the fake screens the tests use. run reads system
 * properties: screen picks the chat or search layout, keyword goes to the support, and friends and
 * unread are comma lists that become search-screen rows. type and item pick one menu item to run.
 * run prints each matching plugin's visible items, then the logged actions, the speech and the
 * last result. Every built node logs its actions to the static actions list.
 */
package com.elvator.thirdapp.plugin.alipay;

import static org.robolectric.Shadows.shadowOf;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.thirdapp.plugin.IPlugin;
import com.elvator.thirdapp.plugin.SupportStandIn;
import com.elvator.thirdapp.plugin.bean.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The start: the host's part, on an Alipay-like screen built from -D inputs (see README.md). */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {
    static final String SEARCH = "com.alipay.android.phone.businesscommon.globalsearch.ui.MainSearchActivity";
    static final String CHAT = "com.alipay.mobile.chatapp.ui.PersonalChatMsgActivity_";
    static final String LAYOUT = "android.widget.LinearLayout";
    /**
     * Static and shared by all nodes of all built screens; only callers clear it.
     */
    static final List<String> actions = new ArrayList<>();

    @Test
    public void run() throws Exception {
        String screen = System.getProperty("screen", SEARCH);
        SupportStandIn support = new SupportStandIn(RuntimeEnvironment.getApplication(), System.getProperty("keyword", ""));
        support.setScreen(screen, buildScreen(screen, list("friends"), list("unread")));
        for (IPlugin plugin : new IPlugin[]{new AppMenuImplV1(), new ChatMenuImplV1()}) {
            // Each plugin's scripts are installed even when the plugin does not match the screen.
            support.install(plugin);
            if (plugin.isMatch(support)) {
                System.out.println(plugin.getName() + ":");
                for (MenuItem menuItem : plugin.getMenuItems()) {
                    if (plugin.isVisible(menuItem)) {
                        System.out.println("  " + menuItem.getName());
                    }
                    // Integer.getInteger yields 0 when type is unset or not a number. An item runs
                    // only when both the type and the exact name match, even if the item is
                    // hidden.
                    if (plugin.getType() == Integer.getInteger("type", 0) && menuItem.getName().equals(System.getProperty("item"))) {
                        select(support, plugin, menuItem);
                    }
                }
            }
        }
        System.out.println("actions: " + actions + "\nspoken: " + support.spoken);
        if (support.lastResult != null) {
            System.out.println("success: " + support.lastResult.isSuccess() + ", mission: " + support.lastResult.getNewMissionName());
        }
    }

    /** Selects the item, then forwards content changes while the plugin runs. */
    static void select(SupportStandIn support, IPlugin plugin, MenuItem menuItem) throws InterruptedException {
        plugin.onMenuSelected(support, menuItem);
        // Each pass sends a fresh content-changed event and waits 100 ms; the method returns only
        // once isRunning is false.
        while (plugin.isRunning()) {
            plugin.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
            Thread.sleep(100L);
        }
    }

    private static List<String> list(String property) {
        String value = System.getProperty(property, "");
        // A missing or empty property gives an empty list; for example, 小明,小红 gives two entries.
        return value.isEmpty() ? List.of() : List.of(value.split(","));
    }

    /** The chat screen, or else the search screen with its rows. */
    static AccessibilityNodeInfo buildScreen(String screen, List<String> friends, List<String> unread) {
        AccessibilityNodeInfo root = node(null, LAYOUT, null, null);
        // Only the exact CHAT name gives the chat layout; any other name, null included, gives the
        // search layout.
        if (CHAT.equals(screen)) {
            // The chat layout has three image buttons identified by description, then one row per
            // panel entry.
            for (String desc : new String[]{"切换到语音", "切换到键盘", "更多"}) {
                node(root, "android.widget.ImageView", null, desc);
            }
            for (String entry : new String[]{"转账", "红包", "一字千金", "收款", "查看转账记录"}) {
                row(root, entry);
            }
            return root;
        }
        // The search layout has an EditText, then the rows 联系人 and 朋友, then one row per friend
        // ending in 转账, then one row per unread count, named 会话1, 会话2 and so on in order.
        node(root, "android.widget.EditText", null, null);
        row(root, "联系人");
        row(root, "朋友");
        for (String friend : friends) {
            row(root, friend, "转账");
        }
        for (int i = 0; i < unread.size(); i++) {
            row(root, "会话" + (i + 1), unread.get(i));
        }
        return root;
    }

    private static void row(AccessibilityNodeInfo parent, String... texts) {
        // A row has no text or description, so a click on it is logged by its first child's text;
        // clicking a friend row logs click 小明.
        AccessibilityNodeInfo row = node(parent, LAYOUT, null, null);
        for (String text : texts) {
            node(row, "android.widget.TextView", text, null);
        }
    }

    /** A visible Alipay node that logs its clicks and set texts to actions. */
    static AccessibilityNodeInfo node(AccessibilityNodeInfo parent, String className, String text, String desc) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName("com.eg.android.AlipayGphone");
        node.setClassName(className);
        node.setText(text);
        node.setContentDescription(desc);
        node.setVisibleToUser(true);
        // ACTION_SET_TEXT logs the typed text; every other action is logged as a click, named by
        // the node's text, else its description, else its first child's text.
        shadowOf(node).setOnPerformActionListener((action, arguments) -> actions.add(action == AccessibilityNodeInfo.ACTION_SET_TEXT
                ? "set text " + arguments.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE)
                : "click " + (text != null ? text : desc != null ? desc : node.getChild(0).getText())));
        if (parent != null) {
            // Attaches the node under its parent so that searches from the root reach it.
            shadowOf(parent).addChild(node);
        }
        return node;
    }
}
