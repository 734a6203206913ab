package com.cymelia.docushare.workflow.drala.studio;

/**
 * Support for the generic task panels built from XML (DSGenPanel and its sub-panels): their
 * trace output, printed when the system property com.cymelia.docushare.install.debug is true.
 */
public final class DSGenPanelFactory {

    /**
     * Read once when the class loads, so setting the property later does not turn tracing on or
     * off.
     */
    private static final boolean DEBUG =
        Boolean.valueOf(System.getProperty("com.cymelia.docushare.install.debug")).booleanValue();

    private DSGenPanelFactory() {
    }

    public static void PRINTLN(String message) {
        if (DEBUG) {
            System.out.println(message);
        }
    }
}
