/*
 * Gson model mapping the JSON key token onto a field that getToken returns.
 */
package com.alrabex.pharaon.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenRefreshResponse {

    @SerializedName("token")
    @Expose
    public String token;

    public String getToken() {
        return token;
    }

}
