// Stand-in for the ad SDK (com.google.ads), which no registry here serves: the banner sizes asked for.
package com.google.ads;

public class AdSize {

    /**
     * Carries no width or height, unlike the SDK's AdSize.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
