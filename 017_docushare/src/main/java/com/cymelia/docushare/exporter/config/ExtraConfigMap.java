/*
 * Describes the extra configuration file, which JAXB binds through field access, as four lists of
 * names to exclude. Each list sits in its own wrapper element whose items are all named exclude,
 * for example an excludedDSObjects element holding exclude elements with one name each. Only the
 * wrapper name tells the lists apart.
 */
package com.cymelia.docushare.exporter.config;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Additional configuration for export / import
 * not in normal export-docushare-config.xml
 */

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ExtraConfigMap {
    /**
     * The fields have no initial value, so a wrapper missing from the file leaves its list null
     * and the matching getter returns null.
     */
    @SuppressWarnings("CanBeFinal")
    @XmlElementWrapper(name = "excludedDSObjects")
    @XmlElement(name = "exclude")
    private List<String> excludeDSObjects;

    @SuppressWarnings("CanBeFinal")
    @XmlElementWrapper(name = "excludedSourceDSProperties")
    @XmlElement(name = "exclude")
    private List<String> excludedSourceDSProperties;

    @SuppressWarnings("CanBeFinal")
    @XmlElementWrapper(name = "excludedDestinationDSProperties")
    @XmlElement(name = "exclude")
    private List<String> excludedDestinationDSProperties;

    @SuppressWarnings("CanBeFinal")
    @XmlElementWrapper(name = "excludedDestinationFalconProperties")
    @XmlElement(name = "exclude")
    private List<String> excludedDestinationFalconProperties;

    /**
     * Field access is set, so JAXB does not go through these accessors; the XML names come only
     * from the field annotations.
     */
    public List<String> getExcludeDSObjects() {
        return excludeDSObjects;
    }

    public void setExcludeDSObjects(List<String> excludeDSObjects) {
        this.excludeDSObjects = excludeDSObjects;
    }

    public List<String> getExcludedSourceDSProperties() {
        return excludedSourceDSProperties;
    }

    public void setExcludedSourceDSProperties(List<String> excludedSourceDSProperties) {
        this.excludedSourceDSProperties = excludedSourceDSProperties;
    }

    public List<String> getExcludedDestinationDSProperties() {
        return excludedDestinationDSProperties;
    }

    public void setExcludedDestinationDSProperties(List<String> excludedDestinationDSProperties) {
        this.excludedDestinationDSProperties = excludedDestinationDSProperties;
    }

    public List<String> getExcludedDestinationFalconProperties() {
        return excludedDestinationFalconProperties;
    }

    public void setExcludedDestinationFalconProperties(List<String> excludedDestinationFalconProperties) {
        this.excludedDestinationFalconProperties = excludedDestinationFalconProperties;
    }

}
