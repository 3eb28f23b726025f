/*
 * Handles the consent dialog's agree button: it records agreement with the ReadAgree singleton,
 * then loads the launch page and attaches the keyboard resize listener to the Cordova activity.
 */
package com.mitario.chat;

import android.content.DialogInterface;

import com.mitario.sjon.readagree.ReadAgree;

class AgreeClickListener implements DialogInterface.OnClickListener
{
    final MainActivity mainActivity;
    AgreeClickListener(MainActivity activity)
    {
        mainActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {//同意协议
        ReadAgree.getInstance().setReadAndAgree(true);

        mainActivity.loadUrl(mainActivity.getLaunchUrl());
        mainActivity.AndroidBug5497Workaround(mainActivity.getCordovaActivity());
    }
}
