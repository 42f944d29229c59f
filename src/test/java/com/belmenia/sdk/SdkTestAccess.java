/*
 * Public static helpers in the SDK's package, so tests in other packages can reach its
 * package-private setup and read the device id.
 */
package com.belmenia.sdk;

/**
 * Lets the app's tests point the SDK at the stand-in devices server (the base URL and the event
 * post delay are package-private) and read the device id it registered.
 */
public final class SdkTestAccess {
    private SdkTestAccess() {
    }

    /** Call before the engine starts: requests go to the URL and events are posted at once. */
    public static void pointAt(String url) {
        Global.setBaseURL(url);
        SessionTracker.setEventPostDelay(0);
    }

    /**
     * Each call reads the id through a new Device.
     */
    public static String deviceId() {
        return new Device().getDeviceId();
    }
}
