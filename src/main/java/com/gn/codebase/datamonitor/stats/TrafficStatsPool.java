/*
 * Hands out TrafficStats objects from a shared synchronized pool of up to 50, and creates a new
 * one when the pool is empty.
 */
package com.gn.codebase.datamonitor.stats;

import android.support.v4.util.Pools;

public class TrafficStatsPool {
    private static final Pools.SynchronizedPool<TrafficStats> POOL = new Pools.SynchronizedPool<TrafficStats>(50);
    public static TrafficStats obtain(){
        TrafficStats stat = POOL.acquire();
        return stat==null?new TrafficStats():stat;
    }
}
