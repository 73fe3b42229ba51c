/*
 * Picture grid holding up to eight pictures in two rows.
 */
package com.garvelor.patient.view;

import android.content.Context;
import android.util.AttributeSet;

public class FourPictureView3 extends FourPictureView {

	public FourPictureView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FourPictureView3(Context context) {
		super(context);

	}

	@Override
	public void init() {
		super.init();
		// Set in init, before the base constructor reads max.
		max = 8;

	}

}
