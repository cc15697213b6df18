/*
 * Shows a full-screen splash with an animated logo, fetches the restaurant's settings from the
 * server, stores them in shared preferences, and then opens the menu screen. Each time the screen
 * resumes it checks connectivity. With a network it runs GetRestaurantSettingsForMobile; without
 * one it shows a dialog whose retry button runs the same request. A successful response loads the
 * logo and optional background image, writes every setting, and calls DoneLoading, which schedules
 * mRunnable to open MenuListActivity after splashWait milliseconds. A failed request closes the
 * activity, while a rejected or unparsable response leaves the splash on screen.
 */
package com.belladex.highlanders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belladex.highlanders.http.AsyncWebServiceLoader;
import com.belladex.highlanders.http.RequestCallback;
import com.belladex.highlanders.utils.Toast;
import com.belladex.highlanders.utils.Utils;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
    private Button btnTryagainnet, btnok;
    private TextView txtLoading;

    /**
     * Names of the two preference files. BasicSettings receives the restaurant settings. Session
     * holds the stayloggedin flag and the AuthenticationKey.
     */
    private String BasicSettings = "Settings", Session = "SilverSpoon";
    private SharedPreferences preferences, pref, prefSession;
    private ImageView imgAppIcon, imgFullScreen;
    private ProgressBar progress_bar;
    private Animation animation;

    /**
     * Read from the Session preferences inside the response loop. It decides whether the server's
     * authentication key replaces the stored one.
     */
    private boolean stayLoggedIn;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private Dialog dialogAlert;

    private ConnectivityManager connectivityManager;
    /**
     * Delay in milliseconds between a successful load and the move to the menu. At 3000, the
     * splash stays three more seconds after DoneLoading.
     */
    private int splashWait = 3000;
    /**
     * Stays null until the first DoneLoading call, which is why DoneLoading and onDestroy both
     * check it before removing callbacks.
     */
    private Handler mHandler = null;
    private String TAG = SplashScreenActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        // Hides the status bar so the splash images fill the screen.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.fragment_splash_screen);

        progress_bar = findViewById(R.id.progress_bar);
        txtLoading = findViewById(R.id.txtLoading);
        imgAppIcon = findViewById(R.id.imgAppIcon);
        imgFullScreen = findViewById(R.id.imgFullScreen);
        // The logo animation starts once here, not on every resume.
        animation = AnimationUtils.loadAnimation(this, R.anim.logo_animation);
        imgAppIcon.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new loader is built on every resume, so each return to this screen sends a fresh
        // settings request.
        asyncWebServiceLoader = new AsyncWebServiceLoader(SplashScreenActivity.this);
        // The progress value is set only here and stays at 20 for the rest of the screen's life.
        progress_bar.setProgress(20);

        if (isNetworkAvailable()) {

            GetRestaurantSettingsForMobile();

        } else {
            // Without a network, no timer is started. The screen waits until the user presses
            // retry or OK in the dialog.
            progress_bar.setVisibility(View.GONE);
            txtLoading.setVisibility(View.GONE);
            showAlertDialog();
        }
    }

    public void DoneLoading() {
        // Removing any pending run first means a repeated call restarts the countdown instead of
        // opening the menu twice. For example, a second call one second after the first delays the
        // launch to three seconds after the second call.
        if (mHandler != null) mHandler.removeCallbacks(mRunnable);
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, splashWait);
    }

    private Runnable mRunnable = new Runnable() {
        public void run() {

            // Opens the menu with a custom transition. finish() removes the splash, so Back from
            // the menu does not return here.
            Intent i = new Intent(SplashScreenActivity.this, MenuListActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.no_anim);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling the pending run stops a destroyed splash from launching MenuListActivity
        // later.
        if (mHandler != null) mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }


    private boolean isNetworkAvailable() {
        // Fetches the connectivity service again on each call. The method returns false when there
        // is no active network or when that network is not connected.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void showAlertDialog() {
        dialogAlert = new Dialog(this);
        dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAlert.setContentView(R.layout.dialog_nonetwork);
        // Because the dialog cannot be cancelled, Back and outside touches leave it open; the user
        // must press one of its two buttons.
        dialogAlert.setCancelable(false);
        dialogAlert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        if (!dialogAlert.isShowing())
            dialogAlert.show();

        // Sizes the shown dialog to the full screen width and to the height of its content.
        dialogAlert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnok = dialogAlert.findViewById(R.id.btnOkNet);
        btnTryagainnet = dialogAlert.findViewById(R.id.btnTryagainnet);

        btnTryagainnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry checks connectivity again. If it succeeds, the button restores the
                // indicators hidden in onResume and runs the request directly, without going
                // through onResume.
                if (isNetworkAvailable()) {
                    dialogAlert.dismiss();
                    progress_bar.setVisibility(View.VISIBLE);
                    txtLoading.setVisibility(View.VISIBLE);
                    GetRestaurantSettingsForMobile();
                } else {
                    Toast.displayMessage(SplashScreenActivity.this, " Check your network connection !!");
                }
            }
        });

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // OK closes both the dialog and the splash, so nothing else opens.
                dialogAlert.dismiss();
                finish();
            }
        });
    }

    /*
    * Get Application Settings from server
    * */
    private void GetRestaurantSettingsForMobile() {
        // The request targets one fixed restaurant id in the query string and sends an empty
        // parameter map with request code 0.
        String url = "http://203.0.113.10:82/api/GetRestaurantSettingsForMobile?restaurantId=194";
        HashMap<String, String> data = new HashMap<>();

        asyncWebServiceLoader.getStringResult(0, url, data, new RequestCallback() {
            @Override
            public void onLoginSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The body must be a JSON object with a boolean Success and a Data array. A
                    // missing key throws JSONException, which is handled at the end of this
                    // callback.
                    if (jsonObject.getBoolean("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        // Each element of Data is written to the same keys, so the last element's
                        // values win. An empty array writes nothing but still reaches DoneLoading.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // The logo is loaded for each element, while the background image is
                            // loaded only when the element has that key.
                            loadAppLogo(jsonArray.getJSONObject(i).getString("LogoPath"));
                            if (jsonArray.getJSONObject(i).has("SplashScreenImage")) {
                                loadFullImage(jsonArray.getJSONObject(i).getString("SplashScreenImage"));
                            }

                            // This editor gathers most settings and commits them once at the end
                            // of the loop. The OTP limit and the authentication key are committed
                            // at once through their own editors.
                            preferences = getApplicationContext().getSharedPreferences(BasicSettings, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();

                            editor.putString("PhoneNo", jsonArray.getJSONObject(i).getString("PhoneNumber"));
                            editor.putString("LogoPath", jsonArray.getJSONObject(i).getString("AppFrontImage"));

                            pref = getSharedPreferences(Session, Context.MODE_PRIVATE);
                            stayLoggedIn = pref.getBoolean("stayloggedin", false);

                            // a logged-in user keeps the stored authentication key
                            if (stayLoggedIn) {
                                Log.e(TAG, "No auth update");
                            } else {
                                prefSession = getApplicationContext().getSharedPreferences(Session, Context.MODE_PRIVATE);
                                prefSession.edit().putString("AuthenticationKey", jsonArray.getJSONObject(i).getString("AuthenticationKey")).commit();
                            }

                            // getString returns the text "null" for a JSON null. Such fields fall
                            // back to defaults: an OTP limit of 2, amounts of 0.0f, and an order
                            // type of 1.
                            if (!jsonArray.getJSONObject(i).getString("OTPVerificationTimeLimit").equalsIgnoreCase("null"))
                                preferences.edit().putInt("OTPVerificationTimeLimit", Integer.parseInt(jsonArray.getJSONObject(i).getString("OTPVerificationTimeLimit"))).commit();
                            else preferences.edit().putInt("OTPVerificationTimeLimit", 2).commit();

                            // NavImage is optional. When it is absent, the value stored by an
                            // earlier load stays in place.
                            if(jsonArray.getJSONObject(i).has("NavImage")){
                                editor.putString("NavImage", jsonArray.getJSONObject(i).getString("NavImage"));
                            }

                            editor.putString("Website", jsonArray.getJSONObject(i).getString("Website"));
                            editor.putBoolean("AcceptTakeoutOrder", jsonArray.getJSONObject(i).getBoolean("AcceptTakeoutOrder"));
                            editor.putBoolean("AcceptDeliveryOrder", jsonArray.getJSONObject(i).getBoolean("AcceptDeliveryOrder"));

                            Log.e("MinimumDeliveryAmount", jsonArray.getJSONObject(i).getString("MinimumDeliveryAmount"));
                            // A value such as "12.5" is stored as 12.5f, and "null" is stored as
                            // 0.0f.
                            if (jsonArray.getJSONObject(i).getString("MinimumDeliveryAmount").equalsIgnoreCase("null"))
                                editor.putFloat("MinimumDeliveryAmount", 0.0f);
                            else
                                editor.putFloat("MinimumDeliveryAmount", Float.parseFloat(jsonArray.getJSONObject(i).getString("MinimumDeliveryAmount")));

                            if (jsonArray.getJSONObject(i).getString("MinimumTakoutAmount").equalsIgnoreCase("null"))
                                editor.putFloat("MinimumTakoutAmount", 0.0f);
                            else
                                editor.putFloat("MinimumTakoutAmount", Float.parseFloat(jsonArray.getJSONObject(i).getString("MinimumTakoutAmount")));

                            // These two values are stored as raw strings, so a JSON null is saved
                            // as the text "null".
                            editor.putString("FreeDeliveryAmount", jsonArray.getJSONObject(i).getString("FreeDeliveryAmount"));
                            editor.putString("ExtraDeliveryTime", jsonArray.getJSONObject(i).getString("ExtraDeliveryTime"));
                            editor.putBoolean("IsMaintainanceMode", jsonArray.getJSONObject(i).getBoolean("IsMaintainanceMode"));
                            editor.putBoolean("IsAllowMasterCategory", jsonArray.getJSONObject(i).getBoolean("IsAllowMasterCategory"));
                            editor.putBoolean("IsOrderingOn", jsonArray.getJSONObject(i).getBoolean("IsOrderingOn"));
                            editor.putBoolean("IsActive", jsonArray.getJSONObject(i).getBoolean("IsActive"));
                            editor.putBoolean("AllowAdvanceOrder", jsonArray.getJSONObject(i).getBoolean("AllowAdvanceOrder"));
                            editor.putString("WorkingHours", jsonArray.getJSONObject(i).getString("WorkingHours"));
                            editor.putString("RestaurantName", jsonArray.getJSONObject(i).getString("RestaurantName"));
                            editor.putBoolean("IsRestaurantAvailabile", jsonArray.getJSONObject(i).getBoolean("IsRestaurantAvailabile"));
                            editor.putString("DeliveryAvailableMessage", jsonArray.getJSONObject(i).getString("DeliveryAvailableMessage"));
                            editor.putString("AllowSpecialInstructions", jsonArray.getJSONObject(i).getString("AllowSpecialInstructions"));
                            editor.putString("CurrencyCode", jsonArray.getJSONObject(i).getString("CurrencyCode"));
                            // getInt accepts a number or a numeric string, such as "15", which
                            // gives 15.
                            editor.putInt("WarningOrderTime", jsonArray.getJSONObject(i).getInt("WarningOrderTime"));

                            // CountryCode is written only when it is present. Otherwise the
                            // previously stored code is kept.
                            if (!jsonArray.getJSONObject(i).getString("CountryCode").equalsIgnoreCase("null"))
                                editor.putInt("CountryCode", jsonArray.getJSONObject(i).getInt("CountryCode"));

                            Log.e(TAG, "onLoginSuccess:" + jsonArray.getJSONObject(i).getString("WorkingHours"));
                            Log.e(TAG, "onLoginSuccess:" + jsonArray.getJSONObject(i).getString("DeliveryAvailableMessage"));
                            // A null limit is stored as 0.0f, and a value such as "500" is stored
                            // as 500.0f.
                            if (jsonArray.getJSONObject(i).getString("MaxOrderAmount").equalsIgnoreCase("null")) {
                                Log.e("MaxOrderAmount", "null");
                                editor.putFloat("MaxOrderAmount", 0.0f);
                            } else {
                                Log.e("MaxOrderAmount", "not null");
                                editor.putFloat("MaxOrderAmount", Float.parseFloat(jsonArray.getJSONObject(i).getString("MaxOrderAmount")));
                                Log.e("MaxOrderAmount", "" + jsonArray.getJSONObject(i).getString("MaxOrderAmount"));
                            }

                            // A missing default order type is stored as 1.
                            if (!jsonArray.getJSONObject(i).getString("DefaultOrderType").equalsIgnoreCase("null"))
                                editor.putInt("DefaultOrderType", jsonArray.getJSONObject(i).getInt("DefaultOrderType"));
                            else editor.putInt("DefaultOrderType", 1);

                            editor.putBoolean("IsCreditCardAllowed", jsonArray.getJSONObject(i).getBoolean("IsCreditCardAllowed"));
                            editor.putBoolean("IsDebitCardAllowed", jsonArray.getJSONObject(i).getBoolean("IsDebitCardAllowed"));
                            editor.putBoolean("IsCODAllowed", jsonArray.getJSONObject(i).getBoolean("IsCODAllowed"));
                            // A single synchronous commit writes everything this editor gathered
                            // for the element.
                            editor.commit();
                        }
                        // DoneLoading runs only after every element is committed, so the menu
                        // screen starts with the new settings already stored.
                        DoneLoading();
                    } else {
                        // When Success is false, the screen stays without navigating. It hides the
                        // progress bar and stores the default OTP limit of 2.
                        Toast.displayMessage(getApplicationContext(), getString(R.string.settings_notload));
                        progress_bar.setVisibility(View.GONE);
                        preferences = getApplicationContext().getSharedPreferences(BasicSettings, Context.MODE_PRIVATE);
                        preferences.edit().putInt("OTPVerificationTimeLimit", 2).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error the progress bar is hidden and the exception text is shown.
                    // No timer starts, so the splash stays.
                    progress_bar.setVisibility(View.GONE);
                    Log.e("DataLoad", "" + e);
                    Toast.displayError(SplashScreenActivity.this, "" + e);
                }
            }

            @Override
            public void onLoginFailure(String error) {
                // A transport failure shows a generic message and closes the splash without
                // opening the menu.
                Log.e("DataLoad", "" + error);
                Toast.displayError(SplashScreenActivity.this, getString(R.string.somrthingwentwrong));
                finish();
            }
        });
    }

    /*
    * show full screen background image
    * */
    private void loadFullImage(String imagePathString) {
        // A leading "~" is replaced by the image server root, so "~/img/a.png" becomes that root
        // followed by "/img/a.png". An empty or single-space path loads the bundled splash
        // drawable instead. That drawable also serves as the placeholder and the error image, and
        // fit() scales the result to the view.
        String finalStringIMG = imagePathString.replace("~", "http://203.0.113.10:83/");
        if (!Utils.isEmpty(finalStringIMG) && !finalStringIMG.equalsIgnoreCase(" ") && finalStringIMG != " ") {
            Picasso.with(this).load(finalStringIMG).
                    placeholder(R.drawable.splash_screen).error(R.drawable.splash_screen).fit().into(imgFullScreen);
        } else {
            Picasso.with(this).load(R.drawable.splash_screen).
                    placeholder(R.drawable.splash_screen).error(R.drawable.splash_screen).fit().into(imgFullScreen);
        }
    }

    /**
     * @param imagePathString path of the app logo, where "~" stands for the image server root
     */
    private void loadAppLogo(String imagePathString) {
        // Works the same way as loadFullImage but targets the app icon, using the icon background
        // drawable as the fallback, placeholder and error image.
        String finalStringIMG = imagePathString.replace("~", "http://203.0.113.10:83/");
        if (!Utils.isEmpty(finalStringIMG) && !finalStringIMG.equalsIgnoreCase(" ") && finalStringIMG != " ") {
            Picasso.with(this).load(finalStringIMG).
                    placeholder(R.drawable.app_icon_bg).error(R.drawable.app_icon_bg).fit().into(imgAppIcon);
        } else {
            Picasso.with(this).load(R.drawable.app_icon_bg).
                    placeholder(R.drawable.app_icon_bg).error(R.drawable.app_icon_bg).fit().into(imgAppIcon);
        }
    }
}
