/*
 * Declares the callback that is told when the getter has an advertising id ready.
 */
package com.lorvera.sdk.core.util.advertisingid;

public interface LorveraAdvertisingIdGetterCallback {
    void didAdvertisingIdReceived(LorveraAdvertisingIdGetter getter);
}
