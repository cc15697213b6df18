/*
 * Lets the user confirm a one-time code or ask for a new one. Both buttons send requests through
 * one AsyncWebServiceLoader, which shows the shared progress dialog. OtpCallback dismisses that
 * dialog and toasts the server's Message, and it leaves the screen through onBackPressed only
 * after a successful verify. The user id comes from shared preferences and is 0 if none is stored.
 */
package com.belladex.highlanders.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belladex.highlanders.R;
import com.belladex.highlanders.http.AsyncWebServiceLoader;
import com.belladex.highlanders.http.RequestCallback;
import com.belladex.highlanders.utils.Toast;
import com.belladex.highlanders.utils.Utils;
import com.belladex.highlanders.views.MyCustomProgressDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Enter the OTP sent to the user, or ask for a new one
* */
public class VerifyResendFragment extends Fragment {
    private EditText edtOtp;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private MyCustomProgressDialog progressDialog;
    private long userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_resend, container, false);
        edtOtp = view.findViewById(R.id.edtOtp);
        progressDialog = new MyCustomProgressDialog(getActivity());
        // Given the dialog, the loader shows it before each request but never dismisses it, so
        // both OtpCallback paths must dismiss it.
        asyncWebServiceLoader = new AsyncWebServiceLoader(getActivity(), progressDialog);
        userId = getActivity().getSharedPreferences("SilverSpoon", Context.MODE_PRIVATE).getLong("FrontUserId", 0);

        view.findViewById(R.id.btnVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty trims, so a code made only of spaces is rejected here and no request is
                // sent.
                if (Utils.isEmpty(edtOtp.getText().toString())) {
                    edtOtp.setError(getString(R.string.empty_field));
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("FrontUserId", String.valueOf(userId));
                    params.put("OTP", edtOtp.getText().toString().trim());
                    // Method 1 posts the id and the trimmed code as a form, e.g.
                    // FrontUserId=501&OTP=4821.
                    asyncWebServiceLoader.getStringResult(1, "http://203.0.113.10:82/api/VerifyOTP", params, new OtpCallback(true));
                }
            }
        });
        view.findViewById(R.id.btnResend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Method 0 is a GET with the id in the query string, and the empty map is not
                // sent.
                asyncWebServiceLoader.getStringResult(0, "http://203.0.113.10:82/api/ResendOTP?frontUserId=" + userId, new HashMap<String, String>(), new OtpCallback(false));
            }
        });
        return view;
    }

    /**
     * Records which button made the request, because only a verify answer may close the screen.
     */
    private class OtpCallback implements RequestCallback {
        private boolean verify;

        OtpCallback(boolean verify) {
            this.verify = verify;
        }

        @Override
        public void onLoginSuccess(String response) {
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                Toast.displayMessage(getActivity(), jsonObject.getString("Message"));
                // Because of short-circuiting, a resend answer never reads Success. A verify
                // answer without Success throws after the message toast has shown, which adds the
                // generic error toast.
                if (verify && jsonObject.getBoolean("Success"))
                    getActivity().onBackPressed();
            } catch (JSONException e) {
                Toast.displayError(getActivity(), getString(R.string.somrthingwentwrong));
            }
        }

        @Override
        public void onLoginFailure(String error) {
            progressDialog.dismiss();
            Toast.displayError(getActivity(), getString(R.string.somrthingwentwrong));
        }
    }
}
