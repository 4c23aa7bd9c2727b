/*
 * A value for one logged piece of work: its text, end time, logged milliseconds and tag, set once
 * by the constructor and read only through getters. AdapterLogs reads the text, time and tag for
 * its rows.
 */
package com.quasazo.spacetodolist;

// one piece of logged work, as a line of log.txt
public class Log {
    private String text;
    private long endTime;
    private long loggedTimeMS;
    private String tag;

    public Log(String text, long endTime, long loggedTimeMS, String tag) {
        this.text = text;
        this.endTime = endTime;
        this.loggedTimeMS = loggedTimeMS;
        this.tag = tag;
    }

    public String getText() {
        return text;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getLoggedTimeMS() {
        return loggedTimeMS;
    }

    public String getTag() {
        return tag;
    }
}
