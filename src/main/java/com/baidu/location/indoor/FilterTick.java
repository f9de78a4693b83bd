package com.baidu.location.indoor;

/**
 * The tick LocationFilter posts: runs FilterTickTask's work, which reposts it, so
 * LocationFilter.stop() can remove it.
 */
class FilterTick implements Runnable {
    final FilterTickTask task;

    FilterTick(final LocationFilter owner) {
        this.task = new FilterTickTask(owner);
    }

    @Override
    public void run() {
        this.task.run();
    }
}
