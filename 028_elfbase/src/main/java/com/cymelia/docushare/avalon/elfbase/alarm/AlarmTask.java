/*
 * Holds one alarm's name and token and, when its body runs, raises an event named after the alarm.
 * AlarmService gets instances from AlarmTaskFactory and calls execute, inherited from
 * WithSessionTransaction, from its hourly timer.
 */
package com.cymelia.docushare.avalon.elfbase.alarm;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.elf.WithSessionTransaction;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class AlarmTask extends WithSessionTransaction {

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    private final String token;
    private final String alarmName;
    private final Provider<Events> eventsProvider;

    @Inject
    public AlarmTask(Provider<Events> eventsProvider, @Assisted("name") String alarmName,
            @Assisted("token") String token) {
        this.token = token;
        this.alarmName = alarmName;
        this.eventsProvider = eventsProvider;
    }

    public String getAlarmName() {
        return alarmName;
    }

    @Override
    public Object body() throws Exception {
        // A fresh Events instance is taken from the provider on every run rather than held in a
        // field.
        Events events = eventsProvider.get();

        logger.info("Running alarm: " + alarmName);

        // The event carries no payload: a root with version 1.0 and one empty data child.
        Element root = new Element(EventConstants.EVENT).addContent(new Element(EventConstants.DATA));
        root.setAttribute(EventConstants.VERSION, "1.0");

        events.triggerEvent(alarmName, new Document(root));

        return null;
    }

    public String getToken() {
        return token;
    }
}
