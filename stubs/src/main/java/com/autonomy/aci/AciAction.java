/*
 * Stand-in for com.autonomy.aci.AciAction of the search-server (ACI) client library, which no
 * public registry serves: an action name with its parameters. Setting a parameter that is
 * already set replaces its value (names compare without case, as the server does).
 */
package com.autonomy.aci;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AciAction {

    private final String action;
    private final List<ActionParameter> parameters = new ArrayList<ActionParameter>();

    public AciAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setParameter(ActionParameter parameter) {
        for (Iterator<ActionParameter> it = parameters.iterator(); it.hasNext();) {
            if (it.next().getName().equalsIgnoreCase(parameter.getName())) {
                it.remove();
            }
        }
        parameters.add(parameter);
    }

    /** Sets every ActionParameter of the list. */
    public void setParameters(List parameterList) {
        for (Object parameter : parameterList) {
            setParameter((ActionParameter) parameter);
        }
    }

    /** The request path and query: action=NAME&amp;p1=v1&amp;... */
    String toQuery() {
        StringBuilder sb = new StringBuilder("action=").append(action);
        for (ActionParameter p : parameters) {
            sb.append('&').append(p.toQuery());
        }
        return sb.toString();
    }

    public String toString() {
        return toQuery();
    }
}
