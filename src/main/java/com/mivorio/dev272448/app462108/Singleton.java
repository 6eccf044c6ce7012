package com.mivorio.dev272448.app462108;

/**
 * Singleton instance, held lazily by {@link Holder}.
 */
public final class Singleton {
    
    /**
     * Prevent no argument construction.
     */
    private Singleton() {
        // Prevent construction.
    }
    
    /**
     * The nested holder delays building INSTANCE until Holder is first accessed, and class
     * initialization makes that build happen once.
     */
    static final class Holder {
        public static final Singleton INSTANCE = new Singleton();
    }

}
