package com.pelbenor.imapic;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.blankj.utilcode.util.Utils;
import com.pelbenor.imapic.config.OSSConfigKt;

/**
 * The application: holds the last location fix and the OSS client built from the upload token.
 * Java, because the screens use both the properties (latitude) and the setters (setLatitude).
 */
public class ImapicApplication extends Application {

    /** The running application, for code that has no Context at hand. */
    public static Application application;

    private String locationCity = "";
    private double latitude;
    private double longitude;
    /** Whether the renderings page still shows its first-use guide; it is cleared once the guide is closed. */
    public boolean isShowGuide = true;
    private OSS ossClient;

    public static Application getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Utils.init(this);
        ARouter.init(this);
    }

    /** Builds the OSS client from the temporary (STS) credentials the server hands out. */
    public void initAliOSS(String accessKeyId, String accessKeySecret, String securityToken) {
        OSSCredentialProvider credentialProvider =
                new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ossClient = new OSSClient(this, OSSConfigKt.getOSS_ENDPOINT(), credentialProvider);
    }

    public OSS getOSSClient() {
        return ossClient;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
