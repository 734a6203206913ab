package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

/**
 * A GovernanceGroup can be classified as either an administrator, a contributor, a coordinator or a
 * consumer, and is configured in the pipeline-config.xml file using the following entry:
 * 
 *<pre>
 * {@code
 * <required name="administrators" />
 * <required name="contributors" />
 * <required name="coordinators" /> 
 * <required name="consumers" />
 * } 
 * </pre>
 * 
 * These names function as keys to look up the internationalized names.
 */
public abstract class GovernanceGroupConstants {

    /**
     * Returns its argument unchanged; marks the string as a lookup key.
     */
    private static final String k(String x) {
        return x;
    }

    /**
     * The name of the administrators group must correspond to the key value from
     * pipeline-config.xml
     */
    public static final String ADMINISTRATORS = k("administrators");

    /**
     * The name of the coordinators group must correspond to the key value from pipeline-config.xml
     */
    public static final String COORDINATORS = k("coordinators");

    /**
     * The name of the contributors group must correspond to the key value from pipeline-config.xml
     */
    public static final String CONTRIBUTORS = k("contributors");

    /**
     * The name of the consumers group must correspond to the key value from pipeline-config.xml
     */
    public static final String CONSUMERS = k("consumers");
    
}
