/*
 * Serializes log calls on a shared ContentRepository. Each call reads and clears the calling
 * thread's one-shot explicit tag, builds the message with String.format, and passes tag and text
 * to the repository's listeners.
 */
package util.logging;

import app.data.ContentRepository;

public final class Logger2 {
    /**
     * Application-wide logger.
     */
    public final static ContentRepository logger = new ContentRepository();

    public static void log(Object... args){
        synchronized( logger ){
            ThreadLocal explicitTag = (ThreadLocal) logger.explicitTag;
            String tag = (String) explicitTag.get();
            if (tag != null) {
                // an explicit tag applies to one message only
                explicitTag.remove();
            }
            logger.notifyListeners(tag, args.length != 0 ? String.format("TAG", args) : "TAG");
        }
    }
}
