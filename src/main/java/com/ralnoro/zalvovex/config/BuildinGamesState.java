package com.ralnoro.zalvovex.config;

import android.content.Context;

/** Whether the built-in game list has been read and its games unpacked (done once). */
public final class BuildinGamesState {
    private static final String PREFS = "iwawagames";
    private static final String KEY = "buildin_games_parsed";

    private BuildinGamesState() {
    }

    public static boolean isBuildinGamesParsed(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false);
    }

    public static void markBuildinGamesParsed(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, true).apply();
    }
}
