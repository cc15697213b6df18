package com.belladex.highlanders;

import android.support.v7.app.AppCompatActivity;

/*
* Menu screen of the app; its menu list is not part of these files
* */
public class MenuListActivity extends AppCompatActivity {
}
