/*
 * Wraps two platform calls: a long Snackbar anchored to a view and a short Toast from a context.
 * Each is shown as soon as it is made.
 */
package com.starwebindia.mycityinbox.utils;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

/**
 * Shows short messages to the user.
 */
public class MessageHelper {

    public void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
