package com.belmenia.sdk;

/**
 * Maintains global level variables and constants.
 *
 */
class Global {

    // Constants
    public static final boolean DEBUG = false;
    public static final String LOG_TAG = "Carnival";
    public static final String API_VERSION = "7";
    public static final String SDK_VERSION = "10.1.0";
    public static final String PLATFORM = "Android";
    public static final String PREFS_KEY = "CorePushPrefs";

    //Base URL
    private static String BASE_URL = "https://devices.example";

    //Constants for Intents and Intent Responses
    public static final String CARNIVAL_MESSAGE_RECEIVED = "com.belmenia.MessageIntent";

    public static final String CARNIVAL_IN_APP_TAPPED = "com.carnivalmobile.DISPLAY_STREAM";

    /**
     * Returns the configured base URL.
     *
     * @return configured base url
     */
    protected static String getBaseURL() {
        return BASE_URL;
    }

    /**
     * Sets the base URL when method is called.
     *
     * @param newBaseURL backend url to send requests to
     */
    protected static void setBaseURL(String newBaseURL) {
        //If the url changes the engine is stopped
        if (!BASE_URL.equalsIgnoreCase(newBaseURL)){
            // The comparison ignores case. The stored URL never ends in "/", so passing the same
            // URL with a trailing slash still counts as a change and stops the engine.
            Carnival.stopEngine();
        }

        BASE_URL = newBaseURL.endsWith("/") ? newBaseURL.substring(0, newBaseURL.length() - 1) : newBaseURL;
    }

}
