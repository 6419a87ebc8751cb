/*
 * The hour hand moves 0.03 degrees per tick from 180 at time 0, so 6000 gives 0 and -1000 gives
 * 150. Negative times wrap to positive angles.
 */
package com.seldadex.eqlib.core.clock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Clock-hand angles from the day time. */
class ClockTimeTest {
    @Test
    void hourHandTurnsTwicePerDayAndPointsUpAtNoon() {
        assertEquals(180F, ClockTime.hourAngle(0), 1e-3);
        assertEquals(0F, ClockTime.hourAngle(6000), 1e-3);
        assertEquals(150F, ClockTime.hourAngle(-1000), 1e-3);
    }

    @Test
    void minuteHandTurnsOncePerHour() {
        // The minute hand moves 0.36 degrees per tick, so 1500 gives 540, shown as 180, and -250
        // gives 270.
        assertEquals(180F, ClockTime.minuteAngle(1500), 1e-3);
        assertEquals(270F, ClockTime.minuteAngle(-250), 1e-3);
    }
}
