package com.lorvera.sdk.core.util.mraid;

import java.util.Arrays;
import java.util.List;

public class MRAIDResizeProperties {
    public static final int CUSTOM_CLOSE_POSITION_TOP_RIGHT = 2;

    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int customClosePosition;
    public boolean allowOffscreen;

    public MRAIDResizeProperties() {
        this.customClosePosition = CUSTOM_CLOSE_POSITION_TOP_RIGHT;
    }

    /**
     * Returns the list position: "top-left" 0, "top-center" 1, "top-right" 2, "center" 3,
     * "bottom-left" 4, "bottom-center" 5, "bottom-right" 6. Unknown strings or null give the MRAID
     * default "top-right".
     */
    public static int customClosePositionFromString(String string) {
        List<String> knownString = Arrays.asList("top-left", "top-center", "top-right", "center",
                "bottom-left", "bottom-center", "bottom-right");

        int index = knownString.indexOf(string);

        if (index != -1) {
            return index;
        }

        return CUSTOM_CLOSE_POSITION_TOP_RIGHT;
    }
}
