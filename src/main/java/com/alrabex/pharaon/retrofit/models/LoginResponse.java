/*
 * The server's login reply as Gson reads it: the session token and the user name, read through
 * getUserName.
 */
package com.alrabex.pharaon.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("token")
    @Expose
    public String token;

    @SerializedName("username")
    @Expose
    public String userName;

    public String getUserName() {
        return userName;
    }
}
