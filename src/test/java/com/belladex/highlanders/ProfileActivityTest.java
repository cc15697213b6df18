/*
 * Robolectric tests of the address screen against RestaurantServer. Its served list records each
 * request, and its data JSON holds the addresses. Setup stores user id 501 and waits for two rows.
 * The helpers open a row's popup menu, pick an item by title and open the edit dialog. The tests
 * cover display and offline handling, editing and its validation, and deleting after confirmation.
 */
package com.belladex.highlanders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends StandInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ProfileActivity activity;
    private RecyclerView list;

    @Before
    public void openAddresses() throws Exception {
        // Stored before the activity starts, because onCreate reads the id only once.
        app.getSharedPreferences("SilverSpoon", 0).edit().putLong("FrontUserId", 501).commit();
        activity = Robolectric.setupActivity(ProfileActivity.class);
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The load answers on a worker thread and is posted to the main looper, so setupActivity
        // returns before any row exists.
        waitFor(() -> list.getChildCount() == 2);
    }

    private TextView row(int position, int id) {
        return (TextView) list.getChildAt(position).findViewById(id);
    }

    /* opens a row's popup menu and returns its list of items */
    private ListView popup(int position) {
        list.getChildAt(position).findViewById(R.id.imgDelete).performClick();
        return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private void choose(ListView items, String title) {
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The position is passed as the id too. Every item whose title matches is clicked, and
            // an unknown title clicks nothing.
            if (adapter.getItem(i).toString().equals(title)) items.performItemClick(null, i, i);
        }
    }

    /* opens the first address's edit dialog and waits until its place is loaded down to the area */
    private Dialog openEdit() throws Exception {
        choose(popup(0), "Edit");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner area = (Spinner) dialog.findViewById(R.id.spnArea);
        // Polls instead of asserting because the place lists arrive from the server after the
        // dialog opens.
        waitFor(() -> area.getSelectedItemPosition() > 0);
        return dialog;
    }

    @Test
    public void listsAddressesWithPopupMenu() throws Exception {
        assertEquals("Plot 12 Kira Road", row(0, R.id.txtAddressLine1).getText().toString());
        // The first address has no second line, and the test expects that view to be hidden.
        assertEquals(View.GONE, row(0, R.id.txtAddressLine2).getVisibility());
        assertEquals("Flat 3B", row(1, R.id.txtAddressLine2).getText().toString());
        assertEquals("Ntinda", row(0, R.id.txtArea).getText().toString());
        assertEquals("Kenya", row(1, R.id.txtCountry).getText().toString());
        // With two addresses the popup offers two items, Edit and Delete.
        assertEquals(2, popup(0).getAdapter().getCount());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network Utils.isOnline returns false, so both menu actions are expected
        // to stop at the offline toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (String item : new String[]{"Edit", "Delete"}) {
            ShadowToast.reset();
            choose(popup(0), item);
            assertEquals("No Network Available...!Try Later", ShadowToast.getTextOfLatestToast());
        }
        // Only the initial list load reached the server, so neither offline action sent a request.
        assertEquals(1, server.served.size());

        // Removes the second address on the server, then calls onPlusMinus as the adapter would,
        // so the list reloads to one row.
        server.data.getJSONArray("addresses").remove(1);
        activity.onPlusMinus(true, 1);
        waitFor(() -> list.getChildCount() == 1);
        // With one address left, the popup is expected to offer a single item.
        assertEquals(1, popup(0).getAdapter().getCount());
    }

    @Test
    public void editPreselectsStoredPlaceAndSaves() throws Exception {
        Dialog dialog = openEdit();
        Spinner area = (Spinner) dialog.findViewById(R.id.spnArea);
        assertEquals("Uganda", ((Spinner) dialog.findViewById(R.id.spnCountry)).getSelectedItem());
        assertEquals("Central", ((Spinner) dialog.findViewById(R.id.spnState)).getSelectedItem());
        assertEquals("Kampala", ((Spinner) dialog.findViewById(R.id.spnCity)).getSelectedItem());
        assertEquals("Ntinda", area.getSelectedItem());
        EditText addressOne = (EditText) dialog.findViewById(R.id.edtAddressOneDialog);
        assertEquals("Plot 12 Kira Road", addressOne.getText().toString());

        // The wait below covers both the dialog closing and the list reloading with the new first
        // line, and the server's stored record is checked afterwards.
        addressOne.setText("Plot 14 Kira Road");
        dialog.findViewById(R.id.btnSaveAddressDialog).performClick();
        waitFor(() -> !dialog.isShowing() && "Plot 14 Kira Road".equals(row(0, R.id.txtAddressLine1).getText().toString()));
        assertEquals("Plot 14 Kira Road", server.data.getJSONArray("addresses").getJSONObject(0).getString("Address1"));
    }

    @Test
    public void editWithEmptyAddressSendsNothing() throws Exception {
        Dialog dialog = openEdit();
        // The count is taken after the dialog's own lookups, so any later request could only come
        // from the save.
        int served = server.served.size();

        ((EditText) dialog.findViewById(R.id.edtAddressOneDialog)).setText("");
        dialog.findViewById(R.id.btnSaveAddressDialog).performClick();
        TextView error = (TextView) dialog.findViewById(R.id.txtErrorAddressOneDialog);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.empty_field), error.getText().toString());
        assertTrue(dialog.isShowing());
        // Gives a wrongly sent request time to reach the server before the counts are compared.
        Thread.sleep(200);
        assertEquals(served, server.served.size());
    }

    @Test
    public void deleteAsksThenRemoves() throws Exception {
        choose(popup(1), "Delete");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel closes the confirmation without a request, so both addresses remain on the
        // server.
        confirm.findViewById(R.id.btnCancel).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(2, server.data.getJSONArray("addresses").length());

        choose(popup(1), "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> list.getChildCount() == 1);
        JSONArray addresses = server.data.getJSONArray("addresses");
        assertEquals(1, addresses.length());
        // The first address, id 9001, is the one that remains.
        assertEquals(9001, addresses.getJSONObject(0).getInt("FrontEndCustomerId"));
    }
}
