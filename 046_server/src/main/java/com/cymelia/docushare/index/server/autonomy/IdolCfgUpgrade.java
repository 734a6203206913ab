/*
 * A command-line tool that updates the config files of the idol, content and filesystemfetch
 * servers to a fixed set of settings. It works through an IdolToolImpl that reads, writes,
 * comments out and inserts config lines. main takes an optional server name, the constructor finds
 * the install paths, reads the default language and sets up log4j, and run then hands each server
 * to upgradeIdolOrContentCfg or upgradeFSFcfg. The static fields idoltool and language are set by
 * the constructor and read by every upgrade method, so run only works on a constructed instance.
 * Most settings are read first and written only when they differ or fall below a minimum, and
 * every change is reported through logit.
 */
package com.cymelia.docushare.index.server.autonomy;

import com.cymelia.docushare.common.impl.IdolToolImpl;
import com.cymelia.docushare.impl.DSMainConstants;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

/**
 * All state is static, so creating a second instance re-points idoltool, language and the log
 * setup for every caller.
 */
public class IdolCfgUpgrade {

    /**
     * Root of the server install tree, built from dshome in the constructor.
     */
    private static String idolhome          = null;
    private static String dshome            = null;
    /**
     * Every config read and write goes through this object; it stays null until the constructor
     * has run.
     */
    private static IdolToolImpl idoltool    = null;
    /**
     * Default language type of the idol server, for example "japaneseUTF8"; it picks the language
     * section and the Asian-only branches for every server, including content servers.
     */
    private static String language          = null;
    /**
     * While true, logit puts a millisecond timestamp on each message; nothing in this class sets
     * it to false.
     */
    private static boolean timing           = true;
    protected static Logger log             = Logger.getLogger(IdolCfgUpgrade.class);

    /**
     * Builds the shared state used by run; it throws if IdolToolImpl cannot be created or its
     * config read fails.
     */
    public IdolCfgUpgrade() throws Exception {
        dshome = DSMainConstants.DOCUSHARE_DIR;
        idolhome = dshome + File.separator + "IDOLServer";
        idoltool = new IdolToolImpl(idolhome, null);
        // The language is always read from the idol server's config, even when run later upgrades
        // only a content server or filesystemfetch.
        language = idoltool.getServerConfigProperty("idol", "LanguageTypes", "DefaultLanguageType");
        // Called after dshome is set, because the log directory and file name are built from it;
        // the debug line below therefore goes to the newly configured appenders.
        setupLogging();
        if(log.isDebugEnabled()) {
            log.debug("IdolCfgUpgrade: language = " + language);
        }
    }

    /**
     * Upgrades either one named server or, for null or "all", the idol server, the extra content
     * servers and filesystemfetch, in that order; any exception is logged and then rethrown to the
     * caller.
     */
    public void run(String server) throws Exception {
        if(log.isDebugEnabled()) {
            log.debug("IdolCfgUpgrade.run: server = " + server);
        }
        try {
            logit("Starting upgrade...");
            // The "all" check is case-sensitive, so "ALL" is treated as a server name and looked
            // up with getServerMap.
            if(server == null || server.equals("all")) {
                // general upgrade for idol
                logit("idol:");
                upgradeIdolOrContentCfg("idol");
                Map cmap = idoltool.getContentServers();
                // The loop runs only when more than one content server is listed; with a single
                // entry nothing beyond idol is upgraded here.
                if(cmap.size() > 1) {
                    Set keys = cmap.keySet();
                    Iterator it = keys.iterator();
                    while(it.hasNext()) {
                        // Each value of the content-server map is itself a map whose "name" entry
                        // is the server name passed to the upgrade.
                        Map map = (Map)cmap.get((String)it.next());
                        String name = (String)map.get("name");
                        // The entry named "content" is skipped, so only the other content servers
                        // (for example "content2") get their own pass.
                        if(name.equals("content")) {
                            continue;
                        }
                        logit(name + ":");
                        upgradeIdolOrContentCfg(name);
                    }
                }
                // then fsf
                logit("filesystemfetch:");
                upgradeFSFcfg();
            }
            else {
                // for a specific server
                Map map = idoltool.getServerMap(server);
                // An unknown server only logs an error and returns without "Done." and without
                // throwing, so main still exits with status 0.
                if(map == null) {
                    logit("Error: " + server + " server not found.");
                    return;
                }
                logit(server + ":");
                // "idol" is matched ignoring case, but the "content" prefix is case-sensitive, so
                // "Content2" falls through to the no-action branch.
                if(server.equalsIgnoreCase("idol") || server.startsWith("content")) {
                    upgradeIdolOrContentCfg(server);
                }
                else if(server.equalsIgnoreCase("filesystemfetch")) {
                    upgradeFSFcfg();
                }
                else {
                    // no action, just a note
                    logit("No upgrade action needed.");
                }
            }
            logit("Done.");
        }
        catch(Exception e) {
            // The exception is logged here and then rethrown, so main can print the stack trace
            // and exit with -1.
            logit("Error: " + e + ": " + e.getMessage());
            throw e;
        }
    }

