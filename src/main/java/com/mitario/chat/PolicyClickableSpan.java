package com.mitario.chat;

import android.app.AlertDialog;
import android.view.View;

import com.mitario.sjon.readagree.MyClickableSpan;

class PolicyClickableSpan extends MyClickableSpan {

    final AlertDialog alertDialog;

    final MainActivity mainActivity;

    PolicyClickableSpan(MainActivity activity, AlertDialog alertDialog)
    {
        this.mainActivity = activity;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View widget) {
        // The dialog is dismissed, not hidden, so it leaves no window behind while loadYinSi(true)
        // asks the consent library again and may open its own dialog.
        alertDialog.dismiss();
        mainActivity.loadYinSi(true);
    }
}
