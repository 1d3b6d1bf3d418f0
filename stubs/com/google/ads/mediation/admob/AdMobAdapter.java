// Stand-in for AdMob's AdMobAdapter: only the key class under which an AdRequest keeps its network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
