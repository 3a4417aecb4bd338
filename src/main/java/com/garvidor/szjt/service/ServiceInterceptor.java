/*
 * Adds device, app and signature headers to every outgoing request on the client built by
 * ServiceManager, then passes the request on. The signature is an MD5 of the device ID, the
 * timestamp and a fixed token, using the same udid and timestamp values that are sent as headers,
 * so the receiver can recompute it. In debug configuration it also logs the method, URL, status
 * code, timing and both header sets.
 */
package com.garvidor.szjt.service;

import android.os.Build;

import com.hualong.framework.Config;
import com.hualong.framework.encode.MD5;
import com.hualong.framework.log.Logger;
import com.garvidor.szjt.MyApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ServiceInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // OkHttp requests cannot be changed, so a copy is built with newBuilder and the extra
        // headers.
        Request origRequest = chain.request();

        // 获取设备唯一标识
        String udid = MyApplication.getInstance().getUDID();
        // A null device ID becomes an empty string, so both the udid header and the signature
        // input are always non-null.
        if (udid == null) {
            udid = "";
        }
        // 时间戳，精确到秒
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // addHeader appends the values and does not replace them; the signature uses the exact
        // udid and timestamp strings sent in the headers.
        Request.Builder builder =
                origRequest.newBuilder()
                        .addHeader("sys", "Android")
                        .addHeader("sysVersion", Build.VERSION.RELEASE)
                        .addHeader("appVersion", MyApplication.getInstance().getAppVersion())
                        .addHeader("appVersionCode", String.valueOf(MyApplication.getInstance().getAppVersionCode()))
                        .addHeader("udid", udid)
                        .addHeader("clientType", "android")
                        .addHeader("timestamp", timestamp)
                        .addHeader("signature", getSignature(udid, timestamp));
        //拿到request对象
        Request request = builder.build();

        // Only the signed request is sent on; the original request is not used after this point.
        Response response = chain.proceed(request);

        // The logging runs after the response arrives, so it can report the status code and
        // response headers.
        if(Config.getDebug()) { //测试环境打印信息
            long t2 = response.receivedResponseAtMillis();
            // Both times come from the response's send and receive timestamps, in milliseconds.
            long t1 = response.sentRequestAtMillis();
            float mis = (t2 - t1)/1000f;
            //发出请求
            Logger.i("LoggingInterceptor", " ");
            Logger.i("LoggingInterceptor", " ");
            Logger.i("LoggingInterceptor", String.format("[%s] %s, %d in %.2f ms", request.method(), request.url(), response.code(), mis));
            Logger.i("LoggingInterceptor", "-----------------------------------");
            Logger.i("LoggingInterceptor", "          Request Headers          ");
            Logger.i("LoggingInterceptor", "-----------------------------------");
            Logger.i("LoggingInterceptor", String.format("%s", request.headers()));
            //返回结果
            Logger.i("LoggingInterceptor", "-----------------------------------");
            Logger.i("LoggingInterceptor", "          Response Headers          ");
            Logger.i("LoggingInterceptor", "-----------------------------------");
            Logger.i("LoggingInterceptor", String.format("%s", response.headers()));
            Logger.i("LoggingInterceptor", " ");
            Logger.i("LoggingInterceptor", " ");
        }

        // The response is returned untouched; logging only reads the headers and never consumes
        // the body.
        return response;
    }

    /**
     * 获取请求签名
     *
     * @param udid 设备ID，如果占位，填空字符串
     * @param timestamp 当前时间戳，精确到秒
     * @return 请求签名
     */
    public static String getSignature(String udid, String timestamp) {
        // Fixed string used as the last of the three parts of the signed text.
        String token = "YOUR_SIGNATURE_TOKEN";
        // The three parts are joined with "&&" before hashing; for example udid "abc" and
        // timestamp "12345" give "abc&&12345&&" followed by the token. An empty udid gives a text
        // that starts with "&&".
        String signature = MD5.encode(String.format("%s&&%s&&%s", udid, timestamp, token));
        return signature;
    }
}
