/*
 * Static one-line adapters, each forwarding its arguments to a single Android framework
 * constructor, field or PluginContentProvider method and returning the result unchanged. They
 * share no state and need no call order. Overloads named m are told apart only by their parameter
 * types.
 */
package com.welmetia.uzWx;

import android.app.NotificationChannel;
import android.app.usage.NetworkStats;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.AudioFocusRequest;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.bytedance.pangle.provider.PluginContentProvider;

import java.io.FileDescriptor;
import java.io.IOException;

public final class UzWx$$ExternalSyntheticApiModelOutline0 {
    /**
     * With ContentValues and a Bundle this overload forwards to update. The insert call takes the
     * same parameter types, so it needs the separate name m_3.
     */
    public static int m(PluginContentProvider provider, Uri uri, ContentValues contentvalues, Bundle extrasBundle) {
        return provider.update(uri, contentvalues, extrasBundle);
    }
    /**
     * With no ContentValues, the same provider and Uri lead to delete instead of update.
     */
    public static int m(PluginContentProvider provider, Uri uri, Bundle extrasBundle) {
        return provider.delete(uri, extrasBundle);
    }
    public static NotificationChannel m(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
    public static NetworkStats.Bucket m() {
        return new NetworkStats.Bucket();
    }
    public static AudioFocusRequest.Builder m(int gain) {
        return new AudioFocusRequest.Builder(gain);
    }
    public static ExifInterface m(FileDescriptor fd) throws IOException {
        return new ExifInterface(fd);
    }
    public static Uri m_3(PluginContentProvider provider, Uri uri, ContentValues contentvalues, Bundle extrasBundle) {
        return provider.insert(uri, contentvalues, extrasBundle);
    }
    /**
     * Forwards all four values unchanged to the provider's call method and returns its Bundle.
     */
    public static Bundle m(PluginContentProvider provider, String method, String arg, String extras, Bundle extrasBundle) {
        return provider.call(method, arg, extras, extrasBundle);
    }
    public static void m_4() {}
    /**
     * Only sets the field; the colour space takes effect when these options are later passed to a
     * decode call.
     */
    public static void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }
    public static void m(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }
}
