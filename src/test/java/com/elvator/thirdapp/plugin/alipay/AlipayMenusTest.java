/*
 * Robolectric tests that drive AppMenuImplV1 and ChatMenuImplV1 against screens built by
 * PluginHostExample. They check the clicks and set texts logged to its shared actions list, what
 * the support spoke, and the ExeResult left by the last script step. Each test starts with actions
 * cleared and the app menu's scripts installed, and picks a menu item by its enum constant's
 * ordinal.
 */
package com.elvator.thirdapp.plugin.alipay;

import static com.elvator.thirdapp.plugin.alipay.PluginHostExample.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.thirdapp.plugin.IPlugin;
import com.elvator.thirdapp.plugin.SupportStandIn;
import com.elvator.thirdapp.plugin.bean.AutomationTask;
import com.elvator.thirdapp.plugin.bean.ExeResult;
import com.elvator.thirdapp.plugin.bean.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlipayMenusTest {
    private final AppMenuImplV1 appMenu = new AppMenuImplV1();
    private final ChatMenuImplV1 chatMenu = new ChatMenuImplV1();
    /**
     * Scripts run through this support receive 小明 as their keyword.
     */
    private SupportStandIn support = new SupportStandIn(RuntimeEnvironment.getApplication(), "小明");

    @Before
    public void setUp() throws Exception {
        // actions is static and filled by every built node, so it must be emptied before each
        // test.
        actions.clear();
        support.install(appMenu);
    }

    private void show(String screen, String... friends) {
        // Every screen gets the unread rows 新, 3 and 99+, so 会话2 (count 3) is the first row with a
        // numeric count.
        support.setScreen(screen, buildScreen(screen, asList(friends), asList("新", "3", "99+")));
    }

    private static MenuItem item(IPlugin plugin, Enum<?> fun) {
        // Relies on getMenuItems listing items in enum declaration order.
        return plugin.getMenuItems().get(fun.ordinal());
    }

    private ExeResult run(AppFunV1 appFun, String screen, String... friends) throws Exception {
        show(screen, friends);
        select(support, appMenu, item(appMenu, appFun));
        return support.lastResult;
    }

    private static void assertResult(boolean success, String mission, ExeResult result) {
        assertEquals(success, result.isSuccess());
        assertEquals(mission, result.getNewMissionName());
    }

    private ExeResult severalFriendsThen(String nextScreen) throws Exception {
        // After recording a spoken line, this support swaps in nextScreen, so the steps that
        // follow the several-friends notice see that screen. Its keyword 小 appears in both friend
        // names.
        support = new SupportStandIn(support.getContext(), "小") {
            @Override
            public void speakNowToEnd(String text) {
                super.speakNowToEnd(text);
                show(nextScreen);
            }
        };
        return run(AppFunV1.Transfer, SEARCH, "小明", "小红");
    }

    @Test
    public void appMenuMatchesAlipayOnly() {
        show(SEARCH);
        assertTrue(appMenu.isMatch(support));
        support.setScreen("Other", AccessibilityNodeInfo.obtain());
        assertFalse(appMenu.isMatch(support));
        support.setScreen(null, null);
        assertFalse(appMenu.isMatch(support));
    }

    @Test
    public void transferToTheOnlyFriend() throws Exception {
        assertResult(true, "给小明转账", run(AppFunV1.Transfer, SEARCH, "小明"));
        assertEquals(asList("set text 小明", "click 联系人", "click 转账"), actions);
        // With no friend rows, the transfer fails with no mission and only the not-found notice is
        // spoken.
        assertResult(false, null, run(AppFunV1.Transfer, SEARCH));
        assertEquals(asList("找不到相关朋友"), support.spoken);
    }

    @Test
    public void transferAmongSeveralFriendsFollowsTheNextScreen() throws Exception {
        assertResult(true, "给小转账", severalFriendsThen(CHAT));
        assertEquals(asList("找到多个朋友,请选择"), support.spoken);
        assertEquals(asList("set text 小", "click 联系人", "click 更多", "click 转账"), actions);
        // Reaching the transfer confirm screen keeps the mission name but reports failure; any
        // other screen yields neither.
        assertResult(false, "给小转账", severalFriendsThen("com.alipay.mobile.transferapp.ui.TFToAccountConfirmActivity_"));
        assertResult(false, null, severalFriendsThen("Other"));
    }

    @Test
    public void yuebaoAndBillSetTheirWordInTheSearchField() throws Exception {
        for (AppFunV1 appFun : asList(AppFunV1.YuebaoOut, AppFunV1.YuebaoIn, AppFunV1.Bill)) {
            assertResult(true, null, run(appFun, SEARCH));
        }
        assertEquals(asList("set text 余额宝", "set text 余额宝", "set text 账单"), actions);
        assertResult(false, null, run(AppFunV1.Bill, CHAT));
        // An action name the menu does not know yields a failed result with no mission.
        assertResult(false, null, appMenu.executeTask(new AutomationTask("alipayPay", "{}", 0), "小明"));
    }

    @Test
    public void checkUnreadOpensTheFirstConversationWithACount() throws Exception {
        show(SEARCH, "小明");
        appMenu.onMenuSelected(support, item(appMenu, AppFunV1.CheckUnreadMsg));
        assertTrue(appMenu.isRunning());
        // The unread task runs on its own thread, so the test polls isRunning until it ends.
        while (appMenu.isRunning()) {
            Thread.sleep(100L);
        }
        assertEquals(asList("click 朋友", "click 会话2"), actions);
        // The chat screen holds no numeric text, so nothing is clicked and the no-unread notice is
        // spoken.
        run(AppFunV1.CheckUnreadMsg, CHAT);
        assertEquals(asList("没有未读消息"), support.spoken);
    }

    @Test
    public void chatMenuMatchesTheChatScreenAndTogglesVoice() throws Exception {
        show(SEARCH);
        assertFalse(chatMenu.isMatch(support));
        show(CHAT);
        assertTrue(chatMenu.isMatch(support));
        for (ChatFun toggle : asList(ChatFun.VoiceMsg, ChatFun.WordsMsg)) {
            assertTrue(chatMenu.isVisible(item(chatMenu, toggle)));
            select(support, chatMenu, item(chatMenu, toggle));
            // Selecting a toggle hides its item, so each toggle is offered only until it is used.
            assertFalse(chatMenu.isVisible(item(chatMenu, toggle)));
        }
        assertEquals(asList("click 切换到语音", "click 切换到键盘"), actions);
    }

    @Test
    public void chatPanelItemOpensMoreThenItsEntryOnContentChange() {
        show(CHAT);
        chatMenu.onMenuSelected(support, item(chatMenu, ChatFun.RedPacket));
        // A click event is ignored; only a content change moves the panel step on.
        chatMenu.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
        assertTrue(chatMenu.isRunning());
        assertEquals(asList("click 更多"), actions);
        chatMenu.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        assertFalse(chatMenu.isRunning());
        assertEquals(asList("click 更多", "click 红包"), actions);
    }
}
