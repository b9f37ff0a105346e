// Stand-in for the Facebook Audience Network SDK: an ad that callbacks report on.
package com.facebook.ads;

/**
 * Declares nothing, unlike the SDK's Ad.
 */
public interface Ad {
}
