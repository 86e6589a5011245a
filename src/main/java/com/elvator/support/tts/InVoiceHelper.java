package com.elvator.support.tts;

/**
 * Speech-tag prefixes of the app's voice preference, reloaded from it on demand.
 */
public class InVoiceHelper {
    private static InVoicePreference preference;

    public static void reloadPrefix(InVoicePreference p) {
        preference = p;
        p.reloadPrefix();
    }

    /**
     * Before the first reloadPrefix call preference is null, and these getters throw
     * NullPointerException.
     */
    public static String getPrefix() {
        return preference.getPrefix();
    }

    public static String getCNPrefix() {
        return preference.getCNPrefix();
    }

    public static String getENPrefix() {
        return preference.getENPrefix();
    }
}
