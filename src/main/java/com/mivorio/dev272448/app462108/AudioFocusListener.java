package com.mivorio.dev272448.app462108;

/**
 * Told by {@link AudioFocusHelper} when audio focus comes and goes.
 */
public interface AudioFocusListener {
    /** Focus was gained (again): restore the volume or resume. */
    void onFocusGained();

    /**
     * Focus was lost.
     *
     * @param canDuck true if playback may go on at a lower volume
     */
    void onFocusLost(boolean canDuck);
}
