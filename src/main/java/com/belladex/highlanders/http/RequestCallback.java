package com.belladex.highlanders.http;

/*
* Answer of a web service request, given on the main thread
* */
public interface RequestCallback {
    void onLoginSuccess(String response);

    void onLoginFailure(String error);
}
