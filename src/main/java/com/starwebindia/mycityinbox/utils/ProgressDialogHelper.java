package com.starwebindia.mycityinbox.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Makes the wait dialog shown while a request runs.
 */
public class ProgressDialogHelper {

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Back and outside taps cannot close it, so the caller must dismiss it.
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
