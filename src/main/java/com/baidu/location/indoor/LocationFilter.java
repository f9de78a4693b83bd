package com.baidu.location.indoor;

import android.location.Location;
import android.os.Handler;

import com.baidu.location.BDLocation;

/**
 * Smooths raw location fixes: d is the newest raw fix, e the smoothed point moved by each tick of
 * q, and j a running average that is reset on jumps.
 */
public class p {
    long b;
    a a;
    BDLocation c;
    private b d;
    b e;
    private b f;
    private b g;
    private b h;
    private b i;
    BDLocation j;
    long k;
    private boolean l;
    Handler m;
    private Runnable n;
    
    Runnable o;

    public p() {
        // Minimum gap in ms between two emitted locations; q ticks every 450 ms regardless of this
        // value.
        this.b = 450L;
        this.d = null;
        this.e = null;
        this.f = new b();
        this.g = new b();
        this.h = new b();
        this.i = new b();
        this.j = null;
        // -1 means nothing has been emitted yet, so the first eligible tick always passes the
        // interval check.
        this.k = -1L;
        this.l = false;
        this.m = new Handler();
        this.n = new q(this);
        this.o = new r(this);
    }

    // Step towards the newest raw fix: 0.2 of the offset, 0.01 of the summed offsets, -0.02 of the offset's change.
    private b a(final b point) {
        // Returns null until a raw fix exists or when point is null; i keeps summing offsets until
        // b() resets it. First call with offset (1e-5, 0): step = 2e-6 + 1e-7 = 2.1e-6.
        b vector2 = null;
        if (this.d != null && point != null) {
            final b subtract = this.d.a(point);
            this.i = this.i.b(subtract);
            // The change must be taken before f and h shift below; it compares the previous two
            // offsets, so it is zero on the first call.
            final b subtract2 = this.h.a(this.f);
            this.f = new b(this.h);
            this.h = new b(subtract);
            vector2 = subtract.a(0.2).b(this.i.a(0.01)).b(subtract2.a(-0.02));
        }
        return vector2;
    }

    // Lets q reach the private step calculation.
    static b access$1900(final p filter, final b point) {
        return filter.a(point);
    }

    public void a(final long interval) {
        this.b = interval;
    }

    /**
     * Records the raw fix; e is seeded only by the first fix after a reset, so later fixes pull it
     * rather than replace it.
     */
    public synchronized void a(final BDLocation lastLocation) {
        final double latitude = lastLocation.getLatitude();
        final double longitude = lastLocation.getLongitude();
        this.c = lastLocation;
        this.d = new b(latitude, longitude);
        if (this.e == null) {
            this.e = new b(latitude, longitude);
        }
        if (this.j == null) {
            this.j = new BDLocation(lastLocation);
        }
        else {
            final double latitude2 = this.j.getLatitude();
            final double longitude2 = this.j.getLongitude();
            final double latitude3 = lastLocation.getLatitude();
            final double longitude3 = lastLocation.getLongitude();
            final float[] array = new float[2];
            Location.distanceBetween(latitude2, longitude2, latitude3, longitude3, array);
            // array[0] is the distance in metres; a jump over 10 m replaces j, anything closer is
            // averaged with it.
            if (array[0] > 10.0f) {
                this.j.setLatitude(latitude3);
                this.j.setLongitude(longitude3);
            }
            else {
                this.j.setLatitude((latitude2 + latitude3) / 2.0);
                this.j.setLongitude((longitude2 + longitude3) / 2.0);
            }
        }
    }

    /**
     * Clears all filter state; the next fix reseeds e and j, and the next output skips the
     * interval wait.
     */
    public void b() {
        this.k = -1L;
        this.e = null;
        this.d = null;
        this.f = new b();
        this.g = new b();
        this.h = new b();
        this.i = new b();
        this.j = null;
    }

    /**
     * Does nothing unless l is set; otherwise it cancels the pending tick and resets the filter.
     */
    public void a() {
        if (this.l) {
            this.l = false;
            this.m.removeCallbacks(this.o);
            this.b();
        }
    }

    /**
     * Sets the listener and starts the 450 ms ticks; a() stops them.
     */
    public void a(final a listener) {
        this.a = listener;
        this.l = true;
        this.m.post(this.o);
    }

    public boolean c() {
        return this.l;
    }

    public interface a
    {
        void a(BDLocation location);
    }

    class b {
        public double a;
        public double b;

        public b() {
            this.a = 0.0;
            this.b = 0.0;
        }

        public b(final double x, final double y) {
            this.a = x;
            this.b = y;
        }

        public b(final b vector2) {
            this.a = vector2.a;
            this.b = vector2.b;
        }

        public b a(final double n) {
            return new b(this.a * n, this.b * n);
        }

        public b a(final b vector2) {
            return new b(this.a - vector2.a, this.b - vector2.b);
        }

        public b b(final b vector2) {
            return new b(this.a + vector2.a, this.b + vector2.b);
        }

        /**
         * True only when both components are nonzero and below n in magnitude; a zero component
         * gives false.
         */
        public boolean b(final double n) {
            final double abs = Math.abs(this.a);
            final double abs2 = Math.abs(this.b);
            return abs > 0.0 && abs < n && abs2 > 0.0 && abs2 < n;
        }
    }
}
