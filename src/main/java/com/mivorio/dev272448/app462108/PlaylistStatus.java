package com.mivorio.dev272448.app462108;

/**
 * Status of the playlist manager's last load, expand or save; stored by name in preferences and
 * sent by name in its broadcasts.
 */
public enum PlaylistStatus {
    /**
     * Stored and broadcast by name, so renaming or removing a constant breaks saved preferences
     * and receivers.
     */
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
