/*
 * Moves a DocuShare schema between a live server session and XML, in both directions.
 * executeGetXML walks the session's classes in name order and writes each one's labels, display
 * sequence and property descriptors as schema_class elements under a versioned schema_root.
 * executeSet reads such a root back and orders the classes so that clone sources come before their
 * clones where possible. It then clones the classes the server lacks and edits the ones it has,
 * through admin-session change lists. The strategy set with setSchemaStrategy decides which
 * classes are skipped on export, which properties are written, and whether import only appends or
 * also modifies and removes properties and classes. Labels and help texts are applied after the
 * schema commit for their class, and the static forceImport flag with problemClass lets a class
 * whose clone source cannot be ordered be cloned from its base class instead.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.property.DSPropTypes;

import java.math.BigDecimal;
import java.text.CharacterIterator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Exports the DocuShare schema as XML and imports it back into a server.
 */
public class SchemaDealer {
    /**
     * Session that every export and import call reads from, and the source of the admin sessions
     * used for schema changes. The constructor sets it once and rejects null.
     */
    private DSSession dssession;
    /**
     * Optional sink for all diagnostics; while it is null, log discards every message.
     */
    private DSLogger logger;
    /**
     * Class names left out of the exported XML. The constructor fills it with Object, Version and
     * Rendition, setSchemaStrategy narrows it for MIGRATION and empties it for DEBUG, and only
     * export reads it.
     */
    private Set skippedClass;
    /**
     * Names of classes that sortClassesNL could not place after their clone source and appended
     * anyway because forceImport was on; executeSet clones these from their base class. Entries
     * are never removed, so they carry over between executeSet calls on the same instance.
     */
    private ArrayList problemClass = new ArrayList();

    /**
     * Attribute of schema_root holding the schema version.
     */
    public static final String SCHEMA_ROOT_VERSION_S = "version";
    /**
     * Set and get language string.
     */
    public static final String ATTRIBUTE_LANGUAGE = "language";
    /**
     * Enforce match between schema_root version and CLI version.
     */
    public static final int SCHEMA_ROOT_VERSION_I = 3;
    /**
     * Element tag for DocuShare schema root.
     */
    public static final String SCHEMA_ROOT = "schema_root";
    /**
     * Element tag for schema class.
     */
    public static final String SCHEMA_CLASS = "schema_class";
    /**
     * Element tag for schema class label.
     */
    public static final String SCHEMA_CLASS_LABEL = "schema_class_label";
    /**
     * Element tag for schema property.
     */
    public static final String SCHEMA_PROP = "schema_prop";
    /**
     * Element tag for menu schema property choice.
     */
    public static final String SCHEMA_MENU = "schema_menu";
    /**
     * Element tag for schema menu property choice label.
     */
    public static final String SCHEMA_MENU_LABEL = "schema_menu_label";
    /**
     * Element tag for schema help text property definition.
     */
    public static final String SCHEMA_PROP_HELP = "schema_prop_help";
    /**
     * Element tag for schema property label.
     */
    public static final String SCHEMA_PROP_LABEL = "schema_prop_label";
    /**
     * Element tag for Boolean property "true" label.
     */
    public static final String SCHEMA_PROP_LABEL_TRUE = "schema_prop_true";
    /**
     * Element tag for Boolean property "false" label.
     */
    public static final String SCHEMA_PROP_LABEL_FALSE = "schema_prop_false";
    /**
     * Element tag for DSDisplaySequence list.
     */
    public static final String SCHEMA_PROP_SEQLIST = "schema_prop_seqlist";
    /**
     * Element tag for DSDisplaySequence.
     */
    public static final String SCHEMA_PROP_SEQ = "schema_prop_seq";
    /**
     * Declare migration of schema regardless.
     */
    public static final int SCHEMA_MIGRATION = 1;
    /**
     * Add new classes and new properties per existing class.
     */
    public static final int SCHEMA_APPEND = 2;
    /**
     * Add, remove, modify classes and properties.
     */
    public static final int SCHEMA_ADD_DELETE_MODIFY = 3;

    /**
     * Get and log everything, but never set.
     */
    public static final int SCHEMA_DEBUG = 4;

    /**
     * Static, so one value is shared by every SchemaDealer in the JVM. It is read while the
     * classes are sorted and again while each class is imported, so it should be set before
     * executeSet and left unchanged during the call.
     */
    public static boolean forceImport = false;

    /**
     * Defaults to append. executeGetXML throws for any value outside the four SCHEMA_* constants.
     * executeSet treats other values like append for deletions and modifications, but makePropDesc
     * clears system and read-only flags only for SCHEMA_APPEND itself.
     */
    private int SCHEMA_STRATEGY = SCHEMA_APPEND;

    /**
     * Platform line separator.
     */
    public static final String LINESEP =
        System.getProperty("line.separator");

    /**
     * English locale used to probe each class label during export and to look up the label logged
     * when a class is removed on import.
     */
    Locale LOCALE = new Locale("en");

    /**
     * Construction parameter must be non-null.
     */
    public SchemaDealer (final DSSession dssession) {
        // A null session ends in a NullPointerException, so a constructed instance always holds a
        // session.
        if ( dssession != null ) {
            this.dssession = dssession;
            // Default export skip list: these three classes are not written unless
            // setSchemaStrategy changes the set.
            skippedClass = new HashSet(4);
            skippedClass.add("Object");
            skippedClass.add("Version");
            skippedClass.add("Rendition");
        } else {
            throw new NullPointerException(
                "Requires non-null value for " + dssession.getClass().getName());
        }
    }

    /**
     * Sets the schema strategy and adjusts the classes skipped on export.
     * @param n one of the SCHEMA_* strategy constants.
     */
    public void setSchemaStrategy (final int n) {
        // Any int is stored without a check, and only the two values below change the skip list.
        // Other strategies leave the set as it is, so switching away from MIGRATION or DEBUG does
        // not bring back the entries the constructor added.
        this.SCHEMA_STRATEGY = n;
        // Migration also exports Object and keeps only Version and Rendition out.
        if ( this.SCHEMA_STRATEGY == SCHEMA_MIGRATION ) {
            skippedClass.clear();
            skippedClass.add("Version");
            skippedClass.add("Rendition");
        }
        if ( this.SCHEMA_STRATEGY == SCHEMA_DEBUG ) {
            // get and log every little detail
            skippedClass.clear();
        }
    }

    /**
     * Escapes XML special characters and backslashes so the text can be parsed as XML.
     */
    public static String formXMLTag (final String s) {
        // Each special character becomes an entity; everything else is copied. For example,
        // "a<b&c" becomes "a&lt;b&amp;c". An empty string gives "".
        StringBuffer sb = new StringBuffer();
        // The caller must pass a non-null string. The iterator starts at the first character and
        // reports DONE at once for an empty string.
        StringCharacterIterator iterator = new StringCharacterIterator(s);
        char character =  iterator.current();
        // The loop ends when next() moves past the last character and returns DONE.
        while ( character != CharacterIterator.DONE ) {
            if (character == '<') {
                sb.append("&lt;");
            } else if (character == '>') {
                sb.append("&gt;");
            } else if (character == '\"') {
                sb.append("&quot;");
            } else if (character == '\'') {
                sb.append("&#039;");
            } else if (character == '\\') {
                sb.append("&#092;");
            } else if (character == '&') {
                sb.append("&amp;");
            } else {
                //the char is not a special one.
                sb.append(character);
            }
            character = iterator.next();
        }
        return sb.toString();
    }

