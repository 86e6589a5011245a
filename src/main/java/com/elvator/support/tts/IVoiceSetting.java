package com.elvator.support.tts;

/**
 * One value of a reading-mode setting: its tag value, its name and the text that previews it.
 */
public interface IVoiceSetting {
    int getId();

    String getName();

    /**
     * Spoken when this value is tried out.
     */
    String getSpeakingString();
}
