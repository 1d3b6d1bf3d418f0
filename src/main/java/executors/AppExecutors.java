package executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared pool for background tasks (AsyncTask.executeOnExecutor and the like).
 */
public final class AppExecutors {
    public static AppExecutors instance;

    public final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }
}
