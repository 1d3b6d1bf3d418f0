package com.ralnoro.iwawahome2.ui;

import android.content.Context;

import app.config.xml.KidSyncThread;
import app.config.xml.StorageVolumes;

import java.util.ArrayList;

/** Brings every kid's folders up to date on the storage volumes (the job of KidSyncThread), off the main thread. */
public final class SyncThread extends Thread {
    private final Context context;

    public SyncThread(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        ArrayList kids = ((CrashHandlerApplication) context).getDataManager().getAllKids();
        if (kids != null && !kids.isEmpty()) {
            StorageVolumes.discoverVolumes(context);
            new KidSyncThread(kids, context).run();
        }
    }
}
