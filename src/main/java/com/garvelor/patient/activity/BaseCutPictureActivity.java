/*
 * Lets a subclass take a photo with the camera or pick one from the gallery, optionally crop it
 * with the system crop screen, then downsample, rotate and compress it and hand it to getBitmap.
 * startGetBitmap shows a two-item sheet. startCamera or startPicture store the target RequestBody,
 * ImageView and output file in fields and launch an activity, and onActivityResult reads those
 * fields later, so only one pick can be pending at a time. Cropping sends a second request whose
 * output goes to the same temp file, and every path ends by saving to that file and calling
 * getBitmap with it.
 */
package com.garvelor.patient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.view.ActionSheet;
import com.garvelor.patient.view.FourPictureView;
import com.lidroid.xutils.a.util.BitmapUtil;
import com.lidroid.xutils.a.util.SDCardUtil;
import com.lidroid.xutils.a.util.SystemUtil;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;

public abstract class BaseCutPictureActivity extends BaseActivity {

	/* 用来标识请求gallery的activity */
	private static final int PHOTO_ZOOM = 2;
	/* 用来标识请求照相功能的activity */
	private static final int PHOTO_GRAPH = 1;
	/**
	 * Request code of the crop screen; onActivityResult tells it apart from PHOTO_GRAPH (1) and
	 * PHOTO_ZOOM (2) by this value.
	 */
	private static final int PHOTO_RESULT = 3;
	/**
	 * Equal to Activity.RESULT_CANCELED (0); onActivityResult ignores results with this code, so a
	 * cancelled camera, gallery or crop screen leaves the fields untouched and getBitmap is not
	 * called.
	 */
	private static final int NONE = 0;
	public static final int NULL = -1;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Last bitmap produced by any path; it is also the bitmap that getBitmap receives, and
	 * onDestroy recycles it.
	 */
	private Bitmap mBitmap;

	/**
	 * 从相机获取的照片是否需要截图
	 */
	private boolean isZoomCamera = true;
	/**
	 * 从图库获取的照片是否需要截图
	 */
	private boolean isZoomPicture = true;

	/**
	 * Cache directory named tempImage, set in onCreate; startGetBitmap uses it as the save
	 * directory, so it must not run before onCreate.
	 */
	public File picturePath;
	/**
	 * 裁剪的宽比例,-1代表去除比例设置
	 */
	private int aspectX = -1;
	/**
	 * 裁剪的高比例,-1代表去除比例设置
	 */
	private int aspectY = -1;
	/**
	 * 裁剪的宽长度,-1代表去除宽长度的设置
	 */
	private int outputX = -1;
	/**
	 * 裁剪的高长度,-1代表去除宽长度的设置
	 */
	private int outputY = -1;
	/**
	 * This field and imageView are set by startCamera or startPicture and passed back unchanged to
	 * getBitmap when the result arrives.
	 */
	RequestBody requestBody;
	ImageView imageView;

	/** 压缩的最小边长 */
	private int minSideLength = -1;
	/** 压缩的最大占用内存上限 */
	private int maxNumOfPixels = 921600;
	/** 并且缩小的倍数(1、2、4、8、---) */
	private int mixCount;
	/** 最终输出图片内存大小 */
	private int maxKb = 250;
	/**
	 * JPEG quality passed with maxKb to saveBitmapTOSDByMaxKb on every save.
	 */
	private int minQ = 90;
	/** 判断裁减 */
	private boolean big = true;
	/** 临时文件名 */
	private String CAMERA_TEMP_NAME;
	/**
	 * Points at the same sdSaveDir/CAMERA_TEMP_NAME path as cameraImgUri; it is the camera output
	 * target and the File handed to getBitmap on every path.
	 */
	private File file;
	/** 要保存的位置 */
	private String sdSaveDir;
	/** 临时文件uri，若需要裁剪 */
	private Uri cameraImgUri;

