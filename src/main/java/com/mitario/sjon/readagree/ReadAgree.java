/*
 * Holds the agreement items and the saved consent flag, and shows a dialog that cannot be
 * cancelled, whose text links each item to ReadAgreeWebActivity. A caller builds it with config,
 * adds items with addReadAgreeItem and calls install, which makes it the static instance that
 * isReadAndAgree and showReadAgreeDialogIfNeed read, so install must run before either. The flag
 * lives in the private SharedPreferences file read_agree, and the dialog sets it to true when the
 * user taps agree.
 */
package com.mitario.sjon.readagree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.mitario.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The consent library: the agreements the user is asked to read, the dialog that asks, and the saved
 * answer.
 */
public class ReadAgree {

    /** Answers the dialog; returns whether the caller took over the next step. */
    public interface Callback {
        /**
         * Receives true after the agree tap, once the flag is saved, or false after the disagree
         * tap.
         */
        boolean onReadAgree(boolean readAndAgree);
    }

    /** One agreement: its name as the link shows it and the page the link opens. */
    public abstract static class Item {
        /**
         * String resource id of the link text, resolved against the activity each time the dialog
         * text is built.
         */
        final int nameRes;
        final String url;

        protected Item(int nameRes, String url) {
            this.nameRes = nameRes;
            this.url = url;
        }

        /** Called when the user opens this agreement's page. */
        protected abstract void onOpen();
    }

    private static final String PREFS = "read_agree";
    private static final String KEY_READ_AND_AGREE = "read_and_agree";

    /**
     * Null until install runs, and the static methods below dereference it without a check.
     */
    private static ReadAgree instance;

    private final Context context;
    private final List<Item> items = new ArrayList<>();

    private ReadAgree(Context context) {
        // Keeping the application context, not the one passed in, lets the installed instance
        // outlive the activity that configured it.
        this.context = context.getApplicationContext();
    }

    public static ReadAgree config(Context context) {
        return new ReadAgree(context);
    }

    public ReadAgree addReadAgreeItem(Item item) {
        items.add(item);
        return this;
    }

    public void install() {
        instance = this;
    }

    public static ReadAgree getInstance() {
        return instance;
    }

    public static boolean isReadAndAgree() {
        // A key that was never written reads as false, so a first launch counts as not agreed.
        return instance.prefs().getBoolean(KEY_READ_AND_AGREE, false);
    }

    public void setReadAndAgree(boolean readAndAgree) {
        prefs().edit().putBoolean(KEY_READ_AND_AGREE, readAndAgree).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Shows the agreement dialog unless the agreement is saved; returns whether it was shown.
     */
    public static boolean showReadAgreeDialogIfNeed(Activity activity, Callback callback) {
        // An agreement that is already saved skips the dialog and returns false, and then no
        // callback comes.
        if (isReadAndAgree()) {
            return false;
        }
        TextView content = new TextView(activity);
        // 20 dp in pixels, truncated: at density 2.75 this gives 55 px on the sides and 27 px on
        // top, with no bottom padding.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, 0);
        content.setTextSize(15);
        content.setText(instance.content(activity));
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not react to
        // taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // Because the dialog cannot be cancelled, back and outside taps don't close it, so the two
        // buttons are the only way out and each calls the callback once.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.readagree_dialog_title)
                .setView(content)
                .setCancelable(false)
                .setPositiveButton(R.string.readagree_dialog_agree, (dialog, which) -> {
                    // The flag is saved before the callback runs, so a callback that checks
                    // isReadAndAgree already sees true.
                    instance.setReadAndAgree(true);
                    dialog.dismiss();
                    callback.onReadAgree(true);
                })
                .setNegativeButton(R.string.readagree_dialog_disagree, (dialog, which) -> {
                    // Disagreeing saves nothing, so the dialog appears again on the next call.
                    dialog.dismiss();
                    callback.onReadAgree(false);
                })
                .show();
        return true;
    }

    /** The dialog text with each item's name as a link, joined as "A、B和C". */
    private CharSequence content(Activity activity) {
        SpannableStringBuilder names = new SpannableStringBuilder();
        for (int i = 0; i < items.size(); i++) {
            // Every name except the first gets a separator in front: the last name gets the "and"
            // string and the others get the comma string. Items A, B, C give A, comma, B, and, C;
            // a single item gets no separator.
            if (i > 0) {
                names.append(activity.getString(i == items.size() - 1
                        ? R.string.readagree_dialog_and : R.string.readagree_dialog_comma));
            }
            Item item = items.get(i);
            int start = names.length();
            names.append(activity.getString(item.nameRes));
            // The span covers exactly the name just appended, and EXCLUSIVE_EXCLUSIVE keeps it
            // from spreading over the separator appended next.
            names.setSpan(new MyClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The item's hook runs before its page opens, and each span captures its own
                    // item, so each link opens its own url.
                    item.onOpen();
                    activity.startActivity(new Intent(activity, ReadAgreeWebActivity.class)
                            .putExtra(ReadAgreeWebActivity.EXTRA_URL, item.url));
                }
            }, start, names.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String template = activity.getString(R.string.readagree_dialog_content);
        // The template must contain the literal %1$s. Splicing the names in keeps their spans,
        // which a formatted String would drop; if the placeholder is missing, indexOf returns -1
        // and the builder throws.
        int at = template.indexOf("%1$s");
        // 4 is the length of %1$s. An empty item list leaves the template with the placeholder
        // removed.
        return new SpannableStringBuilder(template, 0, at).append(names).append(template.substring(at + 4));
    }
}
