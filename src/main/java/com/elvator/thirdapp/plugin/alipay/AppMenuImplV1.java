/*
 * Supplies a shortcut menu for the Alipay app, with one item per AppFunV1 constant. The
 * unread-message entry runs as its own task. Any other entry hands a JSON script from the app's
 * private files directory to ISupport.executeSOP. executeTask performs single automation steps
 * chosen by action name: finding a friend and opening a transfer, or typing a search word for Yu'e
 * Bao or bills. It uses the ISupport stored by onMenuSelected, so that call has to happen first.
 */
package com.elvator.thirdapp.plugin.alipay;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elvator.thirdapp.plugin.IPlugin;
import com.elvator.thirdapp.plugin.ISupport;
import com.elvator.thirdapp.plugin.ShortcutTask;
import com.elvator.thirdapp.plugin.bean.AutomationTask;
import com.elvator.thirdapp.plugin.bean.ExeResult;
import com.elvator.thirdapp.plugin.bean.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppMenuImplV1 implements IPlugin {
    /**
     * One item per AppFunV1 constant, with the constant's ordinal as its id. onMenuSelected maps
     * ids back through AppFunV1.values(), so ids and enum order must stay aligned.
     */
    private final List<MenuItem> menuItems = new ArrayList<>();
    /**
     * Replaced on each onMenuSelected call and reused by executeTask. It is null until a menu item
     * has been selected.
     */
    private ISupport iSupport;
    /**
     * Assigned only for the unread-message entry, and isRunning reports only on it. Script-driven
     * entries never count as running here.
     */
    private ShortcutTask shortcutTask;

    public AppMenuImplV1() {
        AppFunV1[] appFuns = AppFunV1.values();
        for (int i = 0; i < appFuns.length; i++) {
            menuItems.add(new MenuItem(i, appFuns[i].getDesc()));
        }
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getName() {
        return "支付宝快捷菜单";
    }

    @Override
    public boolean isMatch(ISupport iSupport) {
        return AlipayUtilV1.isInApp(iSupport);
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
        return "alipay.app.menu.v1";
    }

    @Override
    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    @Override
    public boolean isVisible(MenuItem menuItem) {
        return true;
    }

    @Override
    public void onMenuSelected(ISupport iSupport, MenuItem menuItem) {
        // Stored before branching so that a later executeTask call can use the same ISupport.
        this.iSupport = iSupport;
        // The id is used as an ordinal, so an id outside the enum range throws
        // ArrayIndexOutOfBoundsException.
        AppFunV1 appFun = AppFunV1.values()[menuItem.getId()];
        if (appFun == AppFunV1.CheckUnreadMsg) {
            shortcutTask = new AlipayToUnreadMessageTask();
            shortcutTask.execute(iSupport);
        } else {
            Context context = iSupport.getContext();
            // The script path comes from the item name: an item named X maps to
            // plugin/com.eg.android.AlipayGphone/X.json under the app's files directory.
            File file = new File(context.getFilesDir(), "plugin/com.eg.android.AlipayGphone/" + menuItem.getName() + ".json");
            iSupport.executeSOP(this, menuItem, file);
        }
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

    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public ExeResult executeTask(AutomationTask automationTask, String keyword) throws Exception {
        // Returned unchanged when the action matches none of the four names, or when the search
        // text could not be set.
        ExeResult exeResult = new ExeResult();
        if (TextUtils.equals("alipayFindAndTransfer", automationTask.getAction())) {
            int timeOut = automationTask.getTimeout();
            boolean textSet = false;
            // Polls every 500 ms until the edit node appears. With a timeout of 2000 the node is
            // looked up at most four times (at 2000, 1500, 1000 and 500) before giving up. A
            // timeout of 0 or less still allows one lookup.
            while (true) {
                AccessibilityNodeInfoCompat editNode = iSupport.getAccessibilityNodeInfoCompatByCmdNode(automationTask.getParams(), true);
                if (editNode != null) {
                    // Only the first node found is used, and its set-text result decides whether
                    // the friend search continues.
                    textSet = iSupport.doSetTextAction(editNode, keyword);
                    iSupport.recycleNodes(editNode);
                    break;
                }
                timeOut -= 500;
                if (timeOut <= 0) {
                    break;
                }
                Thread.sleep(500L);
            }
            if (textSet) {
                Thread.sleep(500L);
                // After the keyword is typed, this taps the first TextView whose text equals the
                // contacts heading, then pauses one second before collecting transfer buttons.
                String cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":0,\"matcheWithEquals\":true,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"联系人\",\"visibleToUser\":false}";
                iSupport.clickCmdNode(cmdNodeJson, true, -1);
                Thread.sleep(1000L);
                cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":-1,\"matcheWithEquals\":true,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"转账\",\"visibleToUser\":false}";
                // Collects every TextView under the current root whose text equals the transfer
                // label. Hidden ones are removed and recycled at once, so the list keeps only
                // visible candidates, each treated as one matched friend.
                List<AccessibilityNodeInfoCompat> nodeList = new ArrayList<>();
                AccessibilityNodeInfoCompat rootNode = iSupport.getRoot();
                iSupport.findAllMatchesNodes(cmdNodeJson, rootNode, nodeList);
                Iterator<AccessibilityNodeInfoCompat> iterator = nodeList.iterator();
                while (iterator.hasNext()) {
                    AccessibilityNodeInfoCompat accessibilityNodeInfoCompat = iterator.next();
                    if (!accessibilityNodeInfoCompat.isVisibleToUser()) {
                        iterator.remove();
                        iSupport.recycleNodes(accessibilityNodeInfoCompat);
                    }
                }
                // The finally block recycles the remaining candidates and the root on every exit,
                // including the early returns below.
                try {
                    // With no visible match, the mission name is cleared and a spoken notice ends
                    // the flow without setting success.
                    if (nodeList.isEmpty()) {
                        exeResult.setNewMissionName(null);
                        iSupport.speakNowToEnd("找不到相关朋友");
                        return exeResult;
                    }
                    // With a single match, the friend's name is read from the first child of the
                    // button's parent, so a name A gives the mission name 给A转账, and the transfer
                    // button is clicked directly.
                    if (nodeList.size() == 1) {
                        AccessibilityNodeInfoCompat targetNode = nodeList.get(0);
                        AccessibilityNodeInfoCompat pNode = targetNode.getParent();
                        AccessibilityNodeInfoCompat nameNode = pNode.getChild(0);
                        exeResult.setNewMissionName("给" + nameNode.getText() + "转账");
                        boolean clicked = targetNode.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
                        // Only the parent and name nodes are recycled here. targetNode stays in
                        // nodeList and is recycled in finally.
                        iSupport.recycleNodes(pNode, nameNode);
                        exeResult.setSuccess(clicked);
                        return exeResult;
                    }
                    // With several matches, the user is asked to choose, and the mission name is
                    // built from the keyword because no single name is known.
                    iSupport.speakNowToEnd("找到多个朋友,请选择");
                    exeResult.setNewMissionName("给" + keyword + "转账");
                    // Wait for the user to pick one of the matching friends
                    int waitFor = 20000;
                    // Checks the last screen every 500 ms for about 20 seconds. Reaching a
                    // personal chat taps More and then the transfer entry. Reaching the transfer
                    // confirmation screen returns at once. Leaving the global search screen for
                    // any other screen ends the wait.
                    while (waitFor >= 0) {
                        Thread.sleep(500L);
                        waitFor -= 500;
                        String lastClassName = iSupport.getLastScreenName();
                        if (TextUtils.equals(lastClassName, "com.alipay.mobile.chatapp.ui.PersonalChatMsgActivity_")) {
                            cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"更多\",\"index\":-1,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,\"visibleToUser\":false}";
                            iSupport.clickCmdNode(cmdNodeJson, true);
                            Thread.sleep(500L);
                            cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":0,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"转账\",\"visibleToUser\":false}";
                            iSupport.clickCmdNode(cmdNodeJson, true, -1);
                            break;
                        }
                        if (TextUtils.equals(lastClassName, "com.alipay.mobile.transferapp.ui.TFToAccountConfirmActivity_")) {
                            return exeResult;
                        }
                        if (!TextUtils.equals(lastClassName, "com.alipay.android.phone.businesscommon.globalsearch.ui.MainSearchActivity")) {
                            // Setting -1 stops the loop and also sends the flow into the abandoned
                            // branch below.
                            waitFor = -1;
                        }
                    }
                    // Reached with a negative count on timeout or after leaving search for an
                    // unrelated screen. The mission name is cleared and success stays unset.
                    if (waitFor < 0) {
                        exeResult.setNewMissionName(null);
                        return exeResult;
                    }
                    // Reached when the chat-screen branch broke out with time left.
                    exeResult.setSuccess(true);
                } finally {
                    iSupport.recycleNodes(nodeList);
                    iSupport.recycleNodes(rootNode);
                }
            }
        } else if (TextUtils.equals("alipayYuebaoOut", automationTask.getAction()) || TextUtils.equals("alipayYuebaoIn", automationTask.getAction()) || TextUtils.equals("alipayBill", automationTask.getAction())) {
            // Uses the same 500 ms polling as above, but retries until the set-text action itself
            // reports success rather than stopping at the first node found.
            int timeOut = automationTask.getTimeout();
            boolean result = false;
            while (!result) {
                AccessibilityNodeInfoCompat targetNode = iSupport.getAccessibilityNodeInfoCompatByCmdNode(automationTask.getParams(), true);
                if (targetNode != null) {
                    Bundle arguments = new Bundle();
                    // The bill action types the bill word. Both Yu'e Bao actions type the same
                    // Yu'e Bao word, so in and out are not told apart here.
                    if (TextUtils.equals("alipayBill", automationTask.getAction())) {
                        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, "账单");
                    } else {
                        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, "余额宝");
                    }
                    // A failed set-text leaves result false, so the next pass looks the node up
                    // again.
                    result = targetNode.performAction(AccessibilityNodeInfoCompat.ACTION_SET_TEXT, arguments);
                    iSupport.recycleNodes(targetNode);
                }
                timeOut -= 500;
                if (timeOut <= 0) {
                    break;
                }
                Thread.sleep(500L);
            }
            // False when the timeout ran out before any set-text succeeded.
            exeResult.setSuccess(result);
            return exeResult;
        }
        return exeResult;
    }
}
