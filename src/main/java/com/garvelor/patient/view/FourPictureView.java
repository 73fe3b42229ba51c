package com.garvelor.patient.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvelor.patient.R;
import com.garvelor.patient.fragment.BaseCutPictureFragment;
import com.garvelor.patient.util.ImageManage;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.SystemUtil;

import java.io.File;
import java.util.ArrayList;

public class FourPictureView extends RelativeLayout {

	/**
	 * The tile limit is read while the view is built, so setMax after construction does not resize
	 * the container. isAllSend, getPictures and getJson also look only at the first max entries.
	 */
	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	// 最大照片数

	int max = 4;

	// 照片集合（外部取值）
	ArrayList<MyPicture> myPictures = new ArrayList<FourPictureView.MyPicture>();
	int edge, width, tileMargin;

	public ArrayList<MyPicture> getMyPictures() {
		return myPictures;
	}

	public void setMyPictures(ArrayList<MyPicture> myPictures) {
		this.myPictures = myPictures;
	}

	// 判断所有照片是否上传完毕
	public boolean isAllSend() {
		int i = 0;
		for (MyPicture p : myPictures) {
			if (i < max) {
				if (p.file != null && p.file.exists()) {
					if (StringUtil.isStringEmpty(p.url)) {
						return false;
					}
				}
			}
			i++;
		}
		return true;
	}

	// 获取所有照片
	public ArrayList<MyPicture> getPictures() {
		// Returns only tiles that hold an existing local file, in list order.
		ArrayList<FourPictureView.MyPicture> pictures = new ArrayList<FourPictureView.MyPicture>();
		int i = 0;
		for (MyPicture p : myPictures) {
			if (i < max) {
				if (p.file != null && p.file.exists()) {
					pictures.add(p);
				}
				i++;
			}
		}
		return pictures;
	}

	/**
	 * Joins the non-empty urls with "|" and drops the trailing separator. For urls "a", "" and "b"
	 * this gives "a|b". With no urls it returns "". setImgs reads this format back.
	 */
	public String getJson() {
		String url = "";
		int i = 0;
		for (MyPicture myPicture : myPictures) {
			if (i < max) {
				if (!StringUtil.isStringEmpty(myPicture.url)) {
					url += myPicture.url + "|";
				}
				i++;
			}

		}
		if (!StringUtil.isStringEmpty(url)) {
			if (url.length() > 0) {
				url = url.substring(0, url.length() - 1);
			}
		}
		return url;

	}

	/**
	 * One tile. url stays "" until the picture has a server address.
	 */
	public class MyPicture {
		public File file;
		public ImageView bg_img;
		public ImageView bg_close;
		public String url = "";
	}

	public interface PictureCallBack {
		public void onGetBitmap(int po, MyPicture pp, FourPictureView view);
	}

	FlowLayout bg_contain;
	PictureCallBack pictureCallBack;

	// 边距，为0时使用默认的30dp
	int sidePadding;

	/**
	 * Read once in initview, so setSidePadding after construction does not change the layout.
	 */
	public int getSidePadding() {
		return sidePadding;
	}

	public void setSidePadding(int sidePadding) {
		this.sidePadding = sidePadding;
	}

