/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a load succeeds with a plain
 * placeholder ad while the host reports a network connection and fails with a network error while it does not. */
package com.facebook.ads;

public interface Ad {
}
