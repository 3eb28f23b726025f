/*
 * Delayed task posted by ExitClickListener; it exits the app through ReadAgreeUtils, using the
 * application context of the listener's activity.
 */
package com.mitario.chat;

import com.mitario.sjon.readagree.ReadAgreeUtils;

class ExitRunnable implements Runnable
{
    final ExitClickListener listener;

    ExitRunnable(ExitClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run() {
        ReadAgreeUtils.exitApp(listener.mainActivity.getApplicationContext());
    }
}