    /**
     * Retrieves the DocuShare schema as XML.
     */
    public String executeGetXML () throws DSException {
        // Opens the root with the version attribute SCHEMA_ROOT_VERSION_I, the value executeSet
        // checks before it imports anything.
        StringBuffer xml = new StringBuffer("  <" + SCHEMA_ROOT +
            " " + SCHEMA_ROOT_VERSION_S + "='" + SCHEMA_ROOT_VERSION_I + "'" + ">");
        // Classes are written in ascending name order (see sortingDSClass), so the output order
        // does not depend on the order the session returns them in.
        DSClass[] dscs = sortingDSClass(dssession.getDSClasses());
        // Each label language the server reports gives one label element per class, property and
        // menu item. A language with no translation is logged and left out.
        String[] labelLanguages = dssession.getLabelLanguages();
        String classname, baseclassname, clonedfrom;
        for ( int x = 0; x < dscs.length; ++x ) {
            classname = dscs[x].getName();
            baseclassname = dscs[x].getOriginalClassName();
            clonedfrom = dscs[x].getClonedFrom();
            // some classes lack a class label, so failures are ignored
            try {
                dscs[x].getLabel(LOCALE);
            } catch (DSException dse) {
            }
            // A skipped class produces no element at all, not even an empty one.
            if ( skippedClass.contains(classname) ) {
                log(DSPriority.DEBUG, "Skipped class " + classname);
            } else {
                // Attribute values are written as returned, without formXMLTag. baseclassname and
                // clonedfrom let the import check an existing class or recreate it by cloning.
                xml.append(LINESEP).append("    <").append(SCHEMA_CLASS).append(
                    " classname=\"" + classname + "\"");
                xml.append(" baseclassname=\"" + baseclassname + "\"");
                xml.append(" clonedfrom=\"" + clonedfrom + "\"");
                xml.append(">");
                String translation;
                // multiple language may appear here
                for ( int y = 0; y < labelLanguages.length; ++y ) {
                    // A failure for one language drops only that language's label; the class
                    // element is still written.
                    try {
                        translation = dscs[x].getLabel(new Locale(labelLanguages[y]));
                        xml.append(LINESEP).append("      <" + SCHEMA_CLASS_LABEL +
                            " " + SchemaDealer.ATTRIBUTE_LANGUAGE + "=\"" + labelLanguages[y] + "\">");
                        xml.append("<![CDATA[").append(formXMLTag(translation)).append("]]>");
                        xml.append("</" + SCHEMA_CLASS_LABEL + ">");
                    } catch (DSException dse) {
                        log(DSPriority.WARN, "Missing class label for " + classname + ". e: " + dse.getMessage());
                    }
                }
                // Sequence of property displays in Add and Edit dialogs
                xml.append(LINESEP);
                // A failure to read the display sequence is treated as having none, so the seqlist
                // element is left out and the export goes on.
                DSDisplaySequence[] seqs = null;
                try {
                    seqs = dscs[x].getDisplaySequence();
                } catch (DSException e) {
                    seqs = null;
                }
                String propname = null, linkpropname = null;
                if ( seqs != null ) {
                    xml.append("      <" + SCHEMA_PROP_SEQLIST +
                        " classname=\"" + classname + "\">");
                    xml.append(LINESEP);
                    for ( int z = 0; z < seqs.length; ++z ) {
                        propname = seqs[z].getName();
                        linkpropname = seqs[z].getLinkPropName();

                        // A null property or link name becomes an empty attribute. Both flags are
                        // written as true or false text, which makePropSeq reads back with
                        // Boolean.valueOf.
                        xml.append("        <" + SCHEMA_PROP_SEQ + " propname=\"" +
                            ((propname == null) ? "" : propname) + "\" linkpropname=\"" +
                            ((linkpropname == null) ? "" : linkpropname) + "\" islinktype=\"" +
                            seqs[z].isLinkType() + "\" isdestination=\"" +
                            seqs[z].isDestination() + "\"/>");
                        xml.append(LINESEP);
                    }
                    xml.append("      </" + SCHEMA_PROP_SEQLIST + ">");
                    xml.append(LINESEP);
                }
                // APPEND exports only the properties declared on the class itself, and the other
                // three strategies export inherited ones too. Any other strategy value aborts the
                // export with a NullPointerException.
                DSPropDesc[] props = null;
                switch ( this.SCHEMA_STRATEGY ) {
                    case SCHEMA_APPEND:
                        props = dscs[x].getPropDescsClassOnly();
                        break;
                    case SCHEMA_ADD_DELETE_MODIFY:
                        // don't break here, keep falling.
                    case SCHEMA_DEBUG:
                        // don't break here, keep falling.
                    case SCHEMA_MIGRATION:
                        props = dscs[x].getPropDescs();
                        break;
                    default:
                        throw new NullPointerException("Not supported.");
                }
                // Properties are also written in name order, whatever order the server returns
                // them in.
                props = sortingDSPropDesc(props);
                // Set again for every property: it starts as true and each branch below decides
                // whether to clear it.
                boolean skipPropertyBasedOnName = false;
                for ( int p = 0; p < props.length; ++p ) {
                    skipPropertyBasedOnName = true;
                    // A class whose name equals its original class name is not a clone, so every
                    // one of its properties is written.
                    if ( classname.equals(baseclassname) ) {
                        skipPropertyBasedOnName = false;
                    } else {
                        // Cloned class: when appending or editing, properties
                        // already defined by the base class are left out.
                        if ( (this.SCHEMA_STRATEGY == SCHEMA_APPEND) || (
                            this.SCHEMA_STRATEGY == SCHEMA_ADD_DELETE_MODIFY) ) {
                            skipPropertyBasedOnName = false;
                            // The base class's full property list is fetched again for each
                            // property. For example, in APPEND mode a clone of class B leaves out
                            // every property name that B also has, so only properties the clone
                            // adds are written.
                            if ( getAllPropsInSet(baseclassname, dssession).contains(props[p].getName()) ) {
                                skipPropertyBasedOnName = true;
                                log(DSPriority.DEBUG, "Skipped property " +
                                    props[p].getName() + " in cloned class " + classname +
                                    ", parent class defined this property.");
                            }
                        }
                        if ( (this.SCHEMA_STRATEGY == SCHEMA_MIGRATION) || (
                            this.SCHEMA_STRATEGY == SCHEMA_DEBUG) ) {
                            skipPropertyBasedOnName = false;
                        }
                    }
                    // The attributes below mirror the ones makePropDesc reads back. type is the
                    // numeric DSPropTypes code that picks the descriptor class on import.
                    if ( skipPropertyBasedOnName == false ) {
                        xml.append("      <" + SCHEMA_PROP);
                        xml.append(" type=\"" + props[p].getType() + "\"");
                        xml.append(" name=\"" + props[p].getName() + "\"");
                        xml.append(" className=\"" + props[p].getDeclaredClassName() + "\"");
                        xml.append(" system=\"" + props[p].isSystem() + "\"");
                        xml.append(" readOnly=\"" + props[p].isReadOnly() + "\"");
                        // multiValued is only written for menu properties and STRING properties
                        if ( (props[p] instanceof DSMenuPropDesc) || (props[p].getType() == DSPropTypes.STRING) ) {
                            xml.append(" multiValued=\"" + props[p].isMultiValued() + "\"");
                        }
                        xml.append(" required=\"" + props[p].isRequired() + "\"");
                        xml.append(" searchable=\"" + props[p].isSearchable() + "\"");
                        xml.append(" basic=\"" + props[p].isBasicIdentifier() + "\"");
                        xml.append(" visible=\"" + props[p].isVisible() + "\"");
                        xml.append(" isExternal=\"" + props[p].isExternal() + "\"");
                        xml.append(" isExternalReadonly=\"" + props[p].isExternalReadonly() + "\"");
                        xml.append(" useDefinedOrder=\"" + props[p].useDefinedOrder() + "\"");
                        xml.append(" copyOnChangeClass=\"" + props[p].isCopyOnChangeClass() + "\"");
                        // Precision and scale are written for big-decimal properties because
                        // makePropDesc parses both for that type without a fallback.
                        if ( props[p] instanceof DSBigDecimalPropDesc ) {
                            xml.append(" precision=\"" +
                                ((DSBigDecimalPropDesc)props[p]).getPrecision() + "\"");
                            xml.append(" scale=\"" +
                                ((DSBigDecimalPropDesc)props[p]).getScale() + "\"");
                        }
                        // The bounds are always written as a pair. On import both must parse for
                        // the constructors that take a range to be used.
                        if ((props[p] instanceof DSIntegerPropDesc) ||
                            (props[p] instanceof DSFloatPropDesc) ||
                            (props[p] instanceof DSLongIntegerPropDesc))
                        {
                            if (props[p] instanceof DSIntegerPropDesc) {
                                xml.append(" minimum=\"" + ((DSIntegerPropDesc)props[p]).getMinValue() + "\"");
                                xml.append(" maximum=\"" + ((DSIntegerPropDesc)props[p]).getMaxValue() + "\"");
                            } else if (props[p] instanceof DSLongIntegerPropDesc) {
                                xml.append(" minimum=\"" + ((DSLongIntegerPropDesc)props[p]).getMinValue() + "\"");
                                xml.append(" maximum=\"" + ((DSLongIntegerPropDesc)props[p]).getMaxValue() + "\"");
                            } else {
                                xml.append(" minimum=\"" + ((DSFloatPropDesc)props[p]).getMinValue() + "\"");
                                xml.append(" maximum=\"" + ((DSFloatPropDesc)props[p]).getMaxValue() + "\"");
                            }
                        }
                        // A null default writes no attribute, and makePropDesc then uses the
                        // constructors without a default.
                        if (props[p].getDefaultValue() != null) {
                            // A multi-valued default is taken to be a String array.
                            if ( props[p].isMultiValued() ) {
                                 String[] defaultValues = (String[]) props[p].getDefaultValue();
                                 if ( defaultValues.length > 0 ) {
                                     // only the first value is exported
                                     xml.append(" defaultValue=\"");
                                     xml.append(formXMLTag(defaultValues[0]));
                                     xml.append("\"");
                                 }
                            } else {
                                // A default whose text is empty is also left out, so on import it
                                // reads the same as no default.
                                if ( (props[p].getDefaultValue().toString().length() > 0) ) {
                                    xml.append(" defaultValue=\"");
                                    xml.append(formXMLTag(props[p].getDefaultValue().toString()));
                                    xml.append("\"");
                                }
                            }
                        }
                        // type 11 string properties are written without a size
                        if (props[p] instanceof DSStringPropDesc) {
                            // TEXT string properties carry no size, so on import they are built
                            // with the constructor that takes no size.
                            if (props[p].getType() != DSPropTypes.TEXT) {
                                xml.append(" size=\"" +
                                    ((DSStringPropDesc)props[p]).size() + "\"");
                            }
                        }

                        // Per-language child elements follow: the boolean true and false labels,
                        // the prompt label and, when non-empty, the help text, each as CDATA
                        // around formXMLTag-escaped text.
                        xml.append(">" + LINESEP);
                        for ( int y = 0; y < labelLanguages.length; ++y ) {
                            Locale locale = new Locale(labelLanguages[y]);
                            String langProp = SchemaDealer.ATTRIBUTE_LANGUAGE +
                                "=\"" + labelLanguages[y] + "\"";
                            String missing = "Missing " + langProp + " property ";
                            String boolStuff = null;
                            // The true and false labels share one try block. If the false label
                            // fails, the true label already written stays and only the false one
                            // is missing.
                            if ( props[p] instanceof DSBooleanPropDesc ) {
                                try {
                                    boolStuff = dscs[x].getTrueLabel(
                                        props[p].getFullName(), locale);
                                    xml.append("        <" + SCHEMA_PROP_LABEL_TRUE +
                                        "  " + langProp + ">");
                                    xml.append("<![CDATA[").append(
                                        formXMLTag(boolStuff)).append("]]>");
                                    xml.append("</" + SCHEMA_PROP_LABEL_TRUE + ">" + LINESEP);

                                    boolStuff = dscs[x].getFalseLabel(
                                        props[p].getFullName(), locale);
                                    xml.append("        <" + SCHEMA_PROP_LABEL_FALSE +
                                        " " + langProp + ">");
                                    xml.append("<![CDATA[").append(
                                        formXMLTag(boolStuff)).append("]]>");
                                    xml.append("</" + SCHEMA_PROP_LABEL_FALSE + ">" + LINESEP);
                                } catch (DSException dse) {
                                    log(DSPriority.WARN, missing +
                                        "true/false label for " +
                                        props[p].getFullName() + ". e: " + dse.getMessage());
                                }
                            }
                            // The prompt label is written even when it is empty; only the help
                            // text below is filtered for emptiness.
                            String prompt = null;
                            try {
                                prompt = dscs[x].getPropLabel(props[p].getFullName(), locale);
                                xml.append("        <" + SCHEMA_PROP_LABEL + " " + langProp + ">");
                                xml.append("<![CDATA[").append(formXMLTag(prompt)).append("]]>");
                                xml.append("</" + SCHEMA_PROP_LABEL + ">" + LINESEP);
                            } catch (DSException dse) {
                                log(DSPriority.WARN, missing +
                                    "label text for " + props[p].getFullName() +
                                    ". e: " + dse.getMessage());
                            }
                            String helptext = null;
                            try {
                                helptext = dscs[x].getPropHelpText(props[p].getFullName(), locale);
                                // Null or empty help text produces no element, and a failure here
                                // is logged at DEBUG rather than WARN.
                                if ( (helptext != null) && (helptext.length() > 0) ) {
                                    xml.append("        <" + SCHEMA_PROP_HELP + "  " + langProp + ">");
                                    xml.append("<![CDATA[").append(formXMLTag(helptext)).append("]]>");
                                    xml.append("</" + SCHEMA_PROP_HELP + ">" + LINESEP);
                                }
                            } catch (DSException dse) {
                                log(DSPriority.DEBUG, missing + "help text for " +
                                    props[p].getFullName() + ". e: " + dse.getMessage());
                            }
                        }
                        // The menu choices are built in their own buffer and appended once all
                        // items are done. Each item gets one label element per language.
                        if ( props[p] instanceof DSMenuPropDesc ) {
                            StringBuffer menuChoices = new StringBuffer();
                            String[] array = ((DSMenuPropDesc)props[p]).getMenuItems();
                            // A menu with no choices throws INVALID_DATA, which aborts the whole
                            // export, so no partial XML is returned.
                            if ( array.length > 0 ) {
                                for ( int s = 0; s < array.length; ++s ) {
                                    menuChoices.append("        <" + SCHEMA_MENU +
                                        " name=\"" + array[s] + "\">" + LINESEP);
                                    for ( int t = 0; t < labelLanguages.length; ++t ) {
                                        String langProp = SchemaDealer.ATTRIBUTE_LANGUAGE +
                                            "=\"" + labelLanguages[t] + "\"";
                                        try {
                                            String menuChoiceLabel = dscs[x].getMenuDescLabel(
                                                props[p].getFullName(), array[s],
                                                new Locale(labelLanguages[t]));
                                            menuChoices.append("          <" + SCHEMA_MENU_LABEL +
                                                " " + langProp + ">");
                                            menuChoices.append("<![CDATA[").append(
                                                formXMLTag(menuChoiceLabel)).append("]]>");
                                            menuChoices.append("</" + SCHEMA_MENU_LABEL + ">" + LINESEP);
                                        } catch (DSException dse) {
                                            log(DSPriority.WARN, "Missing " + langProp +
                                                " text for menu item [" + array[s] +
                                                "] from " + props[p].getFullName() +
                                                ". e: " + dse.getMessage());
                                        }
                                    }
                                    menuChoices.append("        </" + SCHEMA_MENU + ">" + LINESEP);
                                }
                                xml.append(menuChoices.toString());
                            } else {
                                throw new DSException(DSException.INVALID_DATA,
                                    "Corrupted database content, menu choices must have at least one.");
                            }
                        }
                        xml.append("      </" + SCHEMA_PROP + ">" + LINESEP);
                    }
                }
                xml.append("    </" + SCHEMA_CLASS + ">" + LINESEP);
            }
        }
        xml.append("  </" + SCHEMA_ROOT + ">" + LINESEP);
        return xml.toString();
    }

