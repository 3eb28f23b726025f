/*
 * Launches the activity class named by the activity property with native graphics, and waits two
 * seconds so start-up work can run. It then prints the texts of the window and saves the window as
 * a PNG. Each dialog still showing gets the same treatment, numbered from 1. Last it names the
 * next activity started, without consuming that intent.
 */
package com.mitario.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (not a test): launches -Dactivity (default MainActivity) as the launcher does,
 * prints the texts of its window and of any dialog on top and saves a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The cast is unchecked, so the named class must be an Activity subclass.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                System.getProperty("activity", MainActivity.class.getName()));
        Activity activity = Host.launch(type);
        Host.pause(2000);
        System.out.println("== window of " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.print(Host.texts(activity.getWindow().getDecorView()));
        Host.savePng(activity.getWindow().getDecorView(), "target/start-window.png");
        // Counts only dialogs still showing, and names their PNG files with this count.
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs that were dismissed since, so only those still
            // showing are printed and saved.
            if (dialog.isShowing()) {
                n++;
                System.out.println("== dialog " + n);
                System.out.print(Host.texts(dialog.getWindow().getDecorView()));
                Host.savePng(dialog.getWindow().getDecorView(), "target/start-dialog-" + n + ".png");
            }
        }
        // peek leaves the intent queued, unlike getNextStartedActivity.
        Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("== it started " + next.getComponent().getClassName());
        }
        System.out.println("== saved target/start-window.png" + (n > 0 ? " and " + n + " dialog PNG(s)" : ""));
    }
}
