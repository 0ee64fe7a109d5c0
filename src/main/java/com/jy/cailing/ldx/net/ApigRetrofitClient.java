/*
 * Turns a server type number into a ready ApiService. The constructor picks a base URL string
 * resource, reads it through the application context, and builds a Retrofit with Gson conversion
 * over the shared OkHttpClient. getService then hands back that same service on every call.
 */
package com.jy.cailing.ldx.net;

import android.content.Context;

import com.jy.cailing.ldx.R;
import com.jy.cailing.ldx.appdy.MyDyApplication;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiService for one server: type 1 the config server, 3 the phone-number server, any
 * other (2) the content server. The base URLs are settings in res/values/config.xml.
 */
public class ApigRetrofitClient {

    // One HTTP client for every instance, so its connection pool and threads are shared.
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    /**
     * Created once in the constructor and never replaced, so one client instance always talks to
     * the same server.
     */
    private final ApiService service;

    public ApigRetrofitClient(int type) {
        Context context = MyDyApplication.Companion.getCONTEXT();
        int baseUrlId;
        // Any type but 1 and 3, including 0 or a negative number, falls to the content server.
        switch (type) {
            case 1:
                baseUrlId = R.string.base_url_config;
                break;
            case 3:
                baseUrlId = R.string.base_url_phone;
                break;
            default:
                baseUrlId = R.string.base_url_content;
                break;
        }
        service = new Retrofit.Builder()
                .baseUrl(context.getString(baseUrlId))
                .client(HTTP_CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public ApiService getService() {
        return service;
    }
}
