// Stand-in for the drama SDK's configuration.
package com.bytedance.sdk.dp;

public class DPSdkConfig {

    public static class Builder {
        public Builder debug(boolean debug) {
            return this;
        }

        public DPSdkConfig build() {
            return new DPSdkConfig();
        }
    }
}
