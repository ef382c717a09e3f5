/*
 * Layout resource ids as compile-time int constants; the first two hold consecutive values.
 */
package resources;

/**
 * Layout resource ids.
 */
public final class LayoutIds {
    public static final int layout7f0c008d = 2131493005;
    public static final int layout7f0c008e = 2131493006;
    public static final int layout7f0c0095 = 2131493013;
}
