/*
 * Static pass-throughs to the analytics service's shared instance, so callers need no reference to
 * it. customHitForAction is the one wrapper under a different name: it sends a custom hit with the
 * event, duration, page and properties.
 */
package com.jalvotec.xbb.util;

import com.alibaba.sdk.android.man.MANService;

import java.util.Map;

/**
 * The page's analytics hits, sent through the analytics service.
 */
public class AliManUtil {

    public static void pageHit(String page, long stayTime, Map<String, String> map) {
        MANService.getService().pageHit(page, stayTime, map);
    }

    public static void updateUserAccount(String name, String id) {
        MANService.getService().updateUserAccount(name, id);
    }

    public static void userRegister(String tag) {
        MANService.getService().userRegister(tag);
    }

    public static void customHitForAction(String event, long duration, String page, Map<String, String> map) {
        MANService.getService().customHit(event, duration, page, map);
    }
}
