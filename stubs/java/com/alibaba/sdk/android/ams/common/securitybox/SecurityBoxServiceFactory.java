/*
 * Stand-in for the push SDK's security box.
 */
package com.alibaba.sdk.android.ams.common.securitybox;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class SecurityBoxServiceFactory {
    public static SecurityBoxService getSecurityBoxService() {
        return new SecurityBoxService(PushServiceFactory.getContext());
    }
}
