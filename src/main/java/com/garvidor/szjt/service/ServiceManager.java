/*
 * Builds the Retrofit implementation of ServiceCenter on first use and hands back the same
 * instance afterwards. The underlying OkHttp client has 30-second connect, read and write timeouts
 * and runs ServiceInterceptor on every call, so all endpoints share the same headers, signature
 * and debug logging.
 */
package com.garvidor.szjt.service;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description:服务管理者，单例，此类为服务管理中心，即直接与网络交互的类
 */
public class ServiceManager {

    /**
     * Filled on the first getInstance call and reused from then on.
     */
    static ServiceCenter mServiceCenter = null;


    /**
     * 获取OkHttpClient
     * @return OkHttpClient
     */
    private static OkHttpClient getHttpClient() {
        OkHttpClient.Builder build = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)//超时可以自己设置
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        // Registered as an application interceptor, so the headers are added once per call, before
        // any redirects or retries.
        build.addInterceptor(new ServiceInterceptor());

        return build.build();
    }


    public static ServiceCenter getInstance() {
        // Created lazily on first use; later calls return the cached instance without building a
        // new client.
        if(mServiceCenter == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://transit.example/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getHttpClient()).build();
            // Retrofit generates the implementation from ServiceCenter's annotations, using Gson
            // to convert response bodies.
            mServiceCenter = retrofit.create(ServiceCenter.class);
        }
        return mServiceCenter;
    }
}
