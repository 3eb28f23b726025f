// Stand-in for the drama SDK's drama item, handed to IDPDramaHomeListener.onItemClick.
package com.bytedance.sdk.dp;

public class DPDrama {
}
