/*
 * Hosts the Cordova web app and holds back its first page load until a privacy-consent step is
 * done. onCreate registers two policy items with ReadAgree. If consent is already stored, it loads
 * launchUrl at once; otherwise doGet asks a server on a background thread whether the consent
 * dialog should open, and hands the answer to loadYinSi on the UI thread. loadYinSi either loads
 * the page or goes through the library's dialog check, which can lead to a custom AlertDialog
 * whose buttons go to AgreeClickListener and ExitClickListener. Each path that loads the page also
 * calls AndroidBug5497Workaround, which shrinks the web content when the soft keyboard covers it
 * and restores immersive mode when the keyboard goes away.
 */
package com.mitario.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitario.sjon.readagree.ReadAgree;
import com.mitario.sjon.readagree.impl.PrivacyPolicy;
import com.mitario.sjon.readagree.impl.TermsConditions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three fields at the end hold resize state shared by AndroidBug5497Workaround and
 * possiblyResizeChildOfContent.
 */
public class MainActivity extends CordovaActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs first, so the inherited Cordova state used below, such as launchUrl and
        // cordovaInterface, is set up before any loading.
        super.onCreate(savedInstanceState);

        // enable Cordova apps to be started in the background
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }


        // The policy items are configured and install() is called before the consent check on the
        // next statement.
        ReadAgree.config(this)
                .addReadAgreeItem(new PrivacyPolicy(R.string.privacy_policy, "https://docs.example/xy/dllyszc.html"))
                .addReadAgreeItem(new TermsConditions(R.string.user_agreement, "https://docs.example/xy/dllyhxy.html"))
                .install();

        // Without stored consent, the page load waits for the server's answer; the query carries
        // the BuildConfig version name, for example app_version=0.0.2.
        if(!ReadAgree.isReadAndAgree())
        {
            doGet("http://chat.example/app/comm/getVersion?" +
                    "app_version="+BuildConfig.VERSION_NAME + "&channel=vivo&platform=android&app_id=1");
        }
        else
        {
            // Consent is already stored, so no network call is made: the page loads and the resize
            // listener is attached straight away.
            loadUrl(launchUrl);
            AndroidBug5497Workaround(this);
        }
    }

    /**
     * Re-applies immersive mode each time the window gets focus back, for example after a dialog
     * closes.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideBottomUIMenu();
        }
    }

    /**
     * 隐藏底部虚拟按键，实现沉浸式
     */
    protected void hideBottomUIMenu() {
        // Transparent bars and the cutout mode are applied before the visibility flags below.
        setTransparent(getWindow());
        adaptAndroidP(getWindow());
        // API 12 to 18 only hide the navigation bar; from KITKAT (19) the sticky immersive flags
        // also hide the status bar and keep the layout stable when the bars come back on a swipe.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // for new api versions.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * 透明状态栏
     */
    private static void setTransparent(Window window) {
        // Below LOLLIPOP (21) the window is left unchanged, since setStatusBarColor and drawing
        // system bar backgrounds need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lays content out behind the status bar, which the transparent color on the next line
            // then lets show through.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 适配安卓刘海屏
     */
    private static void adaptAndroidP(Window window){
        // On API 28 and up, content may extend into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * 加载隐私授权函
     */
    public void loadYinSi(boolean isOpen) {
        // 展示阅读并同意弹框
        if(isOpen)
        {
            // When the callback gets true it loads the page and returns false; when it gets false
            // it builds the app's own consent dialog and returns true. A true result ends the
            // method; otherwise the page is loaded below.
            final boolean result = ReadAgree.showReadAgreeDialogIfNeed(this, readAndAgree -> {
                if (readAndAgree) {
                    loadUrl(launchUrl);
                    AndroidBug5497Workaround(this);
                    return false;
                } else {

                    // Agree stores consent and loads the page; exit shuts the app down 800 ms
                    // later.
                    AgreeClickListener agreeClickListener = new AgreeClickListener(this);
                    ExitClickListener exitClickListener = new ExitClickListener(this);

                    TextView customTitleView = new TextView(this);
                    customTitleView.setGravity(Gravity.CENTER);
                    customTitleView.setText("温馨提示");
                    customTitleView.setTextSize(19);
                    customTitleView.setTextColor(Color.BLACK);
                    customTitleView.setPadding(0, 19, 0, 0);

                    // With setCancelable(false), the two buttons are the only way out of the
                    // dialog.
                    final AlertDialog dialog = new AlertDialog.Builder(this)
                            .setCustomTitle(customTitleView)
                            .setMessage("content")
                            .setPositiveButton("同意并继续", agreeClickListener)
                            .setNegativeButton("退出应用", exitClickListener)
                            .setCancelable(false) //阻断返回键返回
                            .create();

                    // The buttons and the message view exist only after show(), so all styling has
                    // to follow it; before show(), getButton returns null.
                    dialog.show();
                    Button negB = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);//得到对话框中的按钮
                    Button posB = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                    negB.setTextColor(Color.parseColor("#666666"));
                    negB.setTextSize(16);
                    // Drawables are looked up by name at run time; if one is missing,
                    // getIdentifier returns 0 and the button gets no background.
                    negB.setBackgroundResource(getResources().getIdentifier("white", "drawable", getApplicationContext().getPackageName()));
                    posB.setBackgroundResource(getResources().getIdentifier("yellow", "drawable", getApplicationContext().getPackageName()));
                    posB.setTextSize(16);
                    posB.setTextColor(Color.BLACK);
                    // One LayoutParams object is shared by both buttons, so they get the same
                    // weight of 10 and the same margins in the button bar.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) posB.getLayoutParams();
                    layoutParams.weight = 10;
                    layoutParams.leftMargin = 10;
                    layoutParams.rightMargin = 10;
                    layoutParams.bottomMargin = 5;
                    negB.setLayoutParams(layoutParams);
                    posB.setLayoutParams(layoutParams);

                    // LinkMovementMethod lets the clickable span in this text receive taps.
                    TextView msg = dialog.findViewById(android.R.id.message);
                    msg.setMovementMethod(LinkMovementMethod.getInstance());
                    msg.setTextColor(Color.BLACK);
                    SpannableString spannableString = new SpannableString("进入叮铃邻app前，需先同意《个人信息保护指引》否则将退出应用\n\n");
                    // 设置点击事件的位置以及点击效果，第一个形参设置点击操作，第二三个形参设置起始位置，第四个形参设置模式
                    spannableString.setSpan(new PolicyClickableSpan(this, dialog), 14, 24, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // Offsets 14 to 24, end exclusive, cover the ten characters from 《 at 14 to 》
                    // at 23, so only the bracketed title is blue and tappable; a tap dismisses
                    // this dialog and calls loadYinSi(true) again.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0087FF")), 14, 24, 0);

                    // 开始响应点击事件
                    msg.setText(spannableString);
                    msg.setTextSize(16);

                    // Whitens the dialog's content frame and rounds its corners by 10 px; below
                    // API 21 the rounding is skipped.
                    View view = dialog.findViewById(android.R.id.content);
                    view.setBackgroundColor(Color.WHITE);
                    setClipViewCornerRadius(view,10);
                    // Returned once the custom dialog is up; the page load then waits for
                    // AgreeClickListener.
                    return true;
                }
            });

            if (result) {
                return;
            }
            else
            {
                loadUrl(launchUrl);
                AndroidBug5497Workaround(this);
                return;
            }
        }
        else {
            // When the server turns the dialog off, or the request fails, the page loads with no
            // consent step.
            loadUrl(launchUrl);
            AndroidBug5497Workaround(this);
            return;
        }
    }

    // Lets the dialog listeners reach the inherited Cordova state
    String getLaunchUrl() {
        return launchUrl;
    }

    Activity getCordovaActivity() {
        // AgreeClickListener passes this activity back to AndroidBug5497Workaround.
        return cordovaInterface.getActivity();
    }

    /**
     * Runs the request on a new thread because Android does not allow network calls on the main
     * thread; both the success path and the failure path end in loadYinSi on the UI thread.
     */
    public void doGet(String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL realUrl;
                try {
                    realUrl = new URL(url);
                    // 打开和URL之间的连接
                    URLConnection connection = realUrl.openConnection();
                    // 设置通用的请求属性
                    connection.setRequestProperty("accept", "*/*");
                    connection.setRequestProperty("connection", "Keep-Alive");
                    // 建立实际的连接
                    connection.connect();
                    // 获取所有响应头字段
                    Map<String, List<String>> map = connection.getHeaderFields();
                    // 遍历所有的响应头字段
                    for (String key : map.keySet()) {
                        // Response headers are only printed to standard output; nothing else reads
                        // them.
                        System.out.println(key + "-->" + map.get(key));
                    }

                    // 定义 BufferedReader输入流来读取URL的响应
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            connection.getInputStream()));
                    String line;
                    // Lines are joined with no separator, which the JSON parsing below does not
                    // need.
                    String result = "";
                    try {
                        while ((line = in.readLine()) != null) {
                            result += line;
                        }
                    } finally {
                        // Closed in finally, so the reader is released even if a read throws.
                        in.close();
                    }

                    // Defaults to showing the dialog: if the body is not JSON or has no boolean
                    // is_open_license, the JSONException is swallowed and this stays true.
                    boolean isOpenLicense = true;
                    try {
                        //声明一个JSONObject对象
                        JSONObject jsonObject = new JSONObject(result);
                        isOpenLicense = jsonObject.getBoolean("is_open_license");
                    } catch (JSONException e) {

                    }

                    // Copied into an effectively final local so the UI-thread Runnable can capture
                    // it.
                    boolean finalOpenLicense = isOpenLicense;
                    cordovaInterface.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalOpenLicense)
                            {
                                loadYinSi(true);
                            }
                            else
                            {
                                loadYinSi(false);
                            }
                        }
                    });




                } catch (Exception e) {
                    // Any failure to connect, read or build the URL skips the consent dialog and
                    // loads the page.
                    cordovaInterface.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadYinSi(false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 设置圆角
     *
     */
    public static void setClipViewCornerRadius(View view, int radius) {
        // Outline clipping needs API 21; on older versions, with a null view or with a radius of
        // zero or less, the view is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (view == null) {
            return;
        }
        if (radius <= 0) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's size at the moment the outline is queried, not a size fixed at
                // setup.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * Must run after the content view is set, because it takes the first child of
     * android.R.id.content; it also fills mChildOfContent and frameLayoutParams, which
     * possiblyResizeChildOfContent depends on.
     */
    final void AndroidBug5497Workaround(Activity activity) {

        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // Keeps the child's own LayoutParams object, so setting its height and then calling
        // requestLayout resizes the child.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Acts only when the visible bottom edge has moved; usableHeightPrevious starts at 0, so
        // the first layout pass always resizes.
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            int heightDifference = rootViewHeight - usableHeightNow;

            // A gap larger than a quarter of the root height is treated as the keyboard. For a
            // 2000 px root and a visible bottom of 1200, the difference is 800 > 500, so the
            // height becomes 1200; a bottom of 1950 gives 50, so the height returns to 2000 and
            // immersive mode is re-applied.
            if (heightDifference > (rootViewHeight / 4)) { // 键盘弹出了
                frameLayoutParams.height = rootViewHeight - heightDifference;
            } else {
                frameLayoutParams.height = rootViewHeight;
                // 隐藏底部虚拟按键
                hideBottomUIMenu();
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        // The visible display frame leaves out the area covered by the soft keyboard, so its
        // bottom coordinate serves as the usable height.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    /**
     * Set by AndroidBug5497Workaround and null until then; possiblyResizeChildOfContent reads it
     * on every layout pass.
     */
    private View mChildOfContent;
    /**
     * Last visible bottom edge seen, in pixels; it is 0 before the first layout pass.
     */
    private int usableHeightPrevious;
    /**
     * The content child's LayoutParams, whose height is rewritten each time the visible bottom
     * changes.
     */
    private FrameLayout.LayoutParams frameLayoutParams;
}
