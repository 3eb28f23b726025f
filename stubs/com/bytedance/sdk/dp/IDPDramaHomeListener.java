// Stand-in for the drama SDK's drama home listener; empty defaults.
package com.bytedance.sdk.dp;

import java.util.Map;

public abstract class IDPDramaHomeListener {
    public void onItemClick(DPDrama drama, Map<String, Object> extraMap) {
    }
}
