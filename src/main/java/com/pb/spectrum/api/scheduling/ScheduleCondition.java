/*
 * Serializable value that says when a task runs. JAXB maps it to XML through its fields, in the
 * order start date, repeat count, repeat interval.
 */
package com.pb.spectrum.api.scheduling;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * When a task runs: from its start date, repeated the repeat count more times (-1 for ever), the
 * repeat interval apart.
 */
@XmlRootElement(name = "ScheduleCondition")
@XmlType(name = "ScheduleCondition", propOrder = { "startDate", "repeatCount", "repeatInterval" })
@XmlAccessorType(XmlAccessType.FIELD)
public class ScheduleCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date startDate;
    // With repeatCount 2 and repeatInterval 60000, the task runs at the start date and then twice
    // more, one and two minutes later.
    private int repeatCount;
    /**
     * In milliseconds.
     */
    private long repeatInterval;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    @Override
    public String toString() {
        // Lists all three fields for logging, with the date in Date's own toString form.
        return "ScheduleCondition[startDate=" + startDate + ", repeatCount=" + repeatCount + ", repeatInterval=" + repeatInterval + "]";
    }
}
