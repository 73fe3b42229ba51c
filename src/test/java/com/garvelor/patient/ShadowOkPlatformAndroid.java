package com.garvelor.patient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.KeyStore;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The test host's fix for okhttp 3.2.0 (Qiniu's HTTP client): under Robolectric its Android
 * platform cannot take the trust manager out of the SSL socket factory, so it gets the JDK's.
 * Register with @Config(shadows = ShadowOkPlatformAndroid.class, instrumentedPackages = "okhttp3.internal").
 */
@Implements(className = "okhttp3.internal.Platform$Android", isInAndroidSdk = false)
public class ShadowOkPlatformAndroid {

    @Implementation
    public X509TrustManager trustManager(SSLSocketFactory factory) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }
}