	/**
	 * 弹出菜单，选择拍照或从相册中选择图片
	 * 
	 * @param ToCut
	 *            true为截图false为不截图
	 * @param requestBody
	 *            提交的对象
	 * @param imageView
	 *            显示图片的图层
	 */
	public void startGetBitmap(final boolean ToCut, final RequestBody requestBody,
			final ImageView imageView) {
		// Position 0 is the first label added in showActionSheet (take photo); any other position
		// opens the gallery. The file name is the current time in milliseconds plus .jpg, so each
		// pick writes a new file instead of overwriting the previous one.
		showActionSheet(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				if (itemPosition == 0) {
					setToCut(ToCut);
					// Every pick resets the crop to a 1:1 ratio with no fixed output size, so
					// earlier setZoomAspects calls do not carry over.
					setZoomAspects(1, 1, -1, -1);
					startCamera(requestBody, imageView,
							picturePath.getAbsolutePath(),
							System.currentTimeMillis() + ".jpg");
				} else {
					setToCut(ToCut);
					setZoomAspects(1, 1, -1, -1);
					startPicture(requestBody, imageView,
							picturePath.getAbsolutePath(),
							System.currentTimeMillis() + ".jpg");
				}
			}
		});
	}

	private void showActionSheet(final ActionSheet.MenuItemClickListener listener) {
		setTheme(R.style.ActionSheetStyleIOS7);

		ActionSheet menuView = new ActionSheet(BaseCutPictureActivity.this);
		menuView.setCancelButtonTitle("取消");// before add items
		menuView.addItems("拍照", "从相册中选择");
		menuView.setItemClickListener(listener);
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/**
	 * 设置压缩大小，默认为屏幕分辨率
	 * 
	 * @param minSideLength
	 *            最小边
	 * @param maxNumOfPixels
	 *            占用内存上限
	 * @param count
	 *            图片缩小的倍数（2的倍数（1,2,4,8,16...）当不想缩放时用1）
	 * @param maxKb
	 *            图片最终大小
	 */
	public void setCompressSize(int minSideLength, int maxNumOfPixels,
			int count, int maxKb) {
		// Overrides the screen-size default set in onCreate; count is stored as mixCount, which
		// otherwise stays 0.
		this.maxNumOfPixels = maxNumOfPixels;
		this.minSideLength = minSideLength;
		this.mixCount = count;
		this.maxKb = maxKb;
	}

	/**
	 * Holder the caller fills to say which FourPictureView picture the result is for; this class
	 * only stores it and passes it to getBitmap.
	 */
	public class RequestBody {
		public FourPictureView fourPictureView;
		public FourPictureView.MyPicture myPicture;
		public int position;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pixel cap defaults to the window area, for example 1080 by 1920 gives 2073600, which
		// replaces the 921600 initializer; a setCompressSize call after onCreate overrides it.
		maxNumOfPixels = SystemUtil.getWindowHeight(this)
				* SystemUtil.getWindowWidth(this);
		picturePath = SDCardUtil.getDiskCacheDir(this, "tempImage");
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo, ResultBody ret) {
	}

	/**
	 * 获取保存Bitmap的回调方法
	 * 
	 * @param request
	 *            提交的对象，里面包含了。。。，请把request.的没有用到的对象设置为null
	 */
	public abstract void getBitmap(RequestBody request, ImageView imageView,
			Bitmap bitmap, File bitmapFile);

	/**
	 * Creates the directory first, then points cameraImgUri and file at the same saveDir/name
	 * path, so the camera output, the crop output and the file saved and passed to getBitmap are
	 * one file.
	 */
	private void setSdSaveDir(String saveDir, String name) {
		SDCardUtil.creatDir(saveDir);
		sdSaveDir = saveDir;
		CAMERA_TEMP_NAME = name;
		cameraImgUri = Uri.parse("file:///" + saveDir + "/" + name);
		file = new File(sdSaveDir + "/" + CAMERA_TEMP_NAME);
	}

	/**
	 * 设置是否截图
	 * 
	 * @param ToCut
	 *            true为截图false为不截图
	 */
	public void setToCut(boolean ToCut) {
		isZoomCamera = ToCut;
		isZoomPicture = ToCut;
	}

	/**
	 * 设置裁剪的宽高比例,-1代表去除比例设置
	 * 
	 * @param aspectX
	 *            宽比例
	 * @param aspectY
	 *            高比例
	 * @param outputX
	 *            裁剪的长度
	 * @param outputY
	 *            裁剪的高度
	 */
	public void setZoomAspects(int aspectX, int aspectY, int outputX, int outputY) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
	}

	/**
	 * 打开图库获取图片
	 * 
	 * @param request
	 *            提交的对象，里面包含了。。。
	 * @param imageView
	 *            显示图片的图层
	 * @param sdSaveDir
	 *            保存的路径
	 * @param CAMERA_TEMP_NAME
	 *            临时文件名
	 */
	public void startPicture(RequestBody request, final ImageView imageView,
			String sdSaveDir, String CAMERA_TEMP_NAME) {
		// The fields are written before the picker is launched because the result arrives later in
		// onActivityResult, which reads them.
		this.imageView = imageView;
		requestBody = request;
		setSdSaveDir(sdSaveDir, CAMERA_TEMP_NAME);
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTO_ZOOM);
	}

	/**
	 * 打开自带相机拍照
	 * 
	 * @param request
	 *            提交的对象，里面包含了。。。
	 * @param imageView
	 *            显示图片的图层
	 * @param sdSaveDir
	 *            保存的路径
	 * @param CAMERA_TEMP_NAME
	 *            临时文件名
	 */
	public void startCamera(RequestBody request, ImageView imageView,
			String sdSaveDir, String CAMERA_TEMP_NAME) {
		this.imageView = imageView;
		requestBody = request;
		setSdSaveDir(sdSaveDir, CAMERA_TEMP_NAME);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, PHOTO_GRAPH);
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// 调用系统自带的图片裁剪功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", true);
		intent.putExtra("scale", true);
		// aspectX aspectY 是宽高的比例
		if (aspectX != -1 && aspectY != -1) {
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
		}
		// outputX,outputY 是剪裁图片的宽高
		if (outputX != -1 && outputY != -1) {
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		// This return-data value is overwritten below by whichever branch runs.
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);

		// 大图输出到临时文件，否则通过data返回缩略图
		if (big) {
			intent.putExtra("output", cameraImgUri);
			intent.putExtra("return-data", false);
		} else {
			intent.putExtra("output", uri);
			intent.putExtra("return-data", true);
		}

		startActivityForResult(intent, PHOTO_RESULT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 * @return
	 */
	public Bitmap getBitmapFromZoom(Intent picdata) {
		// Returns null when picdata is null, when decoding the temp file throws, or on the
		// thumbnail path when the intent has no extras. In the big case picdata is not read
		// further; the bitmap is decoded from cameraImgUri with the same size limits as the paths
		// without cropping.
		if (picdata != null) {
			if (big) {
				try {
					mBitmap = BitmapUtil.getBitmapFromUri(this, cameraImgUri,
							minSideLength, maxNumOfPixels, mixCount);
					return mBitmap;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Bundle bundle = picdata.getExtras();
				if (bundle != null) {
					mBitmap = bundle.getParcelable("data");
					return mBitmap;
				}
			}
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent picdata) {
		if (resultCode != NONE) {
			// The camera branch does not read picdata because EXTRA_OUTPUT made the camera write
			// the photo to file; the gallery and crop branches below need picdata.
			if (requestCode == PHOTO_GRAPH) {
				Uri uri = Uri.fromFile(file);
				if (isZoomCamera) {
					if (uri != null) {
						// 拍照后的图片大小设置
						startPhotoZoom(uri);
					}
				} else {
					// Without cropping, the photo is decoded with the size limits, rotated by the
					// angle readPictureDegree reports for the file, compressed into the same file
					// and handed to the subclass.
					mBitmap = BitmapUtil.getBitmapFromUri(this, uri,
							minSideLength, maxNumOfPixels, mixCount);
					int angle = BitmapUtil.readPictureDegree(file
							.getAbsolutePath());
					if (angle != 0)
						mBitmap = BitmapUtil.rotaingImageView(angle, mBitmap);
					BitmapUtil.saveBitmapTOSDByMaxKb(sdSaveDir,
							CAMERA_TEMP_NAME, mBitmap, minQ, maxKb);
					getBitmap(requestBody, imageView, mBitmap, file);
				}
			}
			if (picdata != null) {
				// 读取相册缩放图片
				if (requestCode == PHOTO_ZOOM) {
					Uri uri = picdata.getData();
					if (isZoomPicture) {
						if (uri != null) {
							startPhotoZoom(uri);
						}
					} else {
						mBitmap = BitmapUtil.getBitmapFromUri(this, uri,
								minSideLength, maxNumOfPixels, mixCount);
						// The gallery returns a content uri, so it is turned into a file path
						// before the angle is read; the result is saved into the temp file, not
						// back over the gallery image.
						int angle = BitmapUtil.readPictureDegree(SDCardUtil.Uri2Path(this, uri));
						if (angle != 0)
							mBitmap = BitmapUtil.rotaingImageView(angle, mBitmap);
						BitmapUtil.saveBitmapTOSDByMaxKb(sdSaveDir,
								CAMERA_TEMP_NAME, mBitmap, minQ, maxKb);
						getBitmap(requestBody, imageView, mBitmap, file);
					}
				}
				// 处理结果
				if (requestCode == PHOTO_RESULT) {
					// Crop results from both the camera and the gallery end here; the bitmap is
					// compressed into the temp file the crop wrote and then delivered.
					mBitmap = getBitmapFromZoom(picdata);
					BitmapUtil.saveBitmapTOSDByMaxKb(sdSaveDir,
							CAMERA_TEMP_NAME, mBitmap, minQ, maxKb);
					getBitmap(requestBody, imageView, mBitmap, file);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles the last delivered bitmap, so a subclass must not keep drawing it after the
		// activity is destroyed.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
