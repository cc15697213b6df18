// Stand-in for Facebook's LoginManager, a sign-in service that is not rebuilt here: logging out is only logged.
package com.facebook.login;

import android.util.Log;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        Log.i("LoginManager", "logged out");
    }
}
