/*
 * Holds an ad's MRAID orientation settings and converts orientation names to and from their
 * positions in one shared list, so forceOrientationFromString and forceOrientationString go
 * through the same order.
 */
package com.lorvera.sdk.core.util.mraid;

import java.util.Arrays;
import java.util.List;

public class MRAIDOrientationProperties {
    public static final int FORCE_ORIENTATION_NONE = 2;

    private static final List<String> knownString = Arrays.asList("portrait", "landscape", "none");

    public boolean allowOrientationChange;
    public int forceOrientation;

    public MRAIDOrientationProperties() {
        this.allowOrientationChange = true;
        this.forceOrientation = FORCE_ORIENTATION_NONE;
    }

    /**
     * Returns the list position: "portrait" 0, "landscape" 1, "none" 2. Unknown strings or null
     * give "none".
     */
    public static int forceOrientationFromString(String string) {
        int index = knownString.indexOf(string);

        if (index != -1) {
            return index;
        }

        return FORCE_ORIENTATION_NONE;
    }

    public String forceOrientationString() {
        // forceOrientation must be 0 to 2 here; any other value makes get throw
        // IndexOutOfBoundsException.
        return knownString.get(forceOrientation);
    }
}
