package com.huawei.hms.update.e;

import android.os.Bundle;

/**
 * Stand-in for the push SDK's update controller, which the SDK class p (kept in the app's tree)
 * hands its messages to. The stand-in performs no updates, so the three hand-offs do nothing.
 */
class o {
	static void access$4200(o controller, Bundle data) {
	}

	static void access$4600(o controller, Bundle data) {
	}

	static void access$5200(o controller, Bundle data) {
	}
}
