package com.ralnoro.iwawahome2.common;

/** Ids of kids and media buckets that are not stored yet. */
public final class CommonConstants {
    public static final String DEFAULT_ID = "-1";
    public static final String NO_ID = DEFAULT_ID;
}
