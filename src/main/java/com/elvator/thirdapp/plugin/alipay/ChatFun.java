/*
 * Lists the chat shortcut functions with their menu labels. Each constant's ordinal becomes its
 * menu item id, so their order matters.
 */
package com.elvator.thirdapp.plugin.alipay;

public enum ChatFun {
    TransferAccount("转账"),
    RedPacket("红包"),
    GoldenWord("一字千金"),
    CollectMoney("收款"),
    CheckTransferRecord("查看转账记录"),
    VoiceMsg("切换到语音"),
    WordsMsg("切换到键盘");
    private final String desc;
    ChatFun(String desc) {
        this.desc = desc;
    }
    public String getDesc() {
        return desc;
    }
}
