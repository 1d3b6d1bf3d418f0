/*
 * Runs one of two background jobs, fixed by which constructor built the thread. Mode 0 loops: it
 * blocks on a queue of URL strings, saves each image through FaviconUtils.downloadFavicon and
 * posts the saved path to a Handler as message.obj. Mode 1 calls FileUtils.deleteMedia for kinds
 * 0, 1 and 2 with the old and new directory, then deletes the old directory.
 */
package app.config.xml;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Message;

import com.ralnoro.iwawahome2.ui.KidAccountEditActivity;
import android.content.Context;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public final class BackgroundWorker extends Thread {
	
	
	public final int mode;

	// In mode 0 the caller fills these in: workerArg1 is the queue of URLs,
	// workerArg2 the activity and workerArg3 the handler.
    public Object workerArg1;
    public Object workerArg2;
    public Object workerArg3;

    /**
     * The three mode 0 fields stay null here and must be set before start(); otherwise the first
     * queue.take() throws, the exception is caught and the loop ends at once.
     */
    public BackgroundWorker() {
		super();
		mode = 0;
	}

	public BackgroundWorker(KidAccountEditActivity activity, String oldDir, String newDir) {
		super();
		mode = 1;
		this.workerArg1 = activity;
		this.workerArg2 = oldDir;
		this.workerArg3 = newDir;
	}

	@Override
	public void run(){
		switch(mode) {
		case 0:
		final LinkedBlockingQueue queue = (LinkedBlockingQueue) workerArg1;
		
		final Context activity = (Context) workerArg2;
		
		final Handler handler = (Handler) workerArg3;
		
		while (!isInterrupted()) {
			try {
				String url = (String) queue.take();

				String path = FaviconUtils.downloadFavicon(activity, url);

				if (path != null) {
					Message message = handler.obtainMessage();
					message.obj = path;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure ends the loop, including the InterruptedException from take() when
				// the thread is interrupted; setting the interrupt flag again keeps the thread
				// marked as interrupted.
				Thread.currentThread().interrupt();
				break;
			}
		}
		break;
		
		case 1:		
			ContentResolver resolver = ((KidAccountEditActivity) workerArg1).getContentResolver();
			String oldDir = (String) workerArg2;
			String newDir = (String) workerArg3;
			// The calls run in the order 0, 1, 2 before the directory is removed; File.delete only
			// removes a directory that is empty by then, and its result is ignored.
			FileUtils.deleteMedia(resolver, 0, oldDir, newDir);
			FileUtils.deleteMedia(resolver, 1, oldDir, newDir);
			FileUtils.deleteMedia(resolver, 2, oldDir, newDir);
			// Delete the path itself
			new File(oldDir).delete();
			break;
		}
	}
	
}
