/*
 * Builds Retrofit service proxies from one shared static Retrofit.Builder that is preset with Gson
 * conversion and RxJava 3 call adapters. createService attaches a plain client with 60-second
 * timeouts. createServiceWithProgress instead uses the client from getOkHttpDownloadClientBuilder,
 * whose interceptor swaps each response body for a ProgressResponseBody tied to the listener. Each
 * call resets the base URL from apiBaseUrl() and replaces the client on the shared builder before
 * building, so each returned service carries the settings of its own call.
 */
package com.alrabex.pharaon.retrofit;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    /**
     * Retrofit requires a base URL ending in a slash, so relative endpoint paths resolve under
     * /api/.
     */
    public static final String API_BASE_URL = "https://api-server.example/api/";
    public static final String BASE_URL = "https://api-server.example/";

    /**
     * Retrofit objects already built keep the client they were built with, even though later calls
     * overwrite baseUrl and client on this shared builder.
     */
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create());

    /** The setting pharaon.api_base_url points the app at another server, such as one on this machine. */
    public static String apiBaseUrl() {
        // Read on every factory call, so a changed property only affects services created
        // afterwards.
        return System.getProperty("pharaon.api_base_url", API_BASE_URL);
    }

    public static <S> S createService(Class<S> serviceClass) {

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.writeTimeout(60, TimeUnit.SECONDS);

        builder.baseUrl(apiBaseUrl()).client(httpClient.build());
        Retrofit retrofit = builder.build();

        return retrofit.create(serviceClass);
    }

    /*************SERVICE WITH PROGRESS********************/
    public static <S> S createServiceWithProgress( Class<S> serviceClass, final OnAttachmentDownloadListener progressListener) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Headers only: logging the body would read the whole download into memory before any
        // progress is reported.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        OkHttpClient.Builder httpClient = getOkHttpDownloadClientBuilder(progressListener);
        httpClient.addInterceptor(httpLoggingInterceptor);

        builder.baseUrl(apiBaseUrl()).client(httpClient.build());
        Retrofit retrofit = builder.build();

        return retrofit.create(serviceClass);
    }

    public static OkHttpClient.Builder getOkHttpDownloadClientBuilder(final OnAttachmentDownloadListener progressListener) {

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(20, TimeUnit.SECONDS);
        // A zero write timeout means OkHttp sets no write limit. The five-minute read timeout
        // bounds each wait for data, not the whole download.
        httpClientBuilder.writeTimeout(0, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(5, TimeUnit.MINUTES);

        // wrap the response body so that download progress is reported to the listener
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                // Without a listener the response passes through unwrapped.
                if (progressListener == null) return chain.proceed(chain.request());
                Response originalResponse = chain.proceed(chain.request());

                // Only the body is replaced; status and headers carry over from the original
                // response through newBuilder.
                Response.Builder responseBuilder = originalResponse.newBuilder();
                ProgressResponseBody progressResponseBody =
                        new ProgressResponseBody(originalResponse.body(), progressListener);
                responseBuilder.body(progressResponseBody);

                return responseBuilder.build();
            }
        });

        return httpClientBuilder;
    }

}
