/*
 * Stand-in for the ad service's placements (not rebuilt here), with AdLoader.
 */
package com.mivorio.dev771219.app944793.ads;

public final class AdConfig {

    /** The photo viewers' banner placement. */
    public static final String CONTENT = "content";

    private AdConfig() {
    }
}
