package com.cymelia.docushare.avalon.elfbase.alarm;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.shadow.ShadowPlatform;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.junit.Test;

/**
 * The alarm service, loaded by KVServiceProcessor: its initial configuration names the event it
 * raises every hour, and its configuration schema is the platform asset of elfbase.alarm.
 */
public class AlarmServiceTest {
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
        int before = timerThreads();
        Document start = JDOMUtil.jdomParse("<service><start mode=\"readWrite\"><config><alarm name=\"x\"/></config></start></service>");
        service.process(start);
        service.process(start);
        service.process(JDOMUtil.jdomParse("<service><stop/></service>"));
        for (int i = 0; i < 50 && timerThreads() != before; i++) {
            Thread.sleep(100);
        }
        assertEquals(before, timerThreads());
    }

    private static int timerThreads() {
        int count = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }
}