	public FourPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// init runs before initview, so subclasses can set sidePadding or max before they are read. The
		// super constructor calls it, so it may only set FourPictureView fields; subclass field
		// initializers have not run yet.
		init();
		View v = LayoutInflater.from(context).inflate(R.layout.four, null,
				false);
		initview(context, v);
		addView(v);

	}

	public FourPictureView(Context context) {
		super(context);
		init();
		View v = LayoutInflater.from(context).inflate(R.layout.four, null,
				false);
		initview(context, v);
		addView(v);

	}

	Context context;

	public void init() {

	}

	private void initview(Context context, View v) {
		this.context = context;

		bg_contain = (FlowLayout) v.findViewById(R.id.bg_contian);
		if (sidePadding == 0) {
			edge = this.getResources().getDimensionPixelSize(R.dimen.size_30dp);
		} else {
			edge = sidePadding;
		}
		tileMargin = this.getResources().getDimensionPixelSize(R.dimen.size_5dp);

		// Four tiles each take tileMargin on the left and right (8·tileMargin), and the sides take
		// edge each. Each tile's side is width/4. The context must be an Activity.
		width = SystemUtil.getWindowWidth((Activity) context) - 2 * edge - 8
				* tileMargin;

		RelativeLayout.LayoutParams pp;
		// One row is width/4 + tileMargin for the top margin. An 8-tile view starts at two rows.
		if (max == 8) {
			pp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					width / 2 + 2 * tileMargin);
		} else {
			pp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					width / 4 + tileMargin);
		}
		bg_contain.setLayoutParams(pp);
		addItem(context, tileMargin, width);

	}

	public PictureCallBack getPictureCallBack() {
		return pictureCallBack;
	}

	public void setPictureCallBack(PictureCallBack pictureCallBack) {
		this.pictureCallBack = pictureCallBack;
	}

	public void setBitmap(File file, Bitmap bitmap, ImageView imageView) {

	}

	private void addItem(Context context, final int tileMargin, final int width) {

		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width / (4), width / (4));
		final View vitem = LayoutInflater.from(context).inflate(
				R.layout.fouritem, null, false);

		layoutParams.topMargin = tileMargin;
		layoutParams.leftMargin = tileMargin;
		layoutParams.rightMargin = tileMargin;

		// 初始化

		final MyPicture myp = new MyPicture();
		final ImageView bg_img1 = (ImageView) vitem.findViewById(R.id.bg_img1);
		final ImageView bg_close1 = (ImageView) vitem
				.findViewById(R.id.bg_close1);
		bg_close1.setVisibility(View.GONE);

		// 删除
		bg_close1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 删除 这个 File
				if (myp.file != null && myp.file.exists()) {
					myp.file.delete();
				}

				myPictures.remove(myp);
				bg_contain.removeView(vitem);
				if (max == 8) {
					if (myPictures.size() > 4) {

						RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, width / 2 + 2 * tileMargin);
						bg_contain.setLayoutParams(pp);

					} else {
						RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, width / 4 + tileMargin);
						bg_contain.setLayoutParams(pp);
					}

				}

			}
		});

		vitem.setLayoutParams(layoutParams);

		myp.bg_img = bg_img1;
		myp.bg_close = bg_close1;
		myPictures.add(myp);

		// Index at creation time. It is not updated when earlier tiles are removed.
		final int po = myPictures.size() - 1;
		// 设置点击

		bg_img1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// pictureCallBack must be set before any tile is tapped.
				pictureCallBack.onGetBitmap(po, myp, FourPictureView.this);
			}
		});
		// 布局

		bg_contain.addView(vitem);

		// 改变高度
		if (max == 8) {
			if (myPictures.size() > 4) {

				RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, width / 2 + 2 * tileMargin);
				bg_contain.setLayoutParams(pp);

			} else {
				RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, width / 4 + tileMargin);
				bg_contain.setLayoutParams(pp);

			}

		}

	}

	// 添加item
	public void additem(BaseCutPictureFragment.RequestBody r) {
		// A new empty slot is added only while r.myPicture has no file yet. Re-picking a tile that
		// already has a file adds nothing.
		if (myPictures.size() < max) {

			if (r.myPicture.file == null) {
				addItem(context, tileMargin, width);
			}

		}
	}

	/**
	 * Deletes the local files only. The tiles and their urls stay in the list.
	 */
	public void ondes() {
		for (MyPicture myp : myPictures) {
			if (myp.file != null && myp.file.exists()) {
				myp.file.delete();

			}
		}

	}

	public void setImgs(String inspectionReportImgs,
			ImageManage imageManage) {
		// split takes a regex, so the "|" must be escaped.
		String[] urls = inspectionReportImgs.split("\\|");
		if (urls != null) {
			for (String url : urls) {
				if (!StringUtil.isStringEmpty(url)) {
					// The last tile is the empty slot. Each url fills it and, below max, appends a new
					// empty slot. This needs at least one tile, which the constructor always adds.
					MyPicture myp = myPictures.get(myPictures.size() - 1);
					imageManage.displaySmall(myp.bg_img, url);
					myp	.bg_close.setVisibility(View.VISIBLE);
					myp.url = url;
					// As in additem, no empty slot is added past max tiles.
					if (myPictures.size() < max) {
						addItem(context, tileMargin, width);
					}
				}

			}
		}
	}

}
