package com.cymelia.elf.kolvir.property;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

/**
 * Defines a Kolvir property, as parsed from the property XML of the mixin in which it is defined.
 *
 */
public class KVPropDesc implements Serializable {
    private Element propElement;
    private int type;
    private String name;
    private String definedIn;
    private boolean mvMixin;
    private boolean multiValued;
    private boolean menu;
    private boolean searchable;
    private boolean sortable;
    private boolean wantDbIdx; // DB should maintain a database index for the property
    private boolean userSearchable; // DB should allow user searches
    private boolean wantUserDbSearchableIdx; // DB should maintain a database index for user searches
    private String wantDbIdxSort;   // Represents 3-value boolean with "" = none
    private boolean generated;
    private boolean nonGeneratedModifyAllowed;
    private boolean skipModifiedDate;
    private boolean schemaPermanent;
    private boolean auditReportable;
    private boolean auditStoreAlways;
    private boolean unique;
    private boolean aclConferring;
    private boolean ancestor;
    private String uniquePropOnReferenceSharers;
    private HashSet<String> auditReportableEvents;
    private String defaultValue; // an empty default is stored as null

    private String table;         // first class table, if available
    private String column;
    private String sequenceName;
    private String scopeKey;
    private Map<String, Boolean> requiredByClass; // indexed by class name
    private Map<String, Boolean> finalByClass; // indexed by class name
    private Map<String, Boolean> editableWhenLockedByClass; // indexed by class name
    private Map<String, Map<String, Boolean>> pathToFirstClass; // outer map is indexed by class name,
                                                                // inner by target name (reference props only)
    private Map<String, Map<String, Boolean>> eventScope; // outer map is indexed by class name,
                                                          // inner by target name (reference props only)
    private Map<String, Map<String, Boolean>> lockConferring; // outer map is indexed by class name,
                                                              // inner by target name (reference props only)
    private Map<String, List<String>> readRestrictionPermissions; // indexed by class name
    private Map<String, List<String>> writeRestrictionPermissions; // indexed by class name
    private Map<String, Map<String, List<String>>> writeRestrictionPermissionsTarget; // outer map is indexed by classname
                                                                                      // inner by target name
    private Map<String, Boolean> readRestrictionOwner; // indexed by class name
    private Map<String, Boolean> writeRestrictionOwner; // indexed by class name
    private Map<String, List<String>> legalTargetsByClass; // indexed by class name
    private Map<String, Map<String, List<String>>> menuChoices; // outer map is indexed by classtype name,
                                                                // inner by class name
    private boolean autoInc;
    private int autoIncInitial;
    private int autoIncIncrement;
    private String autoIncTemplate;
    private String minValue;
    private String maxValue;
    private String precision;
    private String scale;
    public boolean noCycles;
    private List<String> vetoWithoutTargets;
    private List<String> vetoWhileReferenced;
    private List<String> includeReferenceTargets;
    private List<String> includeReferenceHolder;
    public static final int MAX_STRING_LENGTH = 4000;
    public static final int UNLIMITED_LENGTH = -1; //for type TEXT only
    private int maxStringSize;
    private String regex;

