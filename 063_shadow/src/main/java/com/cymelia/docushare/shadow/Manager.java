/*
 * Contract for managers that report a name through getName.
 */
package com.cymelia.docushare.shadow;

public interface Manager {

    public String getName();
}
