package resources;

/**
 * String resource ids.
 */
public final class StringIds {
    /**
     * The hex in the name, 0x7f11016b, equals the value 2131820907. Change both together.
     */
    public static final int string7f11016b = 2131820907;
}
