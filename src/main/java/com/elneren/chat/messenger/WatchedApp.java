/*
 * One row of WatchedAppDao's table as a plain bean: the package name is the key the DAO matches
 * on, and the two totals are rewritten by WatchRecordManager and shown by StatisticsFragment.
 */
package com.elneren.chat.messenger;

public class WatchedApp {
    private String packageName;
    /** Milliseconds in the foreground today. */
    private long time;
    /** Launches today. */
    private int count;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
