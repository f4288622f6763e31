package net.evdavex.model;

/**
 * One row of the look-up log: a cached number with one of its names and the time it was stored.
 */
public class LogResult {
    public int id;
    public String number;
    public String name;
    public String date;
    public int callSearchFlag;
}
