/*
 * Builds one Retrofit instance on first use and hands that same instance to every later caller.
 * Every request therefore shares one base URL, Gson conversion and callback delivery on the main
 * thread.
 */
package com.weldaria.weldaria.Api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Stays null until the first call and is then reused. The base URL is read only once, so a
     * later change to ApiURL.SERVER_URL does not reach this client within the process.
     */
    private static Retrofit retrofit = null;

    /**
     * The Retrofit for the mail portal's API. Callbacks run on the main thread, where the screens
     * update their views.
     */
    public static Retrofit getClientWeldaRia() {
        if (retrofit == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiURL.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
