/*
 * Opens the chat list and then the first conversation that shows an unread count, and speaks a
 * notice when there is none. execute sets processing and does the work on a new thread. The
 * finally block clears processing when that thread ends, normally or by interruption, so callers
 * can poll isProccessing.
 */
package com.elvator.thirdapp.plugin.alipay;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import com.elvator.thirdapp.plugin.ISupport;
import com.elvator.thirdapp.plugin.ShortcutTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the friends tab, then the first conversation that shows an unread count, on its own thread.
 */
public class AlipayToUnreadMessageTask implements ShortcutTask {
    private volatile boolean processing;

    @Override
    public void execute(final ISupport iSupport) {
        processing = true;
        new Thread(() -> {
            try {
                toUnreadMessage(iSupport);
            } catch (InterruptedException ignored) {
            } finally {
                processing = false;
            }
        }).start();
    }

    private void toUnreadMessage(ISupport iSupport) throws InterruptedException {
        String cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":0,\"matcheWithEquals\":true,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"朋友\",\"visibleToUser\":false}";
        // Clicks the parent of the TextView whose text is exactly 朋友. The result is ignored, and
        // the one-second sleep lets the list appear before it is searched.
        iSupport.clickCmdNode(cmdNodeJson, true, -1);
        Thread.sleep(1000L);
        cmdNodeJson = "{\"className\":\"android.widget.TextView\",\"visibleToUser\":true}";
        List<AccessibilityNodeInfoCompat> nodeList = new ArrayList<>();
        AccessibilityNodeInfoCompat rootNode = iSupport.getRoot();
        iSupport.findAllMatchesNodes(cmdNodeJson, rootNode, nodeList);
        AccessibilityNodeInfoCompat unreadNode = null;
        for (AccessibilityNodeInfoCompat node : nodeList) {
            // A count is all digits or exactly 99+. For example, 3 and 99+ match but 新 does not,
            // and the first match in tree order wins.
            if (node.getText() != null && node.getText().toString().matches("\\d+|99\\+")) {
                unreadNode = node;
                break;
            }
        }
        if (unreadNode == null) {
            iSupport.speakNowToEnd("没有未读消息");
        } else {
            AccessibilityNodeInfoCompat pNode = unreadNode.getParent();
            // The click goes to the count's parent, the row that holds it.
            pNode.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
            iSupport.recycleNodes(pNode);
        }
        // Every collected node and the root copy are recycled once the click or the notice is
        // done.
        iSupport.recycleNodes(nodeList);
        iSupport.recycleNodes(rootNode);
    }

    @Override
    public boolean isProccessing() {
        return processing;
    }
}