    /** Sort out DSClass(s) to ensure that they are in alphabetical order.
     * @param classes DSClass array, input from DSSession.getDSClass().
     * @return DSClass array with contents sorted in alphabetical order.
     * @throws DSException
     */
    public DSClass[] sortingDSClass(DSClass[] classes) throws DSException {
        // Sorts the names, then for each sorted name scans the input for the first class with that
        // name and stops there, so the output has the input's length. If two classes share a name,
        // every slot for that name receives the same first match. For example, input [Report,
        // Article] gives the names [Article, Report] and returns the Article class, then the
        // Report class.
        String[] className = new String[classes.length];
        for (int index = 0; index < classes.length; index++) {
            className[index] = classes[index].getName();
        }
        // Natural String order puts upper-case letters before lower-case ones, so "Zeta" comes
        // before "alpha".
        Arrays.sort(className);
        DSClass[] newClasses = new DSClass[classes.length];
        for (int index = 0; index < classes.length; index++) {
            for (int subdex = 0; subdex < classes.length; subdex++) {
                if(classes[subdex].getName().equals(className[index])){
                    newClasses[index] = classes[subdex];
                    break;
                }
            }
        }
        return newClasses;
    }

    /** Sort out DSPropDesc(s) to ensure that they are in alphabetical order.
     * @param properties DSPropDesc array, input from DSClass.getPropDesc().
     * @return DSPropDesc array with contents sorted in alphabetical order.
     * @throws DSException
     */
    public DSPropDesc[] sortingDSPropDesc(DSPropDesc[] properties) throws DSException {
        // Same sort-then-scan as sortingDSClass, applied to property descriptors; duplicate names
        // again resolve to the first match.
        String[] propName = new String[properties.length];
        for (int index = 0; index < properties.length; index++) {
            propName[index] = properties[index].getName();
        }
        Arrays.sort(propName);
        DSPropDesc[] newProperties = new DSPropDesc[properties.length];
        for (int index = 0; index < properties.length; index++) {
            for (int subdex = 0; subdex < properties.length; subdex++) {
                if(properties[subdex].getName().equals(propName[index])){
                    newProperties[index] = properties[subdex];
                    break;
                }
            }
        }
        return newProperties;
    }

    /**
     * Get set of property names in DocuShare class.
     */
    private static Set getAllPropsInSet (final String className, final DSSession session) throws DSException {
        // Collects the names from getPropDescs, not the class-only list. executeGetXML tests each
        // property of a cloned class against this set.
        Set set = new HashSet();
        DSClass dsc = session.getDSClass(className);
        DSPropDesc[] dParr = dsc.getPropDescs();
        for ( int i = 0; i < dParr.length; ++i ) {
            set.add(dParr[i].getName());
        }
        return set;
    }

