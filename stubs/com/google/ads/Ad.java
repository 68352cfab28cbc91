// Stand-in for the ad SDK (com.google.ads), which no registry here serves: the ad that an event is about.
package com.google.ads;

public interface Ad {
}