    /**
     * Constructor
     * @param definedIn a String, the mixin in which this property is defined
     * @param propElement the Element object representing the property XML in
     *   the mixin
     * @param mvMixin a boolean, true if this property is in a multiValued mixin
     */
    public KVPropDesc(String definedIn, Element propElement, boolean mvMixin) {
        this.mvMixin = mvMixin;
        if (null == definedIn || null == propElement) {
            throw new IllegalArgumentException("Empty definedIn or prop XML");
        }
        this.propElement = propElement;

        // these won't get used because we'll throw an exception if we can't set them by parsing
        type = 0;
        name = "n/a";
        this.definedIn = definedIn;
        multiValued = false;
        menu = false;
        searchable = false;
        sortable = false;
        wantDbIdx = false;
        userSearchable = false;
        wantUserDbSearchableIdx = false;
        wantDbIdxSort = null;
        generated = false;
        nonGeneratedModifyAllowed = false;
        skipModifiedDate = false;
        schemaPermanent = false;
        auditReportable = false;
        auditStoreAlways = false;
        unique = false;
        aclConferring = false;
        ancestor = false;
        uniquePropOnReferenceSharers = null;
        defaultValue = null;
        menuChoices = new HashMap<String, Map<String, List<String>>>();
        auditReportableEvents = new HashSet<String>();
        table = null;
        column = null;
        sequenceName = null;
        scopeKey = null;
        requiredByClass = new HashMap<String, Boolean>();
        finalByClass = new HashMap<String, Boolean>();
        editableWhenLockedByClass = new HashMap<String, Boolean>();
        noCycles = false;
        pathToFirstClass = new HashMap<String, Map<String, Boolean>>();
        eventScope = new HashMap<String, Map<String, Boolean>>();
        lockConferring = new HashMap<String, Map<String, Boolean>>();
        readRestrictionPermissions = new HashMap<String, List<String>>();
        writeRestrictionPermissions = new HashMap<String, List<String>>();
        writeRestrictionPermissionsTarget = new HashMap<String, Map<String, List<String>>>();
        readRestrictionOwner = new HashMap<String, Boolean>();
        writeRestrictionOwner = new HashMap<String, Boolean>();
        autoInc = false;
        autoIncInitial = 0;
        autoIncIncrement = 0;
        autoIncTemplate = null;
        minValue = null;
        maxValue = null;
        precision = null;
        scale = null;
        legalTargetsByClass = new HashMap<String, List<String>>();
        vetoWithoutTargets = new ArrayList<String>();
        vetoWhileReferenced = new ArrayList<String>();
        includeReferenceTargets = new ArrayList<String>();
        includeReferenceHolder = new ArrayList<String>();
        maxStringSize = UNLIMITED_LENGTH;
        regex = null;

        // The name is read before any check that can throw, so error messages built with
        // getQualifiedName carry it. Until then the message shows "n/a".
        name = propElement.getAttributeValue("name");
        Element labelElement = JDOMUtil.selectElement(propElement, "label");
        if (null == labelElement)
            throw new IllegalArgumentException("Missing label element for "
                    + getQualifiedName());
        Element helpElement = JDOMUtil.selectElement(propElement, "help");
        if (null == helpElement)
            throw new IllegalArgumentException("Missing help element for "
                    + getQualifiedName());
        Element capElement = JDOMUtil.selectElement(propElement, "capabilities");
        if (null != capElement) {
            Set<String> expectedCaps = new HashSet<String>();
            expectedCaps.add("multiValued");
            expectedCaps.add("unique");
            expectedCaps.add("searchable");
            expectedCaps.add("sortable");
            expectedCaps.add("editableWhenLocked");
            expectedCaps.add("skipModifiedDate");
            expectedCaps.add("schemaPermanent");
            expectedCaps.add("required");
            expectedCaps.add("final");
            expectedCaps.add("generated");
            expectedCaps.add("wantDbIndex");

            // Every capability must appear exactly once. Remove fails for an unknown or repeated
            // child, and any name left in the set afterwards is missing, so after this loop each
            // selectElement below returns non-null.
            List<Element> caps = capElement.getChildren();
            for (Element nextCap : caps) {
                String capName = nextCap.getName();
                if (!expectedCaps.remove(capName)) {
                    throw new IllegalArgumentException("Illegal capability: " + capName
                            + " for " + getQualifiedName());
                }
            }

            if (expectedCaps.size() > 0)
                throw new IllegalArgumentException("Missing capabilities for " + getQualifiedName()
                        + " : " + expectedCaps.toString());

            multiValued = JDOMUtil.parseBoolean(JDOMUtil.selectElement(capElement, "multiValued")
                                               .getTextTrim());
            unique = JDOMUtil.parseBoolean(JDOMUtil.selectElement(capElement, "unique")
                                               .getTextTrim());
            searchable = JDOMUtil.parseBoolean(JDOMUtil.selectElement(capElement, "searchable")
                                               .getTextTrim());
            sortable = JDOMUtil.parseBoolean(JDOMUtil.selectElement(capElement, "sortable")
                                               .getTextTrim());
            // These per-class maps take the "all" key for the base definition. new Boolean(String)
            // is true only for "true" ignoring case, which can differ from JDOMUtil.parseBoolean
            // used for the other flags.
            editableWhenLockedByClass.put("all",
                                  new Boolean(JDOMUtil.selectElement(capElement, "editableWhenLocked")
                                             .getTextTrim()));
            skipModifiedDate = JDOMUtil.parseBoolean(JDOMUtil.selectElement(capElement, "skipModifiedDate")
                                                .getTextTrim());
            schemaPermanent = JDOMUtil.parseBoolean(JDOMUtil.selectElement(capElement, "schemaPermanent")
                                                .getTextTrim());
            requiredByClass.put("all", new Boolean(JDOMUtil.selectElement(capElement, "required")
                                                 .getTextTrim()));
            finalByClass.put("all", new Boolean(JDOMUtil.selectElement(capElement, "final")
                                                 .getTextTrim()));
            Element genElt = JDOMUtil.selectElement(capElement, "generated");
            generated = JDOMUtil.parseBoolean(genElt.getTextTrim());
            String modifyAllowed = genElt.getAttributeValue("nonGeneratedModifyAllowed");

            if (null == modifyAllowed)
                throw new IllegalArgumentException("Missing generated/nonGeneratedModifyAllowed"
                                                   + " attribute for mixin " + getQualifiedName());
            nonGeneratedModifyAllowed = JDOMUtil.parseBoolean(modifyAllowed);
            // Allowing non-generated modification only makes sense on a generated property, so the
            // flag alone is rejected.
            if (!generated && nonGeneratedModifyAllowed) {
                throw new IllegalArgumentException("Attempt to set" +
                " nonGeneratedModifyAllowed when generated is not: " + getQualifiedName());
            }
            Element wantDbIdxElt = JDOMUtil.selectElement(capElement, "wantDbIndex");
            boolean wantIndex = JDOMUtil.parseBoolean(wantDbIdxElt.getTextTrim());
            String userSearchableString = wantDbIdxElt.getAttributeValue("userDbSearchable");
            if (null == userSearchableString) {
                throw new IllegalArgumentException("Missing wantDbIndex/userDbSearchable"
                    + " attribute for " + getQualifiedName());
            }
            userSearchable = JDOMUtil.parseBoolean(userSearchableString);
            wantDbIdx = wantIndex;
            // The user-search index exists only when a DB index is wanted at all.
            wantUserDbSearchableIdx = wantIndex && userSearchable;
            wantDbIdxSort = wantDbIdxElt.getAttributeValue("sort");
            if (wantDbIdxSort == null) {
                throw new IllegalArgumentException("Missing wantDbIndex/sort"
                        + " attribute for mixin " + getQualifiedName());
            }
            if (!wantDbIdxSort.equalsIgnoreCase("none") &&
                    !wantDbIdxSort.equalsIgnoreCase("asc") &&
                    !wantDbIdxSort.equalsIgnoreCase("desc")) {
                throw new IllegalArgumentException("Invalid wantDbIndex sort value: " +
                        wantDbIdxSort + " for mixin " + getQualifiedName());
            }
            // "none" is stored as "", so the sort field is never null once parsed. The code checks
            // for "", not for "none", while "asc" and "desc" keep their original case.
            if (wantDbIdxSort.equalsIgnoreCase("none"))
                wantDbIdxSort = "";

            Element auditElement = JDOMUtil.selectElement(propElement, "auditReportable");
            if (null != auditElement) {
                // Only the exact string "true" enables these flags; "TRUE" or "yes" leaves them
                // false.
                auditStoreAlways = auditElement.getAttributeValue("storeAlways") == null ? false :
                    auditElement.getAttributeValue("storeAlways").equals("true") ? true : false;
                auditReportable = auditElement.getAttributeValue("enabled") == null ? false :
                    auditElement.getAttributeValue("enabled").equals("true") ? true : false;
                // An event list is kept only when reporting is enabled and not set to always
                // store; otherwise the set stays empty.
                if (auditReportable && !auditStoreAlways) {
                    List<Element> eventTypes = JDOMUtil.selectElements(auditElement, "eventType");
                    if (eventTypes != null) {
                        for (Element eventType : eventTypes) {
                            auditReportableEvents.add(eventType.getTextTrim());
                        }
                    }
                }
            } else {
                throw new IllegalArgumentException("Missing auditReportable element for "
                                                    + getQualifiedName());
            }

            if (multiValued && mvMixin) {
                throw new IllegalArgumentException("Multivalued not permitted on "
                        + "property in multivalued mixin: " + getQualifiedName());
            }

            // autoInc is always false at this point because it is parsed later in the type switch,
            // so this check never fires here.
            if (autoInc && mvMixin) {
                throw new IllegalArgumentException("AutoIncrement not permitted on "
                        + "property in multivalued mixin: " + getQualifiedName());
            }

            if (generated && mvMixin) {
                throw new IllegalArgumentException("Generated not permitted on "
                        + "property in multivalued mixin: " + getQualifiedName());
            }

            if (sortable && (multiValued || mvMixin)) {
                throw new IllegalArgumentException("Sortable not permitted on multivalued "
                        + "property or property in multivalued mixin: " + getQualifiedName());
            }

            Element typeElement = JDOMUtil.selectElement(propElement, "type");
            if (null == typeElement)
                throw new IllegalArgumentException("No type specified for " + getQualifiedName());

            // The type is resolved before the type-dependent checks below; all the numeric codes
            // that follow are KVPropTypes values.
            type = KVPropTypes.stringToPropTypes(typeElement.getAttributeValue("dstype"));
            if (!KVPropTypes.isValidType(type)) {
                throw new IllegalArgumentException("Invalid dstype specified for "
                                             + getQualifiedName()
                                             + ": " + typeElement.getAttributeValue("dstype")
                                             );
            }
            // 11 = text, 21 = XML
            if (multiValued && (type == 11 ||
                                type == 21)) {
                throw new IllegalArgumentException("Text and XML types cannot "
                        + "be multivalued: " + getQualifiedName());
            }
            // 24 = reference
            if (mvMixin && type == 24) {
                throw new IllegalArgumentException("Multivalued mixin does not support "
                    + "property of type reference: " + getQualifiedName());
            }

            // uniquePropOnReferenceSharers is always still null here; it is set later, in the
            // reference branch, and only for type 24.
            if (uniquePropOnReferenceSharers != null &&
                    (type == 11 ||
                    type == 21)) {
                throw new IllegalArgumentException("Text and XML types cannot "
                        + "be uniquePropOnReferenceSharers: " + getQualifiedName());
            }
            if (this.unique) {
                if (type == 11 ||
                        type == 21) {
                    throw new IllegalArgumentException("Text-storage types cannot "
                        + "be defined unique: " + getQualifiedName());
                }
            }
            if (wantDbIdx) {
                if (type == 11 ||
                        type == 21) {
                    throw new IllegalArgumentException("Text and XML types cannot "
                        + "use wantDbIndex: " + getQualifiedName());
                }
            }
            if (this.wantUserDbSearchableIdx) {
                // 10 = string
                if (type != 10) {
                    throw new IllegalArgumentException("userDbSearchable is valid only for String: "
                            + getQualifiedName());
                }
            }

            // Each case parses the type-specific children of the type element and fails on any
            // required one that is missing. Types 3, 4, 5, 21 and 26 need nothing extra.
            switch (type) {
                case 1: // integer, fall through
                case 23: // long, fall through
                case 2: // float
                    minValue = JDOMUtil.ref(typeElement, "minValue", null);

                    if (minValue == null) {
                        throw new IllegalArgumentException("Missing minValue element for "
                                                     + getQualifiedName());
                    }

                    // An empty bound means unbounded and is replaced below with the type's
                    // extreme, so later parsing of min and max always succeeds. The present bound
                    // is only checked to parse; min is never compared to max.
                    if (minValue.length() > 0) {
                        try {
                            if (type == 1) {
                                new Integer(minValue);
                            } else if (type == 23) {
                                new Long(minValue);
                            } else if (type == 2) {
                                new Float(minValue);
                            }
                        } catch (Exception e) {
                            throw new IllegalArgumentException("Illegal min value for "
                                                                + getQualifiedName());
                        }
                    } else {
                        // Set to maximum negative number based on prop type
                        if (type == 1) {
                            minValue = String.valueOf(Integer.MIN_VALUE);
                        } else if (type == 23) {
                            minValue = String.valueOf(Long.MIN_VALUE);
                        } else if (type == 2) {
                            // The lowest finite float is -Float.MAX_VALUE; Float.MIN_VALUE is the
                            // smallest positive value, so it cannot serve here.
                            minValue = String.valueOf(-Float.MAX_VALUE);
                        }
                    }

                    maxValue = JDOMUtil.ref(typeElement, "maxValue", null);

                    if (maxValue == null) {
                        throw new IllegalArgumentException("Missing maxValue element for "
                                                        + getQualifiedName());
                    }

                    if (maxValue.length() > 0) {
                        try {
                            if (type == 1) {
                                new Integer(maxValue);
                            } else if (type == 23) {
                                new Long(maxValue);
                            } else if (type == 2) {
                                new Float(maxValue);
                            }
                        } catch (Exception e) {
                            throw new IllegalArgumentException("Illegal max value for "
                                                                + getQualifiedName());
                        }
                    } else {
                        // Set to maximum positive number based on prop type
                        if (type == 1) {
                            maxValue = String.valueOf(Integer.MAX_VALUE);
                        } else if (type == 23) {
                            maxValue = String.valueOf(Long.MAX_VALUE);
                        } else if (type == 2) {
                            maxValue = String.valueOf(Float.MAX_VALUE);
                        }
                    }

                    // Floats never auto-increment and need no autoIncrement element; integer and
                    // long types must have one.
                    if (type != 2) {

                        Element autoIncElement = JDOMUtil.selectElement(typeElement, "autoIncrement");
                        if (null != autoIncElement) {
                            // An autoIncrement element without an "enabled" attribute throws
                            // NullPointerException, not IllegalArgumentException.
                            autoInc = autoIncElement.getAttributeValue("enabled").equals("true") ?
                                    true : false;

                            if (autoInc) {
                                // Required and generated were both parsed from capabilities above,
                                // so this check depends on that order. The value must come from
                                // the system and always exist.
                                if (isRequired("all") && isGenerated()) {
                                    String initial = JDOMUtil.ref(autoIncElement, "initial", null);
                                    String increment = JDOMUtil.ref(autoIncElement, "increment", null);

                                    if (initial != null && increment != null) {
                                        try {
                                            autoIncInitial = new Integer(initial).intValue();
                                            autoIncIncrement = new Integer(increment).intValue();
                                        } catch (Exception e) {
                                            throw new IllegalArgumentException("Illegal "
                                                    + "autoIncrement initial and/or increment "
                                                    + "value for " + getQualifiedName());
                                        }
                                    } else {
                                        throw new IllegalArgumentException("Missing "
                                                + "autoIncrement initial and/or increment "
                                                + "element for " + getQualifiedName());
                                    }

                                    if (autoIncIncrement == 0) {
                                        throw new IllegalArgumentException("autoIncrement "
                                                + "increment value must be non-zero: "
                                                + getQualifiedName());
                                    }
                                } else {
                                    throw new IllegalArgumentException("AutoIncrement property must "
                                            + "be required and generated: " + getQualifiedName());
                                }
                            }
                        } else {
                            throw new IllegalArgumentException("Missing autoIncrement element "
                                                            + "for " + getQualifiedName());
                        }
                    }

                    break;

                case 11: { // text
                    String sizeString = JDOMUtil.ref(typeElement, "size", null);
                    if (sizeString == null) {
                        throw new IllegalArgumentException("Missing size value for "
                                                        + getQualifiedName());
                    }
                    // An empty text size means unlimited; break leaves the switch without reaching
                    // the integer parse.
                    if (sizeString.length() == 0) {
                        this.maxStringSize = KVPropDesc.UNLIMITED_LENGTH;
                        break;
                    }
                    try {
                        maxStringSize = new Integer(sizeString);
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Invalid text size for "
                                                    + getQualifiedName(), e);
                    }
                    break;
                }
                case 10: { // string
                    String maxString = JDOMUtil.ref(typeElement, "size", null);
                    if (maxString == null) {
                        throw new IllegalArgumentException("Missing size value for "
                                                        + getQualifiedName());
                    }
                    try {
                        maxStringSize = new Integer(maxString);
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Invalid string size for "
                                                    + getQualifiedName(), e);
                    }
                    // A string size must fit the 4000 limit; zero and negative sizes are not
                    // rejected here.
                    if (maxStringSize > MAX_STRING_LENGTH) {
                        throw new IllegalArgumentException("size greater than max allowed "
                            + KVPropDesc.MAX_STRING_LENGTH);
                    }
                    Element regexElement = JDOMUtil.selectElement(typeElement, "regex");
                    if (regexElement == null) {
                        throw new IllegalArgumentException("Missing regex element for "
                                + getQualifiedName());
                    }
                    regex = regexElement.getTextTrim().length() > 0 ? regexElement.getTextTrim() : null;
                    if (regex != null) {
                        try {
                            Pattern.compile(regex);
                        } catch (Exception e) {
                            throw new IllegalArgumentException("Invalid regex value for "
                                    + getQualifiedName());
                        }
                    }
                    Element autoIncrElement = JDOMUtil.selectElement(typeElement, "autoIncrement");
                    if (autoIncrElement != null) {
                        autoInc = autoIncrElement.getAttributeValue("enabled").equals("true") ? true : false;
                        if (autoInc) {
                            if (isRequired("all") && isGenerated()) {
                                String initial = JDOMUtil.ref(autoIncrElement, "initial", null);
                                String increment = JDOMUtil.ref(autoIncrElement, "increment", null);
                                // String auto-increment also needs a template, which formats the
                                // counter into the string value.
                                autoIncTemplate = JDOMUtil.ref(autoIncrElement, "template", null);

                                if (initial != null && increment != null && autoIncTemplate != null) {
                                    try {
                                        autoIncInitial = new Integer(initial).intValue();
                                        autoIncIncrement = new Integer(increment).intValue();
                                    } catch (Exception e) {
                                        throw new IllegalArgumentException("Illegal "
                                                + "autoIncrement initial and/or increment "
                                                + "value for " + getQualifiedName());
                                    }
                                } else {
                                    throw new IllegalArgumentException("Missing "
                                            + "autoIncrement initial, increment and/or template "
                                            + "element for " + getQualifiedName());
                                }

                                if (autoIncIncrement == 0) {
                                    throw new IllegalArgumentException("autoIncrement "
                                            + "increment value must be non-zero: "
                                            + getQualifiedName());
                                }
                                //test autoIncTemplate
                                if ((autoIncTemplate != null) && (autoIncTemplate.length() > 1)) {
                                    try {
                                        String.format(autoIncTemplate, 0);
                                    } catch (Exception e) {
                                        throw new IllegalArgumentException("AutoIncrement property has invalid " +
                                                "template: " + getQualifiedName());
                                    }
                                }
                            } else {
                                throw new IllegalArgumentException("AutoIncrement property must "
                                        + "be required and generated: " + getQualifiedName());
                            }
                        }
                    } else {
                        throw new IllegalArgumentException("Missing autoIncrement element "
                                                            + "for " + getQualifiedName());
                    }
                    break;
                }
                case 22: { // big decimal
                    precision = JDOMUtil.ref(typeElement, "precision", null);

                    if (precision == null) {
                        throw new IllegalArgumentException("Missing precision value for "
                                                        + getQualifiedName());
                    }

                    scale = JDOMUtil.ref(typeElement, "scale", null);

                    if (scale == null) {
                        throw new IllegalArgumentException("Missing scale value for "
                                                         + getQualifiedName());
                    }
                    Integer precisionVal = null, scaleVal = null;
                    try {
                        precisionVal = new Integer(precision);
                        scaleVal = new Integer(scale);
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Illegal precision or scale value for "
                                                            + getQualifiedName());
                    }
                    // Precision is limited to 1..38.
                    if (precisionVal < 1 || precisionVal > 38) {
                        throw new IllegalArgumentException("Illegal precision value for "
                                + getQualifiedName());
                    }
                    // Scale must lie between 0 and the precision. Example: precision 10 with scale
                    // 12 is rejected.
                    if (scaleVal < 0 || scaleVal > precisionVal) {
                        throw new IllegalArgumentException("Illegal scale value for "
                                + getQualifiedName());
                    }
                    break;
                }
                case 26: // content
                case 21: // XML
                case 3: // boolean
                case 4: // date, fall through
                case 5: // datetime
                    break;
                case 24: { // reference
                    Element targetElement = JDOMUtil.selectElement(typeElement,
                                                              "legalTargetClassOrMixin");

                    List<String> legalTargets = null;
                    if (null != targetElement) {
                        List<Element> targetElements = JDOMUtil.getElementChildren(targetElement);

                        for (Element target : targetElements) {
                            // A target without allTargets must carry a name. An allTargets="true"
                            // entry clears the list to null, meaning every target is legal, and
                            // stops the scan; allTargets="false" entries are skipped.
                            if (target.getAttributeValue("allTargets") == null) {
                                //name is mandatory
                                if (null == legalTargets)
                                    legalTargets = new ArrayList<String>();
                                legalTargets.add(target.getAttributeValue("name"));
                            } else {
                                boolean allTargets = JDOMUtil.parseBoolean(
                                        target.getAttributeValue("allTargets"));
                                if (allTargets) {
                                    legalTargets = null;
                                    break;
                                }
                            }
                        }
                        // A target element with no usable children stores null, which also reads
                        // as "all targets legal".
                        legalTargetsByClass.put("all", legalTargets);

                        // The reference settings below are nested because each element is
                        // mandatory, in this order. A missing one throws with its own message, and
                        // earlier settings are already applied by then.
                        Element uniqueProp = JDOMUtil.selectElement(typeElement,
                                "uniquePropOnReferenceSharers");
                        if (null != uniqueProp) {
                            uniquePropOnReferenceSharers = uniqueProp.getTextTrim().length() > 0 ?
                                uniqueProp.getTextTrim() : null;
                            if (uniquePropOnReferenceSharers != null && multiValued) {
                                throw new IllegalArgumentException("Multivalued property cannot " +
                                        "set uniquePropOnReferenceSharers: " + getQualifiedName());
                            }

                            Element noCyclesElement = JDOMUtil.selectElement(typeElement, "noCycles");
                            if (null != noCyclesElement) {
                                noCycles = JDOMUtil.parseBoolean(noCyclesElement.getTextTrim());

                                Element aclConferElement = JDOMUtil.selectElement(typeElement, "aclConferring");
                                if (null != aclConferElement) {

                                    aclConferring = JDOMUtil.parseBoolean(aclConferElement.getTextTrim());

                                    if (aclConferring && multiValued) {
                                        throw new IllegalArgumentException("Multivalued property " +
                                                "cannot be aclConferring: " + getQualifiedName());
                                    }

                                    Element ancestorElement = JDOMUtil.selectElement(typeElement, "ancestor");
                                    if (null != ancestorElement) {

                                        ancestor = JDOMUtil.parseBoolean(ancestorElement.getTextTrim());

                                        if (ancestor && multiValued) {
                                            throw new IllegalArgumentException("Multivalued " +
                                                    "property cannot be an ancestor path: "
                                                    + getQualifiedName());
                                        }

                                        Element pathToFirstClassElement = JDOMUtil.selectElement(typeElement,
                                                                              "pathToFirstClass");
                                        if (null != pathToFirstClassElement) {
                                            boolean pathTo =
                                             JDOMUtil.parseBoolean(pathToFirstClassElement.getTextTrim());
                                            if (pathTo) {
                                                Map<String, Boolean> targetMap = new HashMap<String, Boolean>();
                                                targetMap.put("all", Boolean.TRUE);
                                                this.pathToFirstClass.put("all", targetMap);
                                            }
                                            Element eventScopeElement = JDOMUtil.selectElement(typeElement,
                                                                              "eventScope");
                                            if (null != eventScopeElement) {
                                                boolean escope = JDOMUtil.parseBoolean(eventScopeElement.getTextTrim());
                                                if (escope) {
                                                    Map<String, Boolean> targetMap = new HashMap<String, Boolean>();
                                                    targetMap.put("all", Boolean.TRUE);
                                                    eventScope.put("all", targetMap);
                                                }
                                                Element lockConferringElement = JDOMUtil.selectElement(typeElement,
                                                                                  "lockConferring");
                                                if (null != lockConferringElement) {
                                                    boolean lockConf =
                                                        JDOMUtil.parseBoolean(lockConferringElement.getTextTrim());
                                                    if (lockConf && multiValued) {
                                                        throw new IllegalArgumentException("Multivalued " +
                                                            "property cannot be lockConferring: " + getQualifiedName());
                                                    }
                                                    if (lockConf) {
                                                        Map<String, Boolean> targetMap = new HashMap<String, Boolean>();
                                                        targetMap.put("all", Boolean.TRUE);
                                                        lockConferring.put("all", targetMap);
                                                    }

                                                    Element vetoHolderElement = JDOMUtil.selectElement(
                                                        typeElement, "vetoWithoutWhatIReference");
                                                    if (null != vetoHolderElement) {
                                                        List<Element> actions =
                                                            JDOMUtil.getElementChildren(vetoHolderElement);
                                                        for (Element action : actions) {
                                                            vetoWithoutTargets.add(action.getTextTrim());
                                                        }

                                                        Element vetoRefElement = JDOMUtil.selectElement(
                                                            typeElement, "vetoWhileAnythingReferencesMe");
                                                        if (null != vetoRefElement) {
                                                            List<Element> actions1 =
                                                                JDOMUtil.getElementChildren(vetoRefElement);
                                                            for (Element action : actions1) {
                                                                vetoWhileReferenced.add(action.getTextTrim());
                                                            }
                                                        } else
                                                            throw new IllegalArgumentException("Missing "
                                                                + "vetoWhileAnythingReferencesMe element for "
                                                                + getQualifiedName());

                                                        Element includeRefElement = JDOMUtil.selectElement(
                                                            typeElement, "alsoIncludeReferenceTargets");
                                                        if (null != includeRefElement) {
                                                            List<Element> actions2 =
                                                                JDOMUtil.getElementChildren(includeRefElement);
                                                            for (Element action : actions2) {
                                                                includeReferenceTargets.add(action.getTextTrim());
                                                            }

                                                            Element includeHolderElement = JDOMUtil.selectElement(
                                                                typeElement, "alsoIncludeReferenceHolder");
                                                            if (null != includeHolderElement) {
                                                                List<Element> actions3 =
                                                                    JDOMUtil.getElementChildren(includeHolderElement);
                                                                for (Element action : actions3) {
                                                                    includeReferenceHolder.add(action.getTextTrim());
                                                                }

                                                                //aclRef property must have vetoWhileAnythingReferencesMe
                                                                if (name.equals("aclId") && definedIn.equals("")) {
                                                                    if (!(vetoWhileAnythingReferencesMe("delete")
                                                                        && vetoWhileAnythingReferencesMe("expunge"))) {
                                                                        throw new IllegalArgumentException("aclId "
                                                                            + "property must have vetoWhileAnythingReferencesMe "
                                                                            + "for delete and expunge");
                                                                    }
                                                                }
                                                            } else
                                                                throw new IllegalArgumentException("Missing "
                                                                        + "alsoIncludeReferenceHolder element for "
                                                                        + getQualifiedName());
                                                        } else
                                                            throw new IllegalArgumentException("Missing "
                                                                    + "alsoIncludeReferenceTargets element for "
                                                                    + getQualifiedName());
                                                    } else
                                                        throw new IllegalArgumentException("Missing "
                                                                + "vetoWithoutWhatIReference element for "
                                                                + getQualifiedName());
                                                } else
                                                    throw new IllegalArgumentException("Missing "
                                                            + "lockConferring element for "
                                                            + getQualifiedName());
                                            } else
                                                throw new IllegalArgumentException("Missing "
                                                        + "eventScope element for "
                                                        + getQualifiedName());
                                        } else
                                            throw new IllegalArgumentException("Missing "
                                                    + "pathToFirstClass element for "
                                                    + getQualifiedName());
                                    } else
                                        throw new IllegalArgumentException("Missing "
                                                + "ancestor element for "
                                                + getQualifiedName());
                                } else  {
                                    throw new IllegalArgumentException("Missing "
                                            + "aclConferring element for "
                                            + getQualifiedName());
                                }
                            } else {
                                throw new IllegalArgumentException("Missing "
                                        + "noCycles element for "
                                        + getQualifiedName());
                            }
                        } else
                            throw new IllegalArgumentException("Missing "
                                    + "uniquePropOnReferenceSharers setting for "
                                    + getQualifiedName());
                    } else {
                        throw new IllegalArgumentException("Missing legalTargetClassOrMixin "
                                + "element for " + getQualifiedName());
                    }
                    break;
                }
                default: // throw exception instead of comment-out when new types added
                    throw new IllegalArgumentException("INTERNAL ERROR: unrecognized type: " + type);
            } // switch

            // Menus are read for every type, but a boolean with menu items stays non-menu, so its
            // values are checked only as booleans.
            Element menuElement = JDOMUtil.selectElement(typeElement, "menuItems");
            if (null != menuElement) {
                // 3 = boolean
                if (type != 3)
                    menu = true;

                List<Element> itemElements = JDOMUtil.getElementChildren(menuElement, "item");
                if (null != itemElements) {
                    // Choices are stored and validated before the label check, and menu is already
                    // set, so each value is checked against the list being built.
                    addAndValidateMenuItems("all", "all", itemElements);

                    for (Element nextItem : itemElements) {
                        Element menuLabelElement = JDOMUtil.selectElement(nextItem, "label");
                        if (null == menuLabelElement)
                            throw new IllegalArgumentException("Missing menu label element for "
                                                               + getQualifiedName());
                    } // for
                }
            } // if menu

            String defValue = JDOMUtil.ref(propElement, "default", null);
            if (defValue == null) {
                throw new IllegalArgumentException("Missing default value element for "
                                                   + getQualifiedName());
            }

            // An empty default is stored as null.
            if (defValue.length() == 0)
                defValue = null;

            // Auto-increment values come only from the sequence, so a default would conflict with
            // it.
            if (this.autoInc && defValue != null) {
                throw new IllegalArgumentException("AutoIncrement property may not have a default value: "
                        + getQualifiedName());
            }

            if (isValidDefaultValue(defValue)) {
                defaultValue = defValue;
            } else {
                throw new IllegalArgumentException("Invalid default value: "
                                                   + defValue);
            }

            Element readRestrictionsElement = JDOMUtil.selectElement(propElement,
                                                                "readRestrictions");
            if (null != readRestrictionsElement) {
                List<Element> ownerOnlyElements = JDOMUtil.selectElements(readRestrictionsElement,
                                                                "ownerOnly");
                if (null != ownerOnlyElements && ownerOnlyElements.size() > 0) {
                    for (Element ownerOnlyElement : ownerOnlyElements) {
                        boolean ownerOnly = JDOMUtil.parseBoolean(ownerOnlyElement.getTextTrim());
                        if (ownerOnly)
                            this.readRestrictionOwner.put("all", Boolean.TRUE);
                    }
                }
                List<Element> permissions = JDOMUtil.selectElements(readRestrictionsElement,
                                                                        "permission");
                List<String> permList = new ArrayList<String>();
                if (null != permissions && permissions.size() > 0) {
                    for (Element permission : permissions) {
                        permList.add(permission.getTextTrim());
                    }
                    if (permList.size() > 0)
                        readRestrictionPermissions.put("all", permList);
                }
                // Read restrictions need exactly one of ownerOnly or permissions, not both and not
                // neither.
                if (isOwnerOnlyRead("all", null) && permList.size() != 0) {
                    throw new IllegalArgumentException("Both ownerOnly and "
                                                    + "permissions readRestrictions "
                                                    + "specified for "
                                                    + getQualifiedName());
                }
                if (!isOwnerOnlyRead("all", null) && permList.size() == 0) {
                    throw new IllegalArgumentException("Neither ownerOnly nor "
                                                    + "permissions readRestrictions "
                                                    + "specified for "
                                                    + getQualifiedName());
                }

                // write restrictions

                Element writeRestrictionsElement = JDOMUtil.selectElement(propElement,
                                                                "writeRestrictions");
                if (null != writeRestrictionsElement) {
                    List<Element> ownerOnlyElements1 = JDOMUtil.selectElements(writeRestrictionsElement,
                                                                "ownerOnly");
                    if (null != ownerOnlyElements1 && ownerOnlyElements1.size() > 0) {
                        for (Element ownerOnlyElement : ownerOnlyElements1) {
                            boolean ownerOnly =
                                    JDOMUtil.parseBoolean(ownerOnlyElement.getTextTrim());
                            if (ownerOnly)
                                this.writeRestrictionOwner.put("all", Boolean.TRUE);
                        }
                    }
                    List<Element> permissions1 = JDOMUtil.selectElements(writeRestrictionsElement,
                                                                            "permission");
                    List<String> permList1 = new ArrayList<String>();
                    List<String> permListTarget = new ArrayList<String>();

                    if (null != permissions1 && permissions1.size() > 0) {
                        for (Element permission : permissions1) {
                            String onRef = permission.getAttributeValue("onReferenceTarget");
                            // Permissions marked onReferenceTarget guard the referenced object and
                            // go to the target map under "all"/"all".
                            if (onRef != null && (new Boolean(onRef)).booleanValue()) {
                                permListTarget.add(permission.getTextTrim());
                            } else {
                                permList1.add(permission.getTextTrim());
                            }
                        }

                        if (permListTarget.size() > 0) {
                            Map<String, List<String>> targetMap = new HashMap<String, List<String>>();
                            targetMap.put("all", permListTarget);
                            this.writeRestrictionPermissionsTarget.put("all", targetMap);
                        }

                        if (permList1.size() > 0)
                            writeRestrictionPermissions.put("all", permList1);
                    }
                    if (isOwnerOnlyWrite("all", null) && permList1.size() != 0) {
                        throw new IllegalArgumentException("Both ownerOnly and "
                                                    + "permissions writeRestrictions "
                                                    + "specified for "
                                                    + getQualifiedName());
                    }
                    if (!isOwnerOnlyWrite("all", null) && permList1.size() == 0) {
                        throw new IllegalArgumentException("Neither ownerOnly nor "
                                                    + "permissions writeRestrictions "
                                                    + "specified for "
                                                    + getQualifiedName());
                    }

                    // Every reference property must declare at least one target-side write
                    // permission.
                    if (type == 24 &&
                        permListTarget.size() == 0) {
                        throw new IllegalArgumentException("reference property lacks "
                            + "onReferenceTarget=true writeRestriction for "
                            + getQualifiedName());
                    }
                } else {
                    throw new IllegalArgumentException("Missing writeRestrictions element for "
                                                    + getQualifiedName());
                }
            } else {
                throw new IllegalArgumentException("Missing readRestrictions element for "
                                                   + getQualifiedName());
            }
        } else {
            throw new IllegalArgumentException("Missing capabilities element for "
                                               + getQualifiedName());
        }
    } // KVPropDesc() constructor

    /**
      * addTableInfo
      * add the first class table information for this property
      * @param inTable a String, the table name of the property
      * @param inColumn a String, the column name of the property
      * @param sequenceName a String, sequence name for an autoinc property
      * @param scopeTableKey an int, the scope table key
      */
    public void addTableInfo (String inTable, String inColumn,
                              String sequenceName, int scopeTableKey) {
        this.table = inTable;
        this.column = inColumn;
        this.sequenceName = sequenceName;
        // The scope key is kept as a string; getScopeTableKey checks table, not scopeKey, for
        // being set.
        this.scopeKey = String.valueOf(scopeTableKey);
    }

    /**
     * addMenuItems
     * Sets the class and classtype specific menu items
     * Can only set one class/class type combination at a time
     * @param theClass a String, the simple name of the class to which to add menu items
     * @param classType a String, the simple name of the class type to which to add menu items
     * @param newItems a List (of JDOM Element objects), the menu items to add
     */
    public void addMenuItems (String theClass, String classType, List<Element> newItems) {
        // 3 = boolean
        if (type != 3)
            menu = true;
        // In case it is an empty menu
        if (null != newItems && newItems.size() > 0)
            addAndValidateMenuItems(theClass, classType, newItems);
    }

    private void addAndValidateMenuItems(String theClass,
                                          String classType,
                                          List<Element> newItems) {
        // A null class or class type is filed under "all", matching the fallback key used by
        // lookups.
        String className = (null == theClass ? "all" : theClass);
        String classTypeName = (null == classType ? "all" : classType);

        Map<String, List<String>> forClassType = this.menuChoices.get(classTypeName);
        if (null == forClassType) {
            forClassType = new HashMap<String, List<String>>();
            this.menuChoices.put(classTypeName, forClassType);
        }
        List<String> choices = forClassType.get(className);
        if (null == choices) {
            choices = new ArrayList<String>();
            forClassType.put(className, choices);
        }

        for (Element item : newItems) {
            String newChoice = JDOMUtil.ref(item, "value", "");
            if (newChoice.equals("")) {
                throw new IllegalArgumentException("Missing 'value' "
                        + "element in menu item for " + getQualifiedName());
            }
            if (newChoice.indexOf(" ") != -1) {
                throw new IllegalArgumentException("Spaces not permitted in "
                        + "menu value: " + newChoice + " for " + getQualifiedName());
            }
            if (choices.contains(newChoice)) {
                throw new IllegalArgumentException("Duplicate menu choice "
                            + newChoice + " for " + getQualifiedName());
            }
            // The choice is added before it is validated, so a menu property can check the value
            // against its own list. If validation throws, the value stays in the list.
            choices.add(newChoice);
            // Now validate the item
            if (!isValidValue(newChoice, className, classTypeName)) {
                throw new IllegalArgumentException("Illegal menu value: "
                        + newChoice + " for " + getQualifiedName());
            }
        } // for

    } // addAndValidateMenuItems

    /**
     * validateNewMenuItem
     * Validates the given JDOM Element as a new menu item against the existing
     * menu choices and the property type
     * @param theClass a String, the simple name of the class
     * @param classType a String, the simple name of the class type
     * @param newItem a JDOM Element representing the new menu item
     */
    public void validateNewMenuItem(String theClass, String classType, Element newItem) {

        String className = (null == theClass ? "all" : theClass);
        String classTypeName = (null == classType ? "all" : classType);
        // The duplicate check uses the lookup with its fallback to "all"/"all". The className and
        // classTypeName computed above are not used for the check.
        List<String> choices = getMenuChoices(theClass, classType);

        String newChoice = JDOMUtil.ref(newItem, "value", "");
        if (newChoice.equals("")) {
            throw new IllegalArgumentException("Missing 'value' "
                    + "element in menu item for " + getQualifiedName());
        }

        if (newChoice.indexOf(" ") != -1) {
            throw new IllegalArgumentException("Spaces not permitted in "
                    + "menu value: " + newChoice + " for " + getQualifiedName());
        }
        // If they have changed the value of the menu item, we only need to verify
        // that the value does not already exist, because value is the key.
        if (choices.contains(newChoice)) {
            throw new IllegalArgumentException("Duplicate menu choice "
                        + newChoice + " for " + getQualifiedName());
        }

        // Now validate the item
        if (!isValidValueForType(newChoice)) {
            throw new IllegalArgumentException("Illegal menu value: "
                    + newChoice + " for " + getQualifiedName());
        }
    } // validateNewMenuItem

    /**
     * setMixinPropertyDefs
     * Sets the class-specific overrides of this property's definition.
     * @param propElement an Element, the propertyDefinition element of the normal property
     * @param theClass a String, the name of the class in which to override the property
     */
    public void setMixinPropertyDefs(Element propElement, String theClass) throws KVException {
        Element capElement = JDOMUtil.selectElement(propElement, "capabilities");
        if (null != capElement) {
            List<Element> capabilities = JDOMUtil.getElementChildren(capElement);
            for (Element thisBool : capabilities) {
                String capName = thisBool.getName();
                // Only editableWhenLocked, final and required may be overridden per class; other
                // capability names are ignored without error.
                if (capName.equals("editableWhenLocked")) {
                    editableWhenLockedByClass.put(theClass, JDOMUtil.parseBoolean(thisBool.getTextTrim()));
                }
                else if (capName.equals("final")) {
                    finalByClass.put(theClass, JDOMUtil.parseBoolean(thisBool.getTextTrim()));
                }
                else if (capName.equals("required")) {
                    requiredByClass.put(theClass, JDOMUtil.parseBoolean(thisBool.getTextTrim()));
                }
            } // for
        } // if capElement

        Element targetsElement = JDOMUtil.selectElement(propElement, "legalTargetClassOrMixin");
        if (null != targetsElement) {
            List<Element> legalTargets = JDOMUtil.selectElements(targetsElement, "legalTarget");
            List<String> targetNames = null;
            for (Element nextTarget : legalTargets) {
                String targetName;
                boolean allTargets = false;
                String allTargetsString = nextTarget.getAttributeValue("allTargets");
                if (null != allTargetsString) {
                    allTargets = JDOMUtil.parseBoolean(allTargetsString);
                }
                // An allTargets entry files its settings under target "all" and resets the name
                // list to null. A named target that comes after it starts a new list.
                if (allTargets) {
                    targetName = "all";
                    targetNames = null;
                } else {
                    if (null == targetNames)
                        targetNames = new ArrayList<String>();
                    targetName = nextTarget.getAttributeValue("name");
                    targetNames.add(targetName);
                }

                Element pathToFirstClassElement = JDOMUtil.selectElement(nextTarget, "pathToFirstClass");
                if (null != pathToFirstClassElement) {
                    boolean pathTo = JDOMUtil.parseBoolean(pathToFirstClassElement.getTextTrim());
                    Map<String, Boolean> targetMap = this.pathToFirstClass.get(theClass);
                    if (null == targetMap) {
                        targetMap = new HashMap<String, Boolean>();
                        pathToFirstClass.put(theClass, targetMap);
                    }
                    targetMap.put(targetName, new Boolean(pathTo));
                }

                Element eventScopeElement = JDOMUtil.selectElement(nextTarget, "eventScope");
                if (null != eventScopeElement) {
                    boolean escope = JDOMUtil.parseBoolean(eventScopeElement.getTextTrim());
                    Map<String, Boolean> targetMap = this.eventScope.get(theClass);
                    if (null == targetMap) {
                        targetMap = new HashMap<String, Boolean>();
                        eventScope.put(theClass, targetMap);
                    }
                    targetMap.put(targetName, new Boolean(escope));
                }

                Element lockConferringElement = JDOMUtil.selectElement(nextTarget, "lockConferring");
                if (null != lockConferringElement) {
                    boolean lockConf = JDOMUtil.parseBoolean(lockConferringElement.getTextTrim());
                    Map<String, Boolean> targetMap = this.lockConferring.get(theClass);
                    if (null == targetMap) {
                        targetMap = new HashMap<String, Boolean>();
                        lockConferring.put(theClass, targetMap);
                    }
                    targetMap.put(targetName, new Boolean(lockConf));
                }

                Element readResElement = JDOMUtil.selectElement(nextTarget, "readRestrictions");
                if (null != readResElement) {
                    List<Element> ownerOnlyElements = JDOMUtil.selectElements(readResElement,
                                                                    "ownerOnly");

                    if (null != ownerOnlyElements && ownerOnlyElements.size() > 0) {
                        for (Element ownerOnlyElement : ownerOnlyElements) {
                            boolean ownerOnly = JDOMUtil.parseBoolean(ownerOnlyElement.getTextTrim());
                            if (ownerOnly) {
                                // Per-target ownerOnly is rejected; ownerOnly is honoured only on
                                // an allTargets entry and then applies to the whole class.
                                if (allTargets) {
                                    this.readRestrictionOwner.put(theClass, Boolean.TRUE);
                                } else {
                                    throw new IllegalArgumentException("Not currently supported: per-target ownerOnly override: "
                                        + "class " + theClass + ", target " + targetName + ", "
                                        + getQualifiedName());
                                }
                            }
                        }
                    }
                    List<Element> permissionElements = JDOMUtil.selectElements(readResElement, "permission");
                    List<String> permList = new ArrayList<String>();
                    if (null != permissionElements && permissionElements.size() > 0) {
                        for (Element permElement : permissionElements) {
                            permList.add(permElement.getTextTrim());
                        }
                        if (permList.size() > 0)
                            this.readRestrictionPermissions.put(theClass, permList);
                    }
                    // isOwnerOnlyRead ignores the target, so this checks the class-wide ownerOnly
                    // flag.
                    if (isOwnerOnlyRead(theClass, targetName) && permList.size() != 0) {
                        throw new IllegalArgumentException("Both ownerOnly and "
                                                        + "permissions readRestrictions override "
                                                        + "specified for "
                                                        + getQualifiedName());
                    }
                }
                Element writeResElement = JDOMUtil.selectElement(nextTarget, "writeRestrictions");
                // permList stays null unless this target added a non-target write permission to
                // the class list. That list is shared across targets, so the owner conflict is
                // found once permissions and ownerOnly meet on the same class.
                List<String> permList = null;

                if (null != writeResElement) {
                    List<Element> ownerOnlyElements = JDOMUtil.selectElements(writeResElement,
                                                                    "ownerOnly");

                    if (null != ownerOnlyElements && ownerOnlyElements.size() > 0) {
                        for (Element ownerOnlyElement : ownerOnlyElements) {
                            boolean ownerOnly = JDOMUtil.parseBoolean(ownerOnlyElement.getTextTrim());
                            if (ownerOnly) {
                                if (allTargets) {
                                    this.writeRestrictionOwner.put(theClass, Boolean.TRUE);
                                } else {
                                    throw new IllegalArgumentException("Not currently supported: per-target ownerOnly override: "
                                        + "class " + theClass + ", target " + targetName + ", "
                                        + getQualifiedName());
                                }
                            }
                        }
                    }

                    List<Element> permissionElements = JDOMUtil.selectElements(writeResElement,
                                                                          "permission");
                    if (null != permissionElements && permissionElements.size() > 0) {
                        for (Element permElement : permissionElements) {
                            String onRef = permElement.getAttributeValue("onReferenceTarget");
                            if (onRef != null && (new Boolean(onRef)).booleanValue()) {
                                Map<String, List<String>> targetMap =
                                    this.writeRestrictionPermissionsTarget.get(theClass);
                                if (targetMap == null) {
                                    targetMap = new HashMap<String, List<String>>();
                                    writeRestrictionPermissionsTarget.put(theClass, targetMap);
                                }
                                List<String> permListTarget = targetMap.get(targetName);
                                if (permListTarget == null) {
                                    permListTarget = new ArrayList<String>();
                                    targetMap.put(targetName, permListTarget);
                                }
                                permListTarget.add(permElement.getTextTrim());
                            } else {
                                permList = this.writeRestrictionPermissions.get(theClass);
                                if (null == permList) {
                                    permList = new ArrayList<String>();
                                    writeRestrictionPermissions.put(theClass, permList);
                                }
                                permList.add(permElement.getTextTrim());
                            }
                        }
                    }
                }
                    if (isOwnerOnlyWrite(theClass, targetName) && permList != null) {
                        throw new IllegalArgumentException("Both ownerOnly and "
                                                    + "permissions writeRestrictions "
                                                    + "specified for "
                                                    + getQualifiedName());
                    }
            } // For nextTarget

            // Only the names of the targets are stored; null means all targets are legal
            if (null == targetNames || targetNames.size() > 0)
                this.legalTargetsByClass.put(theClass, targetNames);
        } // if targetsElement
    }

    /**
     * setClassTypePropertyDefs
     * Sets the class/classtype-specific definitions (only menu items)
     * @param propElement an Element, the propertyDefinition element of the normal property
     * @param theClass a String, the simple name of the class in which to override the property
     * @param theClassType a String, the simple name of the class type in which to override the property
     */
    public void setClassTypePropertyDefs(Element propElement, String theClass, String theClassType)
                                                            throws KVException {
        // Only menu items are read at the class-type level.
        Element menuElement = JDOMUtil.selectElement(propElement, "menuItems");
        if (null != menuElement) {
            List<Element> items = JDOMUtil.getElementChildren(menuElement);
            addAndValidateMenuItems(theClass, theClassType, items);
        }
    }

    /**
     * Returns the numeric type of the property.
     * @see KVPropTypes
     * @return the numeric type of the property.
     */
    public int getType() {
        return (type);
    }

