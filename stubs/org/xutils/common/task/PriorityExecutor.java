// Stand-in for xUtils3's PriorityExecutor: a fixed pool of poolSize threads taking tasks in order.
package org.xutils.common.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PriorityExecutor implements Executor {
    private final ExecutorService pool;

    public PriorityExecutor(int poolSize, boolean fifo) {
        pool = Executors.newFixedThreadPool(poolSize);
    }

    @Override
    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
