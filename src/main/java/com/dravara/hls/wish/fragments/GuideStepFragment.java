/*
 * Shows one page of a five-step guide, chosen by the "tag" string passed to newInstance. Tags "1"
 * to "4" display a fixed background image that ignores taps, while tag "5" makes the image
 * clickable and forwards taps to the listener registered through setOnClickListener. The listener
 * field is read only at tap time, so it may be set before or after the view is created.
 */
package com.dravara.hls.wish.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dravara.hls.wish.R;

/**
 * Loads a step content Pages.
 */
public class GuideStepFragment extends Fragment {

	Unbinder unbinder;
	@BindView(R.id.iv_body) ImageView ivBody;
	@BindView(R.id.btn_go) Button btnGo;

	/**
	 * The tag is kept in the arguments Bundle so it is still available if the system recreates the
	 * fragment.
	 */
	public static GuideStepFragment newInstance(String tag) {
		GuideStepFragment guideStepFragment = new GuideStepFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		guideStepFragment.setArguments(bundle);
		return guideStepFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide, container, false);
		unbinder = ButterKnife.bind(this, view);
		// Arguments and tag are read without null checks, so the fragment must be created through
		// newInstance with a non-null tag; any tag other than "1" to "5" leaves the image exactly
		// as inflated.
		Bundle dataBundle = getArguments();
		String index = dataBundle.getString("tag");
		if (index.equals("1")) {
			ivBody.setBackgroundResource(R.drawable.bg_guide_1);
			ivBody.setClickable(false);
		} else if (index.equals("2")) {
			ivBody.setBackgroundResource(R.drawable.bg_guide_2);
			ivBody.setClickable(false);
		} else if (index.equals("3")) {
			ivBody.setBackgroundResource(R.drawable.bg_guide_3);
			ivBody.setClickable(false);
		} else if (index.equals("4")) {
			ivBody.setBackgroundResource(R.drawable.bg_guide_4);
			ivBody.setClickable(false);
		} else if (index.equals("5")) {
			ivBody.setBackgroundResource(R.drawable.bg_guide_5);
			ivBody.setClickable(true);
			ivBody.setOnClickListener(v -> {
				// Taps that arrive before a listener is set are ignored.
				if (null != onClickListener) {
					onClickListener.btnClick();
				}
			});
		}
		return view;
	}

	private OnClickListener onClickListener;

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public interface OnClickListener {
		void btnClick();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the bound views; unbinding the same binder twice throws.
		unbinder.unbind();
	}
}
