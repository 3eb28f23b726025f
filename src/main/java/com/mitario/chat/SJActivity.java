/*
 * Splash-screen activity that decides whether to show a privacy-agreement dialog before launching
 * the main app. onCreate registers two agreement documents with ReadAgree. If the user has not
 * agreed yet, doGet asks a remote endpoint on a background thread whether the dialog is wanted,
 * then returns to the UI thread to call loadYinSi with that answer. loadYinSi either shows the
 * dialog (true) or goes straight to openApp (false). The dialog's agree button records consent
 * before calling openApp, and every path that continues into the app ends in openApp.
 */
package com.mitario.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitario.duanjumodule.DuanJuTool;
import com.mitario.sjon.readagree.MyClickableSpan;
import com.mitario.sjon.readagree.ReadAgree;
import com.mitario.sjon.readagree.ReadAgreeUtils;
import com.mitario.sjon.readagree.impl.PrivacyPolicy;
import com.mitario.sjon.readagree.impl.TermsConditions;

import io.dcloud.PandoraEntry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SJActivity extends Activity {
    /**
     * Holds this activity so the anonymous listeners and the worker thread can reach it; it stays
     * null until onCreate assigns it.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the splash drawable behind the content while the agreement check runs, since no
        // layout is set here.
        findViewById(android.R.id.content).setBackgroundResource(R.drawable.splash);
        this.activity = this;
        // Registers the privacy policy and user agreement entries (string resource plus page URL)
        // and installs the config before the stored agreement state is read below.
        ReadAgree.config(this).addReadAgreeItem(new PrivacyPolicy(R.string.privacy_policy, "https://static.example/typroject/privacyPolicy1.html")).addReadAgreeItem(new TermsConditions(R.string.user_agreement, "https://static.example/typroject/dlluserxy.html")).install();
        if (!ReadAgree.isReadAndAgree()) {
            // The device manufacturer string is appended, unencoded, as the channel query value.
            doGet("http://api.example/rl/api/index.php/home/api/window?channel=" + Build.MANUFACTURER);
        } else {
            openApp();
        }
    }

    /**
     * isSj selects the path: false opens the app at once; true passes a callback to
     * ReadAgree.showReadAgreeDialogIfNeed, and if that call returns false the app is opened
     * directly as well.
     */
    public void loadYinSi(boolean isSj) {
        if (isSj) {
            // When isAgree is true the callback opens the app and returns false; otherwise it
            // builds and shows its own AlertDialog and returns true.
            if (!ReadAgree.showReadAgreeDialogIfNeed(this.activity, isAgree -> {
                if (isAgree) {
                    openApp();
                    return false;
                }
                DialogInterface.OnClickListener agreeClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Consent is stored before leaving, so a later launch sees isReadAndAgree
                        // as true and skips the network request.
                        ReadAgree.getInstance().setReadAndAgree(true);
                        SJActivity.this.openApp();
                    }
                };
                DialogInterface.OnClickListener exitClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The exit runs 800 ms later on the main thread rather than inside the
                        // click handler itself.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ReadAgreeUtils.exitApp(SJActivity.this.activity.getApplicationContext());
                            }
                        }, 800L);
                    }
                };
                TextView textView = new TextView(this.activity);
                textView.setGravity(Gravity.CENTER);
                textView.setText("温馨提示");
                textView.setTextSize(19.0f);
                textView.setTextColor(Color.BLACK);
                textView.setPadding(0, 19, 0, 0);
                // The dialog is not cancelable, so the back key and outside touches cannot dismiss
                // it; its message text is overwritten below once the views exist.
                final AlertDialog dialog = new AlertDialog.Builder(this.activity).setCustomTitle(textView).setMessage("content").setPositiveButton("同意并继续", agreeClickListener).setNegativeButton("退出应用", exitClickListener).setCancelable(false).create();
                dialog.show();
                // The buttons are fetched only after show(), when the dialog's views have been
                // created.
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                negativeButton.setTextColor(Color.parseColor("#666666"));
                negativeButton.setTextSize(16.0f);
                String packageName = SJActivity.this.activity.getApplicationContext().getPackageName();
                Resources resources = SJActivity.this.activity.getResources();
                // getIdentifier resolves the drawables by name at run time; a missing name yields
                // 0, which clears the background instead of throwing.
                negativeButton.setBackgroundResource(resources.getIdentifier("white", "drawable", packageName));
                positiveButton.setBackgroundResource(resources.getIdentifier("yellow", "drawable", packageName));
                positiveButton.setTextSize(16.0f);
                positiveButton.setTextColor(Color.BLACK);
                // The cast requires the button bar to be a LinearLayout. The same params instance,
                // with weight 10 and 10 px side margins, is then given to both buttons, so they
                // get equal weight in the row.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                params.weight = 10.0f;
                params.leftMargin = 10;
                params.rightMargin = 10;
                params.bottomMargin = 5;
                negativeButton.setLayoutParams(params);
                positiveButton.setLayoutParams(params);
                TextView tvMessage = dialog.findViewById(android.R.id.message);
                // LinkMovementMethod is needed for the clickable span below to receive taps.
                tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
                tvMessage.setTextColor(Color.BLACK);
                SpannableString spannableString = new SpannableString("进入叮铃邻app前，需先同意《个人信息保护指引》否则将退出应用\n\n");
                // Characters 14 to 23 are the bracketed policy title, brackets included. Tapping
                // it dismisses this dialog and calls loadYinSi(true) again.
                spannableString.setSpan(new MyClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        dialog.dismiss();
                        SJActivity.this.loadYinSi(true);
                    }
                }, 14, 24, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Colours the same range so that it reads as a link.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0087FF")), 14, 24, 0);
                tvMessage.setText(spannableString);
                tvMessage.setTextSize(16.0f);
                // Gives the dialog's content area a white background and rounds it to a 10 px
                // radius.
                View content = dialog.findViewById(android.R.id.content);
                content.setBackgroundColor(Color.WHITE);
                setClipViewCornerRadius(content, 10);
                return true;
            })) {
                openApp();
            }
        } else {
            openApp();
        }
    }

    /**
     * Clips the view to a rounded rectangle; a null view or a radius of zero or less leaves the
     * view untouched.
     */
    public static void setClipViewCornerRadius(View view, int cornerRadius) {
        if (view == null || cornerRadius <= 0) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is computed from the current size each time it is requested, so it
                // follows later layout changes. The radius is in pixels.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * The request runs on a new thread because Android forbids network I/O on the UI thread; every
     * outcome reports back through runOnUiThread.
     */
    public void doGet(final String urls) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urls);
                    URLConnection connection = url.openConnection();
                    connection.setRequestProperty("accept", "*/*");
                    connection.setRequestProperty("connection", "Keep-Alive");
                    connection.connect();
                    // The response headers are only printed to standard output.
                    Map<String, List<String>> headers = connection.getHeaderFields();
                    Iterator<String> it = headers.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        System.out.println(key + "-->" + headers.get(key));
                    }
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String result = "";
                    try {
                        while (true) {
                            String line = in.readLine();
                            if (line == null) {
                                break;
                            } else {
                                // Lines are joined without separators, which does not matter for a
                                // single JSON document.
                                result = result + line;
                            }
                        }
                    } finally {
                        in.close();
                    }
                    // an unparsable response keeps the agreement dialog enabled
                    boolean isOpenLicense = true;
                    // The body must be a JSON object with a boolean data field; for example,
                    // {"data":false} skips the dialog and opens the app.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        isOpenLicense = jsonObject.getBoolean("data");
                    } catch (JSONException e) {
                    }
                    final boolean finalOpenLicense = isOpenLicense;
                    // loadYinSi touches views, so it is posted to the UI thread.
                    SJActivity.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalOpenLicense) {
                                SJActivity.this.loadYinSi(true);
                            } else {
                                SJActivity.this.loadYinSi(false);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any I/O or other failure skips the dialog and opens the app.
                    SJActivity.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SJActivity.this.loadYinSi(false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Initialises DuanJuTool before starting PandoraEntry; finish() then removes this splash
     * screen from the back stack.
     */
    private void openApp() {
        DuanJuTool.initSDK(this.activity);
        Intent intent = new Intent();
        intent.setClass(this.activity, PandoraEntry.class);
        startActivity(intent);
        finish();
    }
}
