// Stand-in for the uni-app runtime's module base class: the runtime sets mUniSDKInstance to the page
// that created the module.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
