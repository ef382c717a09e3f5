package resources;

/**
 * Color resource ids.
 */
public final class ColorIds {
    /**
     * This is a compile-time constant, so callers inline 2131100276 (0x7f060274) and must be
     * recompiled if it changes.
     */
    public static final int color7f060274 = 2131100276;
}
