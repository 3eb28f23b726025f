// Stand-in for the drama SDK's drama home params: the fields the app sets and the listeners the SDK
// calls.
package com.bytedance.sdk.dp;

import java.util.List;

public class DPWidgetDramaHomeParams {
    public boolean mShowBackBtn;
    public int mTopDramaId;
    public List mTopDramaIds;
    public final DPDramaDetailConfig mDetailConfig = new DPDramaDetailConfig();
    public IDPDramaHomeListener mListener;

    public static DPWidgetDramaHomeParams obtain() {
        return new DPWidgetDramaHomeParams();
    }

    public DPWidgetDramaHomeParams listener(IDPDramaHomeListener listener) {
        mListener = listener;
        return this;
    }
}
