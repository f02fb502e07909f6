/*
 * Lazily builds one Retrofit ApiService and reuses it for every call. Its OkHttp client waits up
 * to a minute for reads, replies are parsed with Gson and returned as RxJava 2 Observables, and an
 * interceptor stamps each outgoing request with headers just before it is sent.
 */
package com.star.imagedescriber.network;

import com.star.imagedescriber.AiImageDescriberApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.util.AccessKeyGenerator;
import app.util.DeviceInfo;
import app.util.LocaleUtils;
import app.util.Md5Utils;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import res.ResStrings;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API service once, against the base URL of the api_base_url resource. Every request
 * carries the app and device details and a sign of its timestamp made with the access key.
 */
public final class ApiClient {
    /**
     * Created on the first getService call. The class lock on getService keeps two threads from
     * building two services.
     */
    private static ApiService service;

    private ApiClient() {
    }

    public static synchronized ApiService getService() {
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(ApiClient::addHeaders)
                    .build();
            service = new Retrofit.Builder()
                    .baseUrl(AiImageDescriberApplication.getAppContext().getString(ResStrings.api_base_url))
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }

    private static Response addHeaders(Interceptor.Chain chain) throws IOException {
        // Sent as plain text and also hashed into Sign, so both headers carry the same millisecond
        // value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        return chain.proceed(chain.request().newBuilder()
                .header("App-Version", DeviceInfo.getAppVersion())
                .header("Device", DeviceInfo.getDeviceInfo())
                .header("Os", DeviceInfo.getOsDescription())
                .header("Language", LocaleUtils.getLanguageTag())
                .header("Timestamp", timestamp)
                .header("Sign", Md5Utils.md5Hex(timestamp + AccessKeyGenerator.generateKey()))
                .build());
    }
}
