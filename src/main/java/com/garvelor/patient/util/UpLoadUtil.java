package com.garvelor.patient.util;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

/**
 * The one Qiniu UploadManager of the app. When the system property garvelor.host (the stand-in
 * server's base URL, e.g. http://127.0.0.1:41234) is set, uploads go to that server: its zone's up
 * host (and backup) is that URL, and every file goes as one form upload (multipart POST with token,
 * key and file). Otherwise the SDK's default zone is used.
 */
public class UpLoadUtil {

    private static UploadManager uploadManager;

    public static synchronized UploadManager getUploadManager() {
        if (uploadManager == null) {
            String host = System.getProperty("garvelor.host");
            if (host != null && host.trim().length() > 0) {
                ServiceAddress address = new ServiceAddress(host.trim());
                Configuration config = new Configuration.Builder()
                        .zone(new Zone(address, address))
                        .putThreshhold(Integer.MAX_VALUE)
                        .build();
                uploadManager = new UploadManager(config);
            } else {
                uploadManager = new UploadManager();
            }
        }
        return uploadManager;
    }
}
