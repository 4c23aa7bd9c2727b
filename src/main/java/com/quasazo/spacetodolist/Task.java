/*
 * Holds one to-do entry: its text, end date, tag, priority, a left margin, and the flags that mark
 * it as the first or last entry of a day. Every value except blinking and visibility comes from
 * the constructor, and setters replace values without checking them.
 */
package com.quasazo.spacetodolist;

import java.util.Date;

public class Task {
    private String text;
    private Date endDate;
    private long leftMargin;
    //to check if it's the first or last task for a certain day in order to set margin upon it
    private boolean isFirst, isLast;
    private int priority;
    private String tag;
    /**
     * Boxed flags start as not blinking and visible; their setters store whatever Boolean is
     * passed, including null.
     */
    private Boolean isBlinking = false, visibility = true;

    /**
     * Blinking and visibility are not parameters, so a new task always starts with their field
     * defaults.
     */
    public Task(String mText, long mLeftMargin, Date mEndDate, String currTag, boolean mIsFirst, boolean mIsLast, int mPriority) {
        text = mText;
        leftMargin = mLeftMargin;
        endDate = mEndDate;
        isFirst = mIsFirst;
        isLast = mIsLast;
        priority = mPriority;
        tag = currTag;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public long getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(long leftMargin) {
        this.leftMargin = leftMargin;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isLast() {
        return isLast;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Any int is stored as is, with no range check on the priority.
     */
    public void setPriority(int mPriority) {
        priority = mPriority;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Boolean getBlinking() { return isBlinking; }

    public void setBlinking(Boolean blinking) { isBlinking = blinking; }

    public Boolean getVisibility() { return visibility; }

    public void setVisibility(Boolean visibility) {
        this.visibility = visibility;
    }
}
