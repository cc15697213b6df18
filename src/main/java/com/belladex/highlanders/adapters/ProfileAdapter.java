/*
 * Shows a user's saved addresses as a RecyclerView list and lets them edit or delete each one from
 * a popup menu on the row's icon. Editing opens a dialog that first fetches the stored address. It
 * then loads country, state, city and area lists from a web service in turn, and each spinner's
 * pick starts the next load and preselects the stored id. Validated choices are posted back with a
 * user id read from shared preferences, and deletion goes through a confirm dialog and a single
 * request. Both report success to the supplied listener with the row position. One progress dialog
 * and one set of dialog-view fields are shared by every request, so they always describe the edit
 * dialog opened last.
 */
package com.belladex.highlanders.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belladex.highlanders.R;
import com.belladex.highlanders.data.ProfileData;
import com.belladex.highlanders.http.AsyncWebServiceLoader;
import com.belladex.highlanders.http.RequestCallback;
import com.belladex.highlanders.listener.OnCartItemClickListener;
import com.belladex.highlanders.utils.Toast;
import com.belladex.highlanders.utils.Utils;
import com.belladex.highlanders.views.MyCustomProgressDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds one row per ProfileData entry. Rows only display the address; all edit state lives in the
 * adapter fields below and is refilled each time an edit dialog is built.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileRowHolder> {
    /**
     * Views of the edit dialog. They are looked up again in mapDialogWidget on every edit, so they
     * point at the most recently created dialog.
     */
    private Button btnCancel, btnSaveAddress, btnGpsLocation;
    private EditText edtAddressOne, edtAddressTwo, edtZipCode;
    private Context context;
    private SearchableSpinner spnCountry, spnState, spnCity, spnArea;
    private Dialog dialogDelete, dialogDeliveryAddress;
    /**
     * Read by position for binding, for the customer id sent in every request, and for the size
     * check that hides delete. The adapter never adds or removes entries itself.
     */
    private List<ProfileData> dataList;
    private AsyncWebServiceLoader asyncWebServiceLoader;
    /**
     * Shared by the loader and by every request method. GetCountries, GetCity, EditUserAddresses
     * and deleteAddress show it, and their outcome callbacks dismiss it.
     */
    private Dialog progressDialog;
    private TextView txtErrorSpnCounttry, txtErrorSpnState, txtErrorSpnCity, txtErrorSpnArea, txtErrorAddressOneDialog, txtErrorAddressTwoDialog, txtErrorZipCodeDialog, txtAddressOneDialogRed, txtAddressTwoDialogRed, txtZipCodeDialogRed, txtAddressOneDialog, txtAddressTwoDialog, txtZipCodeDialog;
    /**
     * Ids of the country, state and city last picked in the dialog. Each is passed to the lookup
     * for the next level down.
     */
    private int countryId, stateId, cityId;
    /**
     * Reused for whichever list finished loading last. Each loader replaces it before handing it
     * to its spinner.
     */
    private ArrayAdapter<String> dataAdapter;
    /**
     * One map per server entry, in spinner order but shifted by one because position 0 holds the
     * prompt, so spinner position p reads entry p - 1. Country maps use CountryId/CountryName
     * keys, state maps StateId/Name, and city and area maps Id/Name.
     */
    private ArrayList<HashMap<String, String>> mapCountries, mapState, mapCity, mapArea;
    private ScrollView scrollViewDialog;
    private OnCartItemClickListener listener;
    /**
     * The edit*Id fields hold the ids stored on the address being edited and are used to preselect
     * matching entries. selectedIndex is a single shared slot: each loader resets it to 0, sets it
     * while parsing and reads it in setSelection.
     */
    private int editCountryId, editStateId, editCityId, editAreaId, selectedIndex = 0;
    /**
     * Read once at construction and sent as CreatedBy when an edit is saved. It is 0 when nothing
     * was stored.
     */
    private long userId;

    /**
     * The progress dialog is created before the loader because the loader is constructed with it.
     */
    public ProfileAdapter(Context context, List<ProfileData> dataList, OnCartItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        progressDialog = new MyCustomProgressDialog(context);
        asyncWebServiceLoader = new AsyncWebServiceLoader(context, progressDialog);
        this.listener = listener;
        SharedPreferences pref = context.getSharedPreferences("SilverSpoon", Context.MODE_PRIVATE);
        // Defaults to 0 when the preference has no saved id.
        userId = pref.getLong("FrontUserId", 0);
    }

    @Override
    public ProfileRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_row, parent, false);
        return new ProfileRowHolder(view);
    }

    /**
     * Copies the entry's address parts into the row and wires the icon. Each field is read with
     * dataList.get(position), so the list must still hold that index when binding happens.
     */
    @Override
    public void onBindViewHolder(final ProfileRowHolder holder, final int position) {

        holder.txtAddressLine1.setText(dataList.get(position).getAddressLine1());
        if (Utils.isEmpty(dataList.get(position).getAddressLine2())) {
            holder.txtAddressLine2.setVisibility(View.GONE);
        } else {
            // recycled rows may have hidden this line for an earlier address
            holder.txtAddressLine2.setVisibility(View.VISIBLE);
            holder.txtAddressLine2.setText(dataList.get(position).getAddressLine2());
        }
        holder.txtCity.setText(dataList.get(position).getCity());
        holder.txtState.setText(dataList.get(position).getState());
        holder.txtArea.setText(dataList.get(position).getArea());
        holder.txtCountry.setText(dataList.get(position).getCountry());
        // Reattached on every bind so the click captures this bind's position and holder. The menu
        // acts on the position as it was at bind time.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileAdapter.this.onClick(position, v, holder);
            }
        });
    }

    /**
     * Dispatches by view id. Only the delete icon is routed here, and any other id falls through
     * without effect.
     */
    private void onClick(int position, View view, ProfileRowHolder holder) {
        switch (view.getId()) {
            case R.id.imgDelete:
                showPopupMenu(holder.imgDelete, position);
                break;
        }
    }

    /**
     * Builds the edit/delete popup anchored to the row icon from the menu_profile resource.
     */
    private void showPopupMenu(View anchor, int position) {
        PopupMenu popup = new PopupMenu(context, anchor);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_profile, popup.getMenu());
        // the last remaining address cannot be deleted
        if (dataList.size() == 1)
            popup.getMenu().findItem(R.id.action_delete).setVisible(false);
        // The listener is given the row position so the edit and delete flows know which entry to
        // use.
        popup
                .setOnMenuItemClickListener(new MenuProfileItemClickListener(position));
        popup.show();
    }

    /**
     * Reads the list size live, so the count follows whatever the backing list holds when
     * RecyclerView asks.
     */
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * ********************************* OnItemClickListeners  *******************************************
     */

    private class MenuProfileItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Row position captured when the popup was built.
         */
        int position;

        public MenuProfileItemClickListener(int position) {
            this.position = position;
        }

        /**
         * Both actions check connectivity first and show an error toast instead of a dialog when
         * offline. Returning false tells PopupMenu the click was not consumed, although the chosen
         * action has already run.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_edit:
                    if (!Utils.isOnline(context)) {
                        Toast.displayError(context, "No Network Available...!Try Later");
                    } else
                        showEditDialog(position);
                    break;
                case R.id.action_delete:
                    if (!Utils.isOnline(context)) {
                        Toast.displayError(context, "No Network Available...!Try Later");
                    } else
                        showDeleteDialog(position);
                    break;
            }
            return false;
        }
    }

    /**
     * Creates the edit dialog frame: no title bar, cancelable, the DialogAnimation window
     * animation, full width and wrapped height. mapDialogWidget then fills it and shows it.
     */
    private void showEditDialog(final int position) {
        dialogDeliveryAddress = new Dialog(context);
        dialogDeliveryAddress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeliveryAddress.setContentView(R.layout.dialog_delivery_address);
        dialogDeliveryAddress.setCancelable(true);
        WindowManager.LayoutParams wmlp =
                dialogDeliveryAddress.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.DialogAnimation;
        dialogDeliveryAddress.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mapDialogWidget(position);
    }

    /**
     * Looks up every dialog view into the shared fields, starts loading the stored address,
     * installs the cascading spinner listeners and the save/cancel handlers, and finally shows the
     * dialog.
     */
    private void mapDialogWidget(final int position) {
        btnGpsLocation = dialogDeliveryAddress.findViewById(R.id.btnGpsLocation);
        // Location lookup is not offered when editing, so the button is hidden.
        btnGpsLocation.setVisibility(View.GONE);
        txtAddressOneDialogRed = dialogDeliveryAddress.findViewById(R.id.txtAddressOneDialogRed);
        txtAddressTwoDialogRed = dialogDeliveryAddress.findViewById(R.id.txtAddressTwoDialogRed);

        txtAddressOneDialog = dialogDeliveryAddress.findViewById(R.id.txtAddressOneDialog);
        txtErrorAddressOneDialog = dialogDeliveryAddress.findViewById(R.id.txtErrorAddressOneDialog);

        txtAddressTwoDialog = dialogDeliveryAddress.findViewById(R.id.txtAddressTwoDialog);
        txtErrorAddressTwoDialog = dialogDeliveryAddress.findViewById(R.id.txtErrorAddressTwoDialog);

        txtErrorSpnCounttry = dialogDeliveryAddress.findViewById(R.id.txtErrorSpnCounttry);
        txtErrorSpnState = dialogDeliveryAddress.findViewById(R.id.txtErrorSpnState);
        txtErrorSpnCity = dialogDeliveryAddress.findViewById(R.id.txtErrorSpnCity);
        txtErrorSpnArea = dialogDeliveryAddress.findViewById(R.id.txtErrorSpnArea);

        edtAddressOne = dialogDeliveryAddress.findViewById(R.id.edtAddressOneDialog);
        edtAddressTwo = dialogDeliveryAddress.findViewById(R.id.edtAddressTwoDialog);

        btnCancel = dialogDeliveryAddress.findViewById(R.id.btnCancelDialog);
        btnSaveAddress = dialogDeliveryAddress.findViewById(R.id.btnSaveAddressDialog);

        spnCountry = dialogDeliveryAddress.findViewById(R.id.spnCountry);
        spnState = dialogDeliveryAddress.findViewById(R.id.spnState);
        spnCity = dialogDeliveryAddress.findViewById(R.id.spnCity);
        spnArea = dialogDeliveryAddress.findViewById(R.id.spnArea);

        scrollViewDialog = dialogDeliveryAddress.findViewById(R.id.scrollViewDialog);
        // Starts the load chain: address, then countries, then states, cities and areas. Each
        // later list is requested from the previous step's success callback rather than from here.
        GetFrontUserAddress(position);
        // A fresh country list per dialog, so entries from an earlier dialog cannot shift the
        // position-minus-one lookup.
        mapCountries = new ArrayList<>();

        // A real country pick (pos > 0) maps through mapCountries at pos - 1 to its id, loads that
        // country's states and clears the error look. Picking the prompt resets state, city and
        // area to one disabled prompt each. For example, choosing position 3 reads
        // mapCountries.get(2).
        spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos > 0) {
                    // Guards against a selection event arriving before the list is filled, which
                    // would otherwise index an empty list.
                    if (mapCountries.size() > 0) {
                        countryId = Integer.parseInt(mapCountries.get(spnCountry.getSelectedItemPosition() - 1).get("CountryId"));
                        Log.e("country id selected", "" + countryId);
                        GetState(countryId);
                        spnState.setEnabled(true);
                        spnCountry.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
                        txtErrorSpnCounttry.setVisibility(View.GONE);
                    }
                } else {
                    addData("state", spnState);
                    addData("city", spnCity);
                    addData("area", spnArea);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same pattern one level down. StateId at pos - 1 drives GetCity, and choosing the prompt
        // clears city and area.
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos > 0) {
                    if (mapState.size() > 0) {
                        stateId = Integer.parseInt(mapState.get(spnState.getSelectedItemPosition() - 1).get("StateId"));
                        Log.e("state id selected", "" + stateId);
                        GetCity(stateId);
                        spnCity.setEnabled(true);
                        txtErrorSpnState.setVisibility(View.GONE);
                        spnState.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
                    }
                } else {
                    addData("city", spnCity);
                    addData("area", spnArea);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // City entries use the key Id. A real pick loads that city's areas; the prompt clears only
        // the area spinner.
        spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos > 0) {
                    if (mapCity.size() > 0) {
                        cityId = Integer.parseInt(mapCity.get(spnCity.getSelectedItemPosition() - 1).get("Id"));
                        Log.e("cityId selected", "" + cityId);

                        GetArea(cityId);
                        spnArea.setEnabled(true);
                        spnCity.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
                        txtErrorSpnCity.setVisibility(View.GONE);
                    }
                } else {
                    addData("area", spnArea);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Area is the end of the chain. A real pick only clears its error look and starts no
        // further load.
        spnArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos > 0) {
                    if (mapArea.size() > 0) {
                        spnArea.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
                        txtErrorSpnArea.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Typing in address line one removes the error icon, error text and red label that
        // validation may have shown. Only afterTextChanged does anything.
        edtAddressOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, 0, 0);
                txtErrorAddressOneDialog.setVisibility(View.GONE);
                txtAddressOneDialog.setVisibility(View.VISIBLE);
                txtAddressOneDialogRed.setVisibility(View.GONE);
            }
        });

        // The address is sent only when validation passes. Validation also paints the error
        // states, so a failed save shows what is missing.
        btnSaveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validation())
                    EditUserAddresses(position);
            }
        });
        // Cancel only dismisses. The view fields keep pointing at this dialog until the next edit
        // rebuilds them.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDeliveryAddress.dismiss();
            }
        });

        dialogDeliveryAddress.show();
    }

    /**
     * Resets a dependent spinner to a one-item list holding only its prompt and disables it.
     * Nothing below an unset level can be chosen until its parent is picked. An unrecognised kind
     * leaves the list empty.
     */
    private void addData(String s, Spinner spinner) {
        List<String> categories = new ArrayList<>();
        switch (s) {
            case "state":
                categories.add("Select State");
                break;
            case "city":
                categories.add("Select City");
                break;
            case "area":
                categories.add("Select Area");
                break;
        }
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,
                R.layout.spinner_item, categories);

        dataAdapter.setDropDownViewResource(R.layout.spinner_item);

        spinner.setAdapter(dataAdapter);
        spinner.setEnabled(false);
    }

    /**
     * Checks the required inputs and gives each one its valid or error look, checking every input
     * rather than stopping at the first failure. Returns true only when address line one is
     * non-empty and all four spinners sit on a real entry. Address line two is not checked.
     */
    public boolean validation() {
        boolean flag = true;

        if (Utils.isEmpty(edtAddressOne.getText().toString())) {
            edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, R.drawable.error, 0);
            txtErrorAddressOneDialog.setVisibility(View.VISIBLE);
            txtErrorAddressOneDialog.setText(context.getResources().getString(R.string.empty_field));
            txtAddressOneDialog.setVisibility(View.GONE);
            txtAddressOneDialogRed.setVisibility(View.VISIBLE);
            flag = false;
        } else {
            edtAddressOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, 0, 0);
            txtErrorAddressOneDialog.setVisibility(View.GONE);
            txtAddressOneDialog.setVisibility(View.VISIBLE);
            txtAddressOneDialogRed.setVisibility(View.GONE);
        }

        // Position <= 0 covers both the prompt at 0 and no selection at all (-1), so any spinner
        // without a real entry fails.
        if (spnCountry.getSelectedItemPosition() <= 0) {
            spnCountry.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdown_error));
            txtErrorSpnCounttry.setText(context.getString(R.string.country_required));
            txtErrorSpnCounttry.setVisibility(View.VISIBLE);
            flag = false;
        } else {
            spnCountry.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
            txtErrorSpnCounttry.setVisibility(View.GONE);
        }
        if (spnState.getSelectedItemPosition() <= 0) {
            txtErrorSpnState.setVisibility(View.VISIBLE);
            txtErrorSpnState.setText(R.string.state_required);
            spnState.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdown_error));
            flag = false;
        } else {
            txtErrorSpnState.setVisibility(View.GONE);
            spnState.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
        }
        if (spnCity.getSelectedItemPosition() <= 0) {
            txtErrorSpnCity.setVisibility(View.VISIBLE);
            txtErrorSpnCity.setText(R.string.city_required);
            spnCity.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdown_error));
            flag = false;
        } else {
            spnCity.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
            txtErrorSpnCity.setVisibility(View.GONE);
        }
        if (spnArea.getSelectedItemPosition() <= 0) {
            txtErrorSpnArea.setVisibility(View.VISIBLE);
            txtErrorSpnArea.setText(R.string.area_required);
            spnArea.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdown_error));
            flag = false;
        } else {
            spnArea.setBackground(ContextCompat.getDrawable(context, R.drawable.dropdownblack));
            txtErrorSpnArea.setVisibility(View.GONE);
        }

        return flag;
    }

    /**
     * Loads all countries into a list headed by a prompt and preselects the entry whose id equals
     * editCountryId. The country listener then acts on that selection to continue the chain to
     * states.
     */
    private void GetCountries() {
        // Reset before parsing. If no id matches, it stays 0 and the prompt is shown.
        selectedIndex = 0;
        progressDialog.show();
        final List<String> countryName = new ArrayList<>();
        countryName.add("Select County...");
        String countriesURL = "http://203.0.113.10:82/api/GetAllCountries?restaurantId=194";
        asyncWebServiceLoader.getStringResult(0, countriesURL, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onLoginSuccess(String response) {
                Log.e("All Item Categories", response);
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        Log.e("CountryId", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("CountryName", jsonArray.getJSONObject(i).getString("Name"));
                        // Worked example: if editCountryId matches the entry at i = 4,
                        // selectedIndex becomes 5, the position of that name after the prompt. If
                        // ids repeat, the last match wins.
                        if (editCountryId == jsonArray.getJSONObject(i).getInt("Id")) {
                            selectedIndex = i + 1;
                            Log.e("location", "" + i);
                        }
                        map.put("CountryId", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("CountryName", jsonArray.getJSONObject(i).getString("Name"));
                        countryName.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapCountries.add(map);
                    }
                } catch (JSONException e) {
                    // A malformed response stops parsing early. Entries read so far are kept, and
                    // the spinner below is still built from them.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    scrollViewDialog.setVisibility(View.VISIBLE);
                }
                // Runs both after a full parse and after a parse error.
                dataAdapter = new ArrayAdapter<>(context,
                        R.layout.spinner_item, countryName);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnCountry.setAdapter(dataAdapter);
                // The false argument sets the position without animation.
                spnCountry.setSelection(selectedIndex, false);
            }

            // On request failure the dialog content is made visible so the form is not left
            // hidden.
            @Override
            public void onLoginFailure(String result) {
                progressDialog.dismiss();
                scrollViewDialog.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads the states of the chosen country and preselects editStateId in the same way as the
     * country list.
     */
    private void GetState(int countryId) {
        selectedIndex = 0;
        // Replaced rather than cleared, so the state listener's pos - 1 lookup only ever sees this
        // country's states.
        mapState = new ArrayList<>();
        String stateURL = "http://203.0.113.10:82/api/GetAllStates?countryId=" + countryId;
        final List<String> stateName = new ArrayList<>();
        stateName.add("Select State...");
        asyncWebServiceLoader.getStringResult(0, stateURL, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onLoginSuccess(String response) {
                Log.e("State list:", response);
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A match at index i gives spinner position i + 1 because of the leading
                        // prompt.
                        if (editStateId == jsonArray.getJSONObject(i).getInt("Id")) {
                            selectedIndex = i + 1;
                            Log.e("location state", "" + i);
                        }
                        HashMap<String, String> map = new HashMap<>();
                        Log.e("StateId", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", jsonArray.getJSONObject(i).getString("Name"));
                        map.put("StateId", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("Name", jsonArray.getJSONObject(i).getString("Name"));
                        stateName.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapState.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    scrollViewDialog.setVisibility(View.VISIBLE);
                }
                dataAdapter = new ArrayAdapter<>(context,
                        R.layout.spinner_item, stateName);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnState.setAdapter(dataAdapter);
                spnState.setSelection(selectedIndex, false);
            }

            @Override
            public void onLoginFailure(String result) {
                progressDialog.dismiss();
                scrollViewDialog.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the progress dialog again, then loads the chosen state's cities and preselects
     * editCityId.
     */
    private void GetCity(int stateId) {
        progressDialog.show();
        selectedIndex = 0;
        // New list per request, keeping city offsets in step with the spinner built below.
        mapCity = new ArrayList<>();
        String cityURL = "http://203.0.113.10:82/api/GetAllCities?stateId=" + stateId;
        final List<String> cityName = new ArrayList<>();
        cityName.add("Select City...");
        asyncWebServiceLoader.getStringResult(0, cityURL, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onLoginSuccess(String response) {
                Log.e("City list:", response);
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (editCityId == jsonArray.getJSONObject(i).getInt("Id")) {
                            selectedIndex = i + 1;
                            Log.e("location city", "" + i);
                        }
                        HashMap<String, String> map = new HashMap<>();
                        Log.e("Id", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", jsonArray.getJSONObject(i).getString("Name"));
                        map.put("Id", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("Name", jsonArray.getJSONObject(i).getString("Name"));
                        cityName.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapCity.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    scrollViewDialog.setVisibility(View.VISIBLE);
                }
                dataAdapter = new ArrayAdapter<>(context,
                        R.layout.spinner_item, cityName);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnCity.setAdapter(dataAdapter);
                spnCity.setSelection(selectedIndex, false);
            }

            @Override
            public void onLoginFailure(String result) {
                progressDialog.dismiss();
                scrollViewDialog.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Last link of the load chain. It fills the area spinner, preselects editAreaId, then
     * dismisses progress and reveals the dialog content.
     */
    private void GetArea(int cityId) {
        selectedIndex = 0;
        // Replaced per city so areas from a previous city never stay selectable.
        mapArea = new ArrayList<>();
        String areaURL = "http://203.0.113.10:82/api/GetAllAreas?cityId=" + cityId;
        final List<String> areaName = new ArrayList<>();
        areaName.add("Select Area...");
        asyncWebServiceLoader.getStringResult(0, areaURL, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onLoginSuccess(String response) {
                Log.e("Area list:", response);
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("Data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (editAreaId == jsonArray.getJSONObject(i).getInt("Id")) {
                            selectedIndex = i + 1;
                            Log.e("location area", "" + i);
                        }
                        HashMap<String, String> map = new HashMap<>();
                        Log.e("Id", "" + jsonArray.getJSONObject(i).getInt("Id"));
                        Log.e("Name", jsonArray.getJSONObject(i).getString("Name"));
                        map.put("Id", String.valueOf(jsonArray.getJSONObject(i).getInt("Id")));
                        map.put("Name", jsonArray.getJSONObject(i).getString("Name"));
                        areaName.add(jsonArray.getJSONObject(i).getString("Name"));
                        mapArea.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    scrollViewDialog.setVisibility(View.VISIBLE);
                }
                dataAdapter = new ArrayAdapter<>(context,
                        R.layout.spinner_item, areaName);
                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                spnArea.setAdapter(dataAdapter);
                spnArea.setSelection(selectedIndex, false);
                // On success, only this final step hides the progress dialog and shows the form,
                // once every level has been filled.
                progressDialog.dismiss();
                scrollViewDialog.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoginFailure(String result) {
                progressDialog.dismiss();
                scrollViewDialog.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches the stored address for the row's customer id. When Success is true it uses the first
     * element of Data, fills both text fields, stores the four ids for preselection and starts
     * GetCountries. Any other outcome dismisses progress and shows the form unfilled.
     */
    private void GetFrontUserAddress(int position) {
        final String frontEndCustomerAddressURL = "http://203.0.113.10:82/api/GetFrontUserAddress?frontEndCustomerId=" + dataList.get(position).getFrontEndCustomerId();
        asyncWebServiceLoader.getStringResult(0, frontEndCustomerAddressURL, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onLoginSuccess(String response) {
                Log.e("GetFrontUserAddressURL:", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getBoolean("Success")) {
                        JSONObject data = jObj.getJSONArray("Data").getJSONObject(0);
                        edtAddressOne.setText(data.getString("Address1"));
                        // A JSON null reads back as an object whose text is "null". Comparing the
                        // text therefore blanks the field instead of showing that word, and a
                        // literal string "null" is blanked too.
                        if (!data.get("Address2").toString().equalsIgnoreCase("null"))
                            edtAddressTwo.setText(data.getString("Address2"));
                        else edtAddressTwo.setText("");
                        // These ids are only compared during later parsing. They must be set
                        // before GetCountries so the first loader can find its match.
                        editCountryId = data.getInt("CountryId");
                        editStateId = data.getInt("StateId");
                        editCityId = data.getInt("CityId");
                        editAreaId = data.getInt("AreaId");
                        GetCountries();
                    } else {
                        progressDialog.dismiss();
                        scrollViewDialog.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    scrollViewDialog.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoginFailure(String result) {
                progressDialog.dismiss();
                scrollViewDialog.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the country and state spinners with one fixed entry each and disables both, so neither
     * can be changed by the user.
     */
    private void GetCountry() {
        List<String> countryName = new ArrayList<>();
        countryName.add("Uganda");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                R.layout.spinner_item, countryName);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spnCountry.setAdapter(adapter);
        spnCountry.setEnabled(false);

        List<String> stateName = new ArrayList<>();
        stateName.add("Kampala");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,
                R.layout.spinner_item, stateName);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spnState.setAdapter(dataAdapter);
        spnState.setEnabled(false);
    }

    /**
     * Posts the edited address: the row's customer id, both address lines, a single space as
     * Phone, the four ids looked up at spinner position minus one, and the stored user id as
     * CreatedBy. It relies on validation having passed, so every position is at least 1 and each
     * pos - 1 index is in range.
     */
    private void EditUserAddresses(final int position) {
        progressDialog.show();
        final HashMap<String, String> params = new HashMap<>();
        params.put("FrontEndCustomerId", "" + dataList.get(position).getFrontEndCustomerId());
        params.put("Address1", edtAddressOne.getText().toString());
        params.put("Address2", edtAddressTwo.getText().toString());
        params.put("Phone", " ");
        // Example: spinner position 2 reads mapCountries.get(1) and sends its CountryId string.
        params.put("CountryId", mapCountries.get(spnCountry.getSelectedItemPosition() - 1).get("CountryId"));
        params.put("StateId", mapState.get(spnState.getSelectedItemPosition() - 1).get("StateId"));
        params.put("CityId", mapCity.get(spnCity.getSelectedItemPosition() - 1).get("Id"));
        params.put("AreaId", mapArea.get(spnArea.getSelectedItemPosition() - 1).get("Id"));
        params.put("CreatedBy", String.valueOf(userId));
        Log.e("map", params.toString());
        asyncWebServiceLoader.getStringResult(1, "http://203.0.113.10:82/api/ManageFrontUserProfile", params, new RequestCallback() {
            @Override
            public void onLoginSuccess(String response) {
                Log.e("response", "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("Message");
                    Log.e("response", msg);
                    // On Success it closes the edit dialog and tells the listener with the row
                    // position. Otherwise it shows the server's message unless that text is
                    // "null".
                    if (jsonObject.getBoolean("Success")) {
                        Toast.displayError(context, "Address Edited Successfully");
                        dialogDeliveryAddress.dismiss();
                        listener.onPlusMinus(true, position);
                    } else if (!msg.equalsIgnoreCase("null")) {
                        Toast.displayError(context, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                // Reached after both a parsed response and a parse error, so progress is always
                // dismissed here.
                progressDialog.dismiss();
            }

            @Override
            public void onLoginFailure(String result) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Confirmation dialog reusing a generic layout with its message set in code. OK starts the
     * delete request and closes the dialog at once, and the request finishes after the dialog is
     * gone.
     */
    private void showDeleteDialog(final int position) {
        dialogDelete = new Dialog(context);
        dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDelete.setContentView(R.layout.dialog_cancel_order);
        dialogDelete.setCancelable(true);
        dialogDelete.show();
        dialogDelete.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView textView = dialogDelete.findViewById(R.id.message);
        textView.setText("Do You Really Want to Delete your Address?");
        Button btnOk = dialogDelete.findViewById(R.id.btnOk);
        Button btnCancel = dialogDelete.findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAddress(position);
                dialogDelete.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
            }
        });
    }

    /**
     * Deletes the entry at this list position, identifying it to the server by the row's customer
     * id. Success notifies the listener with the position; any other response or a failure shows a
     * retry toast. The row itself is not removed here.
     */
    private void deleteAddress(final int id) {
        progressDialog.show();
        String addressURL = "http://203.0.113.10:82/api/DeleteFrontUserAddress?frontEndCustomerId=" + dataList.get(id).getFrontEndCustomerId();
        asyncWebServiceLoader.getStringResult(0, addressURL, new HashMap<String, String>(), new RequestCallback() {
            @Override
            public void onLoginSuccess(String response) {
                Log.e("response", "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("Message");
                    Log.e("response", msg);
                    // Only an explicit Success of true counts. A false flag falls to the retry
                    // toast, and a parse error shows nothing.
                    if (jsonObject.getBoolean("Success")) {
                        Toast.displayError(context, "Address Deleted Successfully");
                        listener.onPlusMinus(true, id);
                    } else
                        Toast.displayError(context, "Try Agin");
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onLoginFailure(String result) {
                Toast.displayError(context, "Try Agin");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Holds the row's views so binding does not repeat findViewById for every row.
     */
    public class ProfileRowHolder extends RecyclerView.ViewHolder {

        TextView txtAddressLine1, txtAddressLine2, txtCity, txtState, txtCountry, txtZipCode, txtArea;
        ImageView imgDelete;

        public ProfileRowHolder(View view) {
            super(view);
            txtAddressLine1 = view.findViewById(R.id.txtAddressLine1);
            txtAddressLine2 = view.findViewById(R.id.txtAddressLine2);
            txtCity = view.findViewById(R.id.txtCity);
            txtArea = view.findViewById(R.id.txtArea);
            txtState = view.findViewById(R.id.txtState);
            txtCountry = view.findViewById(R.id.txtCountry);
            txtZipCode = view.findViewById(R.id.txtZipCode);
            imgDelete = view.findViewById(R.id.imgDelete);
        }
    }
}
