/*
 * Holds the current session token; each startNewSession call replaces it with a new unique token.
 */
package com.lorvera.sdk.datacollection;

import com.lorvera.sdk.core.util.LorveraUtil;

public class HMDataCollection {

    private static String sessionToken;

    static public void startNewSession() {
        sessionToken = LorveraUtil.getUniqueToken();
    }
}
