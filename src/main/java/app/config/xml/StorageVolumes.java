/*
 * Builds and keeps the list of usable storage volume paths, with a display label for each.
 * discoverVolumes must run first, since it sets the application context and volumePaths, which
 * every other method reads. It gathers candidates from the primary external storage directory,
 * then from StorageManager's getVolumePaths found by reflection or, failing that, from dev_mount
 * lines in vold.fstab. Only mounted or writable candidates are kept. addVolume and removeVolume
 * adjust the list afterwards, and every change rebuilds the labels.
 */
package app.config.xml;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.ralnoro.iwawahome2.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Storage volume scanner and updater.
 */
public final class StorageVolumes {
    /** Context for the application. */
    public static Context appContext;
    /** Paths of the usable storage volumes. */
    public static ArrayList<String> volumePaths;
    /** Display labels by volume path. */
    public static final HashMap<String, String> mountLabels = new HashMap<>();
    /**
     * Set once, on the first discoverVolumes call, together with the two reflected methods; any
     * method the lookup fails to find stays null.
     */
    public static StorageManager storageManager;
    public static Method getVolumePathsMethod = null;
    public static Method getVolumeStateMethod = null;

    public static synchronized void addVolume(String path) {
        // Adding a path that is already present changes nothing, which keeps the list free of
        // duplicates.
        if (!volumePaths.contains(path)) {
            volumePaths.add(path);
            updateLabels();
        }
    }

    /**
     * Discovers available volumes.
     */
    public static void discoverVolumes(Context context) {
        StorageVolumes.appContext = context.getApplicationContext();
        if (storageManager == null) {
            storageManager = (StorageManager) appContext.getSystemService(Context.STORAGE_SERVICE);
            try {
                getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
                getVolumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        // Candidates collect in the shared pathList, and the primary external storage path is
        // added first, which is why it later gets the internal storage label.
        ArrayList candidates = pathList;
        candidates.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        String[] paths = null;
        try {
            // If the reflected method is null, invoke throws and the catch leaves paths null,
            // which sends discovery to the vold.fstab fallback.
            paths = (String[]) getVolumePathsMethod.invoke(storageManager);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (paths != null) {
            for (String path : paths) {
                if (!candidates.contains(path)) {
                    candidates.add(path);
                }
            }
        } else {
            try {
                Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    if (line.startsWith("dev_mount")) {
                        // A line such as dev_mount sdcard /mnt/sdcard:auto splits into fields
                        // whose third is the mount point. If splitting on spaces gives fewer than
                        // three fields, tabs are tried instead.
                        String[] fields = line.split(" ");
                        String mountPoint = null;
                        if (fields.length < 3) {
                            fields = line.split("\t");
                        }
                        if (fields.length >= 3) {
                            mountPoint = fields[2];
                        }
                        if (mountPoint != null) {
                            if (mountPoint.contains(":")) {
                                // Everything from the first colon on is cut, so /mnt/sdcard:auto
                                // becomes /mnt/sdcard.
                                mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));
                            }
                            if (!candidates.contains(mountPoint)) {
                                candidates.add(mountPoint);
                            }
                        }
                    }
                }
                scanner.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Keep mounted volumes, or writable directories when the state is unknown.
        int index = 0;
        while (index < candidates.size()) {
            String path = (String) candidates.get(index);
            String state = null;
            try {
                // A missing method or a failing call leaves state null, and the path is then
                // judged by whether it is an existing writable directory.
                state = (String) getVolumeStateMethod.invoke(storageManager, path);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean usable;
            if (state != null) {
                usable = state.equals("mounted");
            } else {
                File file = new File(path);
                usable = file.exists() && file.isDirectory() && file.canWrite();
            }
            if (usable) {
                // index advances only when a path is kept, because remove shifts the next element
                // into the current slot.
                index++;
            } else {
                candidates.remove(index);
            }
        }
        // volumePaths gets its own copy before pathList is cleared for the next discovery.
        volumePaths = new ArrayList<String>(candidates);
        candidates.clear();
        updateLabels();
    }

    public static synchronized void removeVolume(String path) {
        if (volumePaths.contains(path)) {
            volumePaths.remove(path);
            updateLabels();
        }
    }

    public static void updateLabels() {
        mountLabels.clear();
        if (volumePaths.size() > 0) {
            // Labels follow list order. The first path gets the internal_storage string. With
            // exactly two paths, the second gets the sd_card string. With three, the second and
            // third get sd_card followed by 1 and 2.
            mountLabels.put(volumePaths.get(0), appContext.getString(R.string.internal_storage));
            if (volumePaths.size() > 1) {
                if (volumePaths.size() == 2) {
                    mountLabels.put(volumePaths.get(1), appContext.getString(R.string.sd_card));
                    return;
                }
                for (int index = 1; index < volumePaths.size(); index++) {
                    mountLabels.put(volumePaths.get(index), appContext.getString(R.string.sd_card) + " " + index);
                }
            }
        }
    }

    /**
     * Candidate paths collected during discovery.
     */
    public static final ArrayList<String> pathList = new ArrayList<>();
}
