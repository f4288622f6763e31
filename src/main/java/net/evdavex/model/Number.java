package net.evdavex.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

/**
 * Age of a cached number.
 */
public class Number {

    /**
     * Whole days from a date stored in the MM/dd/yyyy HH:mm:ss form until now. A date that can't be
     * read counts as 0 days.
     */
    public static int calculateDuration(String date) {
        try {
            long then = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(date).getTime();
            return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - then);
        } catch (ParseException e) {
            return 0;
        }
    }
}
