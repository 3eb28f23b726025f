// Stand-in for the uni-app runtime's page instance, as a module sees it through mUniSDKInstance: the
// page's activity is its context.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
