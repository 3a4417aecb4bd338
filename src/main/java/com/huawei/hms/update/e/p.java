/*
 * Handler that reads each message's obj as a Bundle and, by what code 101, 102 or 103, passes it
 * with the held o to a matching static method on o. Other codes are ignored.
 */
package com.huawei.hms.update.e;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class p extends Handler {

    final o a;

    p(o controller) {
        this.a = controller;
    }

    @Override
    public void handleMessage(Message paramMessage) {
        Bundle localBundle = (Bundle) paramMessage.obj;
        switch (paramMessage.what) {
            case 101:
                o.access$4200(this.a, localBundle);
                break;
            case 102:
                o.access$4600(this.a, localBundle);
                break;
            case 103:
                o.access$5200(this.a, localBundle);
                break;
        }
    }
}
