/*
 * Holds a helper that treats null and zero-length sequences as empty.
 */
package app.files;

import androidx.annotation.Nullable;

public final class TextUtils2 {
    public static boolean isEmpty(@Nullable final CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }


    public static final class Holder {
    }
}
