/*
 * Stand-in for the game's native code (the C++ side of Cocos2d-x) behind JniHelper's native
 * methods: a Robolectric shadow, named in robolectric.properties, that receives every native call
 * Java makes. It records each call with its arguments in order, prints it, and answers
 * GetLocalPushStatesNative with the push states it holds.
 */
package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "org.cocos2dx.cpp.JniHelper")
public class ShadowJniHelper {
    private static final List<String> calls = new ArrayList<>();
    private static int[] pushStates = {0, 0, 0, 0};

    /** What native code received so far, as "Name(arg, ...)", oldest first. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void reset() {
        calls.clear();
        pushStates = new int[]{0, 0, 0, 0};
    }

    /** The states native code hands SetLocalPush: first push, daily, restore delay, weekly. */
    public static synchronized void setPushStates(int... states) {
        pushStates = states.clone();
    }

    private static synchronized void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        calls.add(call.append(')').toString());
        System.out.println("[native] " + call);
    }

    @Implementation
    protected static int[] GetLocalPushStatesNative() {
        record("GetLocalPushStatesNative");
        synchronized (ShadowJniHelper.class) {
            return pushStates.clone();
        }
    }

    @Implementation
    protected static void OnOpenByNotificationNative(int pushId) {
        record("OnOpenByNotificationNative", pushId);
    }

    @Implementation
    protected static void OnPurchasedNative(String sku) {
        record("OnPurchasedNative", sku);
    }

    @Implementation
    protected static void OnPurchasedTokenNative(String sku, String token) {
        record("OnPurchasedTokenNative", sku, token);
    }

    @Implementation
    protected static void OnSubInValidNative() {
        record("OnSubInValidNative");
    }

    @Implementation
    protected static void OnCompleteAdVideoNative() {
        record("OnCompleteAdVideoNative");
    }

    @Implementation
    protected static void OnAdVideoLoadedNative() {
        record("OnAdVideoLoadedNative");
    }

    @Implementation
    protected static void OnAdBannerLoadedNative() {
        record("OnAdBannerLoadedNative");
    }
}
