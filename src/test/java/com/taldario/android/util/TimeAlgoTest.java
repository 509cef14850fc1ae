/*
 * Checks the days TimeAlgo.getSurplusDay counts between two instants: two hours ahead gives 1,
 * fifty hours gives 2, and an equal or earlier end gives 0.
 */
package com.taldario.android.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import org.junit.Test;

public class TimeAlgoTest {
    private static final long HOUR = 60L * 60 * 1000;

    @Test
    public void surplusDaysCountAPartDayAsOneAndThePastAsNone() {
        Date now = new Date(1_700_000_000_000L);
        assertEquals(1, TimeAlgo.getSurplusDay(now, new Date(now.getTime() + 2 * HOUR)));
        assertEquals(2, TimeAlgo.getSurplusDay(now, new Date(now.getTime() + 50 * HOUR)));
        assertEquals(0, TimeAlgo.getSurplusDay(now, now));
        assertEquals(0, TimeAlgo.getSurplusDay(now, new Date(now.getTime() - 30 * HOUR)));
    }
}
