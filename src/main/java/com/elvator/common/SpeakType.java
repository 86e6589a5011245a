package com.elvator.common;

/**
 * Kind of speech sent to the speech service; its ordinal goes over the binder.
 */
public interface SpeakType {
    /**
     * Enum constants satisfy this and name() through java.lang.Enum with no extra code.
     */
    int ordinal();

    String name();

    /** Voice scenes of the speech service. */
    enum VoiceScene implements SpeakType {
        DMEditer
    }
}