    /**
     * Applies the given "schema_root" node to the server: classes missing on the server
     * are cloned, properties of existing classes are added and, depending on the strategy,
     * removed or modified, and classes absent from the XML may be removed.
     */
    public void executeSet (final Node schema_root) throws DSException {
        if ( schema_root == null ) {
            return; // If schema file was empty, exit routine
        }
        if ( this.SCHEMA_STRATEGY == SCHEMA_DEBUG ) {
            return; // Get & log but don't set and return right away
        }
        boolean isRecognizedVersion = false;
        // A missing attribute, non-numeric text or any value other than SCHEMA_ROOT_VERSION_I
        // leaves the flag false. The import then stops after a FATAL log, without throwing and
        // before any change.
        Node schema_root_version = schema_root.getAttributes().getNamedItem(SCHEMA_ROOT_VERSION_S);
        if ( schema_root_version != null ) {
            try {
                if ( Integer.parseInt(schema_root_version.getNodeValue()) == SCHEMA_ROOT_VERSION_I ) {
                    isRecognizedVersion = true;
                }
            } catch (Exception e) {
                // isRecognizedVersion has to stay false to fall through if condition
            }
        }
        if ( isRecognizedVersion == false ) {
            log(DSPriority.FATAL, "schema_root " + schema_root_version +
                " not supported. Supported version is " + SCHEMA_ROOT_VERSION_I);
            return;
        } else {
            log(DSPriority.DEBUG, "schema_root " + schema_root_version + " supported.");
        }
        String[] propsDefDeletion = null;
        ArrayList propsDefAddition = null;
        ArrayList propsDefModification = null;
        DSPropDesc[] propDescs = null;
        DSPropDesc[] modifiedPropDescs = null;
        DSDisplaySequence[] seqs = null;
        DSAdminSession admin = null;
        String classname, baseclassname, clonedfrom;
        // Classes are processed in clone order, so a clone source created earlier in this loop is
        // already on the server when a class is cloned from it.
        ArrayList list = sortClassesNL(schema_root.getChildNodes());
        for ( Iterator classes = list.iterator(); classes.hasNext(); ) {
            Node schema_class = (Node)classes.next();
            classname = ImportUtil.getNodePropValue(schema_class, "classname");
            baseclassname = ImportUtil.getNodePropValue(schema_class, "baseclassname");
            clonedfrom = ImportUtil.getNodePropValue(schema_class, "clonedfrom");
            log (DSPriority.DEBUG, "Now import cls="+classname+" orig="+baseclassname+" cloned="+clonedfrom);
            // A null result means the server lacks the class and selects the clone path; otherwise
            // the existing class is edited.
            DSClass dsc = dssession.getDSClass(classname);
            if ( dsc == null ) {
                DSClass clsClone = null;
                log(DSPriority.DEBUG, "Server does not have this class " + classname + ", get ready for schema addition.");
                try {
                    // problemClass gains entries only while forceImport is true during sorting.
                    // This skip therefore happens only if forceImport has been cleared since
                    // sortClassesNL ran, and the class is then left out of the import.
                    if ( problemClass.contains(classname) ) {
                        // class could not be ordered after its parent, clone it from its base class instead
                        if ( forceImport == false ) {
                            log(DSPriority.DEBUG, "forceImport is false. class="+classname+" oringal class="+baseclassname);
                            continue;
                        }
                        log (DSPriority.DEBUG, "forceImport is true. class="+classname+", use base="+baseclassname+". Before get dsclass.");
                        // Cloning from the base class gets round a clone source that could not be
                        // ordered before this class.
                        clsClone = dssession.getDSClass(baseclassname);
                        log (DSPriority.DEBUG, "forceImport is true. class="+classname+", use base="+baseclassname+". After get dsclass.");
                    } else {
                        log (DSPriority.DEBUG, "Normal class import "+classname+" clonedfrom="+clonedfrom+", before get dsclass.");
                        // Normal path: the clone source was placed earlier in the sorted list, so
                        // it has been created already if it was in the XML.
                        clsClone = dssession.getDSClass(clonedfrom);
                        log (DSPriority.DEBUG, "Normal class import "+classname+" clonedfrom="+clonedfrom+", after get dsclass.");
                    }
                    // Either lookup can return null. That becomes NO_SUCH_CLASS, which the catch
                    // below logs and rethrows, so the remaining classes are not imported.
                    if ( clsClone == null ) {
                        throw new DSException(DSException.NO_SUCH_CLASS,
                            classname + " class has non-existent parent " + clonedfrom + " class.");
                    }

                    // Only properties that the clone source lacks are passed as new. XML
                    // attributes for properties the source already has are not applied on this
                    // path.
                    propsDefAddition = getNewPropNodes(schema_class, clsClone);

                    propDescs = getPDsFromNodes(propsDefAddition);
                    // seqs is null when the class element has no seqlist, and that selects the
                    // shorter cloneDSClass overload.
                    seqs = getSeqFromNodes(getSeqListNode(schema_class));
                    admin = dssession.getAdminSession();
                    DSClass dscCloned = null;
                    if ( seqs == null ) {
                        dscCloned = admin.cloneDSClass(clsClone, classname,
                            null, propDescs, null, null, null, null);
                    } else {
                        // The longer overload passes the display sequence and copies the
                        // cloneable, can-be-record and content-indexable settings from the clone
                        // source.
                        dscCloned = admin.cloneDSClass(clsClone, classname,
                            null, propDescs, null, null, null, null,
                            clsClone.isCloneable(), seqs, false,
                            clsClone.canBeRecord(), clsClone.isContentIndexable());
                    }
                    // The new class is committed here, before any class label is set on it.
                    DSSchemaChangeList changes = admin.makeSchemaChangeList();
                    changes.addNewClassChange(dscCloned);
                    modifySchema(admin, changes, classname);

                    // handle class labels
                    Iterator clabs = getChildNodes(schema_class, SCHEMA_CLASS_LABEL);
                    // One label per schema_class_label element; each needs a language attribute
                    // (see getLanguageAttr).
                    while ( clabs.hasNext() ) {
                        Node schema_class_label = (Node)clabs.next();
                        String language = getLanguageAttr(schema_class_label);
                        String label = ImportUtil.getNodeValue(schema_class_label);
                        log (DSPriority.DEBUG, "New clone class label = \""+label+"\" for language="+language);
                        admin.setClassLabel(classname, new Locale(language), label);
                    }

                    // Property labels and other optional attributes have to happen afterwards
                    setPropNodeLabelHelpText(propsDefAddition, admin);

                } catch (DSException dse) {
                    log(DSPriority.ERROR, "New clone class handling encountered exception: " + dse.getMessage());
                    throw dse;
                }
            } else { // existing class on server side, actually relevant to schema_strategy

                // A class already on the server must have the same original class and clone source
                // as in the XML. Otherwise the import stops with IMCOMPATIBLE_SCHEMA_EDITS before
                // any change is made to this class.
                if ( dsc.getOriginalClassName().equals(baseclassname) &&
                   (dsc.getClonedFrom().equals(clonedfrom))  ) {
                    // removal and modification only for migration and add/delete/modify
                    propsDefDeletion = ((this.SCHEMA_STRATEGY == SCHEMA_MIGRATION) ||
                        (this.SCHEMA_STRATEGY == SCHEMA_ADD_DELETE_MODIFY)) ? getDeletedPropNames(schema_class, dsc) : null;
                    propDescs = null;
                    // A name that the server class already resolves through getPropDesc is not
                    // added again; the rest become new descriptors.
                    propsDefAddition = getNewPropNodes(schema_class, dsc);
                    if ( propsDefAddition.size() > 0 ) {
                        propDescs = getPDsFromNodes(propsDefAddition);
                    }
                    modifiedPropDescs = null;
                    // Modified descriptors come from the default-value or size differences that
                    // getModifiedPropNodes finds. They are passed as the modified list in the same
                    // property edit change.
                    if ( (this.SCHEMA_STRATEGY == SCHEMA_MIGRATION) ||
                        (this.SCHEMA_STRATEGY == SCHEMA_ADD_DELETE_MODIFY) ) {
                        propsDefModification = getModifiedPropNodes(schema_class, dsc);
                        if ( propsDefModification.size() > 0 ) {
                            modifiedPropDescs = getPDsFromNodes(propsDefModification);
                        }
                    }

                    seqs = null;
                    Node schema_prop_seqlist = getSeqListNode(schema_class);
                    // The display sequence is sent again only when getModifiedSeqNodes finds a
                    // difference; otherwise seqs stays null.
                    if ( ((this.SCHEMA_STRATEGY == SCHEMA_MIGRATION) ||
                        (this.SCHEMA_STRATEGY == SCHEMA_ADD_DELETE_MODIFY)) &&
                        (schema_prop_seqlist != null) &&
                        (getModifiedSeqNodes(schema_prop_seqlist, dsc) != null) ) {
                        seqs = getSeqFromNodes(schema_prop_seqlist);
                    }

                    // Nothing is sent when there are no additions, deletions, modifications or
                    // sequence changes, so an unchanged class causes no commit and no index
                    // rebuild.
                    if ( (propDescs != null) || (propsDefDeletion != null) ||
                        (modifiedPropDescs != null) || (seqs != null) ) {
                        try {
                            admin = dssession.getAdminSession();
                            DSSchemaChangeList changes = admin.makeSchemaChangeList();
                            // The property edits and the class edit share one change list and one
                            // commit.
                            if ( (propDescs != null) || (propsDefDeletion != null) || (modifiedPropDescs != null) ) {
                                changes.addPropEditChange(classname, modifiedPropDescs, propDescs, propsDefDeletion);
                            }
                            // Apart from the new display sequence, the class edit sends the
                            // server's current settings for the class again.
                            if ( seqs != null ) {
                                changes.addEditClassChange(classname, dsc.isInstantiable(), dsc.getSourceLinkTypes(), dsc.getDestinationLinkTypes(), dsc.getContainerDestinationFor(), dsc.isCloneable(), seqs, false, dsc.canBeRecord(), dsc.isContentIndexable());
                            }
                            // getAdminSession is called again for the commit and once more for the
                            // labels; the session held in admin only builds the change list.
                            modifySchema(dssession.getAdminSession(), changes, classname);

                            // Labels are set only for newly added properties; modified properties
                            // keep their labels on the server.
                            if ( propsDefAddition.size() > 0 ) {
                                setPropNodeLabelHelpText(propsDefAddition, dssession.getAdminSession());
                            }
                        } catch (DSException dse) {
                            log(DSPriority.ERROR, "Add/Remove property in class [" + classname + "] handling encountered exception: " + dse.getMessage());
                            throw dse;
                        }
                    }
                } else {
                    String errmsg = "XML has " + classname + "-" + baseclassname + " but server has different base class of " + dsc.getOriginalClassName();
                    log(DSPriority.FATAL, errmsg);
                    throw new DSException(DSException.IMCOMPATIBLE_SCHEMA_EDITS, errmsg);
                }
            }
        } //end iterator
        // Class removal runs after every class in the XML has been processed, and only for
        // MIGRATION and ADD_DELETE_MODIFY.
        if ( (this.SCHEMA_STRATEGY == SCHEMA_MIGRATION) ||
            (this.SCHEMA_STRATEGY == SCHEMA_ADD_DELETE_MODIFY) ) {
            // remove non-system classes that are not listed in the XML
            DSClass[] currentClasses = dssession.getDSClasses();
            // Each removed class gets its own change list and commit, and the first failure stops
            // the removal of the rest.
            for ( int index = 0; index < currentClasses.length; ++index ) {
                if ( (currentClasses[index].isSystem() == false) &&
                    (hasClassInXML(currentClasses[index], schema_root) == false) ) {
                    // The English label names the class in the logs and is passed to modifySchema,
                    // which uses it only in its log line.
                    String englishLabel = currentClasses[index].getLabel(LOCALE);
                    log(DSPriority.DEBUG, "Going to remove from schema class \"" + englishLabel + "\"");
                    try {
                        admin = dssession.getAdminSession();
                        DSSchemaChangeList changes = admin.makeSchemaChangeList();
                        changes.addRemoveClassChange(currentClasses[index].getName());
                        modifySchema(admin, changes, englishLabel);
                        log(DSPriority.TRACE, "Removed from schema class \"" + englishLabel + "\"");
                    } catch (DSException dse) {
                        log(DSPriority.FATAL, "Attempt to remove class \"" + englishLabel +
                            "\" encountered exception: " + dse.getMessage());
                        throw dse;
                    }
                }
            }
        }
    }

