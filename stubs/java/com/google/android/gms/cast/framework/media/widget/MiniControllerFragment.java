// Stand-in for the Play services cast framework MiniControllerFragment: the small cast controller bar.
// It shows only during a cast session, and no cast device is ever found here, so it stays hidden.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MiniControllerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new FrameLayout(inflater.getContext());
        view.setVisibility(View.GONE);
        return view;
    }
}
