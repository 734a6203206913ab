/*
 * Checks the alarm service in two ways. It goes through the injector's KVServiceProcessor, which
 * answers the initial-config, schema and diagnostics queries for the class named by ALARM. It also
 * feeds XML start and stop commands straight to the service's process method. The second test
 * takes a snapshot of the live threads whose names start with "Timer-" before it starts anything.
 * That keeps threads left by other tests out of the comparison.
 */
package com.cymelia.docushare.avalon.elfbase.alarm;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.shadow.ShadowPlatform;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Document;
import org.junit.Test;

/**
 * The alarm service, loaded by KVServiceProcessor: its initial configuration names the event it
 * raises every hour, and its configuration schema is the platform asset of elfbase.alarm.
 */
public class AlarmServiceTest {
    /**
     * The processor looks services up by fully qualified class name, so this string is the key
     * that every query below passes.
     */
    private static final String ALARM = AlarmService.class.getName();

    @Test
    public void answersItsConfigurationCommands() throws Exception {
        KVServiceProcessor processor = ShadowPlatform.get().injector.getInstance(KVServiceProcessor.class);
        assertEquals("com.cymelia.dsbu.events.elf.TimerEvent",
                JDOMUtil.ref(processor.getServiceInitialConfig(ALARM), "/alarm/@name", null));
        assertEquals("shadow:/asset/elfbase.alarm/rnc/KVAlarmConfig.rnc",
                JDOMUtil.ref(processor.getServiceConfigSchema(ALARM), "/service/getConfigSchema/schema/@src", null));
        assertEquals("diagnostics", processor.getDiagnostics(ALARM).getRootElement().getName());
    }

    @Test
    public void stopEndsTheTimerAfterASecondStart() throws Exception {
        AlarmService service = ShadowPlatform.get().injector.getInstance(AlarmService.class);
        Set<Thread> before = timerThreads();
        // One parsed document serves both starts, so the second start reaches a service that is
        // already running.
        Document start = JDOMUtil.jdomParse("<service><start mode=\"readWrite\"><config><alarm name=\"x\"/></config></start></service>");
        service.process(start);
        service.process(start);
        service.process(JDOMUtil.jdomParse("<service><stop/></service>"));
        // A cancelled timer's thread ends shortly after cancel; only the threads started here count.
        Set<Thread> left = timerThreads();
        // After the snapshot is removed, only the timer threads that appeared during the starts
        // remain.
        left.removeAll(before);
        // Polls at most 50 times, 100 ms apart, so the wait is about five seconds at most. Each
        // retainAll drops any thread that has ended or is no longer listed.
        for (int i = 0; i < 50 && !left.isEmpty(); i++) {
            Thread.sleep(100);
            left.retainAll(timerThreads());
        }
        assertEquals(Collections.emptySet(), left);
    }

    /**
     * Collects only alive threads whose names begin with "Timer-", the prefix that java.util.Timer
     * gives its threads by default.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Timer-")) {
                timers.add(t);
            }
        }
        return timers;
    }
}
