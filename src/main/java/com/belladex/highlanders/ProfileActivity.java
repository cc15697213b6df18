/*
 * Shows the signed-in user's saved addresses in a vertical list. onCreate reads the user id from
 * shared preferences and starts GetAllFrontUserAddresses, which sends a GET, parses the "Data"
 * array into ProfileData items on the main thread and installs a fresh ProfileAdapter. The
 * activity is handed to that adapter as its OnCartItemClickListener, so each onPlusMinus call
 * reloads the whole list from the server.
 */
package com.belladex.highlanders;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.belladex.highlanders.adapters.ProfileAdapter;
import com.belladex.highlanders.data.ProfileData;
import com.belladex.highlanders.http.AsyncWebServiceLoader;
import com.belladex.highlanders.http.RequestCallback;
import com.belladex.highlanders.listener.OnCartItemClickListener;
import com.belladex.highlanders.utils.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* Saved addresses of the user
* */
public class ProfileActivity extends AppCompatActivity implements OnCartItemClickListener {
    private RecyclerView recyclerView;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        asyncWebServiceLoader = new AsyncWebServiceLoader(this);
        // If no id is stored, the default 0 is used and sent as frontUserId=0.
        userId = getSharedPreferences("SilverSpoon", Context.MODE_PRIVATE).getLong("FrontUserId", 0);
        GetAllFrontUserAddresses();
    }

    private void GetAllFrontUserAddresses() {
        String url = "http://203.0.113.10:82/api/GetAllFrontUserAddresses?frontUserId=" + userId;
        asyncWebServiceLoader.getStringResult(0, url, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onLoginSuccess(String response) {
                // A JSONException stops parsing at the bad entry. The adapter below is still set,
                // with the entries read before it or with an empty list.
                List<ProfileData> list = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject address = jsonArray.getJSONObject(i);
                        // A JSON null Address2 becomes an empty string. Any other missing field
                        // throws and ends the parse.
                        list.add(new ProfileData(address.getLong("FrontEndCustomerId"), address.getString("Address1"),
                                address.isNull("Address2") ? "" : address.getString("Address2"), address.getString("City"),
                                address.getString("State"), address.getString("Area"), address.getString("Country")));
                    }
                } catch (JSONException e) {
                    Log.e("Addresses", "" + e);
                }
                recyclerView.setAdapter(new ProfileAdapter(ProfileActivity.this, list, ProfileActivity.this));
            }

            @Override
            public void onLoginFailure(String error) {
                // On failure the list is left untouched, so any rows already shown stay.
                Toast.displayError(ProfileActivity.this, getString(R.string.somrthingwentwrong));
            }
        });
    }

    @Override
    public void onPlusMinus(boolean changed, int position) {
        // Both arguments are ignored, and any change the adapter reports triggers a full reload.
        GetAllFrontUserAddresses();
    }
}
