/*
 * Converts a world time in ticks into clock-hand angles in degrees, using static methods only.
 */
package com.seldadex.eqlib.core.clock;

/** Minecraft day-time angle maths. */
public final class ClockTime {
    private ClockTime() {}

    /**
     * Hour-hand angle in degrees. One full turn every 12000 ticks, shifted by half a turn so the
     * hand points at 0 degrees at noon (time 6000) and at 180 degrees at time 0.
     */
    public static float hourAngle(long time) {
        // floorMod keeps negative times in range, and 0.03 is 360/12000; for example, time -1000
        // gives 11000, then 17000 % 12000 = 5000, which is 150 degrees.
        return (Math.floorMod(time, 12000L) + 6000L) % 12000L * 0.03F;
    }

    /** Minute-hand angle in degrees: one full turn every 1000 ticks (one in-game hour). */
    public static float minuteAngle(long time) {
        // 0.36 is 360/1000; for example, time 1500 gives 500, which is 180 degrees.
        return Math.floorMod(time, 1000L) * 0.36F;
    }
}
