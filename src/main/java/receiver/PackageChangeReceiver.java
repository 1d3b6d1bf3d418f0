package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralnoro.iwawahome2.ui.CrashHandlerApplication;

import app.data.HomeDataStore;

/**
 * App-wide package receiver: when an app is uninstalled, its entries ("package/class") leave the
 * app list and every kid's list; on any add or remove the home screens are told to refresh.
 */
public final class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        if (packageName == null) {
            return;
        }
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            HomeDataStore store = ((CrashHandlerApplication) context.getApplicationContext()).getDataManager();
            store.deleteAppsByPrefix(packageName + "/");
            store.deleteKidAppsByPrefix(packageName + "/");
        }
        context.sendBroadcast(new Intent("android.intent.action.REFRESHT").setPackage(context.getPackageName()));
    }
}
