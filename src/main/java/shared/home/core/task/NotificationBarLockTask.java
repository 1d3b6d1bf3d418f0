package shared.home.core.task;

import com.ralnoro.iwawahome2.services.AppFilterService;

/**
 * Keeps the notification shade closed while key_lock_notification_bar is on. AppFilterService
 * posts it only below API 31, where an app may still collapse the status bar. It runs again every
 * 600 ms on the service's main handler until onDestroy removes the handler's callbacks.
 */
public final class NotificationBarLockTask implements Runnable {
    public final AppFilterService service;

    public NotificationBarLockTask(AppFilterService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            Object statusBar = service.getSystemService("statusbar");
            statusBar.getClass().getMethod("collapsePanels").invoke(statusBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        service.mainHandler.postDelayed(this, 600L);
    }
}
