package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

/**
 * One tick of the smoothing loop: it moves smoothedPoint one step towards the raw fix and posts
 * the filter's tick again.
 */
class FilterTickTask implements Runnable {
    final LocationFilter filter;

    FilterTickTask(final LocationFilter owner) {
        this.filter = owner;
    }

    @Override
    public void run() {
        // Before the first fix smoothedPoint is null, the step is null, and the tick only reposts
        // itself.
        final LocationFilter.Vector2 step = this.filter.step(this.filter.smoothedPoint);
        if (step != null && this.filter.listener != null) {
            // smoothedPoint moves on every tick, even one that emits nothing, so it keeps
            // converging between outputs.
            this.filter.smoothedPoint = this.filter.smoothedPoint.add(step);
            final long currentTimeMillis = System.currentTimeMillis();
            // Emits only when the step is not tiny and at least interval ms have passed since the
            // last output.
            if (!step.isSmallerThan(0.000002) && currentTimeMillis - this.filter.lastOutputTime > this.filter.interval) {
                // Copies the latest raw fix so every other field comes from it; only latitude and
                // longitude are replaced.
                final BDLocation outputLocation = new BDLocation(this.filter.lastLocation);
                outputLocation.setLatitude(this.filter.smoothedPoint.x);
                outputLocation.setLongitude(this.filter.smoothedPoint.y);
                this.filter.listener.onLocation(outputLocation);
                this.filter.lastOutputTime = currentTimeMillis;
            }
        }
        // Always reposts, so the loop runs until stop() removes the callback.
        this.filter.handler.postDelayed(this.filter.tick, 450L);
    }
}
