/*
 * Stand-in for com.parc.sparrow.docushare.DSURL of the Sparrow web-form engine, which no public
 * registry serves: a URL of the DocuShare web UI, of the form
 * .../dsweb/<command>/<Class-number>[/...], with the handle of the object it names.
 */
package com.parc.sparrow.docushare;

import java.net.MalformedURLException;
import java.net.URL;

public class DSURL {

    private final URL url;
    private final String objectHandle;

    public DSURL(String url) throws MalformedURLException {
        this.url = new URL(url);
        String handle = null;
        String[] segments = this.url.getPath().split("/");
        for (int i = 0; i + 2 < segments.length; i++) {
            if (segments[i].equals("dsweb")) {
                String candidate = segments[i + 2];
                if (candidate.matches("[A-Za-z][A-Za-z0-9_]*-[0-9]+")) {
                    handle = candidate;
                }
                break;
            }
        }
        this.objectHandle = handle;
    }

    /**
     * The handle named in the URL, e.g. Document-12; null when there is none.
     */
    public String getObjectHandle() {
        return objectHandle;
    }

    public URL getURL() {
        return url;
    }

    public String toString() {
        return url.toString();
    }
}
