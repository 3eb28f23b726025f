/*
 * Drives MainActivity under Robolectric against a local version server whose JSON body each test
 * picks, and checks whether the consent dialog appears, when the start page loads, and whether a
 * later launch asks the server again. Each test launches through launch(), which keeps the newest
 * server in a field for stop() and shares one request counter across launches. reset() clears the
 * two static consent flags and the killed-process record first, so one test's clicks cannot carry
 * into the next. click and assertExitEndsTheAppLater are package-visible because SJActivityTest
 * reuses them.
 */
package com.mitario.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.TextView;

import com.mitario.sjon.readagree.MyClickableSpan;
import com.mitario.sjon.readagree.ReadAgreeWebActivity;
import com.mitario.sjon.readagree.SJReadAgreeManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * MainActivity as Cordova starts it. Its version server is reached through the http.proxyHost setting,
 * which points it at a small server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every path that lets the app through ends on this URL; Host.loadedUrl stays null while the
     * consent dialog holds the load back.
     */
    static final String START_PAGE = "https://localhost/index.html";

    private HttpServer server;
    /**
     * Shared by every server one test starts, so the count spans launches: a value of 1 after two
     * launches proves only one of them reached a server.
     */
    private final AtomicInteger requests = new AtomicInteger();

    /**
     * Static consent flags survive between tests, so they are cleared here along with any recorded
     * process kills.
     */
    @Before
    public void reset() {
        SJReadAgreeManager.yinsi = false;
        SJReadAgreeManager.yonghu = false;
        ShadowProcess.clearKilledProcesses();
    }

    /**
     * Stops only the server from the test's last launch; a test that launches twice stops its
     * first server itself, because launch() overwrites the field.
     */
    @After
    public void stop() {
        Host.stopVersionServer(server);
    }

    /**
     * The server must exist before the launch, since the activity queries it while starting; a
     * null body is the unreachable case.
     */
    private MainActivity launch(String body) throws IOException {
        server = Host.versionServer(body, requests);
        return Host.launch(MainActivity.class);
    }

    /** Clicks a dialog button; AlertDialog hands the click on through the main looper. */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the click handler that AlertDialog posts, so assertions made right after the
        // click see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reminder's 退出应用 ends the app 800 ms later. */
    static void assertExitEndsTheAppLater(AlertDialog reminder) {
        click(reminder, AlertDialog.BUTTON_NEGATIVE);
        // Checking at 700 ms and again at 800 ms pins the delay on both sides: the process is
        // still alive just before the mark and killed once the mark is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * The result of settle is ignored, so a dialog that never appears reaches the caller as null
     * and fails at its first use.
     */
    private static AlertDialog dialogShown() {
        Host.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstLaunchLoadsWithoutDialogWhenServerIsUnreachableOrSaysNo() throws IOException {
        // No server answers, yet the page still loads and no dialog is shown.
        MainActivity activity = launch(null);
        assertTrue(Host.settle(() -> START_PAGE.equals(Host.loadedUrl(activity))));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Host.stopVersionServer(server);

        // The second launch gets is_open_license false; with one request counted in all, the page
        // still loads with no dialog.
        MainActivity second = launch("{\"is_open_license\": false}");
        assertTrue(Host.settle(() -> START_PAGE.equals(Host.loadedUrl(second))));
        assertEquals(1, requests.get());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void agreeSavesAndLoadsAndTheNextLaunchSkipsTheServer() throws IOException {
        // is_open_license true holds the page back behind the consent dialog, so nothing has
        // loaded yet.
        MainActivity activity = launch("{\"is_open_license\": true}");
        AlertDialog dialog = dialogShown();
        assertEquals(activity.getString(R.string.readagree_dialog_title), shadowOf(dialog).getTitle().toString());
        assertNull(Host.loadedUrl(activity));

        // Agreeing closes the dialog and loads the page at once, without any further request.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(START_PAGE, Host.loadedUrl(activity));

        // A fresh launch loads immediately and the counter stays at 1, so the saved consent lets
        // later launches skip the server entirely.
        MainActivity next = Host.launch(MainActivity.class);
        assertEquals(START_PAGE, Host.loadedUrl(next));
        assertEquals(1, requests.get());
    }

    @Test
    public void disagreeShowsTheReminderWhoseActionsWork() throws IOException {
        // An empty body still brings up the consent dialog; disagreeing with it opens the
        // reminder.
        MainActivity activity = launch("{}");
        click(dialogShown(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = reminder.findViewById(android.R.id.message);
        // The reminder text is compared in full, including its two trailing newlines, so any
        // change to that text must change this string as well.
        assertEquals("进入叮铃邻app前，需先同意《个人信息保护指引》否则将退出应用\n\n", message.getText().toString());
        assertNull(Host.loadedUrl(activity));

        // the link brings the consent dialog back
        ((Spanned) message.getText()).getSpans(0, message.length(), MyClickableSpan.class)[0].onClick(message);
        // Calling onClick on the first span acts as a tap; the newest dialog must be a new,
        // showing dialog rather than the reminder.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != reminder && again.isShowing());
        // Disagreeing again produces a second reminder, and that newest one is used for the exit
        // check; the first reminder is kept for the agree path below.
        click(again, AlertDialog.BUTTON_NEGATIVE);

        assertExitEndsTheAppLater(ShadowAlertDialog.getLatestAlertDialog());

        // agree and continue saves and loads
        click(reminder, AlertDialog.BUTTON_POSITIVE);
        // The first reminder's agree button still works after a newer reminder appeared, and the
        // page loads both now and on a new launch, which shows the choice was saved.
        assertEquals(START_PAGE, Host.loadedUrl(activity));
        assertEquals(START_PAGE, Host.loadedUrl(Host.launch(MainActivity.class)));
    }

    @Test
    public void consentLinksOpenTheirPagesAndSetTheFlags() throws Exception {
        // The links are found by span type; the first span must cover exactly the first bracketed
        // title, and both titles sit side by side in the text.
        MainActivity activity = launch("{\"is_open_license\": true}");
        AlertDialog dialog = dialogShown();
        TextView content = (TextView) shadowOf(dialog).getView();
        Spanned text = (Spanned) content.getText();
        MyClickableSpan[] links = text.getSpans(0, text.length(), MyClickableSpan.class);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertTrue(text.toString().contains("《隐私政策》和《用户协议》"));

        // Tapping the first link records an intent, and building ReadAgreeWebActivity from it
        // shows which page its WebView loads.
        links[0].onClick(content);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ReadAgreeWebActivity page = Robolectric.buildActivity(ReadAgreeWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.wb_content);
        assertEquals("https://docs.example/xy/dllyszc.html", shadowOf(web).getLastLoadedUrl());

        // After agreeing, checkClick reports which links were opened: only the first one so far.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Host.Results results = new Host.Results(activity);
        // The plugin comes from the activity's own PluginManager and is run as the JavaScript
        // bridge would run it; Results keeps what reaches the web view.
        Host.plugins(activity).getPlugin("SJReadAgreeManager").execute("checkClick", new JSONArray("[{}]"), results);
        assertEquals("{\"yinsi\":true,\"yonghu\":false}", results.last());

        // The second link carries its page address in the intent's url extra; a fresh Results
        // makes last() hold only this call's answer, in which both flags are now true.
        links[1].onClick(content);
        assertEquals("https://docs.example/xy/dllyhxy.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        results = new Host.Results(activity);
        Host.plugins(activity).getPlugin("SJReadAgreeManager").execute("checkClick", new JSONArray("[{}]"), results);
        JSONObject both = new JSONObject(results.last());
        assertTrue(both.getBoolean("yinsi") && both.getBoolean("yonghu"));
    }
}
