/*
 * Runs SJActivity under Robolectric against a local version server and checks the splash
 * background, the consent dialog, its reminder, and the hand-off to PandoraEntry. reset() clears
 * the drama SDK's started state and the killed-process record before each test, and stop() shuts
 * the last server afterwards. This server reads a data key instead of is_open_license. The click
 * and exit helpers come from MainActivityTest, so this activity's reminder is held to the same 800
 * ms exit as MainActivity's.
 */
package com.mitario.chat;

import static com.mitario.chat.MainActivityTest.assertExitEndsTheAppLater;
import static com.mitario.chat.MainActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.widget.TextView;

import com.bytedance.sdk.dp.DPSdk;
import com.mitario.duanjumodule.DuanJuToolTest;
import com.mitario.sjon.readagree.MyClickableSpan;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.PandoraEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/** SJActivity as the launcher starts it; its server is reached as in MainActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class SJActivityTest {

    /**
     * Holds the server of the latest launch so stop() can shut it.
     */
    private HttpServer server;

    @Before
    public void reset() throws ReflectiveOperationException {
        // assertOpensTheApp checks DPSdk.isStartSuccess, so a start left over from an earlier test
        // would make that check prove nothing.
        DuanJuToolTest.resetDramaSdk();
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void stop() {
        Host.stopVersionServer(server);
    }

    private SJActivity launch(String body) throws IOException {
        // These tests do not count requests, so each launch gets a throwaway counter.
        server = Host.versionServer(body, new AtomicInteger());
        return Host.launch(SJActivity.class);
    }

    /**
     * Opening the app means three things together: the activity finishes, the next activity it
     * started is PandoraEntry, and the drama SDK reports a successful start.
     */
    private static void assertOpensTheApp(SJActivity activity) {
        assertTrue(Host.settle(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PandoraEntry.class.getName(), next.getComponent().getClassName());
        assertTrue(DPSdk.isStartSuccess());
    }

    @Test
    public void unreachableServerStartsTheSdksAndOpensTheRuntimeOnTheSplash() throws IOException {
        // With no server reachable, the splash drawable is the content view's background, and the
        // app opens without showing any dialog.
        SJActivity activity = launch(null);
        BitmapDrawable background = (BitmapDrawable) activity.findViewById(android.R.id.content).getBackground();
        assertEquals(R.drawable.splash, shadowOf(background).getCreatedFromResId());
        assertOpensTheApp(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void consentDialogFirstThenAgreeOpensTheApp() throws IOException {
        // A data value of true brings up the consent dialog, and the activity must not finish
        // while the dialog waits for an answer.
        SJActivity activity = launch("{\"data\": true}");
        assertTrue(Host.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertFalse(activity.isFinishing());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertOpensTheApp(activity);
    }

    @Test
    public void disagreeShowsTheReminderWhoseActionsWork() throws IOException {
        SJActivity activity = launch("{\"data\": true}");
        Host.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Disagreeing turns the consent dialog into the reminder, whose message opens with the
        // fixed text checked below.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = reminder.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("进入叮铃邻app前"));

        ((Spanned) message.getText()).getSpans(0, message.length(), MyClickableSpan.class)[0].onClick(message);
        // The link shows a new dialog; disagreeing there gives another reminder, and that newest
        // one's exit is checked.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != reminder);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertExitEndsTheAppLater(ShadowAlertDialog.getLatestAlertDialog());

        // Agreeing on the first reminder still opens the app, even after later dialogs were shown.
        click(reminder, AlertDialog.BUTTON_POSITIVE);
        assertOpensTheApp(activity);
    }
}
