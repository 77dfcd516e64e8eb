package com.garlelio.app.time;

import java.util.Calendar;

/**
 * Calendar days as numbers, to tell whether two moments fall on the same local day.
 */
public final class Day {

    private Day() {}

    /** The number of the current local day, counted from the epoch. */
    public static long current() {
        Calendar now = Calendar.getInstance();
        long offset = now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);
        // The zone and daylight offsets are added before dividing, so the number changes at local
        // midnight. At 23:30 UTC in a zone at +2h, the sum falls on the next day.
        return (now.getTimeInMillis() + offset) / (24L * 60 * 60 * 1000);
    }
}
