// Stand-in for the uni-app runtime's application hook interface: the runtime calls onCreate in the
// main process and onSubProcessCreate in its other processes.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