/******************************************************************************************
 *  Interface group: getters
 ******************************************************************************************
 */

    /**
     * Returns the (not fully qualified) name of the property.
     * @return the name of the property.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the name of the mixin in which this property is defined.
     * @return the name
     */
    public String getDefinedIn() {
        return definedIn;
    }

    /**
     * Returns whether this property is defined in a multivalued mixin.
     * @return true if in mvMixin
     */
    public boolean isInMVMixin() {
        return mvMixin;
    }

    /**
     * Returns whether this property is defined in (has values in) the main data table
     * rather than another table.
     * @return true if it is in the main data table
     */
    public boolean isInMainTable() {
        return (!mvMixin && !multiValued);
    }

    /**
     * Returns the qualified name of the property
     * (i.e., the interface name and property name separated by "/").
     * @return the qualified name.
     */
    public String getQualifiedName() {
        return definedIn + "/" + name;
    }

    /**
      * makeQualifiedName
      * A static method to null-ok make a qualified name out of the given parts
      * @param definedIn a String, the name of the mixin (may be null)
      * @param name a String, the name of the property
      * @return the qualified name
      * @see splitQualifiedName
      */
    public static String makeQualifiedName (String definedIn, String name) {
        // A null mixin is rendered as "null/name".
        return definedIn + "/" + name;
    }

    /**
      * splitQualifiedName
      * A static method to split the given qualified property into its parts.
      * Note that if there is no mixin name specified, this method will
      * return an array with a null mixin name entry.
      * @param qualifiedName a String, the qualified name.
      * @return a String array, the mixin name and property names.
      * @see makeQualifiedName
      */
    public static String[] splitQualifiedName(String qualifiedName) {
        // Only a name with exactly one "/" splits; with none, or with several, the whole string
        // becomes the property name and the mixin is null. Example: "a/b/c" gives [null, "a/b/c"].
        String theParts[] = qualifiedName.split("/");
        if (theParts.length == 2) return (theParts);
        // If there is no mixin...
        theParts = new String[2];
        theParts[0] = null;
        theParts[1] = qualifiedName;
        return (theParts);
    }

    /**
     * Determines whether a value is required for this property.
     * @param classname, the simple name of the class for which to check override, or "all"
     * @return true if a value is required.
      */
    public boolean isRequired(String classname) {
        Boolean forThisClass = null;

        // Lookup order for each per-class flag: the class override, then the "all" entry, then
        // false.
        if (null != classname) {
            forThisClass = requiredByClass.get(classname);
        }
        if (null == forThisClass) {
            forThisClass = requiredByClass.get("all");
        }
        if (null != forThisClass)
            return forThisClass.booleanValue();
        return false;
    }

    /**
     * Determines whether a value is required for this property for any class.
     * @return true if a value is required anywhere.
     */
    public boolean isRequiredAnywhere() {

        if (requiredByClass.size() == 0) return false;

        for (Boolean nextBool : requiredByClass.values()) {
            if (nextBool) return true;
        }
        return false;
    }

    /**
     * Permits multiple values for this property.
     * @return true if multiple values are allowed.
     */
    public boolean isMultiValued() {
        return multiValued;
    }

    /**
     * Indicates whether the property allows only values from a menu of choices.
     * @return true if only menu values are allowed.
     */
    public boolean isMenu() {
        return menu;
    }

    /**
     * Indicates whether the property is intended to be searched.
     * @return true if the property might be searched.
     */
    public boolean isSearchable() {
        return searchable;
    }

    /**
     * Indicates whether the property is intended to be sorted.
     * @return true if the property might be sorted.
     */
    public boolean isSortable() {
        return sortable;
    }

    /**
     * Indicates whether the underlying database should maintain an index on this
     * property (qv userDbSearchable()).
     * @return true if maintain the index.
     */
    public boolean wantDbIndex() {
        return wantDbIdx;
    }

    /**
     * Indicates whether the property is intended to be used in DB searches.
     * @return true if encourage users to do DB searches for the property.
     */
    public boolean userDbSearchable() {
        return userSearchable;
    }

    /**
     * Returns whether the property should have an index with respect to the user
     * @return true if wantDbIndex and userDbSearchable
     */
    public boolean wantUserDbSearchableIndex() {
        return wantUserDbSearchableIdx;
    }

    /**
     * Returns user's choice about DB index sort order for this property.
     * @return "" -> don't index, "asc" -> sort ascending, "desc" -> sort descending
     */
    public String getWantDbIndexSort() {
        return wantDbIdxSort;
    }

    /**
     * The system will maintain this property
     * @return true if the generated property should be read-only
     */
    public boolean isGenerated() {
        return generated;
    }

    /**
     * Whether non-generated modification of this generated property is allowed.
     * @return true if non-generated updates are allowed
     */
    public boolean isNonGeneratedModifyAllowed() {
        return nonGeneratedModifyAllowed;
    }

    /**
     * Do not update modified date when this property is changed.
     * @return true if modifieddate should not be set
     */
    public boolean skipModifiedDate() {
        return skipModifiedDate;
    }

    /**
     * Whether the property definition is permanent in the schema.
     * @return true if the property cannot ever be modified.
     */
    public boolean isSchemaPermanent() {
        return schemaPermanent;
    }

    public boolean isAuditReportable() {
        return this.auditReportable;
    }

    public boolean isAuditStoreAlways() {
        return this.auditStoreAlways;
    }

    public Set<String> getAuditReportableEvents() {
        return this.auditReportableEvents;
    }


    /**
     * Whether the property's values must be unique.
     * @return true if unique
     */
    public boolean isUnique() {
        return unique;
    }

    /**
     * Determines whether the specified property is an autoincrement.
     * @return true if the property should be autoincremented
     */
    public boolean isAutoIncrement() {
        return this.autoInc;
    }

    /**
     * May this property be modified while the object is locked.
     * @param classname, the simple name of the class for which to check override, or "all"
     * @return true if editing is allowed.
     */
    public boolean isEditableWhenLocked(String classname) {
        Boolean forThisClass = null;
        if (null != classname) {
            forThisClass = editableWhenLockedByClass.get(classname);
        }
        if (null == forThisClass) {
            forThisClass = editableWhenLockedByClass.get("all");
        }
        if (null != forThisClass)
            return forThisClass.booleanValue();
        return false;
    }

    /**
     * May this property be modified after an object is created.
     * @param classname, the simple name of the class for which to check override, or "all"
     * @return true if it is final
     */
    public boolean isFinal(String classname) {
        Boolean forThisClass = null;
        if (null != classname) {
            forThisClass = finalByClass.get(classname);
        }
        if (null == forThisClass) {
            forThisClass = finalByClass.get("all");
        }
        if (null != forThisClass)
            return forThisClass.booleanValue();
        return false;
    }


    /**
     * Checks whether this reference property confers an ACL.
     * @return true if ACL conferring.
     */
    public boolean isAclConferring() {
        return aclConferring;
    }

    /**
     * Checks for being ancestor in a path.
     * @return true if the reference property contains an ancestor path.
     */
    public boolean isAncestor() {
        return ancestor;
    }

    /**
     * Determines the property's default value.
     * @return the default value for the property.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * Determines the property's table name.
     * @return the table name, or throws an exception if null (ie is in MVMixin)
     * @throws KVException, if the table info has not been set on the prop
     */
    public String getTable() throws KVException {
        if (null == this.table)
            throw new KVException(2, "db values have not been set");
        return table;
    }

    /**
     * Determines the property's column name.
     * @return the column name, or throws an exception if null (ie is in MVMixin)
     * @throws KVException, if the table info has not been set on the prop
    */
    public String getColumn() throws KVException {
        if (null == column)
            throw new KVException(2, "db values have not been set");
        return column;
    }

    /**
     * Determines the property's sequence name.
     * @return the sequence name, or null if there is it has not been set.
    */
    public String getSequenceName() {
        return sequenceName;
    }

    /**
     * Determines the property's table scope.
     * @return the scope key , or throws an exception if null (ie is in MVMixin)
     * @throws KVException, if the table info has not been set on the prop
    */
    public String getScopeTableKey() throws KVException {
        if (null == this.table)
            throw new KVException(2, "db values have not been set");
        return scopeKey;
    }

    /**
     * Returns the property audit table name for a multivalued property.
     * @return the audit table name, or null if not multivalued
     */
    public String getAuditTable () {
        if (multiValued)
            return table.substring(0, (this.table.indexOf("_table"))) + "_audit";
        return null;
    }

    /**
     * Returns the a table alias for the main data table for this property
     * @return the alias for the main table
     */
    public String getAuditAlias () {
        // Same derivation as getAuditTable, but for any property: "foo_table" gives "foo_a".
        return table.substring(0, (this.table.indexOf("_table"))) + "_a";
    }


    /**
     * getMenuChoices
     * Returns the menu choices
     * @param theClass the String name of the class desc, "all" is allowed
     * @param classType the String name of the classType desc, "all" is allowed
     * @return a List of String objects, the menu choices for this class and classtype
     */
    public List<String> getMenuChoices(String theClass, String classType) {

        // Note: if the classType has no menu choices, we go all the way down to the
        // "all/all" list, even if the class has menu choices.

        Map<String, List<String>> forClassType = this.menuChoices.get(classType);
        String classKey = theClass;
        if (null == forClassType) {
            forClassType = this.menuChoices.get("all");
            classKey = "all";
        }
        List<String> returnThis = null;
        if (null != forClassType)
            returnThis = forClassType.get(classKey);
        if (null == returnThis) {
            // The returned list is the live stored list when one exists, so callers that change it
            // change the menu.
            returnThis = new ArrayList<String>();
        }
        return returnThis;
    } // getMenuChoices

    /**
     * Determines whether property is in the path to the guranteed first class.
     * @param classname, the simple name of the class for which to check override or "all"
     * @param legalTarget, the simple name of the target, or "any"
     * @return true, if the property is in the path to the first class
     */
    public boolean isPathToFirstClass(String classname, String legalTarget) {
        Boolean isPath = null;
        Map<String, Boolean> forThisClass = this.pathToFirstClass.get(classname);
        if (null == forThisClass) {
            forThisClass = this.pathToFirstClass.get("all");
        }
        // With target "any", any entry for the class, even one holding false, gives true. A null
        // target throws here, although isEventScope allows it.
        if (null != forThisClass) {
            if (legalTarget.equals("any")) {
                // If any of the targets is true, method returns true
                return true;
            }
            isPath = forThisClass.get(legalTarget);
            if (null == isPath)
                isPath = forThisClass.get("all");

            // If neither the target nor the class's "all" entry is found, the global "all"/"all"
            // entry decides.
            if (null == isPath) {
                forThisClass = this.pathToFirstClass.get("all");
                if (null != forThisClass) {
                    isPath = forThisClass.get("all");
                }
            }
        }
        if (null != isPath)
            return isPath.booleanValue();
        return false;
    }

    /**
     * Determines whether property is in the path to the guranteed first class for any/all targets/classes
     * @return true, if the property is in the path to the first class for any/all targets
     */
    public boolean isPathToFirstClassAnywhere() {

        if (this.pathToFirstClass.size() == 0) return false;

        for (Map<String, Boolean> nextTargetMap : pathToFirstClass.values()) {
            for (Boolean nextBool : nextTargetMap.values()) {
                if (nextBool) return true;
            }
        }
        return false;
    }


    public boolean isEventScope(String classname, String legalTarget) {
        Boolean isScope = null;
        Map<String, Boolean> forThisClass = this.eventScope.get(classname);
        if (null == forThisClass) {
            forThisClass = this.eventScope.get("all");
        }
        if (null != forThisClass) {
            // The same lookup as isPathToFirstClass, but a null target is allowed and falls
            // through to the "all" keys.
            if (null != legalTarget && legalTarget.equals("any")) {
                // If any of the targets is true, method returns true
                return true;
            }
            isScope = forThisClass.get(legalTarget);
            if (null == isScope)
                isScope = forThisClass.get("all");

            if (null == isScope) {
                forThisClass = this.eventScope.get("all");
                if (null != forThisClass) {
                    isScope = forThisClass.get("all");
                }
            }
        }
        if (null != isScope)
            return isScope.booleanValue();
        return false;
}

    public boolean isLockConferring(String classname, String legalTarget) {
        Boolean isPath = null;
        Map<String, Boolean> forThisClass = this.lockConferring.get(classname);
        if (null == forThisClass) {
            forThisClass = this.lockConferring.get("all");
        }
        if (null != forThisClass) {
            if (legalTarget.equals("any")) {
                // If any of the targets is true, method returns true
                return true;
            }
            isPath = forThisClass.get(legalTarget);
            if (null == isPath)
                isPath = forThisClass.get("all");

            if (null == isPath) {
                forThisClass = this.lockConferring.get("all");
                if (null != forThisClass) {
                    isPath = forThisClass.get("all");
                }
            }
        }
        if (null != isPath)
            return isPath.booleanValue();
        return false;
    }

        /**
     * Determines whether property confers a lock from the obj to which it is attached
     * to the object that it references
     * @return true, if the property confers a lock from the obj to which it is attached
     * to the object that it references for any/all targets/classes
     */
    public boolean isLockConferringAnywhere() {

        if (this.lockConferring.size() == 0) return false;

        for (Map<String, Boolean> nextTargetMap : lockConferring.values()) {
            for (Boolean nextBool : nextTargetMap.values()) {
                if (nextBool) return true;
            }
        }
        return false;
    }


    /**
     * The user needs the specified permissions to read the value of this prop if !ownerOnly.
     * Note that property viewing does not automatically imply reading any property
     * values, so the user may still need specific permissions
     * @param classname, the simple name of the class for which to check
     * @return a List of permissions; "readProperties" if none is set.
     */
    public List<String> getReadRestrictionPermissions(String classname) {

        List<String> returnThis = this.readRestrictionPermissions.get(classname);
        if (null == returnThis) {
            returnThis = this.readRestrictionPermissions.get("all");
        }
        if (null == returnThis) {
            returnThis = new ArrayList<String>();
        }
        // An empty result defaults to "readProperties". When that list was stored, the default is
        // added to it permanently.
        if (returnThis.size() == 0) {
            returnThis.add("readProperties");
        }
        return returnThis;
    }

    /**
     * The user needs the specified permission to change the value of this prop.
     * Note that property editing does not automatically imply reading or writing
     * values, so the user may still need specific permissions
     * @param classname, the simple name of the class for which to check
     * @return a List of permissions; "editProperties" if none is set.
     */
    public List<String> getWriteRestrictionPermissions(String classname) {

        List<String> returnThis = writeRestrictionPermissions.get(classname);
        if (null == returnThis) {
            returnThis = writeRestrictionPermissions.get("all");
        }
        if (null == returnThis) {
            returnThis = new ArrayList<String>();
        }
        // The same defaulting as for reads, with "editProperties".
        if (returnThis.size() == 0) {
            returnThis.add("editProperties");
        }
        return returnThis;
    }

    /**
     * The user needs the specified permission to change the value of this
     * reference prop on the target object.
     * Note that property editing does not automatically imply reading or writing
     * values, so the user may still need specific permissions
     * @param classname, the simple name of the class for which to check
     * @param legalTarget, the specific target
     * @return a List of permissions; "readProperties" if none is set.
     */
    public List<String> getWriteRestrictionTargetPermissions(String classname,
                                                             String legalTarget) {

        List<String> returnThis = null;
        Map<String, List<String>> forThisClass = writeRestrictionPermissionsTarget.get(classname);
        if (null == forThisClass) {
            forThisClass = writeRestrictionPermissionsTarget.get("all");
        }
        if (null != forThisClass) {
            // A null or empty target is looked up only under "all".
            if (null != legalTarget && legalTarget.length() > 0) {
                returnThis = forThisClass.get(legalTarget);
            }
            if (null == returnThis)
                returnThis = forThisClass.get("all");

            if (null == returnThis) {
                forThisClass = this.writeRestrictionPermissionsTarget.get("all");
                if (null != forThisClass) {
                    returnThis = forThisClass.get("all");
                }
            }
        }
        if (null == returnThis) {
            returnThis = new ArrayList<String>();
        }
        // Target write permissions also default to "readProperties", not "editProperties".
        if (returnThis.size() == 0) {
            returnThis.add("readProperties");
        }
        return returnThis;
    }


    /**
     * Get all permissions in the schema, both read and write, for
     * ACL initialization.
     */

    public List<String> getAllRestrictionPermissions() {
        List<String> names = new ArrayList<String>();

        for (List<String> readClassesList : readRestrictionPermissions.values()) {
            for (String permission : readClassesList) {
                if (!names.contains(permission)) {
                    names.add(permission);
                }
            }
        }
        for (List<String> writeClassesList : writeRestrictionPermissions.values()) {
            for (String permission : writeClassesList) {
                if (!names.contains(permission)) {
                    names.add(permission);
                }
            }
        }
        for (Map<String, List<String>> writeTargets : writeRestrictionPermissionsTarget.values()) {
            for (List<String> writeTargetList : writeTargets.values()) {
                for (String permission : writeTargetList) {
                    if (!names.contains(permission)) {
                        names.add(permission);
                    }
                }
            }
        }
        return names;
    }


    /**
     * Determines whether the read of the property is permitted only to the owner.
     * @param classname, the simple name of the class for which to check
     * @param target, the simple name of the target to which the reference refers
     * @return whether only the owner can read.
     */
    public boolean isOwnerOnlyRead(String classname, String target) {
        // The target argument is not used; ownerOnly is tracked only per class.
        Boolean forThisClass = null;
        if (null != classname) {
            forThisClass = readRestrictionOwner.get(classname);
        }
        if (null == forThisClass) {
            forThisClass = readRestrictionOwner.get("all");
        }
        if (null != forThisClass)
            return forThisClass.booleanValue();
        return false;
    }

    /**
     * Determines whether the modification of the property is permitted only to the owner.
     * @param classname, the simple name of the class for which to check
     * @param target, the simple name of the target to which the reference refers
     * @return whether only the owner may modify.
     */
    public boolean isOwnerOnlyWrite(String classname, String target) {
        Boolean forThisClass = null;
        if (null != classname) {
            forThisClass = writeRestrictionOwner.get(classname);
        }
        if (null == forThisClass) {
            forThisClass = writeRestrictionOwner.get("all");
        }
        if (null != forThisClass)
            return forThisClass.booleanValue();
        return false;
    }

    public String getPrecision() {
        return precision;
    }

    public String getScale() {
        return scale;
    }

    /**
     * getMinValue
     * Determines the property's minimum value.
     * @return String object of minimum value
     */
    public String getMinValue() {
        return minValue;
    }

    /**
     * getMaxValue
     * Determines the property's maximum value.
     * @return String object of maximum value
     */
    public String getMaxValue() {
        return maxValue;
    }

    /**
     * Returns the property's legal target classes and mixins.
     * @param classname, the simple name of the class for which to get override, or "all"
     * @return a List object of legal target names, or null if all is true.
     */
    public List<String> getLegalTargetClassOrMixin(String classname) {
        List<String> returnThis = this.legalTargetsByClass.get(classname);
        if (null == returnThis) {
           returnThis = this.legalTargetsByClass.get("all");
        }
        return returnThis;
    }

    /**
     * getAllLegalTargets
     * Determines all of the property's legal targets across all classes, if any
     * @return List of String objects of names of all reference targets, or null if all targets are legal
     */
    public List<String> getAllLegalTargets() {
        // The map is never null after construction, so a null return here means only that some
        // class allows all targets.
        if (this.legalTargetsByClass == null) return null;
        Set<String> allFromClasses = new HashSet<String>();
        // A null list for any class means all targets are legal
        for (List<String> nextClassList : this.legalTargetsByClass.values()) {
            // A single null list, for any class, makes every target legal overall.
            if (nextClassList == null) return null;
            allFromClasses.addAll(nextClassList);
        }
        return new ArrayList<String>(allFromClasses);
    }

    /**
     * Returns the uniquePropOnReferenceSharers setting of the reference property.
     * @return the unique prop name, or null if not set
     */
    public String getUniquePropOnReferenceSharers() {
        return uniquePropOnReferenceSharers;
    }

    /*
     *  Determines if a property causes legal targets to be checked
     *  for cycles.
     *  @return true if the property checks for cycles
     */
    public boolean isNoCycles() {
        return noCycles;
    }

    /**
      * getVetoWithoutWhatIReference
      * Returns the List of actions that will be vetoed if the user does not have permissions on the targets
      * of the properties pointing to the object
      * @return a List of String objects, the actions requiring target permission
      */
    public List<String> getVetoWithoutWhatIReference() {
        return vetoWithoutTargets;
    }

    /**
      * vetoWithoutWhatIReference
      * Determines if the reference property requires reference-target permissions for
      * the given action
      * @param action a String, the action whose permission will be verified
      * @return true or false
      */
    public boolean vetoWithoutWhatIReference(String action) {
        return vetoWithoutTargets.contains(action);
    }

    /**
      * getVetoWhileAnythingReferencesMe
      * Returns the List of actions that will be vetoed if anything points to an object via the given reference prop
      * @return a List of String objects, the actions that are vetoed
      */
    public List<String> getVetoWhileAnythingReferencesMe() {
        return vetoWhileReferenced;
    }

    /**
      * vetoWhileAnythingReferencesMe
      * Determines if the reference property requires no references to the target for
      * the given action
      * @param action a String, the action whose permission will be verified
      * @return true or false
      */
    public boolean vetoWhileAnythingReferencesMe(String action) {
        return vetoWhileReferenced.contains(action);
    }

    /**
      * getAlsoIncludeReferenceTargets
      * Returns the List of actions for which reference targets will be added to the ACL target propagation
      * @return a List of String objects, the actions that will include targets
      */
    public List<String> getAlsoIncludeReferenceTargets() {
        return includeReferenceTargets;
    }

    /**
      * alsoIncludeReferenceTargets
      * Determines if the reference property requires IncludeReferences for the given action
      * @param action a String, the action whose permission will be verified
      * @return true or false
      */
    public boolean alsoIncludeReferenceTargets(String action) {
        return includeReferenceTargets.contains(action);
    }

    /**
      * getAlsoIncludeReferenceHolder
      * Returns the List of actions that will add ACL targets of the reference holder, per the prop
      * @return a List of String objects, the actions that will include targets
      */
    public List<String> getAlsoIncludeReferenceHolder() {
        return includeReferenceHolder;
    }

    /**
      * alsoIncludeReferenceHolder
      * Determines if the reference property requires ReferenceHolder for the given action
      * @param action a String, the action whose permission will be verified
      * @return true or false
      */
    public boolean alsoIncludeReferenceHolder(String action) {
        return includeReferenceHolder.contains(action);
    }

    /**
     * Returns the maximum size of text or string properties
     * @return the length, or UNLIMITED_LENGTH if not set
     */
    public int size() {
        return (maxStringSize);
    }

    public int getAutoIncInitial() {
        return this.autoIncInitial;
    }

    public int getAutoIncIncrement() {
        return this.autoIncIncrement;
    }

    public String getAutoIncTemplate() {
        return this.autoIncTemplate;
    }

    /**
     * Public entry point that always enforces the required flag.
     */
    public boolean isValidValue(Object obj, String theClass, String classType) {
        return isValidValue(obj, theClass, classType, true);
    }

    /**
     * isValidValue
     * Determine if the given value is valid for the given class and classtype
     * @param obj an Object, used (or not used) depending on type
     * @param theClass a String, the simple name of the class
     * @param classType a String, the simple name of the classType
     * @param checkRequired a boolean, whether to check whether required
     * @return true or false
     */
    private boolean isValidValue(Object obj, String theClass, String classType,
                                 boolean checkRequired) {
        // Only String values are accepted; any other object type fails, whatever the property
        // type.
        if (null != obj && !(obj instanceof String))
            return (false);

        // A null or empty value passes unless required is checked and the property is required for
        // "all"; class-specific required overrides are not consulted here.
        if (null == obj) {
            return (!checkRequired || !isRequired("all"));
        }
        if (obj instanceof String && ((String) obj).length() == 0) {
            return (!checkRequired || !isRequired("all"));
        }
        String valString = (String) obj; // cast the String!

        // For a menu property the value must be one of the menu choices for the class and class
        // type, and the type check is then skipped.
        if (isMenu()) {
            return (getMenuChoices(theClass, classType).contains(valString));
        }

        // Otherwise the prop is not a menu; just check for validity per type
        return (isValidValueForType(valString));
    } // isValidValue

    /**
     * isValidValueForType
     * Determines if the given String object is valid relative to the type.
     * @param valString the String object to check
     * @return true (valid) or false (invalid)
    */
    private boolean isValidValueForType(String valString) {
        // The case list must match the types accepted by the constructor switch; any other code
        // throws instead of returning false.
        switch (type) {
            case 10: // string
                return isValidString(valString);

            case 24: // reference
                return isValidReference(valString);

            case 3: // boolean
                return isValidBoolean(valString);

            case 1: // integer
                return isValidInteger(valString);

            case 23: // long
                return isValidLong(valString);

            case 11: // text
                return isValidText(valString);

            case 2: // float
                return isValidFloat(valString);

            case 21: // XML
                return isValidXML(valString);

            case 22: // big decimal
                return isValidBigDecimal(valString);

            case 26: // content
                return isValidContent(valString);

            // Both date types share one parser, which uses the type to decide whether time fields
            // and zone offsets count.
            case 4: // date, fall through
            case 5: // datetime
                return isValidDate(valString, type);

            default:
                throw new IllegalArgumentException("Unrecognized type: " + type);
        }
    } // isValidValueForType

    private boolean isValidBigDecimal(String obj) {
        // Precision and scale are set only for type 22, and this is reached only through that
        // case, so the parse does not meet null here.
        int _precision = (new Integer(this.precision)).intValue();
        int _scale = (new Integer(this.scale)).intValue();
        BigDecimal theValue;

        try {
            theValue = new BigDecimal(obj);
        } catch (Exception e) {
            return (false);
        }
        // A value's digits left of the point are precision minus scale. Example: "123.45" has
        // precision 5 and scale 2, so 3 digits on the left. With precision 5 and scale 2 declared,
        // "1234.5" fails because it has 4 left digits against an allowed 3.
        int valuesDigitsLeftOfDecimal = theValue.precision() - theValue.scale();
        int propDescsDigitsLeftOfDecimal = _precision - _scale;
        // All three limits must hold together. A negative scale, as in "1E+3", counts as 0 or
        // fewer fraction digits and passes the scale test, but its left-digit count grows, so the
        // third test still bounds its size.
        return ((theValue.precision() <= _precision) &&
                 (theValue.scale() <= _scale) &&
                 (valuesDigitsLeftOfDecimal <= propDescsDigitsLeftOfDecimal));
    }

    private boolean isValidBoolean(String obj) {
        try {
            // new Boolean never throws, so any string, "yes" included, passes this check as a
            // boolean.
            new Boolean(obj);
            return (true);
        } catch (Exception e) {
            return (false);
        }
    }

    private boolean isValidDate(String obj, int kvPropType) {
        try {
            KVPropDesc.toDate(obj, kvPropType);
        } catch (Exception e) {
            return (false);
        }
        return (true);
    }

    private boolean isValidFloat(String obj) {
        // Min and max always hold a number for float types, because the constructor fills an empty
        // bound with ±Float.MAX_VALUE.
        float _minValue = (new Float(this.getMinValue())).floatValue();
        float _maxValue = (new Float(this.getMaxValue())).floatValue();
        float theValue;
        try {
            theValue = (new Float(obj)).floatValue();
        } catch (Exception e) {
            return (false);
        }
        // The NaN test is needed because a NaN comparison is false; without it the result would
        // still be false, but this makes the rule explicit. Infinity fails whenever maxValue is
        // finite.
        return ((_minValue <= theValue) && (theValue <= _maxValue) && !Float.isNaN(theValue));
    }

    private boolean isValidInteger(String obj) {
        // An empty bound was filled in with Integer.MIN_VALUE or Integer.MAX_VALUE, so both bounds
        // always parse for integer types.
        int _minValue = (new Integer(this.getMinValue())).intValue();
        int _maxValue = (new Integer(this.getMaxValue())).intValue();
        try {
            int theValue = (new Integer(obj)).intValue();
            return ((_minValue <= theValue) && (theValue <= _maxValue));
        } catch (Exception e) {
            return (false);
        }
    }

    private boolean isValidLong(String obj) {
        long _minValue = (new Long(this.getMinValue())).longValue();
        long _maxValue = (new Long(this.getMaxValue())).longValue();
        try {
            long val = (new Long(obj)).longValue();
            return ((_minValue <= val) && (val <= _maxValue));
        } catch (Exception e) {
            return (false);
        }
    }

    private boolean isValidReference(String obj) {
        try {
            // A reference is valid when it parses as a long object id; its target class is not
            // checked here.
            new Long(obj).longValue();
            return (true);
        } catch (Exception e) {
            return (false);
        }
    }

    private boolean isValidString(String obj) {
        // The length is counted in chars, so a supplementary character uses two of the allowed
        // maxStringSize. The regex must match the whole value, not just a substring.
        boolean okSoFar = obj.length() >= 0 && obj.length() <= this.maxStringSize;
        if (okSoFar && (regex != null)) {
            // The pattern is compiled again on every call; it was already checked to compile when
            // the definition was parsed.
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(obj);
            okSoFar = matcher.matches();
        }
        return okSoFar;
    }

    private boolean isValidText(String obj) {
        // An empty size in the XML leaves UNLIMITED_LENGTH (-1), and this check skips the length
        // test entirely.
        if (maxStringSize == KVPropDesc.UNLIMITED_LENGTH) {
            return true;
        }
        // The limit counts UTF-16 bytes, not characters. Java's UTF-16 encoder prefixes a 2-byte
        // byte-order mark, so "ab" counts as 6 bytes and a size of 6 admits at most two BMP
        // characters.
        return (obj.length() >= 0 && obj.getBytes(StandardCharsets.UTF_16).length <= this.maxStringSize);
    }

    private boolean isValidXML(String obj) {
        try {
            // A value counts as XML when JDOMUtil can parse it.
            JDOMUtil.jdomParse(obj);
            return (true);
        } catch (Exception e) {
            return (false);
        }
    }

    private boolean isValidContent(String content) {
        try {
            // A content value only has to be syntactically a URI; it is not resolved.
            new URI(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks the default without enforcing required, so a required property may still have an
     * empty default.
     */
    public boolean isValidDefaultValue(Object obj) {
        // 11 = text, 21 = XML
        if ((type == 11 || type == 21) &&
                !isValidTextDefaultLength(obj)) {
            return (false);
        }
        return (isValidValue(obj, "all", "all", false));
    }

    /**
     * Returns whether the default value of a text or XML property is shorter
     * than MAX_STRING_LENGTH characters.
     */
    private boolean isValidTextDefaultLength(Object obj) {
        if (obj == null) {
            return (true);
        }
        if (obj instanceof String) {
            String defaultValue = (String) obj;
            // The comparison is strict, so a default of exactly 4000 characters is rejected.
            return (defaultValue.length() < KVPropDesc.MAX_STRING_LENGTH);
        }
        return false;
    }

    /**
     * Converts a DateTime (or Java Date) object into a String representation
     * defined by ISO 8601.
     * @param date the java.util.Date object to convert
     * @return the String representation
     **/
    public static String getIsoDate (Date date) {
        // 5 = datetime
        return (KVPropDesc.getIsoDate(date, 5));
    }

    /**
     * Returns null for a null date, so null flows through unchanged.
     */
    public static String getIsoDate (Date date, int kvPropType) {
        if (null == date) {
            return null;
        }
        long millis = date.getTime();

        // A datetime is rendered in UTC and keeps a trailing "Z"; a date is rendered in the default
        // zone, in which a date-only value is parsed.
        Calendar calendar = Calendar.getInstance(kvPropType == 4 ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.setTimeInMillis(millis);
        //%04d - see Fomatter javadoc
        Formatter f = new Formatter();
        // Only type 4 gives a date-only string; every other type code is formatted as a full
        // datetime. Example: a date for 5 March 2004 at local midnight prints as "2004-03-05".
        if (kvPropType == 4) { // date
            f.format("%04d-%02d-%02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
        } else { //default is datetime
            f.format("%04d-%02d-%02dT%02d:%02d:%02dZ",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));
        }
        String ret = f.toString();
        return (ret);
    }

    /**
      * Converts an ISO 8601 string into a java.util.Date object
      * @param String the String of the ISO 8601 incoming timestamp
      * @param an int kvPropType
      * @return java.util.Date a Java Date object
      * @throws KVException, if an error in conversions occurs
      */
    public static Date toDate(String isodate, int kvPropType) throws KVException {
        if (null == isodate) {
            return null;
        }

        Calendar calendar = KVPropDesc.getCalendar(isodate, kvPropType);
        return (calendar.getTime());

    }

    /**
      * Converts an ISO 8601 string into a java.util.Calendar object
      * @param String the String of the ISO 8601 incoming timestamp
      * @param an int kvPropType
      * @return java.util.Calendar a Java Calendar object
      * @throws KVException, if an error in conversions occurs
      */
    public static Calendar getCalendar(String isodate, int kvPropType) throws KVException {
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;
        int millisec = 0;
        // The full pattern takes YYYY[-MM[-DD[(T| )hh[:mm[:ss[.fff]]][Z|±hh[:mm]]]]] with optional
        // separators; group 8 is the zone sign, 9 the zone hours, 10 the zone minutes. Example:
        // "2004-03-05T10:20:30.5+01:30" yields groups 2004, 03, 05, 10, 20, 30, 5, "+", 01, 30.
        String regx = "(\\d\\d\\d\\d)(?:-?(\\d\\d)(?:-?(\\d\\d)(?:[T ](\\d\\d)(?::?(\\d\\d)(?::?(\\d\\d)(?:\\.(\\d+))?)?)?(?:Z|(?:([-+])(\\d\\d)(?::?(\\d\\d))?)?)?)?)?)?";
        // The date-only pattern takes YYYY[-MM[-DD[Z|±hh[:mm]]]]; here the zone sign is group 4,
        // so nextItem is 4 when this pattern matched.
        String regx2 = "(\\d\\d\\d\\d)(?:-?(\\d\\d)(?:-?(\\d\\d)(?:Z|(?:([-+])(\\d\\d)(?::?(\\d\\d))?)?)?)?)?";

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        try {
            Pattern pattern = Pattern.compile(regx);
            Matcher matcher = pattern.matcher(isodate);
            boolean matchesDateTime = matcher.matches();
            boolean matchesDate =  false;
            if (!matchesDateTime) {
                Pattern pattern2 = Pattern.compile(regx2);
                matcher = pattern2.matcher(isodate);
                matchesDate =  matcher.matches();
            }
            if (!matchesDateTime && !matchesDate) {
                throw new KVException(1008, "Invalid ISO 8601 date format: " + isodate);
            }
            // group index +1 because regex starts at 0
            if (null != matcher.group(1) && matcher.group(1).length() > 0) {
                year = Integer.parseInt(matcher.group(1));
            }
            if (null != matcher.group(2) && matcher.group(2).length() > 0) {
                month =  Integer.parseInt(matcher.group(2));
            }
            if (null != matcher.group(3) && matcher.group(3).length() > 0) {
                day =  Integer.parseInt(matcher.group(3));
            }

            int nextItem; //next group in regex that has info, timezone exception to increment
            // Time fields are read only when the datetime pattern matched and the type is
            // datetime; a date-typed value that also matches the longer pattern ignores any hour,
            // minute or second it carries.
            if (matchesDateTime && (kvPropType == 5)) { // datetime
                if (null != matcher.group(4) && matcher.group(4).length() > 0) {
                    hour = Integer.parseInt(matcher.group(4));
                }
                if (null != matcher.group(5) && matcher.group(5).length() > 0) {
                    minute = Integer.parseInt(matcher.group(5));
                }
                if (null != matcher.group(6) && matcher.group(6).length() > 0) {
                    second = Integer.parseInt(matcher.group(6));
                }
                // Calendar months are zero-based, so month 3 from the string becomes 2 here. A
                // missing month or day leaves 0, which the lenient calendar rolls back into the
                // previous month or year.
                calendar.set(year, month -1, day, hour, minute, second);
                if (null != matcher.group(7) && matcher.group(7).length() > 0) {
                    // Group 7 is parsed as a whole number of milliseconds, not as a fraction: ".5"
                    // sets 5 ms and ".500" sets 500 ms, and a value such as ".1234" rolls over
                    // into the seconds.
                    millisec = Integer.parseInt(matcher.group(7));
                    calendar.set(Calendar.MILLISECOND, millisec);
                }
                nextItem = 8;
            } else {
                // even a date format has hour, min, sec, that if not set in non-lenient calendar cause time rollovers
                calendar.setTimeZone(TimeZone.getDefault());
                calendar.set(year, month -1, day, 0, 0, 0 );
                nextItem = 4;
            }
            // The zone offset is applied only for datetime; a "Z" suffix or a missing suffix
            // leaves the fields as UTC. Even when the date-only pattern matched, a datetime type
            // still applies its offset from group 4 onward.
            if ((kvPropType == 5)
                 && (null != matcher.group(nextItem)
                 && matcher.group(nextItem).length() > 0)) {
                int tzhour = Integer.parseInt(matcher.group(nextItem + 1));
                // the timezone minutes are optional
                int tzmin = null != matcher.group(nextItem + 2)
                        ? Integer.parseInt(matcher.group(nextItem + 2)) : 0;
                // Subtracting the offset converts local time to UTC: "10:00+01:30" becomes 08:30Z,
                // and "10:00-02" becomes 12:00Z.
                if (matcher.group(nextItem).equals("+")) {
                    calendar.add(Calendar.HOUR, -tzhour);
                    calendar.add(Calendar.MINUTE, -tzmin);
                } else {
                    calendar.add(Calendar.HOUR, tzhour);
                    calendar.add(Calendar.MINUTE, tzmin);
                }
            }

            return (calendar);

        } catch (Exception e) {
            // Any parse failure, including the format KVException thrown above, is wrapped into a
            // single KVException with code 1008.
            throw new KVException(1008, e);
        }
    }


    /**
     * Returns a string description of the object, in this case the
     * same as the simple name.
     * @return the simple name
     */
    public String toString() {
        return name;
    }

    public int hashCode() {
        // Hash and equality both use the mixin and the name, so two descriptors of the same
        // qualified name are equal whatever their other settings. equals throws
        // NullPointerException if the other name is null.
        return (definedIn + "/" + name).hashCode();
    }

    public boolean equals(Object o) {
        return (o instanceof KVPropDesc && ((KVPropDesc) o).getName().equals(this.getName()) &&
                ((KVPropDesc) o).getDefinedIn().equals(this.getDefinedIn()));
    }
  } // class KVPropDesc
