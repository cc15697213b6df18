/*
 * Hosts VerifyResendFragment in a container under an action bar with a close icon. Leaving through
 * that icon or through Back never returns to an earlier screen. Instead it opens MenuListActivity
 * as a fresh task and logs out of Facebook.
 */
package com.belladex.highlanders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.facebook.login.LoginManager;
import com.belladex.highlanders.fragments.VerifyResendFragment;

/*
* Activity to resend verify otp
* */
public class VerifyResendActivity extends AppCompatActivity {
    private static final String TAG = VerifyResendActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container_login);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, which avoids a duplicate.
        if (savedInstanceState == null) {
            addFragment(new VerifyResendFragment(), false);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Verify OTP");
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_close));
    }

    public void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is already in the container. Recording on the back
        // stack is optional.
        transaction.replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home icon is treated as Back. Every item returns true, so none reaches the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }


    @Override
    protected void onDestroy() {

        // This logs out on every destroy, in addition to the logout in doNext.
        LoginManager.getInstance().logOut();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back never pops a fragment or a screen; it always goes to the menu.
        doNext();
    }


    /*
    * starts menu screen of app
    * */
    private void doNext() {
        Intent intent = new Intent(this, MenuListActivity.class);
        // These flags clear the whole task, so the menu becomes the only activity left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_down);

        LoginManager.getInstance().logOut();

        finish();
    }
}
