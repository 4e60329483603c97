/*
 * Holds the single string that Gson maps from a JSON field named secret.
 */
package com.alrabex.pharaon.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerDiscoveryResponse {
    @Expose
    @SerializedName( "secret" )
    public String secret;
}
