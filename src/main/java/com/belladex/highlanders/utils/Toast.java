/*
 * Shortcuts for Android toasts: plain messages use the short duration and errors use the long one.
 */
package com.belladex.highlanders.utils;

import android.content.Context;

public class Toast {

    public static void displayMessage(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void displayError(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG).show();
    }
}
