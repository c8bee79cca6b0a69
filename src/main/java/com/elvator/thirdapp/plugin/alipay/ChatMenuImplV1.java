/*
 * Supplies a shortcut menu for Alipay's chat screen, with one item per ChatFun constant, and runs
 * a selected item as an AlipayChatUITask. Accessibility events go to the most recently started
 * task. A voice/keyboard flag decides which of the two input-mode toggles is shown.
 */
package com.elvator.thirdapp.plugin.alipay;

import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.thirdapp.plugin.IPlugin;
import com.elvator.thirdapp.plugin.ISupport;
import com.elvator.thirdapp.plugin.bean.AutomationTask;
import com.elvator.thirdapp.plugin.bean.ExeResult;
import com.elvator.thirdapp.plugin.bean.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class ChatMenuImplV1 implements IPlugin {
    private final List<MenuItem> menuItems = new ArrayList<>();
    /**
     * Tracks the last input-mode toggle chosen from this menu, not the chat screen's actual state.
     * It starts false, so the voice toggle is offered first.
     */
    private boolean isInVoiceMsg;
    private AlipayChatUITask shortcutTask;

    public ChatMenuImplV1() {
        ChatFun[] chatFuns = ChatFun.values();
        for (int i = 0; i < chatFuns.length; i++) {
            menuItems.add(new MenuItem(i, chatFuns[i].getDesc()));
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getName() {
        return "支付宝会话快捷菜单";
    }

    @Override
    public boolean isMatch(ISupport iSupport) {
        return AlipayUtilV1.isInChattingUI(iSupport);
    }

    @Override
    public String getPackageName() {
        return "com.eg.android.AlipayGphone";
    }

    @Override
    public int getVesionCode() {
        return 10000;
    }

    @Override
    public String getMenuOrderKey() {
        return "alipay.chat.menu.v1";
    }

    @Override
    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    @Override
    public boolean isVisible(MenuItem menuItem) {
        ChatFun chatFun = getChatFun(menuItem);
        // Exactly one of the two toggles is hidden: the voice entry in voice mode, the keyboard
        // entry otherwise. Every other function stays visible.
        return isInVoiceMsg ? chatFun != ChatFun.VoiceMsg : chatFun != ChatFun.WordsMsg;
    }

    @Override
    public void onMenuSelected(ISupport iSupport, MenuItem menuItem) {
        ChatFun chatFun = getChatFun(menuItem);
        if (chatFun == ChatFun.VoiceMsg || chatFun == ChatFun.WordsMsg) {
            // The flag flips before the task runs, so the menu offers the opposite toggle next
            // time whatever the task's outcome.
            isInVoiceMsg = chatFun == ChatFun.VoiceMsg;
        }
        shortcutTask = new AlipayChatUITask(chatFun);
        shortcutTask.execute(iSupport);
    }

    @Override
    public boolean isRunning() {
        return shortcutTask != null && shortcutTask.isProccessing();
    }

    @Override
    public boolean onGesture(int direction) {
        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only the latest task receives events, because each selection replaces the stored
        // reference.
        if (shortcutTask != null) {
            shortcutTask.onAccessibilityEvent(event);
        }
    }

    private ChatFun getChatFun(MenuItem menuItem) {
        // The id must be a valid ChatFun ordinal, as assigned in the constructor; otherwise
        // indexing values() throws.
        return ChatFun.values()[menuItem.getId()];
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public ExeResult executeTask(AutomationTask automationTask, String keyword) {
        // No automation action is handled here, so callers get null rather than an ExeResult.
        return null;
    }
}
