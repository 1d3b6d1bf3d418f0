package com.ralnoro.iwawahome2.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.config.xml.AvatarLoader;

/** A kid's avatar (a built-in index or a picture file) as a drawable. */
public final class AvatarDrawables {
    public static Drawable getAvatarDrawable(Context context, String avatar) {
        return new BitmapDrawable(context.getResources(), AvatarLoader.loadAvatarBitmap(context, avatar));
    }
}
