package com.mitario.sjon.readagree;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ReadAgreeUtils {

    /** Ends the app: finishes its tasks, then kills its own process. */
    public static void exitApp(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
        // Finishing the tasks removes them from the recents list; killing the process then ends
        // the app at once.
        Process.killProcess(Process.myPid());
    }
}
