package com.garvelor.patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvelor.patient.R;

public class RatingView extends RelativeLayout {

	ImageView img1, img2, img3, img4, img5;

	public RatingView(Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
		View v = LayoutInflater.from(context)
				.inflate(R.layout.aixin, null, false);
		img1 = (ImageView) v.findViewById(R.id.img1);
		img2 = (ImageView) v.findViewById(R.id.img2);
		img3 = (ImageView) v.findViewById(R.id.img3);
		img4 = (ImageView) v.findViewById(R.id.img4);
		img5 = (ImageView) v.findViewById(R.id.img5);

		addView(v);

	}

	/**
	 * Fills stars 1 up to the whole part of level, after resetting all five to empty. For example,
	 * 3.7 lights three stars, anything below 1 lights none, and anything above 5 lights all five.
	 */
	public void setLevel(float level) {
		img1.setImageResource(R.drawable.rating_no);
		img2.setImageResource(R.drawable.rating_no);
		img3.setImageResource(R.drawable.rating_no);
		img4.setImageResource(R.drawable.rating_no);
		img5.setImageResource(R.drawable.rating_no);
		if(level>=5){
			img5.setImageResource(R.drawable.rating_yes);
		}
		if(level>=4){
			img4.setImageResource(R.drawable.rating_yes);
		}
		if(level>=3){
			img3.setImageResource(R.drawable.rating_yes);
		}
		if(level>=2){
			img2.setImageResource(R.drawable.rating_yes);
		}
		if(level>=1){
			img1.setImageResource(R.drawable.rating_yes);
		}
		
		
	}

	public RatingView(Context context) {
		super(context);
		// Must inflate the same layout and ids as the other constructor, or setLevel fails.
		View v = LayoutInflater.from(context)
				.inflate(R.layout.aixin, null, false);
		img1 = (ImageView) v.findViewById(R.id.img1);
		img2 = (ImageView) v.findViewById(R.id.img2);
		img3 = (ImageView) v.findViewById(R.id.img3);
		img4 = (ImageView) v.findViewById(R.id.img4);
		img5 = (ImageView) v.findViewById(R.id.img5);
		addView(v);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
