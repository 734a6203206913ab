/*
 * Stand-in for BaseParameters of the JDBC base layer of the bundled SQL Server driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the driver calls.
 */
package com.cymelia.docushare.jdbc.sqlserverbase;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a statement, numbered from 1, each with an input and an output side (kind 1 and
 * 2). parameterOrder tells how they were set: 1 by name, 2 with the return value first.
 */
public class BaseParameters {

    public int parameterOrder;
    private final List<BaseParameter[]> parameters = new ArrayList<BaseParameter[]>();

    public int count() {
        return parameters.size();
    }

    public BaseParameter get(int index, int kind) {
        return index <= parameters.size() ? parameters.get(index - 1)[kind - 1] : null;
    }

    public BaseParameter getInput(int index) {
        return get(index, 1);
    }

    public BaseParameter getOutput(int index) {
        return get(index, 2);
    }
}