    /**
     * Classes have to be in order so that each one can be cloned from its parent.
     * @param classItems NodeList of schema_class, sorted or not.
     * @return schema_class nodes ordered so that each class follows the class it is cloned from.
     */
    private ArrayList sortClassesNL (NodeList classItems) {
        // list keeps the input order, so each row of parr can point back at its node by index;
        // list2 collects the output order.
        ArrayList list = new ArrayList();
        ArrayList list2 = new ArrayList();
        int xtotal = classItems.getLength();
        // Each row is replaced below by a four-element array: class name, clone source, input
        // index as text, base class name. Once a class is placed, its name slot is set to "",
        // which is how getUnsortedCount tells placed classes from pending ones.
        String[][] parr = new String[xtotal][3];
        for ( int x = 0; x < xtotal; ++x ) {
            Node schema_class = classItems.item(x);
            String classname = ImportUtil.getNodePropValue(schema_class, "classname");
            String baseclassname = ImportUtil.getNodePropValue(schema_class, "baseclassname");
            String clonedfrom = ImportUtil.getNodePropValue(schema_class, "clonedfrom");
            // The index is stored as text because the rows are String arrays, and it is parsed
            // back when the node is appended.
            parr[x]= new String[] {classname, clonedfrom, new Integer(x).toString(),baseclassname};
            list.add(schema_class);
        }
        Set classes = new HashSet();
        for ( int y=0; y < xtotal ; ++y ) {
            // Roots are classes cloned from themselves, compared ignoring case. They go first, in
            // input order.
            if ( parr[y][0].equalsIgnoreCase(parr[y][1]) ) {
                list2.add(list.get(y));
                classes.add(parr[y][0]);
                log (DSPriority.DEBUG, " sort class "+parr[y][0]);
                parr[y][0] = "";
            }
        }
        // The number of passes is bounded by the number of classes, and each pass places every
        // pending class whose clone source is already placed. For example, with A (from A), C
        // (from B) and B (from A) in that order, A is placed as a root, the first pass places B,
        // and C, which is scanned before B, is placed only in the second pass, giving A, B, C.
        int safety=0;
        while ( ( getUnsortedCount(parr) > 0 ) && ( safety < xtotal ) ) {
            safety++;
            for ( int y=0; y < xtotal ; ++y ) {
                String c=parr[y][0];
                String a=parr[y][1];
                // This lookup is exact, unlike the case-insensitive root test. A clone source that
                // exists on the server but not in the XML never enters classes, so a class cloned
                // from it stays pending.
                if ( c.length() > 0 && classes.contains(a) ) {
                    list2.add(list.get(new Integer(parr[y][2]).intValue()));
                    classes.add(c);
                    log(DSPriority.DEBUG, " sort class 2 " + parr[y][0]);
                    parr[y][0] = "";
                }
            }
        }
        // Classes stay pending when their clone source is never placed, for example a source
        // missing from the XML, or a cycle. Without forceImport they are left out of the returned
        // list and never imported. With it they are appended last and recorded in problemClass so
        // that they are cloned from their base class.
        if ( getUnsortedCount(parr) > 0 ) {
            for (int y=0;y< parr.length;y++) {
                if ( parr[y][0].length() > 0 ) {
                    if ( forceImport ) {
                        log(DSPriority.INFO, "The Class "+parr[y][0]+" will be cloned from "+parr[y][3]+" instead of "+parr[y][1]);
                        list2.add(list.get(new Integer(parr[y][2]).intValue()));
                        problemClass.add(parr[y][0]);
                        log(DSPriority.DEBUG, " sort class 3 " + parr[y][0]);
                    }
                }
            }
        }
        return list2;
    }
    /**
     * Counts the rows whose name slot is still non-empty, that is, the classes not yet placed.
     */
    private int getUnsortedCount(String[][] parr) {
        int wait=0;
        for (int y=0;y< parr.length;y++) {
            if ( parr[y][0].length() > 0) wait++;
        }
        return wait;
    }
    /**
     * Returns, in document order, each child node with a name attribute that dsclass does not
     * resolve through getPropDesc. A lookup failure is logged and rethrown, which stops the
     * import.
     */
    private ArrayList getNewPropNodes(Node schema_class, DSClass dsclass) throws DSException {
        ArrayList propsDefColl = new ArrayList();
        String classname = ImportUtil.getNodePropValue(schema_class, "classname");
        NodeList propItems = schema_class.getChildNodes();
        for ( int propIndex = 0; propIndex < propItems.getLength(); ++propIndex ) {
            Node cmd = propItems.item(propIndex);
            String propertyName = ImportUtil.getNodePropValue(cmd, "name");
            if (propertyName != null) {
                try {
                    DSPropDesc dsp = dsclass.getPropDesc(propertyName);
                    if ( dsp == null ) {
                        propsDefColl.add(cmd);
                        log(DSPriority.DEBUG, "Server does not have " + classname + "." + propertyName + ", get ready for schema addition.");
                    }
                } catch (DSException dse) {
                    log(DSPriority.ERROR, dsclass.getName() + ".getPropDesc(" + propertyName + ") encountered exception: " + dse.getMessage());
                    throw dse;
                }
            }
        }
        return propsDefColl;
    }

    /**
     * Candidates are the class's own non-system properties, so inherited and system properties are
     * never proposed for removal.
     */
    private String[] getDeletedPropNames(Node schema_class, DSClass dsclass) throws DSException {
        ArrayList propsDefColl = new ArrayList();
        DSPropDesc[] props = dsclass.getPropDescsClassOnly();
        for ( int x = 0; x < props.length; ++x ) {
            if ( ( props[x].isSystem() == false ) &&
                (hasPropertyInXML(props[x], schema_class) == false) ) {
                log(DSPriority.TRACE, "Identified " + props[x].getFullName() + " for removal.");
                propsDefColl.add(props[x].getName());
            }
        }
        // Returns null rather than an empty array because executeSet treats any non-null list as a
        // reason to commit a change.
        if ( propsDefColl.size() <= 0 ) {
            return null;
        }
        String[] propKeys = new String[propsDefColl.size()];
        for ( int x = 0; x < propsDefColl.size(); ++x ) {
            propKeys[x] = (String) propsDefColl.get(x);
        }
        return propKeys;
    }

    /**
     * Collects the schema_prop nodes of properties the server already has whose default value or
     * size differs. A type mismatch does not count as a modification: it aborts the import with
     * IMCOMPATIBLE_SCHEMA_EDITS.
     */
    private ArrayList getModifiedPropNodes(Node schema_class, DSClass dsclass) throws DSException {
        ArrayList propsDefColl = new ArrayList();
        NodeList propItems = schema_class.getChildNodes();
        Node cmd;
        for ( int x = 0; x < propItems.getLength(); ++x ) {
            cmd = propItems.item(x);
            if ( cmd.getNodeName().equals(SCHEMA_PROP) == false ) {
                // cycle thru next property definition
            }
            else {
                String propertyName = ImportUtil.getNodePropValue(cmd, "name");
                String classNameProp = ImportUtil.getNodePropValue(cmd, "className");
                DSPropDesc dspold = null;
                try {
                    dspold = dsclass.getPropDesc(propertyName);
                } catch (DSException dse) {
                    log(DSPriority.TRACE, "Nothing on server to compare " + classNameProp + "." + propertyName + ", just skip.");
                }
                // Properties the server does not have are additions, which getNewPropNodes
                // handles, not this method.
                if ( dspold != null ) {
                    // The type attribute must be present and numeric, or parseInt throws.
                    int typeIndicated = Integer.parseInt(ImportUtil.getNodePropValue(cmd, "type"));
                    if ( typeIndicated != dspold.getType() ) {
                        String err = "Type mismatch of " + classNameProp + "." + propertyName + " in XML and destination server.";
                        log(DSPriority.FATAL, err);
                        throw new DSException(DSException.IMCOMPATIBLE_SCHEMA_EDITS, err);
                    }

                    // Defaults are compared as text: the server value's toString must equal the
                    // XML attribute exactly. For example, a server Integer 5 matches XML "5", but
                    // a server float default printed as "5.0" against XML "5" counts as modified.
                    String strValueChkDefaultFromXML = ImportUtil.getNodePropValue(cmd, "defaultValue");
                    // If original default property was null, it stays null without any intervention
                    if ( strValueChkDefaultFromXML != null && dspold.getDefaultValue() != null ) {
                        Object valueDefaultOnServer = dspold.getDefaultValue();
                        String chkDefaultOnServer = valueDefaultOnServer.toString();
                        // For arrays only the first element is compared, the same element export
                        // writes.
                        if ( valueDefaultOnServer instanceof String[] ) {
                            // first one is suffice
                            log(DSPriority.TRACE, "class=" + classNameProp + "." + propertyName +
                                " is string array.");
                            chkDefaultOnServer = ((String[])valueDefaultOnServer)[0];
                        }
                        if ( strValueChkDefaultFromXML.equals(chkDefaultOnServer) == false) {
                            log(DSPriority.TRACE, "Default values \"" + strValueChkDefaultFromXML +
                                "\" != \"" + chkDefaultOnServer + "\" for " + classNameProp + "." +
                                propertyName);
                            propsDefColl.add(cmd);
                            // continue skips the size check, so a node is added at most once.
                            continue;
                        }
                    }
                    String strValueChkSizeFromXML = ImportUtil.getNodePropValue(cmd, "size");
                    if ( (strValueChkSizeFromXML != null) && ((dspold instanceof DSStringPropDesc)) ) {
                        // Sizes are compared only for STRING, PASSWORD and EMAIL string properties.
                        // Other string types never count as modified on size alone.
                        if ( (dspold.getType() == DSPropTypes.STRING) ||
                             (dspold.getType() == DSPropTypes.EMAIL) ||
                             (dspold.getType() == DSPropTypes.PASSWORD) ) {
                            int szServer = ((DSStringPropDesc)dspold).size();
                            // When present, size must be numeric for these types, or parseInt
                            // throws.
                            int szXML = Integer.parseInt(strValueChkSizeFromXML);
                            if ( szServer != szXML ) {
                                log(DSPriority.TRACE, "Sizes " + szXML + "!=" + szServer + " for " + classNameProp + "." + propertyName);
                                propsDefColl.add(cmd);
                            }
                        }
                    }
                }
            }
        } //for-loop
        return propsDefColl;
    }

