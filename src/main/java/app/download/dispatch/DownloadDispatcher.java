/*
 * Schedules download jobs, capping how many run at once and parking the rest in readyTasks until
 * promoteReadyTasks starts them. A job takes a slot while it is in runningTasks, unless finish has
 * counted it in finishingCount, so the live load is runningTasks.size() minus finishingCount.
 * findSameTask gathers the jobs that match a connection, and cancelTasks cancels them and reports
 * their end through the app's callback relay. checkBusy and isFileBusy refuse a connection whose
 * identity or target file clashes with another job. Every method but checkBusy locks the
 * dispatcher to guard the shared lists.
 */
package app.download.dispatch;

import app.core.AppCore;

import app.core.DownloadConnection;

import app.store.TaskStore;

import app.download.DownloadJob;

import app.files.NamedThreadFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.core.cause.EndCause;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadDispatcher {
  @SuppressFBWarnings(justification = "Not so urgency", value = "IS")
  public final int maxRunningTasks = 5;

  /**
   * Counts running jobs that finish has passed; subtracting it frees their slots before they leave
   * runningTasks.
   */
  public final AtomicInteger finishingCount = new AtomicInteger();
  /**
   * While this is above zero, promoteReadyTasks starts nothing.
   */
  public final AtomicInteger blockingCount = new AtomicInteger();
  /**
   * Jobs waiting for a slot, in arrival order; promoteReadyTasks takes them from the front.
   */
  public final ArrayList<DownloadJob> readyTasks = new ArrayList<>();
  public final ArrayList<DownloadJob> runningTasks = new ArrayList<>();
  public final ArrayList<DownloadJob> finishingTasks = new ArrayList<>();
  public final ArrayList<DownloadJob> finishedTasks = new ArrayList<>();

  @SuppressFBWarnings(justification = "Not so urgency", value = "IS")
  public TaskStore listener;

  /**
   * Created lazily by getExecutor; volatile so that a read outside the lock sees the built pool.
   */
  @Nullable public volatile ThreadPoolExecutor executor;

  public DownloadDispatcher() {}

  public synchronized void enqueue(DownloadConnection connection) {
    final TaskStore listener = this.listener;
    final DownloadJob task = new DownloadJob(connection, listener);
    // Example: 6 running with 2 counted as finishing leaves 4 live, under the cap of 5, so the job
    // starts now.
    if (runningTasks.size() - finishingCount.get() < maxRunningTasks) {
      runningTasks.add(task);
      getExecutor().execute(task);
    } else {
      readyTasks.add(task);
    }
  }

  /**
   * Checks ready, then running, then finishing jobs for a match by identity or id, and stops at
   * the first. A ready match moves from readyTasks into waitingList, but a canceled or finishing
   * one adds nothing. A running or finishing match stays in place and goes into both output lists.
   */
  public synchronized void findSameTask(@NonNull DownloadConnection connection,
      @NonNull ArrayList<DownloadJob> waitingList,
      @NonNull ArrayList<DownloadJob> handleAfterCurrentTaskList) {
    for (DownloadJob task : readyTasks) {
      if (task.connection == connection || task.connection.id == connection.id) {
        if (task.canceled || task.finishing) return;
        // The loop returns right after the removal, so the iteration never goes on over the
        // changed list.
        readyTasks.remove(task);
        waitingList.add(task);
        return;
      }
    }

    for (DownloadJob task : runningTasks) {
      if (task.connection == connection || task.connection.id == connection.id) {
        waitingList.add(task);
        handleAfterCurrentTaskList.add(task);
        return;
      }
    }

    for (DownloadJob task : finishingTasks) {
      if (task.connection == connection || task.connection.id == connection.id) {
        waitingList.add(task);
        handleAfterCurrentTaskList.add(task);
        return;
      }
    }
  }

  public synchronized void finish(DownloadJob task) {
    // Only runningAsync jobs are counted; for any other job finishingCount stays as it is.
    if (task.runningAsync) finishingCount.incrementAndGet();
  }

  public synchronized ExecutorService getExecutor() {
    // No core threads, no upper bound and a SynchronousQueue, so each execute gives the job to an
    // idle thread or makes a new one; idle threads end after 60 seconds.
    if (executor == null) {
      executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
          60, TimeUnit.SECONDS,
          new SynchronousQueue<Runnable>(), new NamedThreadFactory("OkDownload Download"));
    }
    return executor;
  }

  /**
   * Drops from sameTaskList each job here whose cancel() returns false. One remaining job gets
   * taskEnd with CANCELED, two or more go to notifyCanceled as one list of connections, and an
   * empty list reports nothing.
   */
  public synchronized void cancelTasks(@NonNull ArrayList<DownloadJob> sameTaskList,
      @NonNull ArrayList<DownloadJob> handleAfterCurrentTaskList) {
    if (!handleAfterCurrentTaskList.isEmpty()) {
      for (DownloadJob handleAfterCurrentTask : handleAfterCurrentTaskList) {
        if (!handleAfterCurrentTask.cancel()) {
          sameTaskList.remove(handleAfterCurrentTask);
        }
      }
    }

    if (!sameTaskList.isEmpty()) {
      if (sameTaskList.size() <= 1) {
        final DownloadJob cancelTask = sameTaskList.get(0);
        AppCore.getInstance().dispatcher.listener.taskEnd(cancelTask.connection, EndCause.CANCELED, null);
        return;
      }

      final ArrayList<DownloadConnection> cancelDownloadList =
          new ArrayList<>();
      for (DownloadJob task : sameTaskList) cancelDownloadList.add(task.connection);
      AppCore.getInstance().dispatcher.notifyCanceled(cancelDownloadList);
    }
  }

  public boolean checkBusy(@NonNull DownloadConnection connection,
      @NonNull Collection<DownloadJob> sameTaskList) {
    final CallbackRelay dispatcher = AppCore.getInstance().dispatcher;
    for (DownloadJob task : sameTaskList) {
      if (task.canceled) continue;
      // A finishing match moves to finishingTasks and the scan stops with false; the break keeps
      // the removal from breaking the iteration.
      if (task.connection.equals(connection)) {
        if (task.finishing) {
          finishingTasks.add(task);
          sameTaskList.remove(task);
          break;
        }
        // An equal connection that is not finishing is still active, so the new request ends as
        // SAME_TASK_BUSY.
        dispatcher.listener.taskEnd(connection, EndCause.SAME_TASK_BUSY, null);
        return true;
      }

      // Reached only when the connections differ, so two separate downloads to one file also count
      // as busy.
      final File file = task.connection.getFile();
      final File newFile = connection.getFile();
      if (file != null && newFile != null && file.equals(newFile)) {
        dispatcher.listener.taskEnd(connection, EndCause.FILE_BUSY, null);
        return true;
      }
    }
    return false;
  }

  /**
   * True if any other non-canceled finishing or running job targets the same file; a connection
   * with no file is never busy.
   */
  public synchronized boolean isFileBusy(@NonNull DownloadConnection connection) {
    final File file = connection.getFile();
    if (file == null) return false;

    for (DownloadJob task : finishingTasks) {
      if (task.canceled) continue;

      if (task.connection == connection) continue;

      final File otherFile = task.connection.getFile();
      if (otherFile != null && file.equals(otherFile)) {
        return true;
      }
    }

    for (DownloadJob task : runningTasks) {
      if (task.canceled) continue;

      if (task.connection == connection) continue;

      final File otherFile = task.connection.getFile();
      if (otherFile != null && file.equals(otherFile)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Each job leaves readyTasks before its file check, so a job whose file is busy is ended with
   * FILE_BUSY and dropped, not kept for later.
   */
  public synchronized void promoteReadyTasks() {
    if (blockingCount.get() > 0) return;
    if (runningTasks.size() - finishingCount.get() >= maxRunningTasks) return;
    if (readyTasks.isEmpty()) return;

    final Iterator<DownloadJob> iterator = readyTasks.iterator();
    while (iterator.hasNext()) {
      final DownloadJob task = iterator.next();
      iterator.remove();
      final DownloadConnection connection = task.connection;

      if (isFileBusy(connection)) {
        AppCore.getInstance().dispatcher.listener.taskEnd(
            connection, EndCause.FILE_BUSY, null);
        continue;
      }

      runningTasks.add(task);
      getExecutor().execute(task);

      // Checked after every start, so the loop stops once the cap is reached and the rest stay
      // ready.
      if (runningTasks.size() - finishingCount.get() >= maxRunningTasks) return;
    }
  }
}
