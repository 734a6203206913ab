/*
 * Drives the content rule service through KVServiceProcessor for configuration checks and
 * commands, and directly through process for start and stop. Answers come back as XML documents,
 * read by XPath under /service/checkConfig or /service/runCommand. The thread test counts live
 * threads named exactly ContentRuleProcessor before and after three steps: a readWrite start, a
 * readOnly restart and a stop. The count must return to its starting value rather than to zero,
 * which allows for threads left by other tests.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.shadow.ShadowPlatform;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.junit.Test;

/**
 * The content rule service, loaded by KVServiceProcessor: the configuration it offers passes
 * its own check, a setting that is not a positive number fails it, and a command without a
 * request is refused.
 */
public class ContentRuleServiceTest {
    private static final String RULES = ContentRuleService.class.getName();

    /**
     * Asks the injector again on every call; the first test calls it twice.
     */
    private static KVServiceProcessor processor() throws Exception {
        return ShadowPlatform.get().injector.getInstance(KVServiceProcessor.class);
    }

    @Test
    public void acceptsTheConfigurationItOffers() throws Exception {
        // Round trip: the initial configuration the service offers is fed straight back to its own
        // check.
        Document initial = processor().getServiceInitialConfig(RULES);
        assertEquals("true", JDOMUtil.ref(processor().checkServiceConfig(RULES, initial),
                "/service/checkConfig/status", null));
    }

    @Test
    public void refusesSettingsThatAreNotPositiveNumbers() throws Exception {
        // Only numThreads is out of range, with a value of 0. The other three settings are
        // positive, so the single problem reported must name numThreads.
        Document config = JDOMUtil.jdomParse("<contentRule><pollInterval>60000</pollInterval>"
                + "<numThreads>0</numThreads><batchSize>50</batchSize><walkerChunkSize>100</walkerChunkSize></contentRule>");
        Document answer = processor().checkServiceConfig(RULES, config);
        assertEquals("false", JDOMUtil.ref(answer, "/service/checkConfig/status", null));
        assertEquals("numThreads is not a valid integer", JDOMUtil.ref(answer, "/service/checkConfig/problem", null));
    }

    @Test
    public void stopEndsTheProcessorAfterAStartInAnotherMode() throws Exception {
        ContentRuleService service = ShadowPlatform.get().injector.getInstance(ContentRuleService.class);
        // Both start commands wrap this same valid configuration; only the mode attribute differs
        // between them.
        String config = "<config><contentRule><pollInterval>60000</pollInterval><numThreads>1</numThreads>"
                + "<batchSize>50</batchSize><walkerChunkSize>100</walkerChunkSize></contentRule></config>";
        int before = processorThreads();
        service.process(JDOMUtil.jdomParse("<service><start mode=\"readWrite\">" + config + "</start></service>"));
        service.process(JDOMUtil.jdomParse("<service><start mode=\"readOnly\">" + config + "</start></service>"));
        service.process(JDOMUtil.jdomParse("<service><stop/></service>"));
        assertEquals(before, processorThreads());
    }

    @Test
    public void refusesACommandWithoutARequest() throws Exception {
        // The root of this document is not a service request, and runCommand answers with a
        // problem text rather than throwing.
        Document answer = processor().runCommand(RULES, JDOMUtil.jdomParse("<nothing/>"));
        assertEquals("Illegal Request", JDOMUtil.ref(answer, "/service/runCommand/problem", null));
    }

    /**
     * Counts only alive threads and matches the name exactly, not by prefix.
     */
    private static int processorThreads() {
        int count = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && "ContentRuleProcessor".equals(t.getName())) {
                count++;
            }
        }
        return count;
    }
}
