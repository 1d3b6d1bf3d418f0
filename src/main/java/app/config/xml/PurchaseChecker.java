/*
 * Records and checks unlocked SKUs in a private SharedPreferences file. savePref stores each SKU
 * under "pref_" plus the SKU, encrypted with CryptoUtils.encryptTripleDes and keyed by getUuid.
 * hasVerifiedPref decrypts the stored value with the same key and accepts it only when the result
 * equals the SKU. hasPremium asks about six SKUs in turn. A different key from getUuid makes
 * earlier entries fail verification.
 */
package app.config.xml;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;
import app.register2.CryptoUtils;

import java.util.UUID;

public final class PurchaseChecker {

    /**
     * Supplies the key used to encrypt and decrypt SKU entries. A stored pref_uuid is read through
     * PrefsUtils.getString2. Otherwise the fixed string "android_id" is returned.
     */
    public static String getUuid(ContextWrapper context) {
        String uuid;
        SharedPreferences pref = context.getSharedPreferences("zalvoVexHome2_preferences", Context.MODE_PRIVATE);

        if (pref.contains("pref_uuid")) {
            uuid = PrefsUtils.getString2(context, "pref_uuid");
        } else {
            uuid = "android_id";
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                PrefsUtils.putString3(context, "pref_uuid", uuid);
            }
        }

        return uuid;
    }

    /**
     * For example, the sku "SUBS_PREMIUM_MONTHLY" is looked up as "pref_SUBS_PREMIUM_MONTHLY". The
     * result is false when the entry is absent or empty, when decryption throws, or when the
     * decrypted text differs from the sku.
     */
    public static boolean hasVerifiedPref(ContextWrapper context, String sku) {
        try {
            String prefId = "pref_".concat(sku);
            SharedPreferences pref = context.getSharedPreferences("zalvoVexHome2_preferences", Context.MODE_PRIVATE);
            if (!pref.contains(prefId)) {
                return false;
            }
            String uuid = getUuid(context);
            String encedSku = PrefsUtils.getString2(context, prefId);
            if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(encedSku)) {
                return false;
            }
            String decedSku = CryptoUtils.decryptTripleDes(encedSku, uuid);

            return decedSku.equals(sku);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Short-circuits, so it stops at the first SKU that verifies.
     */
    public static boolean hasPremium(ContextWrapper context) {
        return hasVerifiedPref(context, "TWOBABY_NO_MORE_ADS")
                || hasVerifiedPref(context, "GAMEPACK_MINIGAME1")
                || hasVerifiedPref(context, "SUBS_PREMIUM_MONTHLY")
                || hasVerifiedPref(context, "SUBS_PREMIUM_YEARLY")
                || hasVerifiedPref(context, "INAPPS_PREMIUM_LIFETIME")
                || hasVerifiedPref(context, "enterprise.premium.lifetime");
    }

    /**
     * Uses the same "pref_" plus SKU key that savePref writes.
     */
    public static void removePref(HomeBaseActivity2 context, String sku) {
        PrefsUtils.removePref(context, "pref_".concat(sku));
    }

    /**
     * Failures are only printed, so the caller cannot tell whether the entry was saved.
     */
    public static void savePref(ContextWrapper context, String sku) {
        try {
            String uuid = getUuid(context);
            String encedSku = CryptoUtils.encryptTripleDes(sku, uuid);
            PrefsUtils.putString3(context, "pref_" + sku, encedSku);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
