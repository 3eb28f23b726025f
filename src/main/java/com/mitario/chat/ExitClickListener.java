/*
 * Handles the consent dialog's exit button by posting an ExitRunnable to the main looper, so the
 * app exits 800 ms after the tap.
 */
package com.mitario.chat;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

class ExitClickListener implements DialogInterface.OnClickListener
{
    final MainActivity mainActivity;
    ExitClickListener(MainActivity activity)
    {
        mainActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {//退出应用
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new ExitRunnable(this), 800);
    }
}
