/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a load succeeds with a plain
 * placeholder ad while the host reports a network connection and fails with a network error while it does not. */
package com.facebook.ads;

public class AdError {
    public static final AdError NETWORK_ERROR = new AdError(1000, "Network Error");
    private final String message;

    public AdError(int code, String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
