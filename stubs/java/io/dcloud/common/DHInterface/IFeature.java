/*
 * Stand-in for the HTML5 runtime (io.dcloud): a feature plug-in that the page calls by name.
 */
package io.dcloud.common.DHInterface;

public interface IFeature {
    String execute(IWebview pWebview, String action, String[] pArgs);

    void dispose(String pAppid);

    void init(AbsMgr pFrameView, String pFeatureName);
}
