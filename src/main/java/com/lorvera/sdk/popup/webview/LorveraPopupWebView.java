/*
 * Web view for popup ads that passes its layout and window-visibility changes to a
 * LorveraPopupActivity once setPopUpActivity attaches one; until then only the base view handles
 * them.
 */
package com.lorvera.sdk.popup.webview;

import android.content.Context;

import com.lorvera.sdk.core.webview.LorveraWebView;
import com.lorvera.sdk.popup.LorveraPopupActivity;

public class LorveraPopupWebView extends LorveraWebView {

    LorveraPopupActivity popUpActivity;

    public LorveraPopupWebView(Context context) {
        super(context);
    }

    public void setPopUpActivity(LorveraPopupActivity popUpActivity){
        this.popUpActivity = popUpActivity;
    }


    /**
     * The activity is told after the base layout runs, so it receives the bounds just laid out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(this.popUpActivity != null){
            this.popUpActivity.onLayoutChange(changed, l, t, r, b);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibilityType) {
        // Unlike layout, visibility reaches the activity before the base class handles it.
        if(this.popUpActivity != null){
            this.popUpActivity.onWindowVisibleChanged(visibilityType);
        }
        super.onWindowVisibilityChanged(visibilityType);
    }

}