    /**
     * Applies one fixed list of settings to the Server, IndexCache, MemoryCache, SetIndexFields,
     * SetMatchFields, DistributionSettings and language sections of one idol or content server
     * config. Boolean and text keys are rewritten when they differ, ignoring case. Numeric keys
     * are raised only when below a minimum, and some keys are commented out. The steps are
     * independent except that language must already hold a value containing the server's
     * DefaultEncoding.
     */
    private void upgradeIdolOrContentCfg(String server) {
        String str=null;
        int num=0;

        str = idoltool.getServerConfigProperty(server, "Server", "RepositoryStorage");
        // A missing key (null) counts as wrong, so this key is added with the target value as well
        // as corrected.
        if(str==null || !str.equalsIgnoreCase("false")) {
            idoltool.setServerConfigProperty(server, "Server", "RepositoryStorage", "false");
            logit("  Set Server.RepositoryStorage=false");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "IndexFieldCheckSum");
        if(str==null || !str.equalsIgnoreCase("true")) {
            idoltool.setServerConfigProperty(server, "Server", "IndexFieldCheckSum", "true");
            logit("  Set Server.IndexFieldCheckSum=true");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "SortReturnAllDocuments");
        if(str==null || !str.equalsIgnoreCase("true")) {
            idoltool.setServerConfigProperty(server, "Server", "SortReturnAllDocuments", "true");
            logit("  Set Server.SortReturnAllDocuments=true");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "KeywordMode");
        // KeywordMode is commented out only when it has a non-empty value; a missing or empty key
        // is left alone.
        if(str!=null && str.length()!=0) {
            // comment it
            idoltool.commentServerConfigLine(server, true, "Server", "KeywordMode");
            logit("  Commented out Server.KeywordMode");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "UnstemmedMemoryMaxSize");
        // UnstemmedMemoryMaxSize is raised only if it is already present; an unparsable value
        // leaves num at 0, so for example "abc" is replaced by 500000.
        if(str!=null && str.length()!=0) {
            num = 0;
            try{num=Integer.parseInt(str);}catch(Exception ie){}
            if(num < 500000) {
                idoltool.setServerConfigProperty(server, "Server", "UnstemmedMemoryMaxSize", "500000");
                logit("  Set Server.UnstemmedMemoryMaxSize=500000");
            }
        }
        str = idoltool.getServerConfigProperty(server, "Server", "MaxResults");
        num = 0;
        // Unlike UnstemmedMemoryMaxSize, a missing MaxResults leaves num at 0, which is below the
        // minimum, so the key is written anyway; a larger value such as 2000000 is kept.
        if(str!=null && str.length()!=0) {
            try{num=Integer.parseInt(str);}catch(Exception ie){}
        }
        if(num < 1000000) {
            idoltool.setServerConfigProperty(server, "Server", "MaxResults", "1000000");
            logit("  Set Server.MaxResults=1000000");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "DisallowAgentWeights");
        if(str==null || !str.equalsIgnoreCase("true")) {
            idoltool.setServerConfigProperty(server, "Server", "DisallowAgentWeights", "true");
            logit("  Set Server.DisallowAgentWeights=true");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "NodeTableMaxFieldLength");
        num = 0;
        if(str!=null && str.length()!=0) {
            try{num=Integer.parseInt(str);}catch(Exception ie){}
        }
        // Minimum-style check: 300000 becomes 400000, while 500000 stays as it is.
        if(num < 400000) {
            idoltool.setServerConfigProperty(server, "Server", "NodeTableMaxFieldLength", "400000");
            logit("  Set Server.NodeTableMaxFieldLength=400000");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "RecvTimeOut");
        num = 0;
        if(str!=null && str.length()!=0) {
            try{num=Integer.parseInt(str);}catch(Exception ie){}
        }
        if(num < 60) {
            idoltool.setServerConfigProperty(server, "Server", "RecvTimeOut", "60");
            logit("  Set Server.RecvTimeOut=60");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "BestTermCaching");
        if(str==null || !str.equalsIgnoreCase("false")) {
            idoltool.setServerConfigProperty(server, "Server", "BestTermCaching", "false");
            logit("  Set Server.BestTermCaching=false");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "InternalCache");
        if(str==null || !str.equalsIgnoreCase("false")) {
            idoltool.setServerConfigProperty(server, "Server", "InternalCache", "false");
            logit("  Set Server.InternalCache=false");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "AsynchronousMemorySync");
        if(str==null || !str.equalsIgnoreCase("true")) {
            idoltool.setServerConfigProperty(server, "Server", "AsynchronousMemorySync", "true");
            logit("  Set Server.AsynchronousMemorySync=true");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "MaxIndexTermsPerDocument");
        num = 0;
        if(str!=null && str.length()!=0) {
            try{num=Integer.parseInt(str);}catch(Exception ie){}
        }
        if(num < 20000) {
            idoltool.setServerConfigProperty(server, "Server", "MaxIndexTermsPerDocument", "20000");
            logit("  Set Server.MaxIndexTermsPerDocument=20000");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "EngineConnectionTimeout");
        num = 0;
        if(str!=null && str.length()!=0) {
            try{num=Integer.parseInt(str);}catch(Exception ie){}
        }
        // EngineConnectionTimeout and StartupTimeout below share the same floor of 3600; a value
        // of 7200 is not lowered.
        if(num < 3600) {
            idoltool.setServerConfigProperty(server, "Server", "EngineConnectionTimeout", "3600");
            logit("  Set Server.EngineConnectionTimeout=3600");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "StartupTimeout");
        num = 0;
        if(str!=null && str.length()!=0) {
            try{num=Integer.parseInt(str);}catch(Exception ie){}
        }
        if(num < 3600) {
            idoltool.setServerConfigProperty(server, "Server", "StartupTimeout", "3600");
            logit("  Set Server.StartupTimeout=3600");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "DelayedSync");
        // Unlike the keys above, DelayedSync is only corrected when it already exists; a missing
        // key is not added.
        if(str!=null && !str.equalsIgnoreCase("false")) {
            idoltool.setServerConfigProperty(server, "Server", "DelayedSync","false");
            logit("  Set Server.DelayedSync=false");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "IndexNumbers");
        if(str!=null && str.length()!=0) {
            // comment it
            idoltool.commentServerConfigLine(server, true, "Server", "IndexNumbers");
            logit("  Commented out Server.IndexNumbers");
        }
        str = idoltool.getServerConfigProperty(server, "Server", "DefaultQueryOperator");
        if(str==null || !str.equalsIgnoreCase("AND")) {
            idoltool.setServerConfigProperty(server, "Server", "DefaultQueryOperator", "AND");
            logit("  Set Server.DefaultQueryOperator=AND");
        }
        // CantHaveFieldCSVs is written and logged on every run without reading the current value
        // first, so a local edit to this list is always overwritten.
        idoltool.setServerConfigProperty(server, "Server", "CantHaveFieldCSVs", "*/DRESTORECONTENT,*/DREWORDCOUNT,*/DRE*TYPE,*/DREPAGE,*/DRE*NAME,*/STR_*_FSF,*/KV*,*/IMPORTMAGIC*,*/IMPORT*LEN,*/IMPORTQUALITY,*/DOCUMENTTYPE,*/DOCUMENTCLASS");
        logit("  Set Server.CantHaveFieldCSVs=*/DRESTORECONTENT,*/DREWORDCOUNT,*/DRE*TYPE,*/DREPAGE,*/DRE*NAME,*/STR_*_FSF,*/KV*,*/IMPORTMAGIC*,*/IMPORT*LEN,*/IMPORTQUALITY,*/DOCUMENTTYPE,*/DOCUMENTCLASS");
        // IndexCache section
        str = idoltool.getServerConfigProperty(server, "IndexCache", "IndexCacheMaxSize");
        num = 0;
        if(str!=null && str.length()!=0) {
            try{num=Integer.parseInt(str);}catch(Exception ie){}
        }
        // Minimum-style check: an empty or non-numeric value gives num 0, so the key is set to
        // 102400.
        if(num < 102400) {
            idoltool.setServerConfigProperty(server, "IndexCache", "IndexCacheMaxSize", "102400");
            logit("  Set IndexCache.IndexCacheMaxSize=102400");
        }
        // MemoryCache (comment out the whole section)
        str = idoltool.getServerConfigProperty(server, "MemoryCache", "MaxSize");
        // Both the MaxSize key and the [MemoryCache] header line are commented out, and only when
        // MaxSize currently has a value, so a section already commented out is not touched again.
        if(str!=null && str.length()!=0) {
            idoltool.commentServerConfigLine(server, true, "MemoryCache", "MaxSize");
            idoltool.commentServerConfigLine(server, true, "null", "[MemoryCache]");
            logit("  Commented out MemoryCache section");
        }
        // SetIndexFields
        str = idoltool.getServerConfigProperty(server, "SetIndexFields", "PropertyFieldCSVs");
        // The whole CSV string must match, ignoring case; any reordering or extra field makes the
        // list be replaced with the fixed one.
        if(str==null || !str.equalsIgnoreCase("*/DRECONTENT,*/DREREFERENCE,*/str_*,*/txt_*")) {
            idoltool.setServerConfigProperty(server, "SetIndexFields", "PropertyFieldCSVs", "*/DRECONTENT,*/DREREFERENCE,*/str_*,*/txt_*");
            logit("  Set SetIndexFields.PropertyFieldCSVs=*/DRECONTENT,*/DREREFERENCE,*/str_*,*/txt_*");
        }
        str = idoltool.getServerConfigProperty(server, "SetIndexFields", "PropertyNegativeFieldCSVs");
        if(str==null || !str.equalsIgnoreCase("*/str_acl,*/str_parents,*/str_directparents")) {
            idoltool.setServerConfigProperty(server, "SetIndexFields", "PropertyNegativeFieldCSVs", "*/str_acl,*/str_parents,*/str_directparents");
            logit("  Set SetIndexFields.PropertyNegativeFieldCSVs=*/str_acl,*/str_parents,*/str_directparents");
        }
        // SetMatchFields (replace if it still contains DREREFERENCE or str_title)
        str = idoltool.getServerConfigProperty(server, "SetMatchFields", "PropertyFieldCSVs");
        // A config without SetMatchFields.PropertyFieldCSVs has nothing to replace here.
        if(str!=null && (str.indexOf("DREREFERENCE") != -1 || str.indexOf("str_title") != -1)) {
            idoltool.setServerConfigProperty(server, "SetMatchFields", "PropertyFieldCSVs", "*/str_classname,*/str_content_type,*/str_acl,*/str_parents,*/str_directparents");
            logit("  Set SetMatchFields.PropertyFieldCSVs = */str_classname,*/str_content_type,*/str_acl,*/str_parents,*/str_directparents");
        }
        // DistributionSettings settings if mirrormode has been uncommented
        str = idoltool.getServerConfigProperty(server, "DistributionSettings", "mirrormode");
        // A non-empty mirrormode means the distribution section is active, so missing keys are
        // added as real settings; existing values are kept even when they differ from the
        // defaults.
        if(str != null && str.length() != 0) {
            // hasServerCfgLine is used instead of reading the value, so a key present with an
            // empty value counts as present and is not rewritten.
            if(!idoltool.hasServerCfgLine(server, "DistributionSettings", "PingTimeout")) {
                idoltool.setServerConfigProperty(server, "DistributionSettings", "PingTimeout", "10");
                logit("  Set DistributionSettings.PingTimeout=10");
            }
            if(!idoltool.hasServerCfgLine(server, "DistributionSettings", "PingPeriodInSec")) {
                idoltool.setServerConfigProperty(server, "DistributionSettings", "PingPeriodInSec", "180");
                logit("  Set DistributionSettings.PingPeriodInSec=180");
            }
            if(!idoltool.hasServerCfgLine(server, "DistributionSettings", "PingInterval")) {
                idoltool.setServerConfigProperty(server, "DistributionSettings", "PingInterval", "60");
                logit("  Set DistributionSettings.PingInterval=60");
            }
            if(!idoltool.hasServerCfgLine(server, "DistributionSettings", "EngineTimeout")) {
                idoltool.setServerConfigProperty(server, "DistributionSettings", "EngineTimeout", "120");
                logit("  Set DistributionSettings.EngineTimeout=120");
            }
            if(!idoltool.hasServerCfgLine(server, "DistributionSettings", "StatusPingType")) {
                idoltool.setServerConfigProperty(server, "DistributionSettings", "StatusPingType", "async");
                logit("  Set DistributionSettings.StatusPingType=async");
            }
            if(!idoltool.hasServerCfgLine(server, "DistributionSettings", "RespectChildFullness")) {
                idoltool.setServerConfigProperty(server, "DistributionSettings", "RespectChildFullness", "true");
                logit("  Set DistributionSettings.RespectChildFullness=true");
            }
        }
        else {
            // DistributionSettings if mirrormode is still commented out
            if(!idoltool.hasServerCfgLine(server, null, "//PingTimeout")) {
                // With mirrormode inactive, the same six defaults are inserted as commented-out
                // lines placed relative to the "//[VDB0]" line, and each is skipped once its
                // commented line exists, so repeated runs add no duplicates.
                idoltool.insertServerStringToCfg(server, null, "//[VDB0]", "//PingTimeout=10");
                logit("  Inserted //PingTimeout=10");
            }
            if(!idoltool.hasServerCfgLine(server, null, "//PingPeriodInSec")) {
                idoltool.insertServerStringToCfg(server, null, "//[VDB0]", "//PingPeriodInSec=180");
                logit("  Inserted //PingPeriodInSec=180");
            }
            if(!idoltool.hasServerCfgLine(server, null, "//PingInterval")) {
                idoltool.insertServerStringToCfg(server, null, "//[VDB0]", "//PingInterval=60");
                logit("  Inserted //PingInterval=60");
            }
            if(!idoltool.hasServerCfgLine(server, null, "//EngineTimeout")) {
                idoltool.insertServerStringToCfg(server, null, "//[VDB0]", "//EngineTimeout=120");
                logit("  Inserted //EngineTimeout=120");
            }
            if(!idoltool.hasServerCfgLine(server, null, "//StatusPingType")) {
                idoltool.insertServerStringToCfg(server, null, "//[VDB0]", "//StatusPingType=async");
                logit("  Inserted //StatusPingType=async");
            }
            if(!idoltool.hasServerCfgLine(server, null, "//RespectChildFullness")) {
                idoltool.insertServerStringToCfg(server, null, "//[VDB0]", "//RespectChildFullness=true");
                logit("  Inserted //RespectChildFullness=true");
            }
        }
        // language related
        String str2 = idoltool.getServerConfigProperty(server, "LanguageTypes", "DefaultEncoding");
        // The section name is the language type with its encoding suffix cut off: for language
        // "japaneseUTF8" and DefaultEncoding "UTF8", x is 8 and langsection is "japanese".
        int x = language.indexOf(str2);
        String langsection = language.substring(0, x);   // e.g, 'japanese'
        // isAsian matches on substrings, so both "japaneseUTF8" and plain "japanese" take this
        // branch.
        if(isAsian(language)) {
            // TermSize if asian
            str = idoltool.getServerConfigProperty(server, "Server", "TermSize");
            int tsize = 0;
            // A missing, empty or non-numeric TermSize gives tsize 0 and is set to 50; a value of
            // 60 is kept.
            try{tsize=(str==null?0:Integer.parseInt(str));}catch(Exception ie){}
            if(tsize < 50) {
                idoltool.setServerConfigProperty(server, "Server", "TermSize", "50");
                logit("  Set Server.TermSize=50");
            }
            // UnstemmedTermTree if asian
            str = idoltool.getServerConfigProperty(server, "Server", "UnstemmedTermTree");
            // UnstemmedTermTree is rewritten only when it is missing or "true"; any other existing
            // value such as "no" is left as it is.
            if(str==null || str.equalsIgnoreCase("true")) {
                idoltool.setServerConfigProperty(server, "Server", "UnstemmedTermTree", "false");
                logit("  Set Server.UnstemmedTermTree=false");
            }
        }
        // language section
        str = idoltool.getServerConfigProperty(server, langsection, "HyphenChars");
        // This comparison is case-sensitive, so "none" is rewritten to "NONE".
        if(str==null || !str.equals("NONE")) {
            idoltool.setServerConfigProperty(server, langsection, "HyphenChars", "NONE");
            logit("  Set " + langsection + ".HyphenChars=NONE");
        }
        // For japaneseUTF8 both character lists are written on every run, without comparing, into
        // the fixed section "japanese" rather than langsection.
        if(language.equals("japaneseUTF8")) {
            idoltool.setServerConfigProperty(server, "japanese", "TangibleCharacters", "@&-\uff20\uff06\u2010\u2011\uff0d\u2212");
            logit("  Set japanese.TangibleCharacters.");
            idoltool.setServerConfigProperty(server, "japanese", "AugmentSeparators", "!;_.\u2012\u2013\u2014\u2015\u2016\u2017\u2018\u2019\u201a\u201b\u201c\u201d\u201e\u201f\u2020\u2021\u2022\u2023\u2024\u2025\u2026\u2027\u2223\u3001\u3002\u3003\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3010\u3011\u3014\u3015\u3016\u3017\u3018\u3019\u301a\u301b\u301c\u301d\u301e\u301f\u3030\uff01\uff02\uff03\uff04\uff05\uff07\uff08\uff09\uff0a\uff0b\uff0c\uff0e\uff0f\uff1a\uff1b\uff1c\uff1d\uff1e\uff1f\uff3b\uff3c\uff3e\uff3f\uff40\uff5b\uff5c\uff5d\uff5e\uff5f\uff60\uff61\uff62\uff63\uff64\uff65\uffe4\uffe5\uffe8\uffed\uffee");
            logit("  Set japanese.AugmentSeparators.");
        }
        else {
            // TangibleCharacters
           str = idoltool.getServerConfigProperty(server, langsection, "TangibleCharacters");
            // For every other language the two lists are compared case-sensitively and rewritten
            // only when they differ or are missing.
            if(str==null || !str.equals("@&-_")) {
                idoltool.setServerConfigProperty(server, langsection, "TangibleCharacters", "@&-_");
               logit("  Set " + langsection + ".TangibleCharacters=@&-_");
            }
            // AugmentSeparators
            str = idoltool.getServerConfigProperty(server, langsection, "AugmentSeparators");
            if(str==null || !str.equals("!;.")) {
                idoltool.setServerConfigProperty(server, langsection, "AugmentSeparators", "!;.");
                logit("  Set " + langsection + ".AugmentSeparators=!;.");
            }
        }

    } // end-of-upgradeIdolOrContentCfg

