package com.mitario.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Plays the launcher's and the JavaScript bridge's parts for the tests, the start and the examples. */
public final class Host {

    private Host() {
    }

    /** Starts an activity as Android's launcher does. */
    public static <T extends Activity> T launch(Class<T> type) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start, resume and makes the activity visible, as a real launch
        // does.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Points the app's plain-HTTP requests (the launchers' version servers) at a server on this
     * machine through the http.proxyHost setting. It answers body and counts requests; a null body
     * leaves the setting on a closed port, so the server is unreachable. Returns the server, or null.
     */
    public static HttpServer versionServer(String body, AtomicInteger requests) throws IOException {
        HttpServer server = null;
        int port;
        // Without a body, a free port is taken and its socket closed at once, so nothing listens
        // and every request fails to connect.
        if (body == null) {
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        } else {
            // Port 0 lets the system pick a free port, read back below; a backlog of 0 means the
            // default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // Counted before answering, so a request counts even if writing the reply fails.
                requests.incrementAndGet();
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The exact length is sent, so the body goes with a Content-Length instead of
                // chunked.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            port = server.getAddress().getPort();
        }
        // Only plain-HTTP connections use http.proxyHost. The setting is JVM-wide until
        // stopVersionServer clears it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    public static void stopVersionServer(HttpServer server) {
        if (server != null) {
            server.stop(0);
        }
        // Cleared even for a null server, since versionServer set the properties in both cases.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Does the uni-app runtime's part with the app's assets/dcloud_uniplugins.json: a page running,
     * the onCreate of each hooksClass called, the module registered under name created on that page.
     */
    public static UniModule module(String name) throws ReflectiveOperationException, IOException {
        // The page supplies the module's UniSDKInstance and the Application the hooks receive.
        PandoraEntry page = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        String className = null;
        try (InputStream in = page.getAssets().open("dcloud_uniplugins.json")) {
            JSONArray entries = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("nativePlugins");
            for (int i = 0; i < entries.size(); i++) {
                // Hooks run for every entry, whether or not it holds the module looked for.
                String hooks = entries.getJSONObject(i).getString("hooksClass");
                if (hooks != null) {
                    ((UniAppHookProxy) Class.forName(hooks).getDeclaredConstructor().newInstance())
                            .onCreate(page.getApplication());
                }
                JSONArray plugins = entries.getJSONObject(i).getJSONArray("plugins");
                for (int j = 0; j < plugins.size(); j++) {
                    // When several plugins share the name, the last one in the file wins.
                    if (name.equals(plugins.getJSONObject(j).getString("name"))) {
                        className = plugins.getJSONObject(j).getString("class");
                    }
                }
            }
        }
        if (className == null) {
            throw new ClassNotFoundException("no module registered as " + name);
        }
        UniModule module = (UniModule) Class.forName(className).getDeclaredConstructor().newInstance();
        // Set directly, as the runtime does before any method call.
        module.mUniSDKInstance = new UniSDKInstance(page);
        return module;
    }

    /** Calls a module's @UniJSMethod by name with JSON options, as JavaScript does through the runtime. */
    public static void call(UniModule module, String method, String options, UniJSCallback callback)
            throws ReflectiveOperationException {
        for (Method m : module.getClass().getMethods()) {
            // Uses the first public method with this name and the annotation; it must take
            // (JSONObject, UniJSCallback).
            if (m.getName().equals(method) && m.isAnnotationPresent(UniJSMethod.class)) {
                m.invoke(module, JSON.parseObject(options), callback);
                // Runs what the call posted to the main looper, so answers sent through it arrive
                // before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** A UniJSCallback that keeps every answer. */
    public static class Answers implements UniJSCallback {
        public final List<Object> answers = new ArrayList<>();

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }

        public String last() {
            // String.valueOf gives the JSON text of a fastjson object.
            return answers.isEmpty() ? null : String.valueOf(answers.get(answers.size() - 1));
        }
    }

    /** Runs the main looper until done holds (or five seconds pass), letting other threads post to it. */
    public static boolean settle(BooleanSupplier done) {
        // Uses wall time, not the looper's clock; other threads run while this sleeps 20 ms
        // between turns.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                // Checked again at the end, so a condition met just at the deadline still counts.
                return done.getAsBoolean();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for a while of wall time, so threads can post to it. */
    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // done turns true only once the time has passed, so this always runs for the full while.
        settle(() -> System.currentTimeMillis() > end);
    }

    /** The URL the activity's Cordova web view was last told to load, or null before it exists. */
    public static String loadedUrl(Activity activity) {
        // The first child of the content frame, the web view once Cordova has set it as content.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return content instanceof WebView ? shadowOf((WebView) content).getLastLoadedUrl() : null;
    }

    /** The PluginManager of a started Cordova activity. */
    public static PluginManager plugins(Activity activity) {
        return webView(activity).getPluginManager();
    }

    private static CordovaWebView webView(Activity activity) {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Throws ClassCastException when the content view is not a Cordova engine view, for
        // instance before Cordova set it.
        return ((CordovaWebViewEngine.EngineView) content).getCordovaWebView();
    }

    /**
     * A CallbackContext as the JavaScript bridge makes it, on the activity's own web view, so
     * Cordova's rule holds: a result without keepCallback ends it and later ones are dropped.
     * Each result that reaches the web view is added to results.
     */
    public static class Results extends CallbackContext {
        public final List<PluginResult> results;

        public Results(Activity activity) {
            this(activity, new ArrayList<>());
        }

        public Results(Activity activity, List<PluginResult> results) {
            // The first argument is the callback id. Results pass through the recording proxy to
            // the real web view.
            super("example", recording(webView(activity), results));
            this.results = results;
        }

        /** The activity's CordovaWebView, recording each sendPluginResult and handing every call on. */
        private static CordovaWebView recording(CordovaWebView web, List<PluginResult> results) {
            // Created with Host's class loader. Every call, sendPluginResult included, still
            // reaches the real web view.
            return (CordovaWebView) Proxy.newProxyInstance(Host.class.getClassLoader(),
                    new Class<?>[]{CordovaWebView.class}, (proxy, method, args) -> {
                        if (method.getName().equals("sendPluginResult")) {
                            results.add((PluginResult) args[0]);
                        }
                        // Only results the CallbackContext lets through get here; once it has
                        // finished, it sends no more.
                        return method.invoke(web, args);
                    });
        }

        public String last() {
            return results.isEmpty() ? null : results.get(results.size() - 1).getMessage();
        }
    }

    /** The texts a view shows, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden and gone views are skipped, along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An empty TextView adds no line. A WebView shows as its last loaded URL.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView) {
            out.append("[web view: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Saves what a laid-out view shows as a PNG. */
    public static void savePng(View view, String path) throws IOException {
        // At least 1 x 1, since createBitmap throws on a zero size, as for a view not yet laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
