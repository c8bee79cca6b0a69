package com.elvator.thirdapp.plugin.alipay;

/**
 * Declaration order sets the menu item ids in AppMenuImplV1; desc becomes the item name.
 */
public enum AppFunV1 {
    Transfer("转账"),
    YuebaoOut("余额宝转出"),
    YuebaoIn("余额宝转入"),
    Bill("账单"),
    CheckUnreadMsg("查看未读消息");
    private final String desc;
    AppFunV1(String desc) {
        this.desc = desc;
    }
    public String getDesc() {
        return desc;
    }
}
