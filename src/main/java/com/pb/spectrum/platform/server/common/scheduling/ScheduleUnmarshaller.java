package com.pb.spectrum.platform.server.common.scheduling;

import com.pb.spectrum.api.scheduling.ScheduleCondition;
import com.pb.spectrum.api.scheduling.ScheduleException;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Reads a schedule from its XML.
 */
public final class ScheduleUnmarshaller {

    /**
     * This class has only static members and is never instantiated.
     */
    private ScheduleUnmarshaller() {
    }

    /**
     * @return the schedule, or null when there is no XML (a task with no schedule)
     */
    public static ScheduleCondition unmarshal(String xml) throws ScheduleException {
        // Whitespace-only XML also counts as no schedule.
        if (xml == null || xml.trim().isEmpty()) {
            return null;
        }
        try {
            // A new JAXBContext is built on every call. A failure message carries the whole XML.
            return (ScheduleCondition) JAXBContext.newInstance(ScheduleCondition.class).createUnmarshaller().unmarshal(new StringReader(xml));
        } catch (JAXBException e) {
            throw new ScheduleException("Cannot read schedule " + xml, e);
        }
    }
}
