package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

class q implements Runnable {
    final p a;

    q(final p owner) {
        this.a = owner;
    }

    @Override
    public void run() {
        // Before the first fix e is null, the step is null, and the tick only reposts itself.
        final p.b filterPoint = p.access$1900(this.a, this.a.e);
        if (filterPoint != null && this.a.a != null) {
            this.a.e = this.a.e.b(filterPoint);
            final long currentTimeMillis = System.currentTimeMillis();
            // Emits only when the step is not tiny and at least b ms have passed since the last
            // output.
            if (!filterPoint.b(0.000002) && currentTimeMillis - this.a.k > this.a.b) {
                // Copies the latest raw fix so every other field comes from it; only latitude and
                // longitude are replaced.
                final BDLocation outputLocation = new BDLocation(this.a.c);
                outputLocation.setLatitude(this.a.e.a);
                outputLocation.setLongitude(this.a.e.b);
                this.a.a.a(outputLocation);
                this.a.k = currentTimeMillis;
            }
        }
        // Always reposts, so the loop runs until a() removes the callback.
        this.a.m.postDelayed(this.a.o, 450L);
    }
}
