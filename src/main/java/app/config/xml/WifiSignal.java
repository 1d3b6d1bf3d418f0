/*
 * Reads the current Wi-Fi connection's RSSI and returns its absolute value, so -67 dBm becomes 67
 * and a higher result means a weaker signal.
 */
package app.config.xml;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Access to wifi signal.
 */
public final class WifiSignal {
    public static int getSignalStrength(Context context) {
        return Math.abs(((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getRssi());
    }
}
