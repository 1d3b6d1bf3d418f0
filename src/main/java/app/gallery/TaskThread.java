/*
 * Runs one background job on its own thread, chosen by actionFlag, with object cast to suit it:
 * loading a PhotosActivity's data, starting the app's authorization, or deleting a pair of image
 * files.
 */
package app.gallery;

import android.os.Message;

import app.register2.AuthManager;

import com.ralnoro.iwawahome2.apps.photos.PhotosActivity;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;

import java.io.File;

public final class TaskThread extends Thread {
    public final Object object;
    public final int actionFlag;

    public TaskThread(Object object, int actionFlag) {
        super();
        this.actionFlag = actionFlag;
        this.object = object;
    }

    @Override
    public final void run() {
        // 0: photos activity, 1: online registration, otherwise: file path whose images are deleted
        switch (actionFlag) {
            case 0: {
                super.run();
                System.out.println("run:");
                com.ralnoro.iwawahome2.apps.photos.PhotosActivity photosActivity = (com.ralnoro.iwawahome2.apps.photos.PhotosActivity) object;
                // 执行异步任务相关代码
                PhotosActivity.loadData(photosActivity);
                Message message = new Message();
                message.what = 1;
                photosActivity.handler.sendMessage(message);

            }
            break;
            case 1: {
                ApplicationImpl applicationImpl = (ApplicationImpl) object;
                // Builds an AuthManager for the application and runs its authorization on this
                // thread.
                AuthManager newThread2Register = new AuthManager(applicationImpl);
                newThread2Register.app = applicationImpl;
                System.out.println("newThread2Register.launchOnlineAppRegisterFlow():");
                newThread2Register.startAuthorization();
            }
            break;
            default: {
                String fileName = (String) object;
                // Deletes "<path>_.png" and "<path>_port.png"; for a missing file delete just
                // returns false, and that result is ignored.
                File landscapeFile = new File(fileName + "_.png");
                File portraitFile = new File(fileName + "_port.png");
                landscapeFile.delete();
                portraitFile.delete();
            }

        }

    }

}
