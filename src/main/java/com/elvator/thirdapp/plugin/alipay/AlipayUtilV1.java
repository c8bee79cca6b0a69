/*
 * Static screen checks. One tells whether the root window belongs to the Alipay package; it is
 * false when there is no root, and the root is recycled after the check. The other tells whether
 * the last screen name is the personal chat activity.
 */
package com.elvator.thirdapp.plugin.alipay;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;

import com.elvator.thirdapp.plugin.ISupport;

public class AlipayUtilV1 {

    public static boolean isInApp(ISupport iSupport) {
        AccessibilityNodeInfoCompat rootNode = iSupport.getRoot();
        if (rootNode == null) {
            return false;
        }
        boolean inApp = TextUtils.equals("com.eg.android.AlipayGphone", rootNode.getPackageName());
        iSupport.recycleNodes(rootNode);
        return inApp;
    }

    public static boolean isInChattingUI(ISupport iSupport) {
        return TextUtils.equals(iSupport.getLastScreenName(), "com.alipay.mobile.chatapp.ui.PersonalChatMsgActivity_");
    }
}
