/*
 * Attribute resource ids as compile-time int constants, inlined into classes that reference them.
 */
package resources;

/**
 * Attribute resource ids.
 */
public final class AttrIds {
    public static final int attr7f040037 = 2130968631;
    public static final int attr7f040265 = 2130969189;
    public static final int attr7f040350 = 2130969424;
}
