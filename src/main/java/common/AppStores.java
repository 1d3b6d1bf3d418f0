package common;

/** The app stores a catalogue "Get" opens, by region, in order of preference. */
public final class AppStores {
    public static final String[] supportedAppStore_CN = {"com.tencent.android.qqdownloader", "com.huawei.appmarket",
            "com.xiaomi.market", "com.oppo.market", "com.bbk.appstore"};
    public static final String[] supportedAppStore_RU = {"ru.vk.store", "com.android.vending"};

    private AppStores() {
    }
}
