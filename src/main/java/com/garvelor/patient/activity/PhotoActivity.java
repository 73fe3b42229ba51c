/*
 * Shows one photo in a PhotoFragment and lets the user copy the downloaded image to external
 * storage. onCreate sets up the back and "保存" header actions, then initView finds the fragment and
 * initData hands it the photo and thumbnail URIs from the intent. The fragment's download listener
 * fills mDownloaded, and the save handler needs that before it can copy; until then it only shows
 * a wait toast. copyFile streams the file into uyi/Image and reports the outcome in a toast.
 */
package com.garvelor.patient.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import io.rong.imkit.tools.PhotoFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoActivity extends BaseActivity{
	PhotoFragment mPhotoFragment;
	/**
	 * Photo URI from the intent; onCreateOptionsMenu reads its scheme to decide whether to add the
	 * extra menu.
	 */
	Uri mUri;
	/**
	 * Local URI of the downloaded image, set by the download listener; it stays null until the
	 * download finishes.
	 */
	Uri mDownloaded;

	public void onLogout() {
		super.onLogout();
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.de_ac_photo);
		
		initBack(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setRightTitle(this, "保存");
		setRightImg(this, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before the listener fires there is no local file to copy, so the user is asked
				// to wait.
				if (mDownloaded == null) {
					Toast.makeText(PhotoActivity.this, "正在下载，请稍后保存！", Toast.LENGTH_SHORT).show();
				} else {
	                File path = Environment.getExternalStorageDirectory();
	                File folder = new File(path, "uyi/Image");
	                
	                if (!folder.exists()) {
	                    folder.mkdirs();
	                }
	                File file = new File(mDownloaded.getPath());
	                
	                // The target name is the downloaded file's name with ".jpg" appended; for
	                // example, a cached file named abc becomes uyi/Image/abc.jpg under external
	                // storage.
	                String newFileName = file.getName() + ".jpg";
	                
	                File fileNew = new File(folder.getAbsolutePath(), newFileName);
	                
	                // An existing target counts as already saved and is not overwritten.
	                if (fileNew.exists()) {
	                    Toast.makeText(PhotoActivity.this, "文件已保存！", Toast.LENGTH_SHORT).show();
	                } else {
	                	copyFile(file.getAbsolutePath(), fileNew.getAbsolutePath());
	                }
				}
			}
		});
		// initView must run before initData, because initData calls into the fragment that
		// initView looks up.
		initView();
		initData();
	}

	protected void initView() {
        // Relies on the layout set in onCreate having added the PhotoFragment as the support
        // manager's first fragment.
        mPhotoFragment = (PhotoFragment) getSupportFragmentManager().getFragments().get(0);
	}

	protected void initData() {
        Intent intent = getIntent();
        Uri photo = intent.getParcelableExtra("photo");
        Uri thumbnail = intent.getParcelableExtra("thumbnail");
        mUri = photo;

        // With no photo extra no download starts, so mDownloaded stays null and saving keeps
        // showing the wait toast.
        if (photo != null) {
            mPhotoFragment.initPhoto(photo, thumbnail, new PhotoFragment.PhotoDownloadListener() {
                @Override
                public void onDownloaded(Uri uri) {
                    mDownloaded = uri;
                }

                @Override
                public void onDownloadError() {

                }
            });
        }
	}
	
    /**
     * Copies in chunks of up to 1444 bytes, so a 3000-byte file takes at least three reads;
     * bytesum is only a running total printed to standard output. Any exception ends the copy with
     * the error toast.
     */
    public void copyFile(String oldPath, String newPath) {   
    	int bytesum = 0;
    	try {   
    		File oldfile = new File(oldPath);   
    		if (oldfile.exists()) {  // 文件存在时   
    			InputStream inStream = new FileInputStream(oldPath); // 读入原文件  
    			FileOutputStream fs = new FileOutputStream(newPath);   
    			byte[] buffer = new byte[1444];    
    			int byteread = 0;    
    			while ( (byteread = inStream.read(buffer)) != -1) {       
    				bytesum += byteread; // 字节数 文件大小      
    				System.out.println(bytesum);     
    				fs.write(buffer, 0, byteread);  
    			}    
    			inStream.close();  
    			fs.close();
    			Toast.makeText(this, "文件保存成功！\n" + newPath, Toast.LENGTH_SHORT).show();
    		} else {
    			Toast.makeText(this, "文件保存出错！", Toast.LENGTH_SHORT).show();
    		}
    	} catch (Exception e) {   
    		Toast.makeText(this, "文件保存出错！", Toast.LENGTH_SHORT).show();    
    		e.printStackTrace();    
    	}
    }

	@Override
	public void reqData(boolean isShowdialog) {
		
	}

	@Override
	public void onHttpStart() {
		
	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody resultBody) {
		
	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    boolean result;

	    // Adds the extra menu only for photos whose URI scheme starts with http.
	    if (mUri != null && mUri.getScheme().startsWith("http")) {
	        getMenuInflater().inflate(R.menu.de_fix_username, menu);
	        result = super.onCreateOptionsMenu(menu);
	    } else {
	        result = super.onCreateOptionsMenu(menu);
	    }
	    return result;
	}
}
