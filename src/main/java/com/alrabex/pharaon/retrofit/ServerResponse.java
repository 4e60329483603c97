/*
 * Generic JSON envelope for server replies; callers treat status 1 as success and cast data to the
 * type they expect.
 */
package com.alrabex.pharaon.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerResponse<T> {

    @Expose
    @SerializedName("status")
    public int status;
    @Expose
    @SerializedName("error")
    public String error;
    @Expose
    @SerializedName("data")
    public T data;

}
