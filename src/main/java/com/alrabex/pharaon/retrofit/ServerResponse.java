package com.alrabex.pharaon.retrofit;

import d.d.d.x.a;
import d.d.d.x.c_2;

public class ServerResponse<T> {

    @a
    @c_2("status")
    public int status;
    @a
    @c_2("error")
    public String error;
    @a
    @c_2("data")
    public T data;

}
