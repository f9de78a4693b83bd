/*
 * Robolectric tests for LocationFilter. A started filter must deliver a smoothed fix on the main
 * looper that lies between the last two inputs, and must stop delivering after stop(). Its
 * averageLocation must blend fixes that are close together and jump to a fix that is far away.
 */
package com.baidu.location.indoor;

import android.os.Looper;

import com.baidu.location.BDLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    private final LocationFilter filter = new LocationFilter();

    /**
     * Adds one fix and returns the filter's averageLocation field right after it.
     */
    private BDLocation feed(double lat, double lng) {
        BDLocation l = new BDLocation();
        l.setLatitude(lat);
        l.setLongitude(lng);
        filter.addLocation(l);
        return filter.averageLocation;
    }

    private static void tick() {
        // Advances the paused main looper's clock by 450 ms, which runs anything the filter
        // scheduled within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
    }

    @Test
    public void smoothsTowardsTheNewestFixUntilStopped() {
        List<BDLocation> out = new ArrayList<>();
        filter.start(out::add);
        feed(40, 116);
        feed(40.001, 116.001);
        tick();
        double lat = out.get(0).getLatitude(), lng = out.get(0).getLongitude();
        assertTrue(lat > 40 && lat < 40.001 && lng > 116 && lng < 116.001);

        filter.stop();
        assertFalse(filter.isRunning());
        out.clear();
        feed(41, 117);
        tick();
        assertTrue(out.isEmpty());
    }

    @Test
    public void averagesNearFixesAndJumpsOnFarOnes() {
        feed(40, 116);
        // Fixes 0.00004 degrees apart are averaged: (40 + 40.00004) / 2 = 40.00002.
        assertEquals(40.00002, feed(40.00004, 116).getLatitude(), 1e-9);
        // A fix 0.001 degrees away replaces the average outright instead of being blended into it.
        assertEquals(40.001, feed(40.001, 116).getLatitude(), 1e-9);
    }
}
