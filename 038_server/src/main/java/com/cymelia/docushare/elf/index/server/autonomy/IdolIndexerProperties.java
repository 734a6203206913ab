/*
 * Holds indexer settings as a Properties object with typed getters and setters for name, class
 * name, install directory, IDOL and FileSystemFetch hosts and ports, default language, encoding
 * and tokenization. Each accessor reads or writes one fixed key. Several of those keys are the
 * same strings that IndexerConstants defines.
 */
package com.cymelia.docushare.elf.index.server.autonomy;

import java.util.Properties;

public class IdolIndexerProperties extends Properties {

    public IdolIndexerProperties() {
        super();
    }
    /**
     * Per java.util.Properties, the given object becomes the defaults, so getProperty falls back
     * to it for keys not set here rather than copying its entries.
     */
    public IdolIndexerProperties(Properties props) {
        super(props);
    }

    public String getname() { return getProperty("name"); }
    public void setname(String name) { setProperty("name",name); }

    public String getclassname() { return getProperty("classname"); }
    public void setclassname(String classname) { setProperty("classname",classname); }

    public String getinstalldir() { return getProperty("installdir"); }
    public void setinstalldir(String path) { setProperty("installdir",path); }

    public String getIDOLServerHost() { return getProperty("IDOLServerHost"); }
    public void setIDOLServerHost(String hostname) { setProperty("IDOLServerHost",hostname); }

    public String getFSFServerHost() { return getProperty("FSFServerHost"); }
    public void setFSFServerHost(String hostname) { setProperty("FSFServerHost",hostname); }

    public String getaciPort() { return getProperty("aciPort"); }
    public void setaciPort(String port) { setProperty("aciPort",port); }

    public String getndxPort() { return getProperty("ndxPort"); }
    public void setndxPort(String port) { setProperty("ndxPort",port); }

    public String getfsfPort() { return getProperty("fsfPort"); }
    public void setfsfPort(String port) { setProperty("fsfPort",port); }

    public String getDefaultLanguageType() { return getProperty("DefaultLanguageType");}
    public void setDefaultLanguageType(String lang) { setProperty("DefaultLanguageType",lang);}

    public String getDefaultEncoding() { return getProperty("DefaultEncoding");}
    public void setDefaultEncoding(String encoding) { setProperty("DefaultEncoding",encoding);}

    public String gettokenization() { return getProperty("tokenization"); }
    public void settokenization(String tok) { setProperty("tokenization",tok); }
}
