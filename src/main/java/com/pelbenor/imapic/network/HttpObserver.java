package com.pelbenor.imapic.network;

import com.blankj.utilcode.util.LogUtils;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The Observer every request subscribes with. A response goes to onSuccess; a failure goes to
 * onFail (an HTTP error with its status code and error body, any other error with code -1 and
 * its message). onCompleted follows either way, so it is the place to hide progress.
 * Java, because the screens override onSuccess with both a nullable and a non-null model: the
 * model of onSuccess declared here is a platform type to Kotlin, which takes either form.
 */
public abstract class HttpObserver<T> implements Observer<T>, INetResult<T> {

    @Override
    public abstract void onSuccess(T model);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException http = (HttpException) e;
            onFail(http.code(), errorBody(http.response()));
        } else {
            onFail(-1, e.getMessage());
        }
        onCompleted();
    }

    private static String errorBody(Response<?> response) {
        ResponseBody body = response == null ? null : response.errorBody();
        if (body == null) return null;
        try {
            return body.string();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onComplete() {
        onCompleted();
    }

    @Override
    public void onFail(int errorCode, String msg) {
        LogUtils.e("request failed: " + errorCode + " " + msg);
    }
}
