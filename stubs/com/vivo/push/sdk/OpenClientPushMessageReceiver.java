// Stand-in for Vivo's push SDK receiver: a broadcast receiver whose callbacks the app overrides; the
// SDK calls them with pass-through messages, notification clicks and the register id. The SDK's own
// decoding of its broadcasts is not rebuilt.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {

    /**
     * Empty; the real one calls these from broadcasts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