    /**
     * Applies a fixed list of settings to the Default and Import sections of the filesystemfetch
     * config. Most boolean keys are forced to true, timeouts have a floor, and paragraph and
     * document word counts must equal exact values. The default import encoding is then chosen
     * from the language read by the constructor.
     */
    private void upgradeFSFcfg() {
        String str=null;
        int num=0;

        str = idoltool.getServerConfigProperty("filesystemfetch", "Default", "ImportBreaking");
        // ImportBreaking is only corrected when present; unlike most keys here, a missing value is
        // not added.
        if(str!=null && !str.equalsIgnoreCase("true")) {
            idoltool.setServerConfigProperty("filesystemfetch", "Default", "ImportBreaking", "true");
            logit("  Set Default.ImportBreaking=true");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Default", "ImportBreakingMinParagraphWords");
        num = 0;
        if(str!=null && str.length()!=0) {
            try{num=Integer.parseInt(str);}catch(Exception ie){}
        }
        // This is an exact-match check, not a minimum: 200 and 2000 are both reset to 300, and a
        // missing key is added with 300.
        if(num!=300) {
            idoltool.setServerConfigProperty("filesystemfetch", "Default", "ImportBreakingMinParagraphWords", "300");
            logit("  Set Default.ImportBreakingMinParagraphWords=300");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Default", "ImportBreakingMaxParagraphWords");
        num = 0;
        if(str!=null && str.length()!=0) {
            try{num=Integer.parseInt(str);}catch(Exception ie){}
        }
        if(num != 1000) {
            idoltool.setServerConfigProperty("filesystemfetch", "Default", "ImportBreakingMaxParagraphWords", "1000");
            logit("  Set Default.ImportBreakingMaxParagraphWords=1000");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Default", "ImportBreakingMinDocWords");
        num = 0;
        if(str!=null && str.length()!=0) {
            try{num=Integer.parseInt(str);}catch(Exception ie){}
        }
        if(num != 500) {
            idoltool.setServerConfigProperty("filesystemfetch", "Default", "ImportBreakingMinDocWords", "500");
            logit("  Set Default.ImportBreakingMinDocWords=500");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Default", "ImportUseStubReferenceForSubFiles");
        if(str==null || !str.equalsIgnoreCase("true")) {
            idoltool.setServerConfigProperty("filesystemfetch", "Default", "ImportUseStubReferenceForSubFiles", "true");
            logit("  Set Default.ImportUseStubReferenceForSubFiles=true");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Default", "ImportInheritStubIdxFields");
        if(str==null || !str.equalsIgnoreCase("true")) {
            idoltool.setServerConfigProperty("filesystemfetch", "Default", "ImportInheritStubIdxFields", "true");
            logit("  Set Default.ImportInheritStubIdxFields=true");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportMaxLength");
        // The limit is compared as a string, so an equal number written differently, such as
        // "02000000000", is still rewritten.
        if(str==null || !str.equalsIgnoreCase("2000000000")) {
            idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportMaxLength", "2000000000");
            logit("  Set Import.ImportMaxLength=2000000000");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportMaxLengthWords");
        if(str==null || !str.equalsIgnoreCase("2000000000")) {
            idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportMaxLengthWords", "2000000000");
            logit("  Set Import.ImportMaxLengthWords=2000000000");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportMaxPlainTextLengthKBs");
        if(str==null || !str.equalsIgnoreCase("2000000")) {
            idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportMaxPlainTextLengthKBs", "2000000");
            logit("  Set Import.ImportMaxPlainTextLengthKBs=2000000");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportMaxUtf8CharLength");
        if(str==null || !str.equalsIgnoreCase("-1")) {
            idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportMaxUtf8CharLength", "-1");
            logit("  Set Import.ImportMaxUtf8CharLength=-1");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportAttachments");
        if(str==null || !str.equalsIgnoreCase("true")) {
            idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportAttachments", "true");
            logit("  Set Import.ImportAttachments=true");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportEmbedded");
        if(str==null || !str.equalsIgnoreCase("true")) {
            idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportEmbedded", "true");
            logit("  Set Import.ImportEmbedded=true");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportMergeMails");
        if(str==null || !str.equalsIgnoreCase("true")) {
            idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportMergeMails", "true");
            logit("  Set Import.ImportMergeMails=true");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportEmptyFiles");
        if(str==null || !str.equalsIgnoreCase("true")) {
            idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportEmptyFiles", "true");
            logit("  Set Import.ImportEmptyFiles=true");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportHTMLExtns");
        if(str==null || !str.equalsIgnoreCase("*.htm,*.shtml,*.sgml")) {
            idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportHTMLExtns", "*.htm,*.shtml,*.sgml");
            logit("  Set Import.ImportHTMLExtns=*.htm,*.shtml,*.sgml");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportUseKeyviewForAll");
        if(str==null || !str.equalsIgnoreCase("true")) {
            idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportUseKeyviewForAll", "true");
            logit("  Set Import.ImportUseKeyviewForAll=true");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportSlaveTimeout");
        num = 0;
        if(str!=null && str.length()!=0) {
            try{num=Integer.parseInt(str);}catch(Exception ie){}
        }
        // Minimum-style check: 900 is raised to 1800, while 3600 is kept.
        if(num < 1800) {
            idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportSlaveTimeout", "1800");
            logit("  Set Import.ImportSlaveTimeout=1800");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "KeyViewTimeout");
        num = 0;
        if(str!=null && str.length()!=0) {
            try{num=Integer.parseInt(str);}catch(Exception ie){}
        }
        if(num < 1800) {
            idoltool.setServerConfigProperty("filesystemfetch", "Import", "KeyViewTimeout", "1800");
            logit("  Set Import.KeyViewTimeout=1800");
        }
        str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportExcludeKVSummary");
        if(str==null || !str.equalsIgnoreCase("true")) {
            idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportExcludeKVSummary", "true");
            logit("  Set Import.ImportExcludeKVSummary=true");
        }
        // ImportDefaultEncoding if asian
        if(isAsian(language)) {
            str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportDefaultEncoding");
            // When language is japaneseUTF8 and the value is already SHIFTJIS, this condition is
            // false and the later branches do not match either, so nothing is written.
            if(language.equals("japaneseUTF8") && (str==null || !str.equals("SHIFTJIS"))) {
                idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportDefaultEncoding", "SHIFTJIS");
                logit("  Set Import.ImportDefaultEncoding=SHIFTJIS");
            }
            else if(language.equals("chineseUTF8")) {
                String defaultLocale = getDefaultLocaleFromCommon();
                // Only zh_CN and zh_TW are mapped; any other locale, or a null from a missing
                // file, key or read error, leaves ImportDefaultEncoding unchanged.
                if(defaultLocale != null && defaultLocale.equalsIgnoreCase("zh_CN") && (str==null || !str.equals("CHINESESIMPLIFIED"))) {
                    idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportDefaultEncoding", "CHINESESIMPLIFIED");
                    logit("  Set ImportDefaultEncoding=CHINESESIMPLIFIED");
                }
                else if(defaultLocale != null && defaultLocale.equalsIgnoreCase("zh_TW") && (str==null || !str.equals("CHINESETRADITIONAL"))) {
                    idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportDefaultEncoding", "CHINESETRADITIONAL");
                    logit("  Set ImportDefaultEncoding=CHINESETRADITIONAL");
                }
            }
            else if(language.equals("koreanUTF8") && (str==null || !str.equals("KOREAN"))) {
                // Asian languages without the UTF8 suffix, such as "japanese", match none of these
                // branches, so only ImportForceDefaultEncoding below is applied.
                idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportDefaultEncoding", "KOREAN");
                logit("  Set Import.ImportDefaultEncoding=KOREAN");
            }
            // ImportForceDefaultEncoding if asian
            str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportForceDefaultEncoding");
            // This comparison is case-sensitive, so "TRUE" is rewritten to "true" for every Asian
            // language.
            if(str==null || !str.equals("true")) {
                idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportForceDefaultEncoding", "true");
                logit("  Set Import.ImportForceDefaultEncoding=true");
            }
        }
        else {
            // ImportDefaultEncoding if not asian
            str = idoltool.getServerConfigProperty("filesystemfetch", "Import", "ImportDefaultEncoding");
            // For non-Asian languages an existing encoding is always kept; ASCII is written only
            // when the key is missing.
            if(str==null) {
                idoltool.setServerConfigProperty("filesystemfetch", "Import", "ImportDefaultEncoding", "ASCII");
                logit("  Set Import.ImportDefaultEncoding=ASCII");
            }
        }

    } // end-of-upgradeFSFcfg

    // Get DefaultLocale defined in DSCommon.properties.
    // Return null if getting any exception or encountering error.
    private String getDefaultLocaleFromCommon() {
        // The path is built from DSMainConstants.DOCUSHARE_DIR directly rather than from the
        // dshome field, so the result does not depend on a constructed instance. Null is also
        // returned when the file exists but has no defaultLocale key.
        String comconfig = DSMainConstants.DOCUSHARE_DIR + File.separator + "config" + File.separator + "DSCommon.properties";
        File file = new File(comconfig);
        if(!file.exists()) {
            logit("ERROR: DSCommon.properties file not found.");
            return null;
        }
        try {
            Properties props = new Properties();
            // Properties.load parses the standard key=value format, so the value is returned as
            // stored, with no trimming or case change.
            props.load(new FileInputStream(comconfig));
            String dlocale = props.getProperty("defaultLocale");
            return dlocale;
        }
        catch(Exception e) {
            logit("getDefaultLocaleFromCommon: Caught exception: " + e + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns true when the type contains "japanese", "chinese" or "korean" anywhere,
     * case-sensitively; null or empty gives false, and "Japanese" would give false.
     */
    private boolean isAsian(String lang) {
        if(lang==null || lang.length()==0) {
            return false;
        }
        if(lang.indexOf("japanese")!=-1 || lang.indexOf("chinese")!=-1 || lang.indexOf("korean")!=-1) {
            return true;
        }
        return false;
    }

    /**
     * Every message is written at info level with a trailing newline, because both log4j layouts
     * use a pattern of just %m without %n.
     */
    public static void logit(String msg) {
        if(timing) {
            // A new SimpleDateFormat is created on each call. The file appender adds its own %d
            // prefix, so file lines carry two timestamps while console lines carry one.
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMdd HH:mm:ss:SSS");
            log.info(sdf.format(new java.util.Date()) + ":  " + msg + "\n");
        }
        else {
            log.info("  " + msg + "\n");
        }
    }

    /**
     * Sends log4j output to the console and to a rolling file IdolCfgUpgrade.log under
     * dshome/logs; dshome must be set before this is called.
     */
    private void setupLogging() {
        String logdir = dshome + File.separator + "logs";
        File flogdir = new File(logdir);
        if(!flogdir.exists()) {
            // mkdir creates only the last directory and its result is not checked; if it fails,
            // the file appender cannot open its file.
            flogdir.mkdir();
        }
        String logname = logdir + File.separator + "IdolCfgUpgrade.log";
        Properties log4jprops = new Properties();
        // The root category is set to info with appenders R and stdout, so the debug messages in
        // the constructor and run appear only if another configuration lowers the level.
        log4jprops.setProperty("log4j.rootCategory", "info, R, stdout");
        log4jprops.setProperty("log4j.appender.stdout", "org.apache.log4j.ConsoleAppender");
        log4jprops.setProperty("log4j.appender.stdout.layout", "org.apache.log4j.PatternLayout");
        log4jprops.setProperty("log4j.appender.stdout.layout.ConversionPattern", "%m");
        log4jprops.setProperty("log4j.appender.R", "org.apache.log4j.RollingFileAppender");
        log4jprops.setProperty("log4j.appender.R.File", logname);
        // With a 1MB limit and one backup index, at most the current log and one rolled-over file
        // are kept.
        log4jprops.setProperty("log4j.appender.R.MaxFileSize", "1MB");
        log4jprops.setProperty("log4j.appender.R.MaxBackupIndex", "1");
        log4jprops.setProperty("log4j.appender.R.layout", "org.apache.log4j.PatternLayout");
        log4jprops.setProperty("log4j.appender.R.layout.ConversionPattern", "%d{yyyyMMdd HH:mm:ss} - %m");
        PropertyConfigurator.configure(log4jprops);
    }

    /**
     * Accepts zero or one argument; arguments after the first are ignored. The process always ends
     * through System.exit, with 0 for success, help or an unknown server and -1 for any exception.
     */
    public static void main(String[] args) {
        try{

            // This console appender covers the help output, which is printed before the
            // constructor replaces the setup in setupLogging.
            BasicConfigurator.configure(new ConsoleAppender(new PatternLayout("%m")));

            // Help is recognised only when it is the sole argument, so "idol -h" upgrades the idol
            // server and ignores "-h".
            if(args.length==1 && (args[0].equals("help") || args[0].equals("h") || args[0].equals("-h") || args[0].equals("-help") || args[0].equals("?"))) {
               logit("Usage: IdolCfgUpgrade {<servername>}");
               logit("   servername (optional) = {idol, contentx, filesystemfetch}; if servername is not specified, it means to upgrade all affected server cfg files.");
               System.exit(0);
            }
            // No argument gives null, which run treats the same as "all".
            String server = args.length==0 ? null : args[0];
            IdolCfgUpgrade tool = new IdolCfgUpgrade();
            // Construction and the run both happen inside the try, so a failure in either one ends
            // in the -1 exit below.
            tool.run(server);

        }catch(Exception e){
            System.out.println("Exception: " + e);
            e.printStackTrace();
            // A non-zero exit status is how a calling script can tell that the upgrade failed.
            System.exit(-1);
        }
        System.exit(0);

    }
}
