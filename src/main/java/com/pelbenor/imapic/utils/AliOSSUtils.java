/*
 * Uploads local files to Alibaba Cloud OSS through the client held by the application object, so
 * the context's application context must be an ImapicApplication. upLoad sends one file under a
 * caller-chosen key and reports progress and the result through UpLoadCallBack. multiUpLoad sends
 * files one at a time, starting each upload from the completion callback of the previous one. It
 * collects the public URL of each success and passes the list to MultiUpLoadCallBack once the
 * input is used up, while progress and failures during that run still go to UpLoadCallBack.
 */
package com.pelbenor.imapic.utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.pelbenor.imapic.ImapicApplication;
import com.pelbenor.imapic.config.OSSConfigKt;

import java.util.ArrayList;

public class AliOSSUtils {
    /**
     * Shared by both upload paths: the first argument is false only for progress updates, and the
     * URL is empty except on success.
     */
    private UpLoadCallBack mUpLoadCallBack;

    public void setmUpLoadCallBack(UpLoadCallBack upLoadCallBack) {
        mUpLoadCallBack = upLoadCallBack;
    }

    public void upLoad(Context context, String objectKey, String uploadFilePath) {
        PutObjectRequest put = new PutObjectRequest(OSSConfigKt.getOSS_BUCKET(), objectKey, uploadFilePath);
        put.setProgressCallback((request, currentSize, totalSize) -> {
            if (mUpLoadCallBack != null) {
                // isFinished false with isSuccess true marks a progress tick, carrying the bytes
                // sent so far and the total.
                mUpLoadCallBack.onCallBack(false, true, currentSize, totalSize, "");
            }
        });
        ((ImapicApplication) context.getApplicationContext()).getOSSClient().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtils.i("AliOSSUtils  上传成功");
                if (mUpLoadCallBack != null) {
                    LogUtils.i("AliOSSUtils  回调成功");
                    // The public address is the configured URL prefix followed by the object key,
                    // so the key "a.jpg" yields the prefix + "a.jpg".
                    mUpLoadCallBack.onCallBack(true, true, 0, 0, OSSConfigKt.getOSS_URL() + request.getObjectKey());
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                LogUtils.i("AliOSSUtils  上传失败");
                if (mUpLoadCallBack != null) {
                    mUpLoadCallBack.onCallBack(true, false, 0, 0, "");
                }
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常,如网络异常。
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常。
                    LogUtils.e("ErrorCode", serviceException.getErrorCode());
                    LogUtils.e("RequestId", serviceException.getRequestId());
                    LogUtils.e("HostId", serviceException.getHostId());
                    LogUtils.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    private MultiUpLoadCallBack mMultiUpLoadCallBack;
    /**
     * Collects URLs from successful multi-upload steps in completion order; failed files add
     * nothing, so its size can be smaller than the input's.
     */
    private ArrayList<String> multiUpLoadUrls = new ArrayList<>();

    public void setmMultiUpLoadCallBack(MultiUpLoadCallBack multiUpLoadCallBack) {
        mMultiUpLoadCallBack = multiUpLoadCallBack;
    }

    public void multiUpLoad(Context context, ArrayList<String> uploadFilePaths) {
        if (uploadFilePaths == null || uploadFilePaths.size() == 0) return;
        // Null or empty input returns without calling either callback.
        recursionUpLoad(context, uploadFilePaths);
    }

    /**
     * Consumes the caller's list, removing the head as each upload ends, so the list is empty by
     * the time the multi callback fires. Each step only starts an async upload and returns, so the
     * stack does not grow with the file count.
     */
    private void recursionUpLoad(Context context, ArrayList<String> uploadFilePaths) {
        if (uploadFilePaths.size() == 0) {
            if (mMultiUpLoadCallBack != null) {
                mMultiUpLoadCallBack.onCallBack(multiUpLoadUrls);
            }
            return;
        }
        String uploadFilePath = uploadFilePaths.get(0);
        // The object key is the MD5 of the file's content plus .jpg, so identical files map to the
        // same object whatever their path.
        PutObjectRequest put = new PutObjectRequest(OSSConfigKt.getOSS_BUCKET(), EncryptUtils.encryptMD5File2String(uploadFilePath) + ".jpg", uploadFilePath);
        put.setProgressCallback((request, currentSize, totalSize) -> {
            if (mUpLoadCallBack != null) {
                mUpLoadCallBack.onCallBack(false, true, currentSize, totalSize, "");
            }
        });
        ((ImapicApplication) context.getApplicationContext()).getOSSClient().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtils.i("AliOSSUtils  上传成功");
                multiUpLoadUrls.add(OSSConfigKt.getOSS_URL() + request.getObjectKey());
                uploadFilePaths.remove(0);
                recursionUpLoad(context, uploadFilePaths);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The failed file is dropped and the next upload starts before the failure is
                // reported, so after a failure on the last file the multi callback runs before
                // this failure callback.
                uploadFilePaths.remove(0);
                recursionUpLoad(context, uploadFilePaths);
                LogUtils.i("AliOSSUtils  上传失败");
                if (mUpLoadCallBack != null) {
                    mUpLoadCallBack.onCallBack(true, false, 0, 0, "");
                }
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常,如网络异常。
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常。
                    LogUtils.e("ErrorCode", serviceException.getErrorCode());
                    LogUtils.e("RequestId", serviceException.getRequestId());
                    LogUtils.e("HostId", serviceException.getHostId());
                    LogUtils.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    public interface UpLoadCallBack {
        void onCallBack(boolean isFinished, boolean isSuccess, long currentSize, long totalSize, String url);
    }

    public interface MultiUpLoadCallBack {
        void onCallBack(ArrayList<String> uploadUrls);
    }


}
