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
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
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
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(16908290).setBackgroundResource(R.drawable.splash);
        this.activity = this;
        ReadAgree.config(this).addReadAgreeItem(new PrivacyPolicy(R.string.privacy_policy, "https://static.example/typroject/privacyPolicy1.html")).addReadAgreeItem(new TermsConditions(R.string.user_agreement, "https://static.example/typroject/dlluserxy.html")).install();
        if (!ReadAgree.isReadAndAgree()) {
            doGet("http://api.example/rl/api/index.php/home/api/window?channel=" + Build.MANUFACTURER);
        } else {
            openApp();
        }
    }

    public void loadYinSi(boolean isSj) {
        if (isSj) {
            if (!ReadAgree.showReadAgreeDialogIfNeed(this.activity, isAgree -> {
                if (isAgree) {
                    openApp();
                    return false;
                }
                DialogInterface.OnClickListener onok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReadAgree.getInstance().setReadAndAgree(true);
                        SJActivity.this.openApp();
                    }
                };
                DialogInterface.OnClickListener onnon = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ReadAgreeUtils.exitApp(SJActivity.this.activity.getApplicationContext());
                            }
                        }, 800L);
                    }
                };
                TextView textView = new TextView(this.activity);
                textView.setGravity(17);
                textView.setText("温馨提示");
                textView.setTextSize(19.0f);
                textView.setTextColor(-16777216);
                textView.setPadding(0, 19, 0, 0);
                final AlertDialog create = new AlertDialog.Builder(this.activity).setCustomTitle(textView).setMessage("content").setPositiveButton("同意并继续", onok).setNegativeButton("退出应用", onnon).setCancelable(false).create();
                create.show();
                Button negativeButton = create.getButton(-2);
                Button positiveButton = create.getButton(-1);
                negativeButton.setTextColor(Color.parseColor("#666666"));
                negativeButton.setTextSize(16.0f);
                String pn = SJActivity.this.activity.getApplicationContext().getPackageName();
                Resources resources = SJActivity.this.activity.getResources();
                negativeButton.setBackgroundResource(resources.getIdentifier("white", "drawable", pn));
                positiveButton.setBackgroundResource(resources.getIdentifier("yellow", "drawable", pn));
                positiveButton.setTextSize(16.0f);
                positiveButton.setTextColor(-16777216);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                params.weight = 10.0f;
                params.leftMargin = 10;
                params.rightMargin = 10;
                params.bottomMargin = 5;
                negativeButton.setLayoutParams(params);
                positiveButton.setLayoutParams(params);
                TextView tvMessage = (TextView) create.findViewById(16908299);
                tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
                tvMessage.setTextColor(-16777216);
                SpannableString spannableString = new SpannableString("进入叮铃邻app前，需先同意《个人信息保护指引》否则将退出应用\n\n");
                spannableString.setSpan(new MyClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        create.dismiss();
                        SJActivity.this.loadYinSi(true);
                    }
                }, 14, 24, 17);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0087FF")), 14, 24, 0);
                tvMessage.setText(spannableString);
                tvMessage.setTextSize(16.0f);
                View onv = create.findViewById(16908290);
                onv.setBackgroundColor(-1);
                setClipViewCornerRadius(onv, 10);
                return true;
            })) {
                openApp();
            }
        } else {
            openApp();
        }
    }

    public static void setClipViewCornerRadius(View view, int cornerRadius) {
        if (view == null || cornerRadius <= 0) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view2, Outline outline) {
                outline.setRoundRect(0, 0, view2.getWidth(), view2.getHeight(), cornerRadius);
            }
        });
        view.setClipToOutline(true);
    }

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
                    Map<String, List<String>> headers = connection.getHeaderFields();
                    Iterator<String> it = headers.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        System.out.println(key + "-->" + headers.get(key));
                    }
                    BufferedReader bf = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = "";
                    try {
                        while (true) {
                            String tt = bf.readLine();
                            if (tt == null) {
                                break;
                            } else {
                                line = line + tt;
                            }
                        }
                    } finally {
                        bf.close();
                    }
                    // an unparsable response keeps the agreement dialog enabled
                    boolean isOpenLicense = true;
                    try {
                        JSONObject jsonObject = new JSONObject(line);
                        isOpenLicense = jsonObject.getBoolean("data");
                    } catch (JSONException e) {
                    }
                    final boolean isOpenLicensefinal = isOpenLicense;
                    SJActivity.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isOpenLicensefinal) {
                                SJActivity.this.loadYinSi(true);
                            } else {
                                SJActivity.this.loadYinSi(false);
                            }
                        }
                    });
                } catch (Exception e2) {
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

    private void openApp() {
        DuanJuTool.initSDK(this.activity);
        Intent intent = new Intent();
        intent.setClass(this.activity, PandoraEntry.class);
        startActivity(intent);
        finish();
    }
}
