/*
 * Picture grid whose sides use a 10dp margin instead of the 30dp default.
 */
package com.garvelor.patient.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garvelor.patient.R;

public class FourPictureView2 extends FourPictureView {

	public FourPictureView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FourPictureView2(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();
		// Must be set in init, because the base constructor reads sidePadding right after it and
		// never again.
		sidePadding = getResources().getDimensionPixelSize(R.dimen.size_10dp);

	}

}
