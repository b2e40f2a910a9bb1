/*
 * Stand-in for the HTML5 runtime (io.dcloud): the page's webview as a feature plug-in sees it.
 */
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {
    Context getContext();

    Activity getActivity();

    /** Runs the script ("javascript:…") in the page. */
    void executeScript(String script);
}
