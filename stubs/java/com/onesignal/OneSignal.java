// Stand-in for the OneSignal push SDK (3.x builder API): registers with no push service and receives nothing.
package com.onesignal;

import android.content.Context;
import android.util.Log;

/**
 * startInit ignores its context, and init only logs the two builder options, where the OneSignal
 * SDK starts its service.
 */
public final class OneSignal {
    private static final String TAG = "OneSignal";

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribeWhenNotificationsAreDisabled;

        private Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            this.unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public void init() {
            Log.i(TAG, "init (no push service): inFocusDisplaying=" + displayOption
                    + ", unsubscribeWhenNotificationsAreDisabled=" + unsubscribeWhenNotificationsAreDisabled);
        }
    }
}
