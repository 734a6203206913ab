/*
 * Stand-in for com.autonomy.aci.ActionParameter of the search-server (ACI) client library,
 * which no public registry serves: one name=value parameter of an ACI action.
 */
package com.autonomy.aci;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActionParameter {

    private final String name;
    private final String value;
    private final boolean encode;

    public ActionParameter(String name, Object value) {
        this(name, String.valueOf(value), true);
    }

    /**
     * @param encode false when the value is already URL-encoded and must be sent as it is
     */
    public ActionParameter(String name, String value, boolean encode) {
        this.name = name;
        this.value = value;
        this.encode = encode;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** The parameter as it goes into the request: name=value, URL-encoded as needed. */
    String toQuery() {
        try {
            return URLEncoder.encode(name, "UTF-8") + "="
                + (encode ? URLEncoder.encode(value, "UTF-8") : value);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toString() {
        return name + "=" + value;
    }
}
