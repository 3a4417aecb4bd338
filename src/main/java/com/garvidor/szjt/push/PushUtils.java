package com.garvidor.szjt.push;

public class PushUtils {

    /**
     * 绑定JPush Registration ID 和华为推送 device token
     */
    public static void bind() {
        // The two binds are independent; each skips itself when its own ID is missing.
        JPushUtils.bind();
        HuaweiPushUtils.bind();
    }
}
