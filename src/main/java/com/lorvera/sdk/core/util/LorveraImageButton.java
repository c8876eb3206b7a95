/*
 * Wraps one ImageButton inside a RelativeLayout so that an image is drawn at a fixed dp size and
 * pinned to the center or to one corner of this layout. The sizing constructors store the size,
 * the position and an optional base64 image, then call initView. initView decodes the image
 * through LorveraMRAIDHelper, builds the layout params and adds the button as a child. Afterwards,
 * updateImage and updateImagePosition swap the drawable or re-pin the existing button. Both depend
 * on initView having created the button, so with the context-only constructor updateImage does
 * nothing.
 */
package com.lorvera.sdk.core.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvera.sdk.core.util.mraid.LorveraMRAIDHelper;

public class LorveraImageButton extends RelativeLayout {
	/**
	 * Creates an empty layout: no button is built, so imageButton stays null.
	 */
	public LorveraImageButton(Context context)
	{
		super(context);
	}
	
	/**
	 * Replaces the shown drawable with a fresh state list that registers the new image only for
	 * the not-pressed state, the same way initView does. A null image or a missing button leaves
	 * the current drawable in place.
	 */
	public void updateImage(Drawable image) {
		if (this.imageButton != null) {
			if (image != null) {
				StateListDrawable stateListDrawable = new StateListDrawable();
				// The negative attribute means state_pressed is false, so this entry applies
				// whenever the button is not pressed. While the button is pressed, no entry in the
				// list matches.
				stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, image);
				this.imageButton.setImageDrawable(stateListDrawable);
			}
		}
	}
	
	/**
	 * Earlier alignment rules are cleared before the new ones are added to the existing params.
	 * A null position throws in the switch.
	 */
	public void updateImagePosition(LorveraImageButtonPosition position) {
		// The cast relies on the params set in initView, which are RelativeLayout.LayoutParams.
		// Reusing them keeps the pixel width and height computed there.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.imageButton.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		
		switch (position) {
		case LORVERA_IMAGE_BUTTON_POSITION_CENTER:
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			break;
		case LORVERA_IMAGE_BUTTON_POSITION_TOP_LEFT:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case LORVERA_IMAGE_BUTTON_POSITION_BOTTOM_LEFT:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case LORVERA_IMAGE_BUTTON_POSITION_BOTTOM_RIGHT:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		}
		
		// Setting the params again makes the view request a new layout, so the new alignment takes
		// effect.
		this.imageButton.setLayoutParams(params);
	}
	
	/**
	 * Where the button is pinned inside this layout. Each value maps to centering on both axes or
	 * to one pair of parent-edge rules, in both initView and updateImagePosition.
	 */
	public enum LorveraImageButtonPosition
	{
		LORVERA_IMAGE_BUTTON_POSITION_CENTER,
		LORVERA_IMAGE_BUTTON_POSITION_TOP_LEFT,
		LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT,
		LORVERA_IMAGE_BUTTON_POSITION_BOTTOM_LEFT,
		LORVERA_IMAGE_BUTTON_POSITION_BOTTOM_RIGHT,
	}
	
	/**
	 * Created by initView; null when the context-only constructor was used.
	 */
	private ImageButton imageButton;
	private Context context;
	/**
	 * Base64 image data; null until initView replaces it with the built-in default.
	 */
	private String imageBase64;
	/**
	 * Button width in dp, like height below. initView unboxes both, so they must be non-null for
	 * the sizing constructors.
	 */
	private Integer width;
	private Integer height;
	/**
	 * Read only during construction. updateImagePosition changes the params but does not update
	 * this field.
	 */
	private LorveraImageButtonPosition position;
	
	/**
	 * Uses the built-in default image, because imageBase64 stays null until initView runs.
	 */
	public LorveraImageButton(Context context, Integer width, Integer height, LorveraImageButtonPosition position)
	{
		super(context);
		
		this.context = context;
		this.width = width;
		this.height = height;
		this.position = position;
		
		initView();
	}
	
	/**
	 * All fields must be set before initView runs because it reads each of them. A null position
	 * throws in its switch.
	 */
	public LorveraImageButton(Context context, String imageBase64, Integer width, Integer height, LorveraImageButtonPosition position)
	{
		super(context);
		
		this.context = context;
		this.imageBase64 = imageBase64;
		this.width = width;
		this.height = height;
		this.position = position;
		
		initView();
	}
	
	private void initView() {
		// A null image falls back to the embedded default, so there is always data to decode.
		if (this.imageBase64 == null) {
			this.imageBase64 = "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=";
		}
		
		this.imageButton = new ImageButton(this.context);
		// The transparent background removes the ImageButton's default frame, so only the image
		// shows.
		this.imageButton.setBackgroundColor(Color.TRANSPARENT);
		Drawable image = LorveraMRAIDHelper.getDrawableFromBase64(getResources(), this.imageBase64);
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, image);
		this.imageButton.setImageDrawable(stateListDrawable);
		// FIT_XY stretches the image to fill the button bounds on both axes without keeping its
		// aspect ratio.
		this.imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
		this.imageButton.setVisibility(View.VISIBLE);
		this.imageButton.setClickable(false);
		
		// dp values are converted to pixels using the screen density, and the cast truncates the
		// result. For example, 25 dp at density 1.5 gives 37.5, stored as 37 px, while 48 dp at
		// density 2.625 gives exactly 126 px.
		int mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.width, this.context.getResources().getDisplayMetrics());
		int mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.height, this.context.getResources().getDisplayMetrics());
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
		// Same mapping as updateImagePosition, but applied to fresh params, so no earlier rules
		// need clearing first.
		switch (this.position) {
		case LORVERA_IMAGE_BUTTON_POSITION_CENTER:
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			break;
		case LORVERA_IMAGE_BUTTON_POSITION_TOP_LEFT:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT:
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case LORVERA_IMAGE_BUTTON_POSITION_BOTTOM_LEFT:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case LORVERA_IMAGE_BUTTON_POSITION_BOTTOM_RIGHT:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		}
		// Zero margins and zero padding make the image take up exactly the computed pixel size at
		// the chosen edge or center.
		params.setMargins(0, 0, 0, 0);
		this.imageButton.setPadding(0, 0, 0, 0);
		this.imageButton.setLayoutParams(params);
		
		// The button is added only after its params are set, so the first layout already uses the
		// chosen size and position.
		this.addView(this.imageButton);
	}
}
