/*
 * Declares the backend's HTTP endpoints for Retrofit to implement: client login and token refresh,
 * then device discovery, pairing, profile upload, unbinding, alarm reporting and data sync. Paths
 * are relative, so each request resolves against the Retrofit instance's base URL. The Observable
 * return types need an RxJava 3 call adapter registered on that Retrofit instance.
 */
package com.alrabex.pharaon.retrofit;

import com.alrabex.pharaon.models.PharaonProfile;
import com.alrabex.pharaon.retrofit.models.LoginResponse;
import com.alrabex.pharaon.retrofit.models.TokenRefreshResponse;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.Call;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Each endpoint but the token refresh posts form-encoded fields and emits the parsed response; the
 * device endpoints all send the mac and key pair.
 */
public interface API {

    /* for client*/
    @FormUrlEncoded
    @POST("auth/login")
    Observable<LoginResponse> login(@Field("email") String login,
                                    @Field("password") String password,
                                    @Field("deviceId") String deviceId,
                                    @Field("fcmToken") String fcmToken
    );

    /**
     * No form encoding and no body here; the header value is sent exactly as passed, so the caller
     * must include any scheme prefix.
     */
    @POST("refresh")
    Observable<TokenRefreshResponse> refreshToken(@Header("Authorization") String header);


    /* for device*/
    @FormUrlEncoded
    @POST("device/discovery")
    Observable<ServerResponse<String>> getSecret(@Field("mac") String mac, @Field("key") String key);

    /**
     * The server's pairing reply carries the profile inside the ServerResponse wrapper.
     */
    @FormUrlEncoded
    @POST("device/pair")
    Observable<ServerResponse<PharaonProfile>> setPairingInfo(@Field("mac") String mac, @Field("key") String key, @Field("deviceId") String deviceId, @Field("model") String model, @Field("fcm") String fcm);

    @FormUrlEncoded
    @POST("device/setPatientData")
    Observable<ServerResponse<String>> setProfileData(@Field("mac") String mac, @Field("key") String key, @Field("data") String data);

    @FormUrlEncoded
    @POST("device/unbound")
    Observable<ServerResponse<String>> unboundDevice(@Field("mac") String mac, @Field("key") String key, @Field("deviceId") String deviceId);

    /**
     * The long timestamp and int heart rates go out as the decimal text of their values.
     */
    @FormUrlEncoded
    @POST("device/alarm")
    Observable<ServerResponse<String>> alarmTriggered(@Field("mac") String mac, @Field("key") String key,@Field("timestamp") long timestamp, @Field("heart_rate") int actualRate, @Field("my_max_heart_rate") int maxRate, @Field("my_min_heart_rate") int minRate);

    /**
     * Returns a plain Call that the caller runs itself with execute() or enqueue(); sendSyncDataRx
     * posts the same fields to the same path as an Observable.
     */
    @FormUrlEncoded
    @POST("device/sync")
    Call<ServerResponse<String>> sendSyncData(@Field("mac") String mac, @Field("key") String key, @Field("data") String data);


    @FormUrlEncoded
    @POST("device/sync")
    Observable<ServerResponse<String>> sendSyncDataRx(@Field("mac") String mac, @Field("key") String key, @Field("data") String data);
}
