package com.mivorio.dev272448.app462108;

/**
 * Startup singleton, created when MivorioApplication first reads {@link Holder}.
 */
public final class StartupManager {

    private StartupManager() {
        // Prevent construction.
    }

    /**
     * Class initialization builds INSTANCE once, on first access.
     */
    static final class Holder {
        /**
         * The JVM runs Holder's initializer once and thread-safely, so no locking is needed.
         */
        public static final StartupManager INSTANCE = new StartupManager();
    }
}
