/*
 * Minimal IFeature whose execute answers only the action "test", returning a fixed wrapped JS
 * value, and returns null otherwise; init and dispose do nothing.
 */
package com.jalvotec.xbb.webview;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

public class WebViewMode_FeatureImpl implements IFeature {


    @Override
    public String execute(IWebview pWebview, String action, String[] pArgs) {
        if("test".equals(action)){
            return JSUtil.wrapJsVar("xxxxxxxxxx");
        }
        return null;
    }

    @Override
    public void dispose(String pAppid) {

    }


    @Override
    public void init(AbsMgr pFrameView, String pFeatureName) {

    }

}
