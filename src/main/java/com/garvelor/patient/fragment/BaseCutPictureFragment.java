/*
 * Lets the user take a photo or pick one from the gallery, optionally run it through the system
 * crop screen, and hand the resulting bitmap and file to the subclass through getBitmap.
 * startGetBitmap shows a two-entry action sheet, and each entry leads to startCamera or
 * startPicture. Those store the target view and request, fix the output file, and launch an
 * activity for result. onActivityResult then branches on the request code: it either starts the
 * crop screen or decodes, rotates and compresses the image before the callback. picturePath is set
 * in onCreate, so onCreate must run before startGetBitmap is used.
 */
package com.garvelor.patient.fragment;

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

public abstract class BaseCutPictureFragment extends BaseFragment {
	// CAMERA  相机     拍照  ；  NULL 恢复默认
		public static final int NULL = -1;
		/**
		 * Each startActivityForResult call is tagged with one of these request codes: PHOTO_GRAPH
		 * for the camera, PHOTO_ZOOM for the gallery and PHOTO_RESULT for the crop screen. NONE is
		 * compared with the result code, and 0 is Activity.RESULT_CANCELED, so a cancelled screen
		 * produces no callback.
		 */
		private static final int NONE = 0, PHOTO_GRAPH = 1, PHOTO_ZOOM = 2,
				PHOTO_RESULT = 3;
		private static final String IMAGE_UNSPECIFIED = "image/*";
		/** 是否开启裁剪功能  默认开启 */	
		private boolean isZoomCamera = true;
		private boolean isZoomPicture = true;
		/** 剪裁比例 */
		private int aspectX = -1, aspectY = -1;
		/** 输出大小 */
		private int outputX = -1, outputY = -1;
		private Bitmap mBitmap;
		/** 存储路径 */
		private String sdSaveDir;
		/** 拍照的传递的路径文件名 */
		private String CAMERA_TEMP_NAME;
		/**
		 * Set in onCreate to the disk cache directory "tempImage". Every pick started from the
		 * action sheet saves into this directory.
		 */
		File picturePath;
		private Uri cameraImgUri;
		private File file;
		
		
		/** 最大失真  默认250kb*/
		private int maxKb=250;
		
		/**
		 * Quality value passed with maxKb to every saveBitmapTOSDByMaxKb call in onActivityResult.
		 */
		private int minQ=90;
		
		private int mixCount;
		/**
		 * onCreate overwrites maxNumOfPixels with the screen area, so a value set through
		 * setCompressSize before onCreate is lost. For a 1080x1920 window it becomes 2073600.
		 */
		private int minSideLength = -1, maxNumOfPixels = 921600;
		/**
		 * While true, the crop screen writes its result into cameraImgUri with return-data false,
		 * and getBitmapFromZoom decodes that file. When false, the crop is asked to return the
		 * bitmap in the "data" extra instead.
		 */
		private boolean big = true;
		ImageView imageView;
		RequestBody requestBody;
		/**
		 * Both entries apply the same settings: the given crop flag, a 1:1 ratio, no fixed output
		 * size, and a file named by System.currentTimeMillis() plus ".jpg".
		 */
		public void startGetBitmap(final boolean ToCut,  final RequestBody requestBody, final ImageView imageView){
			
			showActionSheet(new ActionSheet.MenuItemClickListener() {
				
				@Override
				public void onItemClick(int itemPosition) {
					// Position 0 is the camera entry; any other position opens the gallery.
					if (itemPosition == 0) {
						setToCut(ToCut);
						setZoomAspects(1, 1, -1, -1);
						startCamera(requestBody, imageView, picturePath.getAbsolutePath(), System.currentTimeMillis() + ".jpg");
					}else {
						setToCut(ToCut);
						setZoomAspects(1, 1, -1, -1);
						startPicture(requestBody, imageView,picturePath.getAbsolutePath(), System.currentTimeMillis() + ".jpg");
					}
					
				}
			});
			
			
		};
		private void showActionSheet(ActionSheet.MenuItemClickListener menuItemClickListener){
			
			getActivity().setTheme(R.style.ActionSheetStyleIOS7);  
	        ActionSheet menuView = new ActionSheet(getActivity());  
	        menuView.setCancelButtonTitle("取消");
	        menuView.addItems("拍照", "从相册中选择");
	        menuView.setItemClickListener(menuItemClickListener);  
	        menuView.setCancelableOnTouchMenuOutside(true);
	        menuView.showMenu();
			
		};
		
