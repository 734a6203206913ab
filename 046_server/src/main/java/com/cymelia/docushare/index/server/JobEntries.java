/*
 * Serializable holder for a Vector of entries and an integer operation code, both public.
 */
package com.cymelia.docushare.index.server;

import java.io.Serializable;
import java.util.Vector;

public class JobEntries implements Serializable
{
    public JobEntries(Vector entries, int opr)
    {
        this.entries = entries;
        this.opr = opr;
    }

    public Vector entries;
    public int opr;
}
