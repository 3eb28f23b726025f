// Stand-in for the drama SDK's widget: its fragment is a plain, empty androidx Fragment, and it keeps
// the params it was made from.
package com.bytedance.sdk.dp;

import androidx.fragment.app.Fragment;

public class IDPWidget {
    public final Object params;
    private final Fragment fragment = new Fragment();

    IDPWidget(Object params) {
        this.params = params;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
