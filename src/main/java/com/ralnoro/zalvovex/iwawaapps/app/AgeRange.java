package com.ralnoro.zalvovex.iwawaapps.app;

/** The ages an age step of the catalogue covers, both ends included. */
public class AgeRange {
    private int startAge;
    private int endAge;

    public int getStartAge() {
        return startAge;
    }

    public int getEndAge() {
        return endAge;
    }
}
