/*
 * View ids as compile-time int constants in two pairs of consecutive values, inlined wherever
 * referenced.
 */
package viewids;

/**
 * View id resource ids.
 */
public final class ViewIds {
    public static final int id7f09023b = 2131296827;
    public static final int id7f09023c = 2131296828;
    public static final int id7f0902be = 2131296958;
    public static final int id7f0902bf = 2131296959;
}