		/** 设置压缩大小
		 * @param minSideLength 一个边的最小长度  
		 * @param maxNumOfPixels 像素数
		 * @param maxKb 最大失真 默认250kb
		 * */
		public void setCompressSize(int minSideLength, int maxNumOfPixels,int mixCount,int maxKb){
			this.maxNumOfPixels=maxNumOfPixels;
			this.minSideLength=minSideLength;
			this.mixCount=mixCount;
			this.maxKb=maxKb;
		};
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			maxNumOfPixels=SystemUtil.getWindowHeight(getActivity())*SystemUtil.getWindowWidth(getActivity());
			
			picturePath=SDCardUtil.getDiskCacheDir(getActivity(), "tempImage");
		};
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo, ResultBody body) {}
		/**
		 * cameraImgUri and file both point to sdSaveDir/CAMERA_TEMP_NAME. The camera output, the
		 * crop output and the compressed save all use this one file, and getBitmap receives it.
		 */
		private void setSdSaveDir(String sdSaveDir,String CAMERA_TEMP_NAME) {
			SDCardUtil.creatDir(sdSaveDir);
			this.sdSaveDir=sdSaveDir;
			this.CAMERA_TEMP_NAME=CAMERA_TEMP_NAME;
			cameraImgUri=Uri.parse("file:///" + sdSaveDir + "/" + CAMERA_TEMP_NAME);
			file = new File(this.sdSaveDir + "/" + this.CAMERA_TEMP_NAME);
		}
		
		/** 设置是否裁剪   默认true 裁剪  */
		public void setToCut(boolean ToCut){
			isZoomCamera=ToCut;
			isZoomPicture=ToCut;
		};
		/** 设置裁剪比例和输出大小  默认不设置  
		 * @param aspectX  轮廓 x比
		 * @param aspectY   轮廓 y比
		 * @param outputX  输出x
		 * @param outputY  输出y
		 * */
		public void setZoomAspects(int aspectX, int aspectY, int outputX,int outputY) {
			this.aspectX = aspectX;
			this.aspectY = aspectY;
			this.outputX = outputX;
			this.outputY = outputY;
		};
		/**
		 * 相册选择
		 * @param sdSaveDir 相片存储路径
		 * @param CAMERA_TEMP_NAME 存储文件名
		 */
		public void startPicture(RequestBody requestBody,ImageView imageView,String sdSaveDir, String CAMERA_TEMP_NAME) {
			// The target view and request stay in fields until onActivityResult reads them. A
			// later start call replaces them.
			this.imageView=imageView;
			this.requestBody=requestBody;
			setSdSaveDir(sdSaveDir, CAMERA_TEMP_NAME);
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(intent, PHOTO_ZOOM);
		};

		/** 拍照选择
		 * @param sdSaveDir 相片存储路径
		 * @param CAMERA_TEMP_NAME 存储文件名
		 */
		public void startCamera(RequestBody requestBody,ImageView imageView,String sdSaveDir, String CAMERA_TEMP_NAME) {
			this.imageView=imageView;
			this.requestBody=requestBody;
			setSdSaveDir(sdSaveDir, CAMERA_TEMP_NAME);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的储存路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, PHOTO_GRAPH);
		};
		
		private void startPhotoZoom(Uri uri) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
			intent.putExtra("crop", true);
			intent.putExtra("scale", true);
			// A value of -1 means "not set". Ratio extras are sent only if both aspect values are
			// set, and size extras only if both outputs are set. With setZoomAspects(1, 1, -1, -1)
			// the crop is square at the crop screen's own output size.
			if (aspectX != -1 && aspectY != -1) {
				intent.putExtra("aspectX", aspectX);
				intent.putExtra("aspectY", aspectY);
			}
			if (outputX != -1 && outputY != -1) {
				intent.putExtra("outputX", outputX);// 输出是X方向的像素
				intent.putExtra("outputY", outputY);
			}
			intent.putExtra("return-data", false);
			intent.putExtra("noFaceDetection", true);
			if (big) {
				intent.putExtra("output", cameraImgUri);
				intent.putExtra("return-data", false);
			} else {// 直接得到
				intent.putExtra("output", uri);
				intent.putExtra("return-data", true);
			}
			startActivityForResult(intent, PHOTO_RESULT);
		}

		/**
		 * Returns null when data is null, even in big mode, and when decoding throws. That null is
		 * still passed on to saving and to getBitmap.
		 */
		public Bitmap getBitmapFromZoom(Intent data) {
			if (data != null) {
				if (big) {
					try {
						mBitmap = BitmapUtil.getBitmapFromUri(getActivity(), cameraImgUri,minSideLength, maxNumOfPixels,mixCount);
						return mBitmap;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						mBitmap = extras.getParcelable("data");
						return mBitmap;
					}
				}
			}
			return null;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The camera branch does not read data, because with EXTRA_OUTPUT the photo is in file
			// and the returned intent may be null. Gallery and crop results do need data.
			if (resultCode != NONE) {
				Uri uri;
				if (requestCode == PHOTO_GRAPH) {//拍照
					uri = Uri.fromFile(file);
					if (isZoomCamera) {
						if (uri != null) {
							startPhotoZoom(uri);
						}
					} else {
						// Without cropping, the photo is decoded within minSideLength,
						// maxNumOfPixels and mixCount. It is turned by the EXIF degree read from
						// file, then compressed back into the same file.
						mBitmap=BitmapUtil.getBitmapFromUri(getActivity(), uri,minSideLength, maxNumOfPixels,mixCount);
						int degree=BitmapUtil.readPictureDegree(file.getAbsolutePath());
						if(degree!=0){
							mBitmap=	BitmapUtil.rotaingImageView(degree, mBitmap);
						}
						BitmapUtil.saveBitmapTOSDByMaxKb(sdSaveDir, CAMERA_TEMP_NAME,mBitmap, minQ,maxKb);
						
						getBitmap(requestBody,imageView,mBitmap,file);
					}
				}	
				if (data != null) {
					//相册选择
						if (requestCode == PHOTO_ZOOM) {			
								uri = data.getData();
								if (isZoomPicture) {//需要裁剪
									if (uri != null) {
										startPhotoZoom(uri);
									}
								} else {//不需要裁剪
									mBitmap=BitmapUtil.getBitmapFromUri(getActivity(), uri,minSideLength, maxNumOfPixels,mixCount);
									// The gallery image's degree is read from the path resolved
									// from its content uri. The result is saved into this
									// fragment's own file, not into the picked image.
									int degree=BitmapUtil.readPictureDegree(SDCardUtil.Uri2Path(getActivity(), uri));
									if(degree!=0){
										mBitmap=	BitmapUtil.rotaingImageView(degree, mBitmap);
									}
									BitmapUtil.saveBitmapTOSDByMaxKb(sdSaveDir, CAMERA_TEMP_NAME,mBitmap, minQ,maxKb);
									getBitmap(requestBody,imageView,mBitmap,file);				
								}
						}	
						//剪切之后
						if (requestCode == PHOTO_RESULT) {						
							// The cropped result is not rotated; only the two paths without
							// cropping apply the EXIF degree.
							mBitmap = getBitmapFromZoom(data);
							BitmapUtil.saveBitmapTOSDByMaxKb(sdSaveDir, CAMERA_TEMP_NAME,mBitmap, minQ,maxKb);
							//完成剪裁
							getBitmap(requestBody,imageView,mBitmap,file);
						}
						
					}
			}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// The bitmap last passed to getBitmap is recycled here, so a subclass must not use it
			// after the fragment is destroyed.
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
		/**
		 *  自定义拍照标志
		 */
		 public class RequestBody {
			public FourPictureView fourPictureView;
			public FourPictureView.MyPicture myPicture;
			public int position;
			
		}
		 /** 回调数据
		 * @param requestBody
		 * @param imageView 当前显示图片的控件
		 * @param bitmap 返回的bitmap
		 * @param file 注意使用file
		 */
		public abstract void getBitmap(RequestBody requestBody,ImageView imageView,Bitmap bitmap,File file);
}
