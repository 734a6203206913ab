/*
 * Runs a command-driven service that, once started in read-write mode, fires an alarm task at the
 * top of each hour. process reads the child element under /service, maps its name to a Commands
 * constant and acts on it. The start command stores the mode, configuration and token, builds an
 * AlarmTask through the injected factory, then calls start(), which schedules a java.util.Timer.
 * The timer thread later reads the shared alarm field and calls execute on it, and stop() cancels
 * the timer. Only getInitialConfig, diagnostics and getConfigSchema produce a response document;
 * every other command returns null.
 */
package com.cymelia.docushare.avalon.elfbase.alarm;

import com.google.inject.Inject;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVService;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class AlarmService implements KVService {

    private static final Logger logger = Logger.getLogger(
            "com.cymelia.docushare.avalon.elfbase.alarm.AlarmService");
    // millis between timer tasks
    private static final long interval = 60 * 60 * 1000;
    private static final String DIAGNOSTICS = "diagnostics";

    /**
     * The timer is only scheduled while this is readWrite; it begins as readOnly.
     */
    private ServiceMode mode = ServiceMode.readOnly;
    /**
     * Null whenever no schedule is active; stop() cancels and clears it, and start() replaces it.
     */
    private Timer timer;
    private Element conf = null;
    private String token;
    /**
     * Assigned only by the start command and read by the timer thread each time the hourly task
     * fires.
     */
    private AlarmTask alarm;

    /**
     * Filled by Guice field injection with the factory that KVServiceModule binds.
     */
    @Inject
    private AlarmTaskFactory alarmTaskFactory;

    public Document process(Document d) {
        Document result = null;
        Commands cmd;
        String alarmName = "";
        logger.debug(JDOMUtil.jdomToString(d));
        Element elem = JDOMUtil.selectElement(d, "/service/*");

        if (elem != null) {
            cmd = Commands.valueOf(elem.getName());
            logger.info("AlarmService: starting this command: " + elem.getName());
            switch (cmd) {
                case start:
                    logger.debug("Processing start");
                    // The mode attribute must be present and spell a ServiceMode constant exactly,
                    // otherwise this throws before any field is changed.
                    mode = ServiceMode.valueOf(elem.getAttribute("mode").getValue());
                    conf = JDOMUtil.selectElement(d, "/service/start/config");
                    token = JDOMUtil.ref(d, "/service/start/token", "");
                    alarmName = JDOMUtil.ref(conf, "/service/start/config/alarm/@name", "");
                    // The task must exist before start(), because the scheduled TimerTask calls
                    // execute on this field.
                    alarm = alarmTaskFactory.create(alarmName, token);
                    // start() only schedules anything when the mode just read is readWrite; in
                    // readOnly the fields are stored but no timer runs.
                    start();
                    logger.info("AlarmService: got through start...");
                    break;
                case stop:
                    logger.debug("Processing stop");
                    stop();
                    logger.info("AlarmService: stopped");
                    break;
                case setConfig:
                    logger.debug("Processing setConfig");
                    // Updates the stored mode and configuration without touching the timer or the
                    // alarm task, so a running schedule keeps firing until stop or changeMode.
                    mode = ServiceMode.valueOf(elem.getAttribute("mode").getValue());
                    conf = JDOMUtil.selectElement(d, "/service/setConfig/config");
                    token = JDOMUtil.ref(d, "/service/start/token", "");
                    alarmName = JDOMUtil.ref(conf, "/service/start/config/alarm/@name", "");
                    break;
                case checkConfig:
                    logger.debug("Processing checkConfig");
                    break;
                case getInitialConfig:
                    logger.debug("Processing getInitialConfig");
                    try {
                        // Loaded relative to this class's package; on a parse or I/O error the
                        // error is logged and null is returned.
                        result =
                                JDOMUtil.jdomParse(this.getClass().getResource(
                                "AlarmServiceConfig.xml"));
                    } catch (JDOMException e) {
                        logger.error(e);
                    } catch (IOException e) {
                        logger.error(e);
                    }
                    break;
                case changeMode:
                    logger.debug("Processing changeMode");

                    // The new mode is read first, so an invalid attribute leaves the old mode and
                    // timer untouched. For example, readWrite to readOnly only stops, readOnly to
                    // readWrite only starts, and readWrite to readWrite stops and reschedules from
                    // the next top of the hour.
                    ServiceMode newMode =
                            ServiceMode.valueOf(elem.getAttribute("mode").getValue());
                    if (mode == ServiceMode.readWrite) {
                        stop();
                    }
                    mode = newMode;
                    if (mode == ServiceMode.readWrite) {
                        start();
                    }
                    break;
                case diagnostics:
                    logger.debug("Processing diags");
                    result = getDiag();
                    break;
                case getConfigSchema:
                    // Builds a service element holding getConfigSchema, which holds a status of
                    // true and a schema element of type rnc pointing at the alarm configuration
                    // schema.
                    Element eService = new Element("service");
                    Element eCmd = new Element("getConfigSchema");
                    final Element eSchema = new Element("schema");

                    eCmd.addContent(new Element("status").addContent("true"));
                    eSchema.setAttribute("type", "rnc");
                    eSchema.setAttribute("src", "shadow:/asset/elfbase.alarm/rnc/KVAlarmConfig.rnc");
                    eCmd.addContent(eSchema);
                    eService.addContent(eCmd);
                    result = new Document(eService);
                    break;
                default:
                    logger.debug("Processing unspecified command");
            }
        }

        // Null is the normal result for start, stop, setConfig, checkConfig and changeMode.
        if (result == null) {
            logger.info("AlarmService: returning a null result, but that's legal");
        } else {
            logger.info("AlarmService: returning this result from the KVService request: "
                    + JDOMUtil.jdomToString(result, true));
        }
        return result;
    }

    /**
     * Schedules the hourly alarm, and only in readWrite mode. stop() runs first, so a repeated
     * start replaces the old Timer instead of leaving a second one firing.
     */
    private void start() {

        if (mode == ServiceMode.readWrite) {
            stop();
            timer = new Timer();

            // get a Calendar instance, set the fields, and then retrieve a Date object
            Calendar startingTime = Calendar.getInstance(TimeZone.getDefault());
            // set to 0 mins 0 secs
            startingTime.set(Calendar.MINUTE, 0);
            // Example: at 14:25:37 the minute and second fields give 14:00:00, then adding one
            // hour gives a first run at 15:00:00 in the default time zone.
            startingTime.set(Calendar.SECOND, 0);
            // start the next hour
            startingTime.add(Calendar.HOUR_OF_DAY, 1);
            // and get the Date
            Date firstTime = startingTime.getTime();
            // use the following to log it

            DateFormat df =
                    DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);

            logger.info("Alarm Service scheduled start: " + df.format(firstTime));
            // Timer.schedule with a period uses fixed-delay execution: each run is timed one
            // interval (3,600,000 ms) after the previous run actually started, so a late run
            // shifts the later ones.
            timer.schedule(new TimerTask() {
            @Override
                public void run() {
                // Every exception is caught and logged, because an exception escaping a TimerTask
                // ends the Timer's thread and with it all later hourly runs.
                try {
                    // trigger alarm task
                    logger.debug("AlarmService:  alarm went off at " + new Date()
                                     + ". Triggering events");
                    logger.info("AlarmService: TEMPORARY LOGGING: alarm went off at " + new Date()
                                     + ". Triggering events");
                    // The alarm field is read when the task fires, not when it was scheduled.
                    alarm.execute();
                } catch (Exception e) {
                    logger.error(e);
                }

            }
            }, firstTime,
                       interval);
        }
    }

    /**
     * Works when no timer exists. cancel discards the pending hourly task, and clearing the field
     * makes the next start() build a fresh Timer, since a cancelled Timer accepts no new tasks.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    /**
     * Returns a document holding only an empty diagnostics root element.
     */
    public Document getDiag() {
        Element diag = new Element(DIAGNOSTICS);
        return new Document(diag);
    }

}
