/*
 * Stand-in for org.chiba.xml.xforms.core.Submission of the Chiba XForms engine, which no public
 * registry serves: the settings of an xforms:submission element that a submission handler
 * reads (method and media type).
 */
package org.chiba.xml.xforms.core;

public class Submission {

    private String method = "post";
    private String mediatype = "application/xml";

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMediatype() {
        return mediatype;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }
}
