/*
 * Keeps process-wide settings of the SDK in public static fields that any class can read or
 * change, with no synchronization.
 */
package com.pelrivo.humansdk;

/**
 * State of the SDK's services: the licence check's result, the port of the local content server,
 * the language of the content and the module shown last.
 */
public class HKServices {

    /** Languages of the content, with the code the page is given. */
    public enum Language {
        /**
         * The only language; its code is "en".
         */
        english("en");

        private final String mCode;

        Language(String code) {
            mCode = code;
        }

        public String code() {
            return mCode;
        }
    }

    /**
     * Non-zero once a licence server has accepted the app's licence; until then no module loads.
     * Nothing here reaches a licence server, so it stays 0.
     */
    public static int authenticated = 0;
    /** Port of the local server that serves the engine page and the module content. */
    public static int port;
    /**
     * English unless changed before a module is loaded.
     */
    public static Language currentLanguage = Language.english;
    /**
     * Title and URL of the module shown last, replaced each time another module is shown.
     */
    public static String moduleTitle;
    public static String moduleURL;
}
