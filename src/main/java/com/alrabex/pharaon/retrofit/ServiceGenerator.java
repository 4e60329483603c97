package com.alrabex.pharaon.retrofit;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import m.z.a.h_2;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    public static final String API_BASE_URL = "http://api-server.example/api/";
    public static final String BASE_URL = "http://api-server.example/";

    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(h_2.d());

    public static <S> S createService(Class<S> serviceClass) {

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.c(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        httpClient.c(60, TimeUnit.SECONDS);
        httpClient.H(60, TimeUnit.SECONDS);
        httpClient.I(60, TimeUnit.SECONDS);

        builder.g(httpClient.b());
        Retrofit retrofit = builder.e();

        return retrofit.b(serviceClass);
    }

    /*************SERVICE WITH PROGRESS********************/
    public static <S> S createServiceWithProgress( Class<S> serviceClass, final OnAttachmentDownloadListener progressListener) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.c(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = getOkHttpDownloadClientBuilder(progressListener);
        httpClient.a(httpLoggingInterceptor);

        builder.g(httpClient.b());
        Retrofit retrofit = builder.e();

        return retrofit.b(serviceClass);
    }

    public static OkHttpClient.Builder getOkHttpDownloadClientBuilder(final OnAttachmentDownloadListener progressListener) {

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.c(20, TimeUnit.SECONDS);
        httpClientBuilder.I(0, TimeUnit.SECONDS);
        httpClientBuilder.H(5, TimeUnit.MINUTES);

        // wrap the response body so that download progress is reported to the listener
        httpClientBuilder.a(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {

                if (progressListener == null) return chain.b(chain.a());
                Response originalResponse = chain.b(chain.a());

                Response.Builder responseBuilder = originalResponse.u0();
                ProgressResponseBody progressResponseBody =
                        new ProgressResponseBody(originalResponse.a(), progressListener);
                responseBuilder.b(progressResponseBody);

                return responseBuilder.c();
            }
        });

        return httpClientBuilder;
    }

}
