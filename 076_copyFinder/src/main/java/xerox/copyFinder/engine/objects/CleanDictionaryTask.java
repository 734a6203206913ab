/*
 * Cleans the dictionaries of languages left unused beyond a configured number of minutes, and
 * stops its own scheduling once every language reports clean. Each run computes a cutoff time,
 * passes it to each language in the shared table, and requests garbage collection only if at least
 * one cleaning call returned true. Memory totals are traced before and after.
 */
package xerox.copyFinder.engine.objects;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;

import xerox.copyFinder.engine.managers.EngineManager;
import xerox.copyFinder.utils.Traces;

/**
 * Timer task that cleans the dictionaries of the languages that have not been used for too long, and stops the timer once every language
 * is clean.
 */
public class CleanDictionaryTask extends TimerTask {

    public void run() {

        Calendar calendar = Calendar.getInstance();
        // Cutoff is now minus the configured age in minutes; e.g. an age of 30 at 10:00 gives
        // 9:30, and this instant is passed to every language's CleanDictionary.
        calendar.add(Calendar.MINUTE, -ObjectInitialization.sharedInstance().getLanguageDictionaryOldTime());
        Traces.traceln3("Trying to see if we need to remove a non used language : " + calendar.getTime().toString());
        Traces.traceln3("Memory used : " + Runtime.getRuntime().totalMemory());
        Traces.traceln3("Memory free : " + Runtime.getRuntime().freeMemory());
        boolean callGarbageCollector = false;
        Hashtable languageList = ObjectInitialization.sharedInstance().getLanguages();
        boolean allLanguageClean = true;
        Enumeration enumerator = languageList.keys();
        while (enumerator.hasMoreElements()) {
            Language language = (Language) languageList.get(enumerator.nextElement());
            Traces.traceln3("For the " + language.getName() + " language : " + language.getLastUsed() + "(clean="
                    + language.isClean() + ")");
            // A true result from any language sets the flag that requests garbage collection after
            // the loop.
            if (language.CleanDictionary(calendar)) {
                callGarbageCollector = true;
            }
            // Non-short-circuit AND keeps visiting every language; one unclean language keeps the
            // task running, while an empty table leaves the flag true and stops it.
            allLanguageClean = allLanguageClean & language.isClean();
        }

        if (allLanguageClean) {
            Traces.traceln3("All language is cleaned so stop the timer");
            // Clearing the manager's field and cancelling this task end the periodic cleaning;
            // cancel() prevents any further run of this task.
            EngineManager.sharedInstance().getInitializationManager().languageCleanerTimer = null;
            cancel();
        }

        if (callGarbageCollector) {
            System.gc();
        }

        Traces.traceln3("Memory used : " + Runtime.getRuntime().totalMemory());
        Traces.traceln3("Memory free : " + Runtime.getRuntime().freeMemory());
    }
}
