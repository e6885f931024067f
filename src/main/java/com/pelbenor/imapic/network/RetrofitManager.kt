/*
 * Builds one shared Retrofit client and exposes the ApiService generated from it. Its OkHttp stack
 * adds a bearer Authorization header taken from the stored ACCESS_TOKEN and logs request headers.
 * The token is read into a string when the header interceptor is built, so after the token
 * changes, afreshBuilder must rebuild the client, Retrofit and service. Callers should then call
 * apiService() again, because a service they obtained earlier keeps the old client and header.
 */
package com.pelbenor.imapic.network

import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.config.BASE_URL
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * @Description: 操作网络请求框架
 */
class RetrofitManager private constructor() {

    private var apiService: ApiService
    private var retrofit: Retrofit
    private var okHttpClient: OkHttpClient

    init {
        //设置头
        val headersInterceptor =
            HttpCommonInterceptor.Builder().addHeaderParams("Authorization", "Bearer ${SPUtils.getInstance().getString("ACCESS_TOKEN")}")
                .build()
        //设置日志
        val logInterceptor = HttpLoggingInterceptor()
        // HEADERS logs request and response lines with their headers, but not bodies.
        logInterceptor.level = HttpLoggingInterceptor.Level.HEADERS //显示日志
        // HEADERS level would print the bearer token, so that header is masked in the log.
        logInterceptor.redactHeader("Authorization")
        //设置请求过滤
        okHttpClient = OkHttpClient.Builder()
            .writeTimeout(10000, TimeUnit.MILLISECONDS)//设置请求写入超时时间为10秒
            .readTimeout(10000, TimeUnit.MILLISECONDS)//设置请求读取超时时间为10秒
            .connectTimeout(10000, TimeUnit.MILLISECONDS)//设置请求连接超时时间为10秒
            .addInterceptor(headersInterceptor)//添加头
            .addInterceptor(logInterceptor)
            .build()

        // Gson converts request and response bodies, and the RxJava2 adapter lets ApiService
        // methods return RxJava types.
        retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
        apiService = retrofit.create(ApiService::class.java)
    }

    companion object {
        /**
         * lazy builds the manager once, on first access, so the token is read at that moment and
         * not when the class loads.
         */
        val instance: RetrofitManager by lazy { RetrofitManager() }

        /** The same instance, for the callers that write getInstance(). */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    /**
     * 重新设置head参数
     */
    fun afreshBuilder(){
        //设置头
        val headersInterceptor =
            HttpCommonInterceptor.Builder().addHeaderParams("Authorization", "Bearer ${SPUtils.getInstance().getString("ACCESS_TOKEN")}")
                .build()
        //设置日志
        val logInterceptor = HttpLoggingInterceptor()
        logInterceptor.level = HttpLoggingInterceptor.Level.HEADERS //显示日志
        logInterceptor.redactHeader("Authorization")
        //设置请求过滤
        okHttpClient = OkHttpClient.Builder()
            .writeTimeout(10000, TimeUnit.MILLISECONDS)//设置请求写入超时时间为10秒
            .readTimeout(10000, TimeUnit.MILLISECONDS)//设置请求读取超时时间为10秒
            .connectTimeout(10000, TimeUnit.MILLISECONDS)//设置请求连接超时时间为10秒
            .addInterceptor(headersInterceptor)//添加头
            .addNetworkInterceptor(headersInterceptor)
            .addInterceptor(logInterceptor)
            .build()

        // The rebuilt client also registers the header interceptor as a network interceptor,
        // unlike the one built in init, so the header is applied again on each network request.
        retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
        apiService = retrofit.create(ApiService::class.java)
    }

    /**
     * Returns the service from the most recent build.
     */
    fun apiService(): ApiService {
        return apiService
    }
}
