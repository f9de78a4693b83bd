package com.baidu.location.indoor;

import android.location.Location;
import android.os.Handler;

import com.baidu.location.BDLocation;

/**
 * Smooths raw location fixes: rawPoint is the newest raw fix, smoothedPoint the smoothed point
 * moved by each tick of FilterTickTask, and averageLocation a running average that is reset on
 * jumps.
 */
public class LocationFilter {
    long interval;
    Listener listener;
    BDLocation lastLocation;
    private Vector2 rawPoint;
    Vector2 smoothedPoint;
    private Vector2 previousOffset;
    private Vector2 g;
    private Vector2 lastOffset;
    private Vector2 offsetSum;
    BDLocation averageLocation;
    long lastOutputTime;
    private boolean running;
    Handler handler;
    private Runnable n;
    
    Runnable tick;

    public LocationFilter() {
        // Minimum gap in ms between two emitted locations; FilterTickTask ticks every 450 ms
        // regardless of this value.
        this.interval = 450L;
        this.rawPoint = null;
        this.smoothedPoint = null;
        this.previousOffset = new Vector2();
        this.g = new Vector2();
        this.lastOffset = new Vector2();
        this.offsetSum = new Vector2();
        this.averageLocation = null;
        // -1 means nothing has been emitted yet, so the first eligible tick always passes the
        // interval check.
        this.lastOutputTime = -1L;
        this.running = false;
        // new Handler() binds to the constructing thread's Looper, so ticks run on that thread and
        // construction needs a thread with a Looper.
        this.handler = new Handler();
        this.n = new FilterTickTask(this);
        this.tick = new FilterTickTask(this);
    }

    // Step towards the newest raw fix: 0.2 of the offset, 0.01 of the summed offsets, -0.02 of the offset's change.
    Vector2 step(final Vector2 point) {
        // Returns null until a raw fix exists or when point is null; offsetSum keeps summing
        // offsets until reset() clears it. First call with offset (1e-5, 0): step = 2e-6 + 1e-7 =
        // 2.1e-6.
        Vector2 result = null;
        if (this.rawPoint != null && point != null) {
            final Vector2 offset = this.rawPoint.subtract(point);
            this.offsetSum = this.offsetSum.add(offset);
            // The change must be taken before previousOffset and lastOffset shift below; it
            // compares the previous two offsets, so it is zero on the first call.
            final Vector2 offsetChange = this.lastOffset.subtract(this.previousOffset);
            this.previousOffset = new Vector2(this.lastOffset);
            this.lastOffset = new Vector2(offset);
            result = offset.multiply(0.2).add(this.offsetSum.multiply(0.01)).add(offsetChange.multiply(-0.02));
        }
        return result;
    }

    /**
     * Only changes how often results are emitted; the new value applies from the next tick.
     */
    public void setInterval(final long interval) {
        this.interval = interval;
    }

    /**
     * Records the raw fix; smoothedPoint is seeded only by the first fix after a reset, so later
     * fixes pull it rather than replace it.
     */
    public synchronized void addLocation(final BDLocation lastLocation) {
        final double latitude = lastLocation.getLatitude();
        final double longitude = lastLocation.getLongitude();
        // Kept as the template for emitted locations, so their fields other than latitude and
        // longitude follow the newest fix.
        this.lastLocation = lastLocation;
        this.rawPoint = new Vector2(latitude, longitude);
        if (this.smoothedPoint == null) {
            this.smoothedPoint = new Vector2(latitude, longitude);
        }
        if (this.averageLocation == null) {
            this.averageLocation = new BDLocation(lastLocation);
        }
        else {
            final double averageLatitude = this.averageLocation.getLatitude();
            final double averageLongitude = this.averageLocation.getLongitude();
            final float[] results = new float[2];
            // Distance is measured from the current average, not from the previous raw fix.
            Location.distanceBetween(averageLatitude, averageLongitude, latitude, longitude, results);
            // results[0] is the distance in metres; a jump over 10 m replaces averageLocation,
            // anything closer is averaged with it.
            if (results[0] > 10.0f) {
                this.averageLocation.setLatitude(latitude);
                this.averageLocation.setLongitude(longitude);
            }
            else {
                // Each new fix weighs half and older ones halve again; an average of 30.0 and a
                // fix of 30.00004 give 30.00002.
                this.averageLocation.setLatitude((averageLatitude + latitude) / 2.0);
                this.averageLocation.setLongitude((averageLongitude + longitude) / 2.0);
            }
        }
    }

    /**
     * Clears all filter state; the next fix reseeds smoothedPoint and averageLocation, and the next
     * output skips the interval wait.
     */
    public void reset() {
        // The tick keeps running after reset; with smoothedPoint null it only reposts until the
        // next fix arrives.
        this.lastOutputTime = -1L;
        this.smoothedPoint = null;
        this.rawPoint = null;
        this.previousOffset = new Vector2();
        this.g = new Vector2();
        this.lastOffset = new Vector2();
        this.offsetSum = new Vector2();
        this.averageLocation = null;
    }

    /**
     * Does nothing unless running; otherwise it cancels the pending tick and resets the filter.
     */
    public void stop() {
        if (this.running) {
            this.running = false;
            // Each tick only reposts itself, so removing the pending one ends the loop.
            this.handler.removeCallbacks(this.tick);
            this.reset();
        }
    }

    /**
     * Sets the listener and starts the 450 ms ticks; stop() stops them.
     */
    public void start(final Listener listener) {
        // Does not reset; stop() already cleared the state, so the first fix after a restart
        // reseeds the filter.
        this.listener = listener;
        this.running = true;
        this.handler.post(this.tick);
    }

    public boolean isRunning() {
        return this.running;
    }

    public interface Listener
    {
        void onLocation(BDLocation location);
    }

    /**
     * x holds latitude and y longitude; every operation returns a new vector and leaves this one
     * unchanged.
     */
    class Vector2 {
        public double x;
        public double y;

        public Vector2() {
            this.x = 0.0;
            this.y = 0.0;
        }

        public Vector2(final double x, final double y) {
            this.x = x;
            this.y = y;
        }

        public Vector2(final Vector2 vector2) {
            this.x = vector2.x;
            this.y = vector2.y;
        }

        public Vector2 multiply(final double n) {
            return new Vector2(this.x * n, this.y * n);
        }

        public Vector2 subtract(final Vector2 vector2) {
            return new Vector2(this.x - vector2.x, this.y - vector2.y);
        }

        public Vector2 add(final Vector2 vector2) {
            return new Vector2(this.x + vector2.x, this.y + vector2.y);
        }

        /**
         * True only when both components are nonzero and below n in magnitude; a zero component
         * gives false.
         */
        public boolean isSmallerThan(final double n) {
            final double abs = Math.abs(this.x);
            final double abs2 = Math.abs(this.y);
            return abs > 0.0 && abs < n && abs2 > 0.0 && abs2 < n;
        }
    }
}
