// Stand-in for the ad SDK (com.google.ads), which no registry here serves: a generic ad request.
package com.google.ads;

public class AdRequest {

    /** Why no ad came. */
    public enum ErrorCode {
        /**
         * Only NO_FILL here; the SDK's enum has more codes.
         */
        NO_FILL
    }
}
