/*
 * Runs one chat-screen action. For the two toggles, execute clicks the matching image button once;
 * for any other action it clicks 更多 and sets processing. Each later window-content-changed event
 * then tries to click the panel entry whose text equals the action's description. execute must run
 * first, because it stores the ISupport that onAccessibilityEvent uses.
 */
package com.elvator.thirdapp.plugin.alipay;

import android.view.accessibility.AccessibilityEvent;

import com.elvator.thirdapp.plugin.ISupport;
import com.elvator.thirdapp.plugin.ShortcutTask;

/**
 * A toggle is one click; other items open 更多, then click their panel entry on a content change.
 */
public class AlipayChatUITask implements ShortcutTask {
    private final ChatFun chatFun;
    private ISupport iSupport;
    private boolean processing;

    public AlipayChatUITask(ChatFun chatFun) {
        this.chatFun = chatFun;
    }

    @Override
    public void execute(ISupport iSupport) {
        this.iSupport = iSupport;
        if (chatFun == ChatFun.VoiceMsg || chatFun == ChatFun.WordsMsg) {
            iSupport.clickCmdNode(imageViewCmdNode(chatFun.getDesc()), true);
        } else {
            // processing becomes true only if the 更多 click succeeded; after a failed click, later
            // events do nothing.
            processing = iSupport.clickCmdNode(imageViewCmdNode("更多"), true);
        }
    }

    private static String imageViewCmdNode(String desc) {
        return "{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"" + desc + "\",\"index\":-1,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,\"visibleToUser\":false}";
    }

    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (processing && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            String cmdNodeJson = "{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":0,\"matcheWithEquals\":true,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"" + chatFun.getDesc() + "\",\"visibleToUser\":false}";
            // Path -1 climbs from the matched TextView to its parent before clicking. A failed
            // click leaves processing true, so the next content change retries.
            processing = !iSupport.clickCmdNode(cmdNodeJson, true, -1);
        }
    }

    @Override
    public boolean isProccessing() {
        return processing;
    }
}
