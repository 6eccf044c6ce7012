package com.mivorio.dev272448.app462108;

/**
 * Audio focus held by the playback service.
 */
public enum AudioFocus {
    /** Focus lost; playback must pause. */
    NoFocusNoDuck,
    /** Focus lost for a while; playback may go on at a lower volume. */
    NoFocusCanDuck,
    /** Focus held. */
    Focused
}
