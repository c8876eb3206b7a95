/*
 * Holds how an expanded ad animates in: a fade-in direction code and whether to hide the status
 * bar, which default to 0 and true, plus a mapping from direction names to codes.
 */
package com.lorvera.sdk.core.util.mraid;

import java.util.Arrays;
import java.util.List;

public class MRAIDExpandAnimationProperties {
    public int fadeInDirection;
    public boolean isNeedToHideStatusBar;

    public MRAIDExpandAnimationProperties(){
        this(0, true);
    }
    public MRAIDExpandAnimationProperties(int fadeInDirection, boolean isNeedToHideStatusBar){
        this.fadeInDirection = fadeInDirection;
        this.isNeedToHideStatusBar = isNeedToHideStatusBar;
    }

    public static int getMRAIDFadeInDirectionFromString(String string){

        List<String> knownString = Arrays.asList("None", "bottom-top", "right-left");

        // Names map to their list position: "None" is 0, "bottom-top" 1 and "right-left" 2.
        // Unmatched or null strings give 0, the same as "None".
        int index = knownString.indexOf(string);

        if (index != -1){
            return index;
        }

        return 0;
    }
}
