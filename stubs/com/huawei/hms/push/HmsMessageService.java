// Stand-in for Huawei's push SDK message service: an Android service whose callbacks the app
// overrides; HMS calls them with new tokens and pass-through messages.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public void onNewToken(String token, Bundle bundle) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