    /**
     * Returns the first display sequence node that differs from the server, or null if none does.
     */
    private Node getModifiedSeqNodes(Node schema_prop_seqlist, DSClass dsclass) throws DSException {
        // Returns the list node itself when the server has no sequence but the XML lists entries,
        // otherwise the first entry that differs. executeSet only checks the result for null.
        if ( schema_prop_seqlist.getNodeName().equals(SCHEMA_PROP_SEQLIST) == false ) {
            return null;
        } else {
            NodeList nl = schema_prop_seqlist.getChildNodes();
            DSDisplaySequence[] dsds = dsclass.getDisplaySequence();
            if ( dsds == null) {
                if ( nl.getLength() > 0 ) {
                    // nothing stored so far, hit right away
                    return schema_prop_seqlist;
                }
            } else {
                String strFromXML, strPropSeq;
                // Entries are compared by property name only, position by position; link flags are
                // not compared. Only the XML's entries are walked, so server entries past the
                // XML's count do not count as a difference: XML [title, owner] against server
                // [title, owner, size] gives null.
                for ( int iter = 0; iter < nl.getLength(); ++iter ) {
                    Node schema_prop_seq = nl.item(iter);
                    if ( iter >= dsds.length ) {
                        // XML lists more entries than the server
                        return schema_prop_seq;
                    }
                    strFromXML = ImportUtil.getNodePropValue(schema_prop_seq, "propname");
                    strPropSeq = dsds[iter].getName();
                    if ( strFromXML.equals(strPropSeq) == false ) {
                        return schema_prop_seq;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an empty list, which executeSet passes on as no additions or no
     * modifications. A slot is null wherever makePropDesc does not recognize the type.
     */
    private DSPropDesc[] getPDsFromNodes(ArrayList propDefColl) {
        if ( propDefColl.size() <= 0 ) {
            return null;
        }
        DSPropDesc[] propDescs = new DSPropDesc[propDefColl.size()];
        for ( int x = 0; x < propDefColl.size(); ++x ) {
            propDescs[x] = makePropDesc((Node)propDefColl.get(x));
        }
        return propDescs;
    }

    /**
     * Returns the class's first schema_prop_seqlist child in document order, or null if it has
     * none.
     */
    private Node getSeqListNode (final Node schema_class) {
        NodeList nl = schema_class.getChildNodes();
        for ( int x = 0; x < nl.getLength(); ++x ) {
            if ( SCHEMA_PROP_SEQLIST.equals(nl.item(x).getNodeName()) ) {
                return nl.item(x);
            }
        }
        return null;
    }

    private DSDisplaySequence[] getSeqFromNodes(Node schema_prop_seqlist) {
        if ( (schema_prop_seqlist == null) || (schema_prop_seqlist.getNodeName().equals(SCHEMA_PROP_SEQLIST) == false) ) {
            return null;
        }
        NodeList nl = schema_prop_seqlist.getChildNodes();
        // One slot per child node: children that are not schema_prop_seq leave null slots, since
        // makePropSeq returns null for them.
        DSDisplaySequence[] seqs = new DSDisplaySequence[nl.getLength()];
        for ( int iter = 0; iter < nl.getLength(); ++iter ) {
            seqs[iter] = makePropSeq(nl.item(iter));
        }
        return seqs;
    }

    /**
     * Language, Name of prompt string for properties
     * Language, Name of help text for properties. Both are optional.
     * Follows the heels of  modifySchema.
     */
    private void setPropNodeLabelHelpText (final ArrayList propDefColl, final DSAdminSession admin) throws DSAdminPrivilegeException, DSException {
        Node propNode;
        // A null or empty list does nothing, so callers need not check it first.
        if ( (propDefColl == null) || (propDefColl.size() <= 0) ) {
            return;
        }
        for ( Iterator piter = propDefColl.iterator(); piter.hasNext(); ) {
            propNode = (Node)piter.next();
            String propName = ImportUtil.getNodePropValue(propNode, "name");
            String classNameProp = ImportUtil.getNodePropValue(propNode, "className");
            Node labelNode = null;
            // Every label kind is set under the full name className.propName taken from the XML
            // attributes. A failure is logged and rethrown, so later labels stay unset. Children
            // are gathered in a HashSet, so elements of one kind are applied in no set order.
            Iterator labels = getChildNodes(propNode, SCHEMA_PROP_LABEL);
            while ( labels.hasNext() ) {
                labelNode = (Node)labels.next();
                String language = getLanguageAttr(labelNode);
                String label = ImportUtil.getNodeValue(labelNode);
                try {
                    log(DSPriority.DEBUG, "Calling admin.setPropLabel(" + classNameProp + "." + propName + "," + language + "," + label + ")");
                    admin.setPropLabel(classNameProp + "." + propName, new Locale(language), label);
                } catch (DSException dse) {
                    log(DSPriority.ERROR, "Setting " + classNameProp + "." + propName +
                        " label to \"" + label + "\" encountered exception: " + dse.getMessage());
                    throw dse;
                }
            }

            labelNode = null;
            labels = getChildNodes(propNode, SCHEMA_PROP_HELP);
            while ( labels.hasNext() ) {
                labelNode = (Node)labels.next();
                String language = getLanguageAttr(labelNode);
                String help = ImportUtil.getNodeValue(labelNode);
                try {
                    log(DSPriority.DEBUG, "Calling admin.setPropHelp(" + classNameProp + "." + propName + "," + language + "," + help + ")");
                    admin.setPropHelp(classNameProp + "." + propName, new Locale(language), help);
                } catch (DSException dse) {
                    log(DSPriority.ERROR, "Setting " + classNameProp + "." + propName +
                        " help text to \"" + help + "\" encountered exception: " + dse.getMessage());
                    throw dse;
                }
            }

            // "true", "false" labels of boolean properties (BOOLEAN)
            int propType = Integer.parseInt(ImportUtil.getNodePropValue(propNode, "type"));
            // True and false labels are applied only when the type attribute is the BOOLEAN code;
            // the attribute must parse as an int.
            if ( propType == DSPropTypes.BOOLEAN ) {
                labelNode = null;
                Iterator bools = null;
                bools = getChildNodes(propNode, SCHEMA_PROP_LABEL_TRUE);
                while ( bools.hasNext() ) {
                    labelNode = (Node)bools.next();
                    String language = getLanguageAttr(labelNode);
                    String tfString = ImportUtil.getNodeValue(labelNode);
                    try {
                        log(DSPriority.DEBUG, "Calling admin.setTrueLabel(" + classNameProp + "." + propName + "," + language + "," + tfString + ")");
                        admin.setTrueLabel(classNameProp + "." + propName, new Locale(language), tfString);
                    } catch (DSException dse) {
                        log(DSPriority.ERROR, "Setting " + classNameProp + "." + propName +
                            " TRUE label to \"" + tfString + "\" encountered exception: " + dse.getMessage());
                        throw dse;
                    }
                }
                labelNode = null;
                bools = getChildNodes(propNode, SCHEMA_PROP_LABEL_FALSE);
                while ( bools.hasNext() ) {
                    labelNode = (Node)bools.next();
                    String language = getLanguageAttr(labelNode);
                    String tfString = ImportUtil.getNodeValue(labelNode);
                    try {
                        log(DSPriority.DEBUG, "Calling admin.setFalseLabel(" + classNameProp + "." + propName + "," + language + "," + tfString + ")");
                        admin.setFalseLabel(classNameProp + "." + propName, new Locale(language), tfString);
                    } catch (DSException dse) {
                        log(DSPriority.ERROR, "Setting " + classNameProp + "." + propName +
                            " FALSE label to \"" + tfString + "\" encountered exception: " + dse.getMessage());
                        throw dse;
                    }
                }
            }
            // menu item labels of menu properties (MENU)
            if ( propType == DSPropTypes.MENU ) {
                String menuItemName=null;
                Node menuNode = null;
                // Each menu item's labels are keyed by the item name and the language.
                Iterator menus = getChildNodes(propNode, SCHEMA_MENU);
                while ( menus.hasNext() ) {
                    menuNode = (Node)menus.next();
                    menuItemName = ImportUtil.getNodePropValue(menuNode, "name");
                    labelNode = null;
                    Iterator labelats = getChildNodes(menuNode, SCHEMA_MENU_LABEL);
                    while ( labelats.hasNext() ) {
                        labelNode = (Node)labelats.next();
                        // Unlike the other label kinds, the language is read through ImportUtil
                        // rather than getLanguageAttr.
                        String language = ImportUtil.getNodePropValue(labelNode, ATTRIBUTE_LANGUAGE);
                        String menuLabel = ImportUtil.getNodeValue(labelNode);
                        String assertLabel = "Setting menu label " +
                            classNameProp + "." + propName + "." + menuItemName +
                            " to \""+ menuLabel + "\" in language=" + language;
                        try {
                            log(DSPriority.DEBUG, assertLabel);
                            admin.setMenuDescLabel(classNameProp + "." + propName, menuItemName, new Locale(language), menuLabel);
                        } catch (DSException dse) {
                            log(DSPriority.ERROR, assertLabel + " encountered e: " + dse.getMessage());
                            throw dse;
                        }
                    }
                }
            }
        }
    }

    /** Applies the schema changes and then rebuilds the search index status.
     */
    private void modifySchema (final DSAdminSession admin, final DSSchemaChangeList changes, final String classname) throws DSAdminPrivilegeException, DSException {
        // Wraps the commit; the class name is used only in the log lines.
        log(DSPriority.INFO, "Modifying schema of class " + classname + " may take a while ...");
        try {
            admin.modifySchema(changes);
            // The search index status is rebuilt after every commit, so each class change costs
            // one rebuild of its own.
            admin.rebuildSearchIndexStatus();
        } catch (DSException dse) {
            log(DSPriority.FATAL, "Schema modification operation failed: " + dse.getMessage());
            throw dse;
        }
        return;
    }

    /**
     * Builds a DSDisplaySequence from a schema_prop_seq node, or returns null for any other node.
     */
    private DSDisplaySequence makePropSeq (final Node schema_prop_seq) {
        // Any other node name gives null, which the caller's array keeps at that position.
        if ( schema_prop_seq.getNodeName().equals(SCHEMA_PROP_SEQ) == false ) {
            return null;
        }
        String pname = ImportUtil.getNodePropValue(schema_prop_seq, "propname");
        String linkprop = ImportUtil.getNodePropValue(schema_prop_seq, "linkpropname");
        // A missing value or anything other than "true" reads as false under Boolean.valueOf.
        boolean islinktype = Boolean.valueOf(ImportUtil.getNodePropValue(schema_prop_seq, "islinktype")).booleanValue();
        boolean isdestination = Boolean.valueOf(ImportUtil.getNodePropValue(schema_prop_seq, "isdestination")).booleanValue();
        return (new DSDisplaySequence(pname, islinktype, isdestination, linkprop));
    }

    /**
     * Builds the property description matching the type attribute of a schema_prop node;
     * unknown types give null.
     */
    private DSPropDesc makePropDesc (final Node schema_prop) {
        DSPropDesc dsprop = null;
        // The type code picks the descriptor class in the switch below and must be numeric. A code
        // that matches no case leaves dsprop null.
        int type = Integer.parseInt(ImportUtil.getNodePropValue(schema_prop, "type"));
        String name = ImportUtil.getNodePropValue(schema_prop, "name");
        String className = ImportUtil.getNodePropValue(schema_prop, "className");
        boolean isSystem = Boolean.valueOf(ImportUtil.getNodePropValue(schema_prop, "system")).booleanValue();
        boolean isReadOnly = Boolean.valueOf(ImportUtil.getNodePropValue(schema_prop, "readOnly")).booleanValue();
        // For APPEND the system and read-only flags from the XML are discarded, so each new
        // property is created with both flags false.
        if ( SCHEMA_STRATEGY == SCHEMA_APPEND ) {
            isSystem = false; // override not to break DocuShare constraint
            isReadOnly = false;
        }
        // An absent boolean attribute reads as false.
        boolean isRequired = Boolean.valueOf(ImportUtil.getNodePropValue(schema_prop, "required")).booleanValue();
        boolean isSearchable = Boolean.valueOf(ImportUtil.getNodePropValue(schema_prop, "searchable")).booleanValue();
        boolean isBasic = Boolean.valueOf(ImportUtil.getNodePropValue(schema_prop, "basic")).booleanValue();
        boolean isVisible = Boolean.valueOf(ImportUtil.getNodePropValue(schema_prop, "visible")).booleanValue();
        boolean isExternal = Boolean.valueOf(ImportUtil.getNodePropValue(schema_prop, "isExternal")).booleanValue();
        boolean isExternalReadonly = Boolean.valueOf(ImportUtil.getNodePropValue(schema_prop, "isExternalReadonly")).booleanValue();
        boolean definedOrder = Boolean.valueOf(ImportUtil.getNodePropValue(schema_prop, "useDefinedOrder")).booleanValue();
        boolean copyOnChangeClass = Boolean.valueOf(ImportUtil.getNodePropValue(schema_prop, "copyOnChangeClass")).booleanValue();
        String defaultValue = ImportUtil.getNodePropValue(schema_prop, "defaultValue");
        // Export writes multiValued only for menu and STRING properties, so for other types this
        // is null.
        String multivalue = ImportUtil.getNodePropValue(schema_prop, "multiValued");
        switch ( type ) {
          case DSPropTypes.BOOLEAN:
              log(DSPriority.TRACE, "Making DSBooleanPropDesc " + className + "." + name + " [" + defaultValue + "]");
              // A BOOLEAN default is true only when its text reads "true"; any other text gives
              // false.
              if ( defaultValue == null ) {
                  dsprop = new DSBooleanPropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, null, copyOnChangeClass, definedOrder);
              } else {
                  dsprop = new DSBooleanPropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, Boolean.valueOf(defaultValue).booleanValue(), copyOnChangeClass, definedOrder);
              }
              break;
          case DSPropTypes.LONG:
              log(DSPriority.TRACE, "Making DSLongIntegerPropDesc " + className + "." + name + " [" + defaultValue + "]");
              boolean bLongSpecified = false;
              long longMinValue = 0;
              long longMaxValue = 0;
              // Both bounds must parse: a missing or non-numeric minimum or maximum drops the
              // range and selects the constructors without one. For example, minimum="1"
              // maximum="" fails on the maximum and builds the property with no range.
              try {
                  String strLongMin = ImportUtil.getNodePropValue(schema_prop, "minimum");
                  String strLongMax = ImportUtil.getNodePropValue(schema_prop, "maximum");
                  longMinValue = Long.parseLong(strLongMin);
                  longMaxValue = Long.parseLong(strLongMax);
                  bLongSpecified = true;
                  log(DSPriority.TRACE, "       DSLongIntegerPropDesc " + className + "." + name + " range " + "[" + longMinValue + "] [" + longMaxValue + "]");
              } catch (NumberFormatException nfe) {
                  bLongSpecified = false;
              } catch (NullPointerException npe) {
                  bLongSpecified = false;
              }
              // Unlike the bounds, the default is parsed without a catch, so a non-numeric default
              // throws NumberFormatException out of executeSet.
              if ( defaultValue == null ) {
                  if ( bLongSpecified == true ) {
                      dsprop = new DSLongIntegerPropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, longMinValue, longMaxValue);
                  } else {
                      dsprop = new DSLongIntegerPropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly);
                  }
              } else {
                  if ( bLongSpecified == true ) {
                      dsprop = new DSLongIntegerPropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, longMinValue, longMaxValue, Long.parseLong(defaultValue));
                  } else {
                      dsprop = new DSLongIntegerPropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, Long.parseLong(defaultValue));
                  }
              }
              break;
          case DSPropTypes.INTEGER:
              log(DSPriority.TRACE, "Making DSIntegerPropDesc " + className + "." + name + " [" + defaultValue + "]");
              // Same range handling as LONG, with int parsing; the FLOAT case reuses bSpecified.
              boolean bSpecified = false;
              int minValue = 0;
              int maxValue = 0;
              try {
                  String strMin = ImportUtil.getNodePropValue(schema_prop, "minimum");
                  String strMax = ImportUtil.getNodePropValue(schema_prop, "maximum");
                  minValue = Integer.parseInt(strMin);
                  maxValue = Integer.parseInt(strMax);
                  bSpecified = true;
                  log(DSPriority.TRACE, "       DSIntegerPropDesc " + className + "." + name + " range " + "[" + minValue + "] [" + maxValue + "]");
              } catch (NumberFormatException nfe) {
                  bSpecified = false;
              } catch (NullPointerException npe) {
                  bSpecified = false;
              }
              if ( defaultValue == null ) {
                  if ( bSpecified == true ) {
                      dsprop = new DSIntegerPropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, minValue, maxValue);
                  } else {
                      dsprop = new DSIntegerPropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly);
                  }
              } else {
                  if ( bSpecified == true ) {
                      dsprop = new DSIntegerPropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, minValue, maxValue, Integer.parseInt(defaultValue));
                  } else {
                      dsprop = new DSIntegerPropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, Integer.parseInt(defaultValue));
                  }
              }
              break;
          case DSPropTypes.FLOAT:
              log(DSPriority.TRACE, "Making DSFloatPropDesc " + className + "." + name + " [" + defaultValue + "]");
              bSpecified = false;
              float minFloat = 0;
              float maxFloat = 0;
              try {
                  String strMin = ImportUtil.getNodePropValue(schema_prop, "minimum");
                  String strMax = ImportUtil.getNodePropValue(schema_prop, "maximum");
                  minFloat = Float.parseFloat(strMin);
                  maxFloat = Float.parseFloat(strMax);
                  bSpecified = true;
                  log(DSPriority.TRACE, "       DSFloatPropDesc " + className + "." + name + " range " + "[" + minFloat + "] [" + maxFloat + "]");
              } catch (NumberFormatException nfe) {
                  bSpecified = false;
              } catch (NullPointerException npe) {
                  bSpecified = false;
              }
              if ( defaultValue == null ) {
                  if ( bSpecified == true ) {
                      dsprop = new DSFloatPropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, minFloat, maxFloat);
                  } else {
                      dsprop = new DSFloatPropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly);
                  }
              } else {
                  if ( bSpecified == true ) {
                      dsprop = new DSFloatPropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, minFloat, maxFloat, Float.parseFloat(defaultValue));
                  } else {
                      dsprop = new DSFloatPropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, Float.parseFloat(defaultValue));
                  }
              }
              break;
          case DSPropTypes.DATE:
              log(DSPriority.TRACE, "Making DSDatePropDesc " + className + "." + name + " [" + defaultValue + "]");
              Date date = null;
              if ( defaultValue != null) {
                  // The pattern is the English layout that java.util.Date.toString produces, which
                  // is what export writes when the default is a Date.
                  SimpleDateFormat sdFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", new Locale("en"));
                  try {
                      date = sdFormat.parse(defaultValue.trim());
                  } catch (ParseException pe) {
                      log(DSPriority.ERROR, "[" + defaultValue + "] failed to be parsed: " + pe.getMessage());
                  }
              }
              // A default that fails to parse is logged, and the property is created without a
              // default rather than failing.
              dsprop = new DSDatePropDesc(name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, date);
              break;
          case DSPropTypes.BIGDECIMAL:
              log(DSPriority.TRACE, "Making DSBigDecimalPropDesc " + className + "." + name + " [" + defaultValue + "]");
              // Precision and scale are required for this type; a missing or non-numeric value
              // throws NumberFormatException.
              String strPrecision = ImportUtil.getNodePropValue(schema_prop, "precision");
              String strScale = ImportUtil.getNodePropValue(schema_prop, "scale");
              int precision = Integer.parseInt(strPrecision);
              int scale = Integer.parseInt(strScale);
              if ( defaultValue == null ) {
                  dsprop = new DSBigDecimalPropDesc(name, className, isSystem, isReadOnly, Boolean.valueOf(multivalue), isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, precision, scale, null, copyOnChangeClass, definedOrder);
              } else {
                  // The default text must be a valid BigDecimal literal, such as "12.50".
                  BigDecimal bigDecimal = new BigDecimal(defaultValue);
                  dsprop = new DSBigDecimalPropDesc(name, className, isSystem, isReadOnly, Boolean.valueOf(multivalue), isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, precision, scale, bigDecimal, copyOnChangeClass, definedOrder);
              }
              break;
          case DSPropTypes.STRING:
          case DSPropTypes.TEXT:
          case DSPropTypes.TITLE:
          case DSPropTypes.PASSWORD:
          case DSPropTypes.EMAIL:
          case DSPropTypes.URL:
          case DSPropTypes.LDAP:
              String strSize = ImportUtil.getNodePropValue(schema_prop, "size");
              log(DSPriority.TRACE, "Making DSStringPropDesc " + "type=[" + type + "] " + className + "." + name + " size=" + strSize);
              // Without a size attribute, as for TEXT properties on export, the sizeless
              // constructor is used and multiValued and any default are ignored.
              if ( strSize == null ) {
                  dsprop = new DSStringPropDesc(type, name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly);
              } else {
                  int stringSize = Integer.parseInt(strSize);
                  if ( defaultValue == null ) {
                      // multiValued is used only when there is no default. With a default, the
                      // constructor taking a size and a default is used and the flag is dropped.
                      if ( multivalue != null && multivalue.length() > 0) {
                          log(DSPriority.TRACE, "       DSStringPropDesc " + "type=[" + type + "] " + className + "." + name +
                              " multiValued=" + Boolean.valueOf(multivalue).booleanValue());
                          dsprop = new DSStringPropDesc(type, name, className, isSystem, isReadOnly, Boolean.valueOf(multivalue).booleanValue(), isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, stringSize);
                      } else {
                          dsprop = new DSStringPropDesc(type, name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, stringSize);
                      }
                  } else {
                      dsprop = new DSStringPropDesc(type, name, className, isSystem, isReadOnly, isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, stringSize, defaultValue);
                  }
              }
              break;
          case DSPropTypes.MENU:
              // Choice names come from the schema_menu children in document order;
              // setPropNodeLabelHelpText applies their labels later.
              NodeList nl = schema_prop.getChildNodes();
              LinkedList listmenu = new LinkedList();
              for ( int i = 0; i < nl.getLength(); ++i ) {
                  if ( SchemaDealer.SCHEMA_MENU.equals(nl.item(i).getNodeName()) ) {
                    listmenu.addLast(ImportUtil.getNodePropValue(nl.item(i), "name"));
                  }
              }
              // sarr keeps the menu order; sb only feeds the trace message.
              String[] sarr= new String[listmenu.size()];
              StringBuffer sb = new StringBuffer();
              for ( int i = 0; i < listmenu.size(); ++i ) {
                  sarr[i] = (String)listmenu.get(i);
                  sb.append(" " + sarr[i] + " ");
              }
              log(DSPriority.TRACE, "Making DSMenuPropDesc " + className + "." + name + " [" + sb.toString() + "]");
              if ( defaultValue == null ) {
                  dsprop = new DSMenuPropDesc(name, className, sarr, isSystem, isReadOnly, Boolean.valueOf(multivalue).booleanValue(), isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly);
              } else {
                  dsprop = new DSMenuPropDesc(name, className, sarr, isSystem, isReadOnly, Boolean.valueOf(multivalue).booleanValue(), isRequired, isSearchable, isBasic, isVisible, isExternal, isExternalReadonly, defaultValue);
              }
              break;
        }
        return dsprop;
    }

    /**
     * A linear scan over the root's children per server class, matching on the classname attribute
     * only.
     */
    private boolean hasClassInXML (final DSClass dsclass, final Node schema_root) throws DSException {
        Node schema_class_node;
        NodeList nl = schema_root.getChildNodes();
        for ( int classIndex0 = 0; classIndex0 < nl.getLength(); ++classIndex0 ) {
            schema_class_node = nl.item(classIndex0);
            String classNameProp = ImportUtil.getNodePropValue(schema_class_node, "classname");
            if ( dsclass.getName().equals(classNameProp) == true ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches any child whose name attribute equals the property name; other attributes such as
     * type are not compared.
     */
    private boolean hasPropertyInXML (final DSPropDesc dspd, final Node schema_class) {
        Node schema_prop_node;
        NodeList nl = schema_class.getChildNodes();
        for ( int propIndex0 = 0; propIndex0 < nl.getLength(); ++propIndex0 ) {
            schema_prop_node = nl.item(propIndex0);
            String propName = ImportUtil.getNodePropValue(schema_prop_node, "name");
            if ( dspd.getName().equals(propName) == true ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Later log calls go to this logger; a null logger ends in a NullPointerException.
     */
    public void setLogger (final DSLogger logger) {
        if ( logger != null ) {
            this.logger = logger;
            log(DSPriority.DEBUG, "Logger accepted by " + SchemaDealer.class.getName());
        } else {
            throw new NullPointerException("Requires non-null value for " + logger.getClass().getName());
        }
    }

    /**
     * All diagnostics pass through here and are dropped while no logger is set.
     */
    private void log (final DSPriority priority, final Object message) {
        if ( logger != null ) {
            logger.log(priority, message);
        }
    }

    /**
     * Returns an iterator over the direct children with the given node name, or null when the
     * parent or its child list is null. Matches are gathered in a HashSet, so iteration order is
     * not document order.
     */
    private Iterator getChildNodes (final Node parent, final String childname) {
        Set set = new HashSet();
        if ( parent == null ) {
            return null;
        }
        NodeList nl = parent.getChildNodes();
        if ( nl == null ) {
            return null;
        }
        log(DSPriority.DEBUG, "getChildNodes() parent.getNodeName()=" + parent.getNodeName() + " and parent.getChildNodes().getLength()=" + nl.getLength());
        for ( int x = 0; x < nl.getLength(); ++x ) {
            Node n = nl.item(x);
            if ( n != null ) {
                log(DSPriority.DEBUG, "getChildNodes() looking for name="+ childname +" and node name is=" + n.getNodeName());
                if ( n.getNodeName().equals(childname) ) {
                    set.add(n);
                }
            }
        }
        return set.iterator();
    }

    /**
     * The node must carry a language attribute: getNamedItem returns null otherwise, and the
     * chained call then throws a NullPointerException.
     */
    private String getLanguageAttr (final Node labelNode) {
        return labelNode.getAttributes().getNamedItem(SchemaDealer.ATTRIBUTE_LANGUAGE).getNodeValue();
    }
}
