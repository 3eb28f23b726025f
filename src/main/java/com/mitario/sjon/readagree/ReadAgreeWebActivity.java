/*
 * Opens the agreement page whose URL arrives in the EXTRA_URL string extra, loading it into the
 * wb_content web view of its layout.
 */
package com.mitario.sjon.readagree;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.mitario.chat.R;

/** Shows one agreement's page. */
public class ReadAgreeWebActivity extends Activity {

    /**
     * The extra key under which ReadAgree's link click passes the item's url.
     */
    static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.readagree_activity_web);
        WebView webView = findViewById(R.id.wb_content);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
