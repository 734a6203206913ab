/*
 * Loads the repository schema into static lookup maps of classes, mixins and searchable
 * properties. It then uses those maps to build the SPARQL that finds objects needing indexing, and
 * to turn search-result XML into job entries with typed property data. A single lazily created
 * instance runs init, which refills classmap, mixinmap, propsmap and searchablemixins under nested
 * locks and then builds the needs-indexing and pending-count queries. Most other members fill
 * placeholders in fixed query or request templates, send them through the server, and read a
 * count, a handle list or a date from the returned XML. Most lookups assume init has already
 * filled the maps.
 */
package com.cymelia.docushare.elf.index.server;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.restlet.representation.Representation;

/**
 * Nearly all state is static and shared by every caller, so the instance mostly serves as the
 * handle that getIndexUtil gives out. The constructor replaces the static collections with new
 * empty ones, so building a second instance throws away schema data that is already loaded.
 */
public class IndexUtil {
    /**
     * Holds the instance built by getIndexUtil; it stays null until the first call and is never
     * cleared afterwards.
     */
    private static IndexUtil ixu = null;
        
    /**
     * Cached by getTmpDir on first use. It stays null if the probe file cannot be created, in
     * which case the next call tries again.
     */
    private static String tmpdir = null;
       
    /**
     * Relative name, so the file is resolved against the process working directory.
     * saveHandleToFile overwrites it and getHandleFromFile reads its first line back.
     */
    public static String indexalldat  = "indexall.dat";
    /**
     * Keyed by full class name. Each value holds "label" (a String, possibly null), "properties"
     * (property name to a map with "type", "multi" and, for ancestor references, an "ancestor"
     * Boolean) and "mixins" (a Vector of full mixin names). Only properties marked searchable are
     * stored.
     */
    public static Map<String, Map> classmap; // properties and mixins for each class
    /**
     * Keyed by full mixin name. Each value maps searchable property names to a map with "type" and
     * "multi". Every mixin in the schema gets an entry, even one with no searchable properties,
     * and its prefix is still declared in the generated query.
     */
    public static Map<String, Map> mixinmap; // properties for each mixin
    /**
     * Full names of the mixins whose capabilities/searchable text is exactly "true".
     * documentToEntries uses it to add presence flags and null placeholders for these mixins.
     */
    public static Vector<String> searchablemixins; // searchable mixins
    /**
     * Flat view across all classes and mixins, keyed by bare property name. The first definition
     * seen wins because later ones are skipped by containsKey; mixins are loaded before classes,
     * so a mixin's definition beats a class property of the same name.
     */
    private static Map<String, Map> propsmap; // properties and their types, multivalued, and ancestor    
        
    /**
     * Built by createSparqlQueryFromSchema during init. It still holds the %changeTimeClause%,
     * %offset% and %count% placeholders, which getObjectsToIndexSparql fills on each call. It is
     * null until the schema has been processed.
     */
    public static String getObjectsToIndexSpql = null;
    /**
     * Only the BASE line of the generated needs-indexing query uses this port; the fixed query
     * templates below carry their own BASE line.
     */
    private static int falconport = 8080;
    /**
     * Set to true only at the end of processSchema. init leaves it false when the schema has no
     * mixin elements.
     */
    public static boolean validschema = false;
    /**
     * Set by init after the schema loads without error. Once it is true, later init calls return
     * at once and the maps are never reloaded.
     */
    public static boolean initialized = false;
    public static final boolean supportDirectParent = false;
    /**
     * Upper bound substituted for LIMIT in every paged query. For example, a request for 2500 rows
     * becomes LIMIT 1000, so callers must page with OFFSET to get the rest.
     */
    public static final int sparqlLimit = 1000;
    /**
     * Request template that empties indexingNeeded and indexContent and sets changeTime to
     * whatever replaces %changetime%. The NeedsIndexing tag is bound through the prefix declared
     * in the same request.
     */
    private static final String resetIndexXml = 
        "<request>" +
        "\t<prefixes>" +
        "\t\t<prefix name=\"NeedsIndexing\">com.cymelia.xcm.elf.NeedsIndexing/</prefix>" +
        "\t</prefixes>" +
        "\t<object>" +
        "\t\t<NeedsIndexing>" +
        "\t\t\t<indexingNeeded></indexingNeeded>" + 
        "\t\t\t<changeTime>%changetime%</changeTime>" +
        "\t\t\t<indexContent></indexContent>" +
        "\t\t</NeedsIndexing>" +
        "\t</object>" +
        "</request>";
        
    /**
     * Returns the ancestor references of every handle listed in %handles%. getParents fills the
     * placeholder with the ", "-joined list from setToCSV and runs it once per level of the
     * hierarchy walk.
     */
    private static String spqlgetparents = 
        "#sparqlGenQueryName \"getParents\"\n" +
        "BASE <http://localhost:8080/schema/>\n" +
        "PREFIX Handle: <com.cymelia.xcm.elf.handle/>\n" +
        "PREFIX ReferenceRule: <com.cymelia.xcm.elf.ReferenceRule/>\n" +
        "SELECT ?parent WHERE {\n" +
        "  ?hit ReferenceRule:ancestor ?parent .\n" +
        "  FILTER( ?hit IN( %handles% ) )\n" +
        "}";

    /**
     * Reads the indexingNeeded value of one object; the handle is appended directly after the
     * Handle: prefix in place of %handle%.
     */
    private static String isIndexedSpql = 
        "#sparqlGenQueryName \"isIndexedSpql\"\n" +
        "BASE <http://localhost:8080/schema/>\n" +
        "\n" +
        "PREFIX Handle: <com.cymelia.xcm.elf.handle/>\n" +
        "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" +
        "SELECT ?indexingNeeded WHERE {\n" +
        "  BIND( Handle:%handle% AS ?f )\n" +
        "  ?f NeedsIndexing:indexingNeeded ?indexingNeeded .\n" +
        "}";


    /**
     * Replaces all four static collections, so any schema data loaded by an earlier instance is
     * lost. The searchable-mixin Vector starts with capacity 1 and grows as mixins are added.
     */
    public IndexUtil() throws Exception {
        classmap = new HashMap();
        mixinmap = new HashMap();
        propsmap = new HashMap();  
        searchablemixins = new Vector(1);
    }
    
    /**
     * Runs at most once successfully. The locks are taken in a fixed order (classmap, then
     * mixinmap, then propsmap), and other code that locks these maps must use the same order to
     * avoid deadlock. Exceptions are logged and swallowed, so a caller can detect failure only
     * through isInitialized staying false.
     */
    public void init() throws Exception{
        if (initialized) return;

        cat().info("IndexUtil.init is called...");
        try {
            // searchablemixins is cleared inside the locks, but it has no lock of its own.
            synchronized (classmap) {
                synchronized (mixinmap) {
                    synchronized (propsmap) {
                        classmap.clear();
                        mixinmap.clear();
                        propsmap.clear();
                        searchablemixins.clear();

                        cat().info("IndexUtil.init: getting schema...");
                        // The schema is fetched while all three locks are held, so any reader that
                        // synchronizes on these maps waits for the whole server round trip.
                        Document doc = IndexServerImpl.getServer().getSchema();
                        cat().info("IndexUtil.init: done getting schema.");

                        // The presence of mixins is the only validity check: a schema that has
                        // classes but no mixin elements is treated as invalid and nothing is
                        // loaded.
                        List mlist = JDOMUtil.selectContents(doc, "/classes/mixin");
                        if (mlist == null || mlist.size() == 0) { // bad schema
                            cat().info("*** IndexUtil.init: schema is not valid.");
                            validschema = false;
                            // Returning here skips the line that sets initialized, so a later init
                            // call tries to load the schema again.
                            return;
                        }
                        processSchema(doc);
                    } // synchronized (propsmap)
                } // synchronized (mixinmap)    
            } // synchronized (classmap)
            // Reached only when processSchema returns normally. If it throws, the catch below logs
            // the error and initialized stays false.
            initialized = true;
            cat().info("IndexUtil.init: done.");
        } catch (Exception e) {
            // Errors from the schema fetch and from processSchema end here; processSchema has
            // already logged them once, so they appear twice in the log.
            cat().error("IndexUtil.init: caught exception: " + e + ": " + e.getMessage());
        }
    }
    
    
    /**
     * Lazy singleton, synchronized so that only one instance is built and the shared static maps
     * are reset only once.
     */
    public static synchronized IndexUtil getIndexUtil() throws Exception {
        // The whole method is synchronized on the class, so concurrent first callers build only
        // one instance.
        if (ixu == null) {
            if (cat().isDebugEnabled()) {
                cat().debug("IndexUtil.getIndexUtil: creating new instance of IndexUtil...");
            }
            // ixu is assigned before init runs. If init fails, later calls return the same
            // instance without calling init again, so a retry needs an explicit init call.
            ixu = new IndexUtil();
            ixu.init();
        }
        
        return ixu;
    }
    
    /**
     * Reports only whether init completed. validschema is a separate flag, set inside
     * processSchema.
     */
    public static boolean isInitialized() {
        return initialized;
    }
    
    
    public void resetCache() throws Exception { }
    
    
    /**
     * Returns the live static map rather than a copy, so a caller's changes affect every later
     * type and multi-value lookup.
     */
    public Map getPropsMap() { 
        return propsmap;
    }
    
      
    /*
     *	Process schema document and fill classmap, mixinmap, and propsmap
     */
    private void processSchema(Document doc) throws Exception {
        // The order matters. Mixins come first so their property definitions win in propsmap. Both
        // maps must be full before the queries are built, because createSparqlQueryFromSchema and
        // isClassSearchable read them.
        try {
            if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
                cat().debug("IndexUtil.processSchema: schema = " + docToString(doc));
            }
                
            // fill mixinmap and propsmap
            cat().info("IndexUtil.processSchema: processing mixins...");
            // Fills mixinmap, searchablemixins and the mixin part of propsmap.
            getMixins(doc);

            // fill classmap
            cat().info("IndexUtil.processSchema: processing classes...");
            getClasses(doc);

            // create spql to get objects to index
            cat().info("IndexUtil.processSchema: creating sparql from schema...");
            // The pending-count query is built on the next line. Both queries are created once
            // here, so they use whatever excluded class types the configuration held at load time.
            getObjectsToIndexSpql = createSparqlQueryFromSchema();
            
            // get stmt to get remaining indexing needed count
            ixneededcountspql = getIxneededcountspql();

            // Reached only when both queries were built without an exception.
            validschema = true; // must be a valid schema
            cat().info("IndexUtil.processSchema: done.");
        } catch (Exception e) {
            cat().error("IndexUtil.processSchema: caught exception: " + e + ": " + e.getMessage());
            throw e;
        }
    }
    
    
    /*
     * Fill mixinmap and propsmap from schema doc
     */
    private void getMixins(Document doc) throws Exception {
        // Called only from processSchema, after init has already checked that the document has
        // mixins.
        if (doc == null) throw new Exception("getMixins: invalid parameter.");

        List mlist = JDOMUtil.selectContents(doc, "/classes/mixin");
        Iterator mit = mlist.iterator();
        while (mit.hasNext()) {
            // Each mixin's property map is registered before its properties are read, so a mixin
            // with no searchable properties still appears with an empty map.
            Element emx = (Element)mit.next();
            String mixinname = emx.getAttributeValue("name");

            if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
                cat().debug("getMixins: mixin name = " + mixinname);
            }
            Map pmap = new HashMap();
            // pmap is filled by the property loop below through this same reference.
            mixinmap.put(mixinname, pmap);
            
            // add mixin to searchablemixins if search is true
            boolean msearch = false;
            // Only the exact lowercase text "true" makes a mixin searchable. A missing
            // capabilities element, or text such as "True", leaves it out.
            Element ecap = emx.getChild("capabilities");
            if (ecap != null) {
                String mstr = ecap.getChildText("searchable");
                // The debug line below logs the raw text, which may be null when there is no
                // searchable child.
                msearch = mstr != null && mstr.equals("true");

                if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
                    cat().debug("getMixins: mixin " + mixinname + "; searchable = " + mstr);
                }
            }
            if (msearch) {
                if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
                    cat().debug("getMixins: adding mixin " + mixinname + " to searchablemixins.");
                }
                searchablemixins.addElement(mixinname);
            }
            
            // process properties
            List eprops = emx.getChildren("property");
            if (eprops == null) continue;

            Iterator pit = eprops.iterator();
            while (pit.hasNext()) {
                Element eprop = (Element)pit.next();
                String pname = eprop.getAttributeValue("name");
                // Each property must have a type child, because the dereference would fail on null
                // and end schema processing. The stored type is the text of its dstype attribute.
                String ptype = eprop.getChild("type").getAttributeValue("dstype");
        
                Element emcap = eprop.getChild("capabilities");
                // Properties that have no capabilities element, or are not marked searchable, are
                // left out of both pmap and propsmap. getPropType later reports "string" for them.
                if (emcap == null) continue;

                String searchable = emcap.getChildText("searchable");
                if (searchable == null || !searchable.equals("true")) continue;

                String smulti = emcap.getChildText("multiValued");
                // Normalized to the literal strings "true" or "false", so isMultiValued can
                // compare without a null check.
                smulti = (smulti != null && smulti.equals("true")) ? "true" : "false";

                // The same tmap object is stored in the mixin's pmap and, if the name is new, in
                // propsmap, so both views share one map.
                Map tmap = new HashMap();
                tmap.put("type", ptype);
                tmap.put("multi", smulti);

                pmap.put(pname, tmap);

                if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
                    cat().debug("getMixins: propname = " + pname + "; type =" 
                        + ptype + "; multivalued = " + smulti);
                }
                // update propsmap
                if (!propsmap.containsKey(pname)) {
                    // First definition wins; a later mixin with the same property name keeps its
                    // own pmap entry but does not change propsmap.
                    propsmap.put(pname, tmap);
                }
            }
        } // while (mit.hasNext())
    }
    

    /**
     * Builds one classmap entry per class element, with its label, its searchable properties and
     * its mixin names, and adds new property names to propsmap.
     */
    private void getClasses(Document doc) throws Exception {
        if (doc == null) throw new Exception("getClasses: invalid parameter.");

        List clist = JDOMUtil.selectContents(doc, "/classes/class");
        Iterator cit = clist.iterator();
        while (cit.hasNext()) {
            Element ecls = (Element)cit.next();
            String clsname = ecls.getAttributeValue("name");

            if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
                cat().debug("getClasses: classname = " + clsname);
            }
            Map cmap = new HashMap();
            classmap.put(clsname, cmap);
            
            // The label is null when the class has no label child; getClassLabel then falls back
            // to the class name.
            cmap.put("label", ecls.getChildText("label"));
            
            //	process properties, if any
            Map pmap = new HashMap();        
            // The properties map is stored even when empty, so later code can read "properties"
            // without a null check for a known class.
            cmap.put("properties", pmap);

            List eprops = ecls.getChildren("property");
            if (eprops != null) {
                Iterator pit = eprops.iterator();
                while (pit.hasNext()) {
                    Element eprop = (Element)pit.next();
                    String pname = eprop.getAttributeValue("name");
                    Element etype = eprop.getChild("type");
                    String ptype = etype.getAttributeValue("dstype");

                    boolean isancestor = false;
                    Element ecap = eprop.getChild("capabilities");
                    // The ancestor flag has not been read yet at this point. A property without
                    // capabilities is dropped even if it is an ancestor reference.
                    if (ecap == null) continue;

                    String searchable = ecap.getChildText("searchable");
                    if (searchable == null || !searchable.equals("true")) continue;

                    String smulti = ecap.getChildText("multiValued");
                    smulti = (smulti != null && smulti.equals("true")) ? "true" : "false";

                    // The ancestor flag applies only to reference-typed properties whose
                    // type/ancestor text is exactly "true". For example, a reference property with
                    // ancestor "true" and no multiValued becomes {type=reference, multi=false,
                    // ancestor=true}.
                    if (ptype.equals("reference")) {
                        Element eans = etype.getChild("ancestor");
                        if (eans != null && eans.getText() != null) {
                            if (eans.getText().equals("true")) {
                                isancestor = true;
                            }
                        }
                    }

                    Map tmap = new HashMap();
                    tmap.put("type", ptype);
                    tmap.put("multi", smulti);
                    if (isancestor) {
                        // The key is stored only when true; getAncestorTag and isAncestorType read
                        // a missing key as false.
                        tmap.put("ancestor", new Boolean(true));
                    }

                    pmap.put(pname, tmap);
            
                    if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
                        cat().debug("getClasses: propname = " + pname + "; proptype = " 
                            + ptype + "; multivalued = " + smulti
                            + (isancestor ? "; ancestor = true" : ""));
                    }
                    // update propsmap
                    if (!propsmap.containsKey(pname)) {
                        // Because mixins were loaded first, a class property that shares its name
                        // with a mixin property does not reach propsmap. Its ancestor flag is then
                        // visible only through classmap, which getAncestorTag uses, and not
                        // through isAncestorType.
                        propsmap.put(pname, tmap);
                    }
                } // while pit
            } // if (eprops != null)

            // get mixins
            Vector mlist = new Vector();
            // The Vector is stored before it is filled; the loop below adds to this same object.
            cmap.put("mixins", mlist);

            // These names drive isClassSearchable (NeedsIndexing), hasContainableMixin,
            // isContentBearing and isDocumentClass, which all look for full mixin names in this
            // Vector.
            List emixins = ecls.getChildren("mixin");
            Iterator mit = emixins.iterator();
            while (mit.hasNext()) {
                Element elem = (Element)mit.next();
                String mxname = elem.getAttributeValue("name");
                mlist.addElement(mxname);

                if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
                    cat().debug("getClasses: mixin name = " + mxname);
                }
            }
        } // while (cit.hasNext())
    }
    
    
    /**
     * Membership is by exact full mixin name. documentToEntries passes the full name it got from
     * the result's prefix map, and null is never searchable.
     */
    public boolean isMixinSearchable(String mname) {
        boolean ans = false;
        if (mname != null && searchablemixins.contains(mname)) {
            ans = true;
        }
        
        return ans;
    }
    
    
    /**
     * Any name not in propsmap falls back to "string". This covers non-searchable properties and
     * names unknown to the schema.
     */
    public String getPropType(String propname) {
        // look up propname in propsmap
        Map tmap = propsmap.get(propname);
        if (tmap != null) {
            return (String)tmap.get("type");
        }

        return "string";
    }
    
    
    /**
     * The lookup is by bare property name, so same-named properties in different mixins share the
     * first definition's multi flag.
     */
    public boolean isMultiValued(String propname) {
        if (propname == null || propname.length() == 0) {
            return false;
        }
        Map tmap = propsmap.get(propname);
        if (tmap == null) {
            return false;
        }
        String multi = (String)tmap.get("multi");
        // multi is always "true" or "false" here, because both loaders normalize it before
        // storing.
        return (multi.equals("true"));
    }
    
    
    /**
     * Checks the configured mimetype map. Only a value equal to "true", ignoring case, enables
     * indexing: "TRUE" enables, "yes" or a missing key does not.
     */
    public boolean isIndexEnabled(String mimetype) {
        if (mimetype == null || mimetype.length() == 0) { 
            return false;
        }
        Map map = IndexServerImpl.getConfig().getMimetypes();
        String val = (String)map.get(mimetype);
        // The key must match exactly as given; there is no case folding or parameter stripping of
        // the mimetype itself.
        if (val != null && val.equalsIgnoreCase("true")) {
            if (cat().isDebugEnabled()) {
                cat().debug("IndexUtil.isIndexEnabled mimetype=" + mimetype + " val=" + val);
            }
            return true;
        } 
        if (cat().isDebugEnabled()) {
            cat().debug("IndexUtil.isIndexEnabled mimetype=" + mimetype + " Val not found. returning false");
        }
        return false;
    }    

    /**
     * Returns true only when the configured excluded set contains the class type. A null or empty
     * type counts as indexable.
     */
    public boolean isNotIndexableClassType(String classType) {
        if (classType == null || classType.length() == 0) { 
            return false;
        }
        HashSet exludedClassTypes = IndexServerImpl.getConfig().getExcludedClassTypes();
        if (exludedClassTypes.contains(classType)) {
            if (cat().isDebugEnabled()) {
                cat().debug("IndexUtil.isNotIndexableClassType: classType=" + classType + " true.");
            }        
            return true;
        }
        if (cat().isDebugEnabled()) {
            cat().debug("IndexUtil.isNotIndexableClassType classType=" + classType + " false.");
        }        
        return false;
    }

    /**
     * Same lookup against the metadata-only set. A true result makes documentToEntries set
     * suppressContent regardless of omitContent.
     */
    public boolean isMetadataOnlyClassType(String classType) {
        if (classType == null || classType.length() == 0) { 
            return false;
        }
        HashSet metadataOnlyClassTypes = IndexServerImpl.getConfig().getMetadataOnlyClassTypes();
        if (metadataOnlyClassTypes.contains(classType)) {
            if (cat().isDebugEnabled()) {
                cat().debug("IndexUtil.isMetadataOnlyClassType: classType=" + classType + " true.");
            }
            return true;
        }
        if (cat().isDebugEnabled()) {
            cat().debug("IndexUtil.isMetadataOnlyClassType classType=" + classType + " false.");
        }        
        return false;
    }
    
    /**
     * Writes the content as UTF-8 to a new file in the temp directory named
     * "ds_<handle>_<random>.idx" and returns its absolute path. The handle is put in the name so
     * that deleteTempLocalFile can later find the file by substring.
     */
    public static String tempIdxFileFromString(String content, String handle) throws Exception {
        //some files have no text content
        if(content==null) {
            return null;
        }
        
        File out = null;
        FileOutputStream outstr = null;
        String tmpfilename = null;
        
        try {
            // createTempFile needs a prefix of at least three characters, which "ds_" meets even
            // when the handle is empty.
            out = File.createTempFile("ds_" + handle + "_", ".idx", new File(getTmpDir()));
            tmpfilename = out.getAbsolutePath();
            outstr = new FileOutputStream(out);
            // The stream is closed right after the single write; the catch below closes it again
            // only if the write or open failed.
            outstr.write(content.getBytes("UTF-8"));
            outstr.close();
            if (cat().isDebugEnabled()) {
                cat().debug("IndexUtil.tempIdxFileFromString: Created temp file: " 
                    + tmpfilename);
            }
            
            return tmpfilename;
        } catch (Exception ie) {
            try {
                if(outstr!=null) {
                    outstr.close();
                }
            } catch (Exception e){ }
            // Every failure is rethrown as a plain Exception whose message carries the original
            // exception text, so callers lose the original type.
            cat().error("IndexUtil.tempIdxFileFromString: Caught Exception: " + ie + ": " + ie.getMessage());
            throw new Exception("IndexUtil.tempIdxFileFromString: Caught Exception: " + ie + ": " + ie.getMessage());
            
        } 
    }


    /**
     * Deletes every regular file in the temp directory whose name contains the handle anywhere.
     * The match is a plain substring: handle "12" also matches "ds_123_x.idx", and an empty handle
     * matches every file.
     */
    public static void deleteTempLocalFile(String handle) {
        File tmpdirf = null;
        File tfiles[] = null;

        try {
            tmpdirf = new File(getTmpDir());
            tfiles = tmpdirf.listFiles();
            // listFiles returns null when the directory is missing or cannot be read; nothing is
            // deleted in that case.
            if (tfiles == null) return;
        
            for (int i = 0; i < tfiles.length;  i++) {
                if (tfiles[i].isDirectory()) {  // don't delete subdirectories
                    continue;
                }
                // A null handle makes indexOf throw; the outer catch only logs it, so no files are
                // removed.
                if (tfiles[i].getName().indexOf(handle) != -1) {
                    if (cat().isDebugEnabled()) {
                        cat().debug("deleteTempLocalFile: Deleting temp file: " 
                            + tfiles[i].getName());
                    }
                    try {
                        // File.delete reports failure by returning false rather than throwing, so
                        // the catch below handles only exceptions such as security errors.
                        tfiles[i].delete();
                    } catch (Exception de) {
                        cat().error("deleteTempLocalFile: Error deleting tmp file, " + 
                            tfiles[i].getName() + ": " + de.getMessage());
                    } 
                }
            }
        } catch (Exception ie) {
            cat().error("deleteTempLocalFile: Caught Exception: " + ie.getMessage());
        }
    }

    
    /**
     * Finds the platform temp directory by creating a probe file there, keeping its parent path
     * and deleting the probe.
     */
    private static String getTmpDir() {
        if (tmpdir == null) {
            File tmpf = null;
            try {
                // A null directory argument makes createTempFile use the JVM's default temp
                // directory (the java.io.tmpdir property).
                tmpf = File.createTempFile("ds_tmp_test", null, null);
                tmpdir = tmpf.getParent();
                tmpf.delete();
            } catch (Exception e) {
                cat().error("getTmpDir: Error creating tmp file: " + e.getMessage());
            }
        }
        return tmpdir;
    }
    
  
    public static boolean isLicensed(long code) {
        return true;
    }
    
    /**
     * Each slot is set to null so the array no longer references its elements. Null or empty
     * arrays are left untouched.
     */
    public static void arrayClear(Object[] array) {
        if (array == null || array.length == 0) return;
        for (int i = 0; i < array.length; i++) {
            array[i] = null;
        }
    }
    
    
    /**
     * Deletes depth first: each subdirectory's contents go before the subdirectory, and the root
     * goes last. Work stops at the first file or directory that cannot be removed, and entries
     * already deleted stay deleted. Each nesting level wraps the error again, so the message
     * prefix repeats once per depth.
     */
    public static void deleteDir(File root) throws Exception {
        try {
            File[] files = root.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory())
                    deleteDir(files[i]);
                else {
                    // File.delete returns false instead of throwing, so the result is checked here
                    // and turned into an exception.
                    if (!files[i].delete()) {
                        cat().error("IndexUtil.deleteDir: Error deleting file.");
                        throw new Exception("IndexUtil.deleteDir: Error deleting file.");					
                    }
                }
            }

            if (!root.delete()) {
                cat().error("IndexUtil.deleteDir: Error deleting directory.");
                throw new Exception("IndexUtil.deleteDir: Error deleting directory.");				
            }
        } catch (Exception e) {
            // A root that is not a directory makes listFiles return null; the loop then fails, and
            // that failure is reported through this catch as well.
            cat().error("IndexUtil.deleteDir: Caught exception: " + e.getMessage());
            throw new Exception("IndexUtil.deleteDir: Caught exception: " + e.getMessage());				
        }
    }
   
   
    /**
     * Matches every character outside the XML 1.0 set: tab, LF, CR and U+0020 through U+FFFD.
     * Besides control characters this also removes U+FFFE and U+FFFF. Surrogate code units lie
     * inside the kept range, so supplementary characters stay.
     */
    private static final Pattern nonXML10 = Pattern.compile(
        "[^\\x09\\x0A\\x0D\\u0020-\\uFFFD]"
    );

    /**
     * Removes all control operators from a CharSequence except
     * newline (\n), carriage return (\r), and tab (\t).
     * 
     * @param s The string to remove control characters from.
     * @return <code>s</code> without control characters in it.
     */
    public static String cleanControlCharacters(String s) {
        // s must be non-null, because the matcher cannot be built on null; cleanupString checks
        // this before calling.
        return nonXML10.matcher(s).replaceAll("");
    }


    public static String cleanupString(String value) {
        if (value == null || value.length() == 0) return value;
        value = cleanControlCharacters(value);
        return replaceCRLF( value );
    }
    
    /**
     * Each LF becomes a space and each CR is dropped. "x\r\ny" becomes "x y", while a lone CR
     * joins its neighbours: "a\rb" becomes "ab".
     */
    public static String replaceCRLF(String str) {
        if (str == null || str.length() == 0) return str;
        
        char[] chars = str.toCharArray();
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            // The char-by-char copy keeps every other character as it is, including tabs.
            if (chars[i] == '\n') {
                buf.append(" ");
            } else if (chars[i] == '\r') {
                // ignore carriage return
            } else {
                buf.append(chars[i]);
            }
        }
        return buf.toString();
    }
        
 
    /*
     *  Save handle(s) and classname(s) to file (for "index all documents")
     */
    public static void saveHandleToFile(String handle, String classname) {
        cat().info("IndexUtil.saveHandleToFile: saving " + handle + " and classname " + classname + " to file...");

    	// The absolute path is computed only for logging; the write below uses the same relative
    	// name.
    	File file = new File(indexalldat);
        String path = file.getAbsolutePath();
        cat().info("IndexUtil.saveHandleToFile: file path = " + path);
        
        try {
            // FileOutputStream without the append flag truncates the file, so it always holds just
            // the most recent line.
            PrintWriter out = new PrintWriter(new FileOutputStream(indexalldat), true);
            // Line format is "handle, classname". A null handle writes a single space, which
            // getHandleFromFile returns as " ".
            out.println((handle == null) ? " " : (handle + ", " + classname));
            out.close();
        } catch (Exception e) {
            cat().error("IndexUtil.saveHandleToFile: Caught exception: " + e + "; " + e.getMessage());
        }
    }
	

    /*
     *  get handle(s) and classname(s) from file (for "index all documents")
     */
    public static String getHandleFromFile() {
        // Returns only the first line, or null when the file is missing, cannot be read or is
        // empty (readLine returns null at end of file). Callers must split the "handle, classname"
        // text themselves.
        if (cat().isDebugEnabled()) {
            cat().debug("IndexUtil.getHandleFromFile called ...");
        }

        String str = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(indexalldat));
            // Any later lines are ignored; saveHandleToFile writes only one.
            str = in.readLine();
            cat().info("IndexUtil.getHandleFromFile: handle and classname = " + str);
            in.close();
            in = null;
        } catch (Exception e) {
            cat().error("IndexUtil.getHandleFromFile: Caught exception: " + e + "; " + e.getMessage());
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e1) { }
                in = null;
            }
        }
        
        return str;
    }
    
    
    /**
     * First page with no change-time restriction.
     */
    public String getObjectsToIndexSparql(int count) {
        return getObjectsToIndexSparql(0, count, null);
    }

    
    /**
     * Fills the three placeholders in the query prepared from the schema, so init must have run
     * first. For example, offset 200, count 5000 and changeTime "T" give OFFSET 200, LIMIT 1000
     * and a filter of "?indexingNeeded = true && ?changeTime >= "T"".
     */
    public String getObjectsToIndexSparql(int offset, int count, String changeTime) {
        String spql = null;
        // Counts above sparqlLimit are cut down, so a caller asking for more must page using the
        // returned size rather than its own count.
        int limit = (count > sparqlLimit) ? sparqlLimit : count;

        if (cat().isDebugEnabled()) {
            cat().debug("IndexUtil.getObjectsToIndexSparql: count=" + count + " limit=" + limit);
        }

        // Both null and the string "0" mean no lower bound on changeTime; the placeholder is
        // replaced by a blank so the FILTER stays well-formed.
        if (changeTime != null && !changeTime.equals("0")) {
            spql = formatQuery(getObjectsToIndexSpql, "%changeTimeClause%", "&& ?changeTime >= \"" + changeTime + "\"");
        } else {
            spql = formatQuery(getObjectsToIndexSpql, "%changeTimeClause%", " "); 
        }   
        // The replacements run in sequence over fresh strings, so the shared template itself keeps
        // its placeholders for later calls.
        String spql1 = formatQuery(spql, "%offset%", Integer.toString(offset));
        String spql2 = formatQuery(spql1, "%count%", Integer.toString(limit));
  
        cat().debug("IndexUtil.getObjectsToIndexSparql: spql2= " + spql2);
        return spql2;
    }
    

    /**
     * Parses the representation's stream with a builder from JDOMUtil. Parse errors are logged and
     * rethrown unchanged.
     */
    public static Document parse(Representation representation) throws Exception {
        try {
            SAXBuilder builder = JDOMUtil.newSAXBuilder();
            return builder.build( representation.getStream() );
        } catch (Exception e) {
            cat().error("IndexUtil.parse: caught exception: " + e);
            throw e;
        }
    }
    
    
    /**
     * A null string gives a null document rather than an error; malformed XML is logged and
     * rethrown.
     */
    public static Document parse(String str) throws Exception {
        if (str == null) return null;
        try {
            SAXBuilder builder = JDOMUtil.newSAXBuilder();
            return builder.build(new StringReader(str));
        } catch (Exception e) {
            cat().error("IndexUtil.parse: caught exception: " + e);
            throw e;
        }
    }

    
    /*
     *	Commit the indexing results of a job: clear indexingNeeded and set
     *	indexStatus and indexingError for each entry.
     */
    public static void commitUpdated(JobData job) throws Exception {
        // Writes the result of an indexing job back to the repository: for each entry it clears
        // indexingNeeded, stamps changeTime and records indexStatus and indexingError.
        if (job == null) return;

        // createCommitUpdatedXml returns null for a job with no entries, and parse(null) returns
        // null, so setProperties then receives null.
        String xml = createCommitUpdatedXml(job);
        if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
            cat().debug("IndexUtil.commitUpdated: xml = " + xml);
        }

        // commit data for each handle
        if (cat().isDebugEnabled()) {
            cat().debug("IndexUtil.commitUpdated: committing handles, " + job.getStringHandles() + "...");
        }

        try {
            // The request is built as text and parsed back into a document because setProperties
            // takes a Document.
            IndexServerImpl.getServer().setProperties(IndexUtil.parse(xml));
            if (cat().isDebugEnabled()) {
                cat().debug("IndexUtil.commitUpdated: done.");
            }
        } catch (Exception e) {
            cat().error("IndexUtil.commitUpdated: caught exception: " + e + "; " + e.getMessage());
            throw e;
        }
    }
        
        
    /*
     *  Create xml for committing updated job data: indexingNeeded, changeTime, indexStatus, indexingError, etc.
     */
    private static String createCommitUpdatedXml(JobData job) {
        // A job without entries produces no request at all.
        if (job == null || job.entries == null || job.entries.size() == 0){
            return null;
        }

        Element ereq = new Element("request");
        Document doc = new Document(ereq);
        Element eobs = new Element("objects");
        ereq.addContent(eobs);

        JobEntry jentry = null;
        Exception excp = (job.excp2 != null) ? job.excp2 : job.excp;

        // The timestamp has second precision, is formatted in UTC with a literal Z, and is
        // computed once, so every entry in this commit shares the same changeTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = sdf.format(new Date());
            
        // add entry for each handle
        for (int i = 0; i < job.entries.size(); i++) {
            // Entries are read by index and cast to JobEntry, so the job's entries Vector must
            // hold only JobEntry objects.
            jentry = (JobEntry)job.entries.elementAt(i);
            Element eob = new Element("object");
            eobs.addContent(eob);
            eob.setAttribute("handle", jentry.handle);

            // Request elements use the full mixin name as the tag, while search results use the
            // short prefix name such as NeedsIndexing.
            Element eni = new Element("com.cymelia.xcm.elf.NeedsIndexing");
            eob.addContent(eni);

            // Empty text clears the flag. indexContent is always written empty, while
            // indexingError and indexStatus stay empty unless the rules below set them.
            Element ein = new Element("indexingNeeded");
            ein.setText("");
            eni.addContent(ein);

            Element ech = new Element("changeTime");
            ech.setText(now);
            eni.addContent(ech);

            // Emptying indexContent here means a later documentToEntries read reports no content
            // request until it is set again.
            Element eic = new Element("indexContent");
            eni.addContent(eic);

            Element eie = new Element("indexingError");
            eni.addContent(eie);

            Element estat = new Element("indexStatus");
            eni.addContent(estat);
            
            String stat = null;
            String errormsg = null;
            // entry's exception takes precedence over job exception
            if (jentry.excp != null) {
                // The entry's own exception takes precedence and always gives status "1". The rest
                // of the chain applies only when the entry has none.
                stat = "1";
                errormsg = jentry.excp.getMessage();
            } else if (job.excp != null) { // use job exception
                // On a resubmitted job, a second-attempt exception gives status "2" for every
                // entry. Otherwise only entries that carried file content get "1" with the job
                // message. Example: resubmitted, excp set, excp2 null: an entry with
                // hasFileContent gets "1", one without gets an empty status and error.
                if (job.resubmitted) {
                    if (job.excp2 != null) {
                        stat = "2";
                        errormsg = job.excp2.getMessage();
                    } else if (jentry.hasFileContent) {
                        stat = "1";
                        errormsg = (job.excp != null) ? job.excp.getMessage() : "";
                    }
                } else {
                    // A first-attempt job failure marks every entry without its own exception with
                    // status "2" and the job's message.
                    stat = "2";
                    errormsg = (job.excp != null) ? job.excp.getMessage() : "";
                }
            }

            // With no exception anywhere, both fields stay empty, which stores an empty status and
            // error and so clears any earlier failure.
            if (stat != null) {
                estat.setText(stat);
            }
            if (errormsg != null) {
                eie.setText(errormsg);
            }
        }

        return docToString(doc);
    }

    /**
     * Writes each document's summary into its abstract and clears its indexingNeeded flag in one
     * request. A null map does nothing; an empty map yields a null request, as in commitUpdated.
     */
    public static void commitUpdateSummary(HashMap<String,String> sumHashMap) throws Exception {
        if (sumHashMap == null) return;

        String xml = createUpdatedSummaryXml(sumHashMap);
        cat().debug("IndexUtil.commitUpdateSummary: xml = " + xml);

        // commit data for each handle
        if (cat().isDebugEnabled()) {
            cat().debug("IndexUtil.commitUpdateSummary: committing handles, " + sumHashMap.keySet() + "...");
        }

        try {
            IndexServerImpl.getServer().setProperties(IndexUtil.parse(xml));
            if (cat().isDebugEnabled()) {
                cat().debug("IndexUtil.commitUpdateSummary: done.");
            }
        } catch (Exception e) {
            cat().error("IndexUtil.commitUpdateSummary: caught exception: " + e + "; " + e.getMessage());
            throw e;
        }
    }
        
        
    /*
     *  Create xml for committing updated abstract to document.
     */
    private static String createUpdatedSummaryXml(HashMap<String,String> sumHashMap) {
        // Map order decides element order; HashMap gives no particular order.
        if (sumHashMap == null || sumHashMap.size() == 0) {
            return null;
        }

        Element ereq = new Element("request");
        Document doc = new Document(ereq);
        Element eobs = new Element("objects");
        ereq.addContent(eobs);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = sdf.format(new Date());

        // add entry for each handle
        for (String handle : sumHashMap.keySet()) {
            String summary = sumHashMap.get(handle);
            // Handles with a null summary get no object element, so their indexingNeeded flag is
            // left as it is.
            if (summary == null) continue;

            Element eob = new Element("object");
            eobs.addContent(eob);
            eob.setAttribute("handle", handle);
            
            // Unlike createCommitUpdatedXml, this sets only indexingNeeded and changeTime under
            // NeedsIndexing and leaves indexStatus, indexingError and indexContent untouched.
            Element ed = new Element("com.cymelia.xcm.falcon.Document");
            eob.addContent(ed);

            Element eds = new Element("abstract");
            eds.setText(summary);
            ed.addContent(eds);

            // The NeedsIndexing block follows the Document block inside the same object element.
            Element eni = new Element("com.cymelia.xcm.elf.NeedsIndexing");
            eob.addContent(eni);

            Element ein = new Element("indexingNeeded");
            ein.setText("");
            eni.addContent(ein);

            Element ech = new Element("changeTime");
            ech.setText(now);
            eni.addContent(ech);
        }

        return docToString(doc);
    }
    
    public static void commitDeleted(JobData job) throws Exception {}     
      
    /**
     * Pretty format adds indentation and line breaks. The result is used both for logging and as
     * request text that parse reads back.
     */
    public static String docToString(Document doc) {
        if (doc == null) return null;
        XMLOutputter printer = new XMLOutputter(Format.getPrettyFormat());
        return printer.outputString(doc);
    }

    public static String elementToString(Element elem) {
        if (elem == null) return null;
        XMLOutputter printer = new XMLOutputter(Format.getPrettyFormat());
        return printer.outputString(elem);
    }
    
    
    /**
     * Returns the text after the last dot, or null when there is no dot or nothing follows it.
     * "a.tar.gz" gives "gz", ".profile" gives "profile", "file." gives null; a dot in a directory
     * name counts too, so "dir.v1/readme" gives "v1/readme".
     */
    public static String getFilenameExtension(String filename) {
        if (filename == null || filename.length() == 0) {
            return null;
        }
        int x = filename.lastIndexOf(".");
        // x+2 <= length means at least one character follows the dot: for "file.", x=4 and 6 > 5,
        // so null is returned.
        if (x != -1 && x+2 <= filename.length()) {  
            return filename.substring(x + 1); 
        }
        return null;
    }

    
    /*
     *	Create sparql query from loaded schema
     */ 
    private String createSparqlQueryFromSchema() {
        // Builds the needs-indexing query in this order: header, a PREFIX for every mixin and each
        // searchable class, a SELECT holding a %fields% placeholder, fixed NeedsIndexing and ACL
        // patterns, one pattern per schema property, an optional class-type exclusion, then
        // FILTER, ORDER BY, OFFSET and LIMIT. Every variable added to a pattern is also recorded
        // in vfields, which later becomes the SELECT list.
        try {
            StringBuilder buf = new StringBuilder();   

            // add headers
            buf.append("#sparqlGenQueryName \"needsIndexing\"\n");
            // The port comes from falconport.
            buf.append("BASE <http://localhost:" + falconport + "/schema/>\n"); 
            buf.append("\n");

            Set mkeys = mixinmap.keySet();
            Vector<String> vfields = new Vector();

            // add prefixes for mixins
            Iterator mit = mkeys.iterator();
            while (mit.hasNext()) {
                String mxname = (String)mit.next();
                // The prefix label is the text after the last dot of the full name. For example,
                // "x.y.ContentBearing" becomes "PREFIX ContentBearing: <x.y.ContentBearing/>". Two
                // mixins with the same last segment would declare the same label.
                buf.append("PREFIX " + getShortName(mxname) + ": <" + mxname + "/>\n"); 
            }

            // add prefixes for classes, if searchable
            Set ckeys = classmap.keySet();
            Iterator cit = ckeys.iterator();
            while (cit.hasNext()) {
                String clsname = (String)cit.next();
                if (isClassSearchable(clsname)) {
                    buf.append("PREFIX " + getShortName(clsname) + ": <" + clsname + "/>\n"); 
                }

            }

            // AclInternal is declared here because the fixed effectiveACL pattern below uses it.
            // NeedsIndexing is declared only by the mixin loop above, so the schema must contain
            // that mixin.
            buf.append("PREFIX AclInternal: <com.cymelia.xcm.elf.AclInternal/>\n");

            buf.append("\n");

            // add preamble
            buf.append("SELECT %fields% WHERE {\n");

            // In standard SPARQL these are required triple patterns, so only objects that have
            // every listed property are returned.
            buf.append("  ?s  NeedsIndexing:indexingNeeded  ?indexingNeeded .\n");
            vfields.addElement("indexingNeeded");
            buf.append("  ?s  NeedsIndexing:changeTime  ?changeTime .\n");
            vfields.addElement("changeTime");

            buf.append("  ?s  NeedsIndexing:indexStatus  ?indexStatus .\n");
            vfields.addElement("indexStatus");

            buf.append("  ?s  NeedsIndexing:indexContent  ?indexContent .\n");
            vfields.addElement("indexContent");
            
            buf.append("  ?s  NeedsIndexing:omitContent  ?omitContent .\n");
            vfields.addElement("omitContent");
            
            buf.append("  ?s  AclInternal:effectiveACL  ?effectiveACL .\n");
            vfields.addElement("effectiveACL");

            // add mixins
            Iterator mit1 = mkeys.iterator();
            while (mit1.hasNext()) {
                String mxname = (String)mit1.next();
                // Same derivation as getShortName, so these property patterns use the prefix
                // labels declared above.
                String shortname = mxname.substring(mxname.lastIndexOf(".") + 1);
                // uri and sizeInBytes are added for the content mixin whether or not the schema
                // marks them searchable. documentToEntries uses them to find the content file and
                // its size.
                if (mxname.equals("com.cymelia.xcm.elf.ContentBearing")) {
                    buf.append("  ?s  ContentBearing:uri  ?uri .\n");
                    vfields.addElement("uri");
                    buf.append("  ?s  ContentBearing:sizeInBytes  ?sizeInBytes .\n");
                    vfields.addElement("sizeInBytes");
                }
                // Mixins without searchable properties add no patterns, but they still got a
                // PREFIX line above.
                Map pmap = mixinmap.get(mxname);
                if (pmap == null || pmap.size() == 0) continue;
                Set pkeys = pmap.keySet();

                // add mixin properties
                Iterator pit = pkeys.iterator();
                while (pit.hasNext()) {
                    String pname = (String)pit.next();
                    // The variable is named after the bare property name. A name used by two
                    // mixins or classes reuses the same variable and appears again in the field
                    // list.
                    buf.append("  ?s  " + shortname + ":" + pname + "  ?" + pname + " .\n");
                    vfields.addElement(pname);
                }
            }

            // add classes
            Iterator cit1 = ckeys.iterator();
            while (cit1.hasNext()) {
                String clsname = (String)cit1.next();
                // Only classes that include the NeedsIndexing mixin contribute property patterns,
                // matching the PREFIX loop above.
                if (!isClassSearchable(clsname)) continue;

                Map cmap = classmap.get(clsname);
                Map pmap = (Map)cmap.get("properties");
                if (pmap == null) continue;

                Set pkeys = pmap.keySet();
                // add properties
                Iterator pit = pkeys.iterator();
                while (pit.hasNext()) {
                    String pname = (String)pit.next();
                    buf.append("  ?s  " + getShortName(clsname) + ":" + pname + "  ?" + pname + " .\n");
                    vfields.addElement(pname);
                }
            }

            // add conclusion
            buf.append("\n");
            // When excluded class types are configured, a classType pattern is added and a NOT IN
            // test is appended to the FILTER. For {"A","B"} the filter reads "?indexingNeeded =
            // true %changeTimeClause%  && ?classType NOT IN ( "A", "B" )", in HashSet order.
            HashSet excludedClassTypes = IndexServerImpl.getConfig().getExcludedClassTypes();
            if (excludedClassTypes != null && !excludedClassTypes.isEmpty() ) {
                buf.append("  ?s  <com.cymelia.xcm.elf.BaseClassType/classType>  ?classType .\n");
            }
            // %changeTimeClause% stays in the text and is filled by getObjectsToIndexSparql,
            // either with a blank or with an "&& ?changeTime >= ..." term.
            buf.append("  FILTER( ?indexingNeeded = true %changeTimeClause% ");
            if (excludedClassTypes != null && !excludedClassTypes.isEmpty() ) {
              int count = 0;
              Iterator itr = excludedClassTypes.iterator();
              while( itr.hasNext() ) {
                String classType = (String) itr.next();
                if( count == 0 ) {
                  // ?classType is bound by the BaseClassType pattern above. Excluded types are
                  // compared against that variable as quoted strings.
                  buf.append(" && ?classType NOT IN ( ");                    
                }
                else {
                  buf.append(", ");
                }
                // Each class type is placed as-is between double quotes.
                buf.append("\"").append(classType).append("\"");
                count++;
              }
              if( count > 0 ) {
                buf.append(" )");
              }
            }
            // Closes the FILTER and the WHERE block.
            buf.append(" )\n }\n");
            // Ordering by change time and then by subject keeps OFFSET paging stable between
            // calls, and puts the oldest pending change first.
            buf.append("ORDER BY ?changeTime ?s\n");
            buf.append("OFFSET %offset%\n");
            buf.append("LIMIT %count%\n");

            String sparqlqry = buf.toString();

            // vectorToFieldList turns ["indexingNeeded","uri"] into "?indexingNeeded ?uri " with a
            // trailing space.
            String csfields = vectorToFieldList(vfields);
            sparqlqry = sparqlqry.replace("%fields%", csfields);

            cat().debug("IndexUtil.createSparqlQueryFromSchema: sparql query = " + sparqlqry);
            vfields.clear();
            vfields = null;

            return sparqlqry;
        } catch (Exception e) {
            cat().error("IndexUtil.createSparqlQueryFromSchema: caught exception: " + e + "; " + e.getMessage());
            throw e;
        }
    }


    /**
     * Replaces every occurrence literally; String.replace does not treat the parameter as a
     * regular expression. qry and value must both be non-null.
     */
    private static String formatQuery(String qry, String param, String value) {
        return qry.replace(param, value);
    }


    // Change comma separated values to vector
    public static Vector csvToVector(String csv) {

        // Null gives null, and an empty string gives a one-element Vector holding "".
        // StringTokenizer skips empty fields and each token is trimmed, so "a, b,,c" gives [a, b,
        // c] and " , " gives ["", ""].
        if (csv == null) {
            return null;
        }
        Vector vstr = new Vector();
        if (csv.length() == 0) { 
            vstr.addElement("");
            return vstr;
        }

        // Only commas separate tokens; whitespace is removed afterwards by trim.
        StringTokenizer stok = new StringTokenizer(csv, ",");
        while (stok.hasMoreTokens()) {
            String tok = stok.nextToken();
            vstr.addElement(tok.trim());	
        }

        return vstr;
    }


    /**
     * Joins elements with "," and no spaces. Null or empty elements are skipped but their comma is
     * still written, so ["a", null, "b"] gives "a,,b". A null or empty Vector gives null.
     */
    public static String vectorToCsv(Vector vhs) {
        if (vhs == null || vhs.size() == 0) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < vhs.size(); i++) {
            String h = (String)vhs.elementAt(i);
            boolean valid = (h != null && h.length() != 0) ? true : false;
            if (valid) buf.append(h);
            // The comma goes after every element except the last.
            if (i + 1 < vhs.size()) buf.append(",");
        }
        return buf.toString();
    }


    /**
     * Turns each non-blank element into "?name " to form a SELECT list, for example "?changeTime
     * ?uri ". A null or empty Vector gives null.
     */
    static public String vectorToFieldList(Vector vhs) {
        if (vhs == null || vhs.size() == 0) {
            return null;
        }
        StringBuilder buf = new StringBuilder();	
        for (int i = 0; i < vhs.size(); i++) {
            String h = (String)vhs.elementAt(i);
            boolean valid = (h != null && h.length() != 0) ? true : false;
            if (valid) buf.append("?" + h + " ");	
        }
        return buf.toString();
    }

    
    /*
     * Get total object count for a class from server
     */
    private static String clstotalcountspql = 
        "#sparqlGenQueryName \"clstotalcountspql\"\n" +
        "BASE <http://localhost:8080/schema/>\n" +
        "SELECT (count(?objs) AS ?objCount) WHERE {\n" +
        "  ?objs a ?className .\n" +
        "  FILTER (?className IN( '%classname%' ) )\n" +
        "}\n";
        
    /**
     * Counts the objects of one class; the name replaces %classname% inside single quotes. An
     * empty name gives 0 without a query.
     */
    public long getClassTotalCount(String classname) throws Exception {
        if (classname == null || classname.length() == 0) {
            return 0;
        }

        // create sparql query
        String spql = formatQuery(clstotalcountspql, "%classname%", classname);
        // A null response gives 0; otherwise the response must contain a /found/count element.
        Document doc = IndexServerImpl.getServer().searchDb(spql);
        if (doc == null) {
            return 0;
        }

        // The count is read from the server's /found/count element rather than from the objCount
        // variable named in the query.
        XPath xp = XPath.newInstance("/found/count");
        Element elem = (Element)xp.selectSingleNode(doc);
        String scount = elem.getText();

        long count = 0;
        if (scount == null) return 0;
        try {
        	// Text that is not a number leaves count at 0 instead of failing.
        	count = Long.parseLong(scount);
        } catch (Exception e) { }

        return count;
    }

    /*
     * get handles for next batch of index all
     */
    private static String getClassHandlesSpql = 
        "#sparqlGenQueryName \"getClassHandlesSpql\"\n" +
        "BASE <http://localhost:8080/schema/>\n" +
        "SELECT ?objs WHERE {\n" + 
        "\t?objs\ta\t?className .\n" +
        "   FILTER( ?className IN('%classname%') )\n" +
        "}\n" +
        "ORDER BY ?objs\n" +
        "OFFSET %start%\n" + 
        "LIMIT %count%\n";


    /**
     * Returns one page of a class's handles, ordered by handle, with count capped at sparqlLimit.
     * It returns null rather than an empty Vector when the page is empty, so callers treat null as
     * the end of the class.
     */
    public Vector getClassHandles(String classname, long start, int count) throws Exception {
        if (classname == null || classname.length() == 0) {
            return null;
        }

        // create sparql query
        String spql = formatQuery(getClassHandlesSpql, "%classname%", classname);

        // add offset and limit
        spql = formatQuery(spql, "%start%", Long.toString(start));

        // For example, start 2000 and count 1500 give OFFSET 2000 and LIMIT 1000.
        int limit = (count > sparqlLimit) ? sparqlLimit : count;
        spql = formatQuery(spql, "%count%", Integer.toString(limit));
        
        Document doc = IndexServerImpl.getServer().searchDb(spql);
        // Handles come from the handle attribute of each returned object element.
        if (doc == null) return null;

        List list = JDOMUtil.selectContents(doc, "/found/objects/object");
        // A result without objects also returns null, so an empty page and a failed lookup look
        // the same to the caller.
        if (list == null || list.size() == 0) {
            return null;
        }

        Vector vhs = new Vector();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Element eobj = (Element)it.next();

            String handle = eobj.getAttributeValue("handle");
            if (handle != null) {
                vhs.addElement(handle);
            }
        }

        return vhs;
    }


    // Does document have object(s)?
    public static boolean hasObject(Document doc) {
        // Treats both a selection error and an empty selection as "no objects".
        if (doc == null) {
            return false;
        }
        boolean answer = false;
        List elist = null;
        try {
            elist = JDOMUtil.selectContents(doc, "/found/objects/object");
        } catch (Exception e) {
            if (cat().isDebugEnabled()) {
                cat().debug("caught exception: " + e + "; " + e.getMessage());
            }
            if (cat().isDebugEnabled()) {
                cat().debug("hasObject = false");
            }
            return false;
        }
        if (elist != null && elist.size() != 0) {
            if (cat().isDebugEnabled()) {
                cat().debug("hasObject = true");
            }
            return true;
        } else {
            if (cat().isDebugEnabled()) {
                cat().debug("hasObject = false");
            }
        }
        return false;
    }


    /**
     * Turns a search result into JobEntry objects. The first pass records each object's direct
     * parent, and getParentAncestors then extends those sets up the hierarchy. The second pass
     * builds one entry per object of a searchable class, with its class label, parents, mixin
     * flags and typed properties, plus null placeholders for absent searchable mixins. It returns
     * null when there are no objects, when no entry is built, or on any exception.
     */
    public Vector documentToEntries(Document doc) {
        if (doc == null) return null;
        if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
            cat().debug("documentToEntries: doc = " + docToString(doc));
        }

        Vector data = null;
        Map prefixmap = null;

        try {
            // verify that there are objects in doc
            List eobjs = JDOMUtil.selectContents(doc, "/found/objects");
            // Checks only for an objects container; a container with no object children passes
            // here but yields no entries and therefore null. The prefix map filled next translates
            // result tags such as ContentBearing into full mixin names.
            boolean hasobjs = (eobjs == null || eobjs.size() == 0) ? false : true;
            if (!hasobjs) return null;

            // fill map with prefixes
            prefixmap = getPrefixInfo(doc);

            data = new Vector(); // entries

            // get list of parent objects
            List elist1 = JDOMUtil.selectContents(doc, "/found/objects/object");
            // The same object list is selected again for the second pass further down.
            if (elist1 == null) return null;
            Iterator it1 = elist1.iterator();
            // Each value is a Set of handles, starting with the direct parent and growing with
            // every higher ancestor found.
            Map parentsmap = new HashMap(); // key = handle; val = set of ancestor handles
            // map parents
            while (it1.hasNext()) {
                Element eobj = (Element)it1.next();
                String handle = eobj.getAttributeValue("handle");
                String cls = eobj.getAttributeValue("class");
                // The tag pair names the container element and its child property, for example
                // ["Containable","parent"] reads <Containable><parent>. Objects whose class has
                // neither the Containable mixin nor an ancestor property are skipped.
                String[] ancestortag = getAncestorTag(cls);
                if (ancestortag == null) continue;
                Element econt = eobj.getChild(ancestortag[0]);
                if (econt == null) continue;
                String parent = econt.getChildText(ancestortag[1]);
                if (parent == null || parent.trim().length() == 0) continue;
                if (cat().isDebugEnabled()) {
                    cat().debug("documentToEntries: pass1: adding to parents map: " 
                        + "handle = " + handle + "; " + ancestortag[1] + " = " + parent);
                }

                // A fresh set per object lets getParentAncestors add ancestors to each child's set
                // separately.
                Set hs = new HashSet();
                hs.add(parent);
                parentsmap.put(handle, hs);
            }
            // When no object has a parent, the server is not asked for ancestors at all.
            if (parentsmap.size() != 0) {
                long t0 = System.currentTimeMillis();
                // Works in place: the sets inside parentsmap gain every ancestor that the server
                // walk reaches.
                getParentAncestors(parentsmap);
                long t1 = System.currentTimeMillis();

                // Elapsed time is logged only when BlockMgr.timing is set.
                if (BlockMgr.timing) {
                    cat().info("IndexUtil.documentToEntries: time to get all parents = " + (t1 - t0) + " ms.");
                }
            }

            // The list is re-selected from the same document for the second pass.
            List elist = JDOMUtil.selectContents(doc, "/found/objects/object");
            
            Iterator it = elist.iterator();
            while (it.hasNext()) {
                Element eobj = (Element)it.next();

                String handle = eobj.getAttributeValue("handle");
                String classname = eobj.getAttributeValue("class");

                // Only objects whose class includes NeedsIndexing become entries; others are
                // logged at info level and left out.
                if (!isClassSearchable(classname)) {
                    cat().info("IndexUtil.documentToEntries: skipping not searchable class, " + classname);
                    continue;
                }

                if (cat().isDebugEnabled()) {
                    cat().debug("IndexUtil.documentToEntries: handle = " + handle + "; classname = " + classname);
                }
				
                // The class type is read from the BaseClassType/classType path, with null passed
                // as the last argument.
                String classType = JDOMUtil.ref(eobj, "BaseClassType/classType", null);
                
                // When the object has no NeedsIndexing child, each getChildText call below throws
                // inside its own try. The defaults then stay: index content, created, omitContent
                // false and no status.
                Element enix = eobj.getChild("NeedsIndexing");
                
                // created starts true and changes only when indexContent text is present.
                boolean indexcontent = true;
                boolean created = true;
                boolean omitcontent = false;
                try {
                    String sixcontent = enix.getChildText("indexContent");
                    if (cat().isDebugEnabled()) {
                        cat().debug("IndexUtil.documentToEntries: indexContent string = " + sixcontent);
                    }
                    if (sixcontent != null) {
                        // Both flags follow the text when it exists: "false" makes both false.
                        // When the element is missing, created stays true while indexcontent
                        // becomes false.
                        created = indexcontent = sixcontent.equals("true");
                    } else {
                        indexcontent = false;
                    }
                } catch (Exception se) { 
                    cat().error("*** IndexUtil.documentToEntries: Error getting indexContent: " + se + ": " + se.getMessage());
                }

                if (cat().isDebugEnabled()) {
                    cat().debug("IndexUtil.documentToEntries: indexcontent = " + indexcontent);
                }
                
                // omitContent is true only for the exact text "true"; anything else, or a missing
                // element, keeps it false.
                try {
                    String socontent = enix.getChildText("omitContent");
                    if (socontent != null) {
                        omitcontent = socontent.equals("true");
                    }
                } catch (Exception se) { 
                    cat().error("*** IndexUtil.documentToEntries: Error getting omitContent: " + se + ": " + se.getMessage());
                }
                
                if (cat().isDebugEnabled()) {
                    cat().debug("IndexUtil.documentToEntries: omitcontent = " + omitcontent);
                }

                // An empty status string is kept as null, so the entry cannot tell "empty" from
                // "absent".
                String indexStatus = null;
                try {
                    String sixs = enix.getChildText("indexStatus");
                    if (sixs != null && sixs.length() != 0) {
                        indexStatus = sixs;
                    }
                } catch (Exception se) { 
                    cat().error("*** IndexUtil.documentToEntries: Error getting indexStatus: " + se + ": " + se.getMessage());
                }

                if (cat().isDebugEnabled()) {
                    cat().debug("IndexUtil.documentToEntries: indexStatus = " + indexStatus);
                }
                
                // created is passed to JobEntry along with the handle.
                JobEntry entry = new JobEntry(handle,created);
                entry.classname = classname;
                // A metadata-only class type forces content suppression; otherwise the object's
                // own omitContent decides.
                entry.suppressContent = isMetadataOnlyClassType(classType) ? true : omitcontent;
                if (cat().isDebugEnabled()) {
                    cat().debug("IndexUtil.documentToEntries: classType=" + classType + " entry.suppressContent=" + entry.suppressContent);
                }
                entry.indexStatus = indexStatus;
                data.addElement(entry);

                // The first property of every entry is "classname", holding the schema label, or
                // the class name when there is no label.
                String classlabel = getClassLabel(classname);
                PropData cdata = new PropData("classname", classlabel, PropData.STRING);
                entry.objdata.addElement(cdata);
                
                // add parents
                Set parentset = (Set)parentsmap.get(handle);
                // Parents are stored as one multi-valued reference property holding every ancestor
                // found, in HashSet order.
                if (parentset != null && parentset.size() != 0) {
                    if (cat().isDebugEnabled()) {
                        cat().debug("documentToEntries: handle = " + handle + "; parentset = " + parentset);
                    }
                    PropData pdata = new PropData("parents", new Vector(parentset), PropData.REFERENCE, true);
                    entry.objdata.addElement(pdata);
                }

                // Every child element of the object is treated as a mixin block, named by its
                // short prefix tag.
                List<Element> emixins = eobj.getChildren(); 
                Iterator mit = emixins.iterator();
                
                while (mit.hasNext()) {
                    Element emix = (Element)mit.next();
                    String mname = emix.getName();
                    // NeedsIndexing fields were already read above and are not indexed as
                    // properties.
                    if(mname.equals("NeedsIndexing")) {
                        continue;
                    }

                    // The prefix map turns the short tag into a full mixin name. With no prefix
                    // map, or an unknown tag, the name is null and the mixin counts as not
                    // searchable.
                    String lmname = (prefixmap != null) ? (String)prefixmap.get(mname) : null;
                    
                    // add boolean property if mixin is searchable, to use for searching by mixin name
                    if(isMixinSearchable(lmname)) {
                        // A searchable mixin gets a boolean "true" property named by its short
                        // tag, but only when at least one of its child elements has non-blank
                        // text. The null-fill loop at the end checks for this same name.
                        boolean hasvalue = false;
                        List<Element> eprops = emix.getChildren();
                        Iterator pit = eprops.iterator();
                        while (pit.hasNext()) {
                            Element eprop = (Element)pit.next();
                            
                            if (cat().isDebugEnabled()) {
                                cat().debug("IndexUtil.documentToEntries: searchable mixin = " + mname
                                    + "; child name = " + eprop.getName() 
                                    + "; value = " + eprop.getText());
                            }
                            // skip mixin properties that are blank or null
                            if (eprop.getText() == null || eprop.getText().trim().length() == 0) {
                               // Blank values do not count as presence; the scan stops at the
                               // first non-blank value.
                               continue;
                            }
                            
                            if (cat().isDebugEnabled()) {
                                cat().debug("IndexUtil.documentToEntries: setting hasvalue to true.");
                            }
                            hasvalue = true;
                            break;
                        }
                        if (hasvalue) {
                            if (cat().isDebugEnabled()) {
                                cat().debug("*** IndexUtil.documentToEntries: adding boolean property for mixin " + mname);
                            }
                            // The boolean property is added before the mixin's own properties, so
                            // it appears first among them in objdata.
                            PropData pdata = new PropData(mname, "true", "boolean", false);
                            entry.objdata.addElement(pdata);	
                        }
                    }

                    // Every mixin block is scanned for properties, searchable or not; type and
                    // multi-value rules come from propsmap by bare name.
                    List<Element> eprops = emix.getChildren();
                    Iterator pit = eprops.iterator();
                    
                    while (pit.hasNext()) {
                        Element eprop = (Element)pit.next();
                        String pname = eprop.getName();
                        
                        // The raw parent reference is skipped because the ancestry is already
                        // carried by the "parents" property.
                        if(pname.equals("parent")) {
                            continue;
                        }
                        // Names unknown to the schema default to "string".
                        String ptype = getPropType(pname);

                        String pval = null;

                        // For xml-typed properties only the first child element is serialized as
                        // the value; any further children are ignored, and text directly in the
                        // element is ignored too.
                        if(ptype.equals("xml")) {
                            List list = eprop.getChildren();
                            pval = (list != null && list.size() != 0) ? 
                                elementToString((Element)list.get(0)) : null;
                        } else {
                            pval = eprop.getText();
                        }
                        
                        if (cat().isDebugEnabled()) {
                            cat().debug("*** IndexUtil.documentToEntries: " 
                                + "propname = " + pname + "; pval = " + pval);
                        }
                        
                        // Empty or null values produce no property; the null-fill loop below
                        // covers absent searchable mixins only.
                        if (pval != null && pval.length() != 0) {
                            // based on mixin and property, set as file path, file size
                            
                            // get file size
                            if (mname.equals("ContentBearing") && pname.equals("sizeInBytes")) {
                                // The size is parsed first and the property is added after it, so
                                // a non-numeric size leaves filesize unchanged and adds no
                                // property at all.
                                try { 
                                    entry.filesize = Long.parseLong(pval);
                                    entry.objdata.addElement(new PropData(pname, pval, ptype));
                                } catch (Exception e) { }
                                if (cat().isDebugEnabled()) {
                                    cat().debug("*** IndexUtil.documentToEntries: filesize = " + entry.filesize);
                                }
                            } else if (!omitcontent && indexcontent && mname.equals("ContentBearing") && pname.equals("uri")) {
                            // get file path of content
                                try {
                                    // The URI becomes a local file path only when content is
                                    // wanted. The property is renamed to "filepath" and
                                    // hasFileContent is set, which the commit status rules use.
                                    // Otherwise the uri falls through to the general branch below
                                    // and is stored under "filepath" with its raw value.
                                    String filepath = IndexServerImpl.getServer().getContentFilePath(new URI(pval));
                                    if (cat().isDebugEnabled()) {
                                        cat().debug("*** IndexUtil.documentToEntries: filepath = " + filepath);
                                    }
                                    if (filepath != null) {
                                        PropData pdata = new PropData(internalName(pname), filepath, getPropType(pname));
                                        entry.objdata.addElement(pdata);
                                        entry.hasFileContent = true;
                                    }
                                } catch (Exception ce) {
                                    // A bad URI or a failed path lookup is only logged; the entry
                                    // is kept but has no file content.
                                    cat().error("IndexUtil.documentToEntries: caught exception getting content file path: " + ce + ": " + ce.getMessage());                            
                                }
                            } else if (mname.equals("AclInternal") && pname.equals("effectiveACL")) {
                                // The ACL is always stored as a reference named "acl", whatever
                                // type the schema gives it.
                                PropData pdata = new PropData(internalName(pname), pval, "reference");
                                entry.objdata.addElement(pdata);
                            } else { // All other values
                                // if multi-valued, add to Vector
                                if (isMultiValued(pname)) {
                                    if (cat().isDebugEnabled()) {
                                        cat().debug("IndexUtil.documentToEntries: found multi-valued property " + pname);
                                    }
                                    // Repeated elements with the same name are gathered into one
                                    // Vector. For example, two keywords elements "a" and "b" give
                                    // one multi-valued property ["a","b"]. The first creates the
                                    // PropData and later ones append to the Vector that
                                    // getObjDataProp returns.
                                    Vector val = (Vector)entry.getObjDataProp(pname);
                                    if (val == null) {
                                        val = new Vector(1);
                                        val.addElement(pval);
                                    
                                        PropData pdata = new PropData(internalName(pname), val, getPropType(pname), true);
                                        entry.objdata.addElement(pdata);
                                    } else {
                                        val.addElement(pval);
                                    }
                                
                                } else {
                                    // A single-valued mimetype also sets indexableMimetype from
                                    // the configured mimetype map, and it is still stored as a
                                    // normal property below.
                                    if (mname.equals("ContentBearing") && pname.equals("mimetype")) {
                                        entry.indexableMimetype = isIndexEnabled(pval);
                                    }
                                    
                                    if (cat().isDebugEnabled()) {
                                        cat().debug("IndexUtil.documentToEntries: creating PropData: " 
                                            + "pname = " + pname 
                                            + "; internalName = " + internalName(pname) 
                                            + "; val = " + pval
                                            + "; type = " + getPropType(pname));
                                    }
                                    // Single-valued properties are added once per element, so a
                                    // repeated single-valued element produces several PropData
                                    // entries.
                                    PropData pdata = new PropData(internalName(pname), pval, getPropType(pname));
                                    entry.objdata.addElement(pdata);
                                }
                            }
                        } 
                    }
                }

                // add entry with null values for objdata props not attached to obj (to support searching for null values)
                for (int i = 0; i < searchablemixins.size(); i++) {
                    // getShortName gives the same tag used for the presence flag above, so a
                    // searchable mixin with no non-blank value is detected here.
                    String mx = searchablemixins.elementAt(i);
                    String smx = getShortName(mx);
                    Object obj = entry.getObjDataProp(smx);
                    // An absent searchable mixin gets a null boolean flag and a null value for
                    // each of its searchable properties, so searches for missing values can match
                    // this object.
                    if (obj == null) {
                        entry.objdata.addElement(new PropData(internalName(smx), null, "boolean"));

                        // The map is never null here, because every name in searchablemixins got a
                        // mixinmap entry in getMixins.
                        Map map = mixinmap.get(mx);

                        Set keys = map.keySet();
                        Iterator mit1 = keys.iterator();
                        while (mit1.hasNext()) {
                            String pname = (String)mit1.next();
                            Map pmap = (Map)map.get(pname);
                            String ptype = (String)pmap.get("type");
                            entry.objdata.addElement(new PropData(internalName(pname), null, ptype));
                        }
                    }
                }       
            } // while (it.hasNext())

            // The prefix map is built per call and dropped once all objects are processed.
            if (prefixmap != null) {
                prefixmap.clear();
                prefixmap = null;
            }

            // An empty entry list, for example when every object's class is not searchable, falls
            // through and returns null.
            if (data.size() != 0) {
                return data;
            }
        } catch (Exception e) {
            cat().error("IndexUtil.documentToEntries: caught exception: " + e + ": " + e.getMessage());
            if (prefixmap != null) {
                prefixmap.clear();
                prefixmap = null;
            }
            // Any error while building entries discards the whole batch; no partial list is
            // returned.
            return null;
        }

        return null;
    }

    /**
     * Maps schema names to index field names: "effectiveACL" becomes "acl" and "uri" becomes
     * "filepath"; every other name is returned unchanged.
     */
    public static String internalName(String str) {
        if (str == null) {
            return null;
        } else if (str.equals("effectiveACL")) {
            return "acl";
        } else if (str.equals("uri")) {
            return "filepath";
        }
        return str;
    }
    
    
    /**
     * Reads only propsmap, so an ancestor flag that exists only on a class property hidden by a
     * same-named mixin property reads as false.
     */
    private static boolean isAncestorType(String propname) {
        Map pmap = propsmap.get(propname);
        if (pmap == null) {
            return false;
        }
        Boolean banc = (Boolean)pmap.get("ancestor");
        if (banc != null) {
            return banc;
        }
        
        return false;
    }
    
    
    /**
     * pmap maps each child handle to a set that starts with its direct parent. Each round asks the
     * server for the parents of the current frontier, and getParents adds every parent found to
     * each set containing that child. Example: A→{P}; the server reports P's parent G, so A→{P,G};
     * the next round asks for G and, finding none, stops.
     */
    private static void getParentAncestors(Map pmap) {
        if (pmap == null) return;
                    
        Collection pvals = pmap.values();
        // The first frontier is the union of all direct parents, so each shared parent is queried
        // once.
        Set pset = hashSetCollectionToSet(pvals);
        
        if (cat().isDebugEnabled()) {
            cat().debug("IndexUtil.getParentAncestors: parents set = " + pset.toString());
        }
        if (pset == null) {
            return;
        }
    	
        Set mypset = pset;		
        // The loop ends only when a round yields no non-null parent; each round costs one server
        // query.
        while (true) {
            Map outmap = getParents(mypset, pmap);
            if (cat().isDebugEnabled()) {
                cat().debug("getParentAncestors (loop): outpmap = " + mapToString(outmap));
            }

            Collection outvals = outmap.values();
            // Null parents are dropped, so objects at the top of the hierarchy leave the frontier.
            Set outset = stringCollectionToSet(outvals);
            if (cat().isDebugEnabled()) {
                cat().debug("getParentAncestors (loop): outset = " + setToString(outset) + "; size = " + ((outset == null) ? 0 : outset.size()));
            }
            // allNull is true for a null or empty set, which ends the walk.
            if (allNull(outset)) { // or set size = 0
                break; // end loop
            }
            mypset = outset;
        }
    }
    
    

    // get parents
    private static Map getParents(Set pset, Map pmap) {
        // Returns a map from each queried handle to its direct parent, or to null when it has
        // none. A null or empty set gives null, and exceptions are logged and return the map as
        // filled so far.
        if (pset == null || pset.size() == 0) {
            return null;
        }

        Map map = null;
        Document doc = null;

        try {
            // get parents
            String handles = setToCSV(pset);
            String spql = formatQuery(spqlgetparents, "%handles%", handles);
                
            if (cat().isDebugEnabled()) {
                cat().debug("getParents sparql = " + spql);
            }

            // A null result ends this round with null.
            doc = IndexServerImpl.getServer().searchDb(spql);
            if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
                cat().debug("getParents: doc = " + docToString(doc));
            }
            if (doc == null) {
                return null;
            }

            map = new HashMap();

            // map parents
            List list = JDOMUtil.selectContents(doc, "/found/objects/object");
            if (cat().isDebugEnabled()) {
                cat().debug("IndexUtil.getParents: object parents list = " + list);
            }
            // A result with no objects gives an empty map, which makes the caller's walk stop.
            if (list == null) { 
                return map; // no elements, but return empty map
            }
                
            Iterator it = list.iterator();
            while (it.hasNext() ) {
                Element eobj = (Element)it.next();
                String phandle = eobj.getAttributeValue("handle");
                String cls = eobj.getAttributeValue("class");
                // Each returned object's class decides where its parent value is read from, just
                // as in the first pass of documentToEntries.
                String[] ancestortag = getAncestorTag(cls);
                String parent = null;
                if (ancestortag != null) {
                    Element econt = eobj.getChild(ancestortag[0]);
                    if (econt != null) {
                        parent = econt.getChildText(ancestortag[1]);
                        if (!(parent == null || parent.length() == 0)) {
                            parent = parent;
                        } else {
                            parent = null;
                        }
                        if (cat().isDebugEnabled()) {
                            cat().debug("IndexUtil.getParents: child = " + phandle + "; " + ancestortag[1] + " = " + parent);
                        }
                    }
                }
                // Handles without a parent are recorded with null so the caller can tell that they
                // reached the top.
                map.put(phandle, parent);
                // add parent to previous map
                if (parent != null) {
                    // This is the step that makes the sets in pmap grow by one level per round.
                    addParentToMap(pmap, phandle, parent);
                }
            }
        } catch (Exception e) {
            cat().error("IndexUtil.getParents: caught exception: " + e + ": " + e.getMessage());
        }

        return map;
    }
    
    
    /**
     * Scans every set in pmap, so each parent found costs one pass over all children. Example:
     * with {A:{P}, B:{P}} and parent G reported for P, both sets gain G.
     */
    private static void addParentToMap(Map pmap, String child, String parent) {
        if (child == null) return;
        Set keys = pmap.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String handle = (String)it.next();
            Set pval = (Set)pmap.get(handle);
            // The contains check on the parent keeps a shared ancestor from being added twice.
            if (pval.contains(child) && !pval.contains(parent)) {
                pval.add(parent);
                if (cat().isDebugEnabled()) {
                    cat().debug("addParentToMap: handle = " + handle + "; added parent = " + parent);
                }
            }
        }
    }

    


    /**
     * Returns [containerTag, propertyName] for reading a class's parent. The Containable mixin
     * takes precedence; otherwise the first property flagged as ancestor is used, and with several
     * flagged properties HashMap order decides which. It returns null when there is none. An
     * unknown class fails the classmap lookup, which is caught here and also gives null.
     */
    private static String[] getAncestorTag(String cls) {
        try {
            // The Containable case returns fixed tags without looking at the class's own
            // properties.
            if (hasContainableMixin(cls)) {
                if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
                    cat().debug("*getAncestorTag: class = " + cls + "; tags = Containable, parent");
                }
                return new String[] {"Containable", "parent"};
            } 

            String pref = null;
            // look up cls in classmap
            Map cmap = classmap.get(cls);
            // A known class always has a properties map, because getClasses stores one even when
            // it is empty.
            Map pmap = (Map)cmap.get("properties");
            Set pnames = pmap.keySet();
            Iterator pit = pnames.iterator();
            while (pit.hasNext()) {
                String pname = (String)pit.next();
                Map tmap = (Map)pmap.get(pname);
                Boolean isanc = (Boolean)tmap.get("ancestor");
                if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
                    cat().debug("*getAncestorTag: pname = " + pname + "; ancestor prop = " + isanc);
                }
                // Only properties whose map holds Boolean true count; a missing "ancestor" key
                // means false.
                if (isanc != null && isanc) {
                    pref = pname;
                    break;
                }
            }

            if (pref != null) {
                if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
                    cat().debug("*getAncestorTag: returning tags = " + getShortName(cls) + ", " + pref);
                }
                // The container tag is the class's short name. For example, a class "x.y.Folder"
                // with ancestor property "owner" gives ["Folder","owner"].
                return new String[] {getShortName(cls), pref};
            }

            if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
                cat().debug("*getAncestorTag: class = " + getShortName(cls) + "; returning null.");
            }
            // A class with neither Containable nor an ancestor property contributes no parent.
            return null; // none found

        } catch (Exception e) {
            // Reached for classes missing from classmap, for example objects from a schema loaded
            // before the class was added.
            cat().error("IndexUtil.getAncestorTag: caught exception: " + e + ": " + e.getMessage());
        }
        return null;
    }
    
    
    /**
     * The class must be in classmap; an unknown name fails at the mixins lookup, which
     * getAncestorTag catches.
     */
    private static boolean hasContainableMixin(String cls) {
        // look up cls in classmap
        Map cmap = classmap.get(cls);
        Vector vmx = (Vector)cmap.get("mixins");
        if (vmx != null && vmx.contains("com.cymelia.xcm.falcon.Containable")) {
            return true;
        }
        
        return false;
    }
    
    
    /**
     * Joins with ", " and skips null elements. It builds the IN lists for getParents. A null or
     * empty set gives null.
     */
    private static String setToCSV(Set pset) {
        if (pset == null || pset.size() == 0) return null;
        StringBuilder buf = new StringBuilder();
        Iterator it = pset.iterator();
        while(it.hasNext()) {
            String h = (String)it.next();
            if (h == null) continue;
            buf.append(h);
            if (it.hasNext()) {
                buf.append(", ");
            }
        }
        return buf.toString();
    }

    
    /**
     * Keys and values must be Strings, because both are cast. It is used for debug output of the
     * child-to-parent maps, where null parents print as "null".
     */
    public static String mapToString(Map map) {
        if (map == null) return null;
        Set keys = map.keySet();
        StringBuilder buf = new StringBuilder();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            String val = (String)map.get(key);
            buf.append(key + " = " + val + "; ");
        }
        
        return buf.toString();
    }

    
    /**
     * Joins with ", " and prints null elements as "null". A null set gives null, while an empty
     * set gives an empty string.
     */
    public static String setToString(Set set) {
        if (set == null) return null;
        StringBuilder buf = new StringBuilder();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            String val = (key == null) ? "null" : key;
            buf.append(val);
            if (it.hasNext()) {
                buf.append(", ");
            }
        }
        
        return buf.toString();
    }
    
    
    /**
     * Joins with ", "; besides logging, it also builds the IN( ... ) handle lists for several
     * queries below. Elements must be Strings, and null elements become "null".
     */
    public static String vectorToString(Vector vector) {
        if (vector == null) return null;
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < vector.size(); i++) {
            String str = (String)vector.elementAt(i);
            buf.append(str);
            if (i + 1 < vector.size()) {
                buf.append(", ");
            }
        }
        return buf.toString();
    }

    
    /**
     * True for a null or empty set and for a set whose elements are all null or empty strings.
     */
    private static boolean allNull(Set set) {
        if (set == null || set.isEmpty()) {
            return true;
        }
        
        Iterator it = set.iterator();
        while (it.hasNext()) {
            String val = (String)it.next();
            if (!(val == null || val.length() == 0)) {
                return false;
            }
        }
        if (cat().isDebugEnabled()) {
            cat().debug("allNull: returning true.");
        }
        return true;
    }
    
    
    /**
     * Collects the non-null Strings into a HashSet, removing duplicates. It returns null rather
     * than an empty set when nothing is left.
     */
    private static Set stringCollectionToSet(Collection col) {
        if (col == null || col.size() == 0) {
            return null;
        }
        Set set = new HashSet();
        Iterator it = col.iterator();
        while (it.hasNext()) {
            String val = (String)it.next();
            if (val != null) {
                set.add(val);
            }
        }
        if (set.size() == 0) {
            return null;
        }
        
        return set;
    }
    

    /**
     * Merges the element sets into one set, skipping null and empty ones, and returns null when
     * the union is empty.
     */
    private static Set hashSetCollectionToSet(Collection col) {
        if (col == null || col.size() == 0) {
            return null;
        }
        
        Set myset = new HashSet();
        Iterator it = col.iterator();
        while (it.hasNext()) {
            Set pset = (Set)it.next();
            if (pset != null && pset.size() != 0) {
                myset.addAll(pset);
            }
        }
        if (myset.size() == 0) {
            return null;
        }

        return myset;
    }
    
    
    /**
     * A class is searchable only when the schema lists com.cymelia.xcm.elf.NeedsIndexing among its
     * mixins. Unknown or empty names are never searchable.
     */
    private boolean isClassSearchable(String classname) {
        if (classname == null || classname.length() == 0) {
            return false;
        }
        Map cmap = classmap.get(classname);
        if (cmap == null) { // class not found
            return false;
        }
        Vector mixins = (Vector)cmap.get("mixins");
        if (mixins == null || mixins.size() == 0) {
            return false;
        }
        if (mixins.contains("com.cymelia.xcm.elf.NeedsIndexing")) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Reads the text of each child of the root Properties element and then of Indexer/Properties
     * into one Properties object. Children with empty text are skipped. Indexer values are read
     * second, so they replace root values with the same name: root a=1 and indexer a=2 give a=2.
     */
    public static Properties configElementToProperties(Element elem) throws Exception {
        if (elem == null) {
            return null;
        }
        Properties props = new Properties();
        // get root level properties
        Element epr = elem.getChild("Properties");
        // A missing section is simply skipped; a null element gives null rather than empty
        // properties.
        if (epr != null) {
            List list = epr.getChildren();
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Element eprop = (Element)it.next();
                    String value = eprop.getText();
                    if (!(value == null || value.length() == 0)) {
                        props.setProperty(eprop.getName(), value);
                    }
                }
            }
        }
        
        // get indexer properties
        Element eix = elem.getChild("Indexer");
        // Indexer/Properties is read only when the Indexer element exists.
        Element espr = (eix != null) ? eix.getChild("Properties") : null;
        if (espr != null) {
            List list = espr.getChildren();
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Element eprop = (Element)it.next();
                    String value = eprop.getText();
                    if (!(value == null || value.length() == 0)) {
                        props.setProperty(eprop.getName(), value);
                    }
                }
            }
        }
        
        // Keys are the child element names, and values are their untrimmed text.
        return props;
    }
    
    
    /**
     * Returns full names of the classes that include NeedsIndexing, in HashMap order.
     */
    public Vector getSearchableClassnames() {
        Vector vcls = new Vector();
        Set keys = classmap.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String cls = (String)it.next();
            if (!isClassSearchable(cls) || cls == null) continue;
            vcls.addElement(cls);
        }
        
        return vcls;
    }
            

    /**
     * Marks every handle as needing indexing with content, under the same changeTime, and empties
     * status and error. getRemainingIndexAllCount counts objects whose changeTime equals this
     * exact formatted value, so the same Date must be passed to both.
     */
    public void setIndexAll(Vector handles, Date changeTime) throws Exception {
        if (handles == null || handles.size() == 0) {
            return;
        }

        // changeTime must be non-null, because it is formatted while the request is built.
        String xml = createIndexAllXml(handles, changeTime);
        cat().debug("IndexUtil.setIndexAll: xml = " + xml);

        // commit data for each handle
        if (cat().isDebugEnabled()) {
            cat().debug("IndexUtil.setIndexAll: handles = " + IndexUtil.vectorToString(handles) + "...");
        }

        try {
            IndexServerImpl.getServer().setProperties(IndexUtil.parse(xml));
            if (cat().isDebugEnabled()) {
                cat().debug("IndexUtil.setIndexAll: done.");
            }
        } catch (Exception e) {
            cat().error("IndexUtil.setIndexAll: caught exception: " + e + "; " + e.getMessage(), e);
            throw e;
        }
    }
    

    /**
     * Builds one object element per handle, all sharing the formatted changeTime.
     */
    private String createIndexAllXml(Vector handles, Date changeTime) {
        if (handles == null || handles.size() == 0) {
            return null;
        }

        // Milliseconds are dropped, so two calls within the same second produce the same
        // changeTime text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String chtime = sdf.format(changeTime);
        
        Element ereq = new Element("request");
        Document doc = new Document(ereq);
        Element eobs = new Element("objects");
        ereq.addContent(eobs);

        // add entry for each handle
        for (int i = 0; i < handles.size(); i++) {
            String handle = (String)handles.elementAt(i);
            Element eob = new Element("object");
            eobs.addContent(eob);
            eob.setAttribute("handle", handle);

            Element eni = new Element("com.cymelia.xcm.elf.NeedsIndexing");
            eob.addContent(eni);

            // Unlike the commit requests, this sets indexingNeeded and indexContent to "true".
            Element ein = new Element("indexingNeeded");
            ein.setText("true");
            eni.addContent(ein);
            
            Element ech = new Element("changeTime");
            ech.setText(chtime);
            eni.addContent(ech);
            
            // Empty indexStatus and indexingError are written too, clearing the results of any
            // earlier run.
            Element ecn = new Element("indexContent");
            ecn.setText("true");
            eni.addContent(ecn);
            
            Element eis = new Element("indexStatus");
            eni.addContent(eis);
            
            Element eie = new Element("indexingError");
            eni.addContent(eie);
        }
        return docToString(doc);
    }
    
    
    /**
     * Marks each handle in the map as needing indexing. Each value must be a non-null String; only
     * "true" requests content indexing, and any other text sets indexContent to "false". An empty
     * map does nothing.
     */
    public static void setIndexingNeeded(Map mhandles, Date changeTime) throws Exception {
        if (mhandles == null || mhandles.size() == 0) {
            return;
        }

        String xml = createIndexingNeededXml(mhandles, changeTime);
        if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
            cat().debug("IndexUtil.setIndexingNeeded: xml = " + xml);
        }

        // commit data for each handle
        try {
            IndexServerImpl.getServer().setProperties(IndexUtil.parse(xml));
            if (cat().isDebugEnabled()) {
                cat().debug("IndexUtil.setIndexingNeeded: done.");
            }
        } catch (Exception e) {
            cat().error("IndexUtil.setIndexingNeeded: caught exception: " + e + "; " + e.getMessage());
            throw e;
        }
    }
    

    /**
     * Unlike createIndexAllXml, this leaves indexStatus and indexingError untouched.
     */
    private static String createIndexingNeededXml(Map mhandles, Date changeTime) {
        if (mhandles == null || mhandles.size() == 0) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String chtime = sdf.format(changeTime);
        
        Element ereq = new Element("request");
        Document doc = new Document(ereq);
        Element eobs = new Element("objects");
        ereq.addContent(eobs);
        
        Set shandles = mhandles.keySet();
        Iterator it = shandles.iterator();
        // add entry for each handle
        while (it.hasNext()) {
            String handle = (String)it.next();
            // The map value decides indexContent per handle; a non-String value fails the cast.
            String xcon = (String)mhandles.get(handle);
            Element eob = new Element("object");
            eobs.addContent(eob);
            eob.setAttribute("handle", handle);

            Element eni = new Element("com.cymelia.xcm.elf.NeedsIndexing");
            eob.addContent(eni);

            Element ein = new Element("indexingNeeded");
            ein.setText("true");
            eni.addContent(ein);
            
            Element ech = new Element("changeTime");
            ech.setText(chtime);
            eni.addContent(ech);
            
            Element ecn = new Element("indexContent");
            // Only the exact text "true" requests content; "TRUE" gives "false".
            ecn.setText((xcon.equals("true")) ? "true" : "false");
            eni.addContent(ecn);
        }
        
        return docToString(doc);
    }
    
    
    /*
     *  Get remaining index all total count for class from server
     */
    private static String ixallclscountspql = 
        "#sparqlGenQueryName \"ixallclscountspql\"\n" +
        "BASE <http://localhost:8080/schema/>\n" +
        "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" +
        "SELECT (count(?objs) AS ?objCount) WHERE {\n" +
        "  ?objs a ?className .\n" +
        "  ?objs NeedsIndexing:indexingNeeded 'true' .\n" +
        "  ?objs NeedsIndexing:changeTime ?changeTime .\n" +
        "  FILTER( ?className IN( '%classname%' ) && ?changeTime = '%changeTime%' )\n" +
        "}";
        
    /**
     * Counts objects of one class that are still flagged 'true' and whose changeTime equals the
     * formatted date exactly, which is the stamp written by setIndexAll.
     */
    public long getRemainingIndexAllCount(String classname, Date changeTime) throws Exception {
        if (cat().isDebugEnabled()) {
            cat().debug("IndexUtil.getRemainingIndexAllCount called: classname = " + classname + "; changeTime = " + changeTime);        
        }
        
        if (classname == null || classname.length() == 0) {
            return 0;
        }

        // changeTime must be non-null; the format matches the one used by setIndexAll, so the
        // equality test lines up.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String chtime = sdf.format(changeTime);

        // create sparql query
        String spql = formatQuery(ixallclscountspql, "%classname%", classname);
        // For example, a changeTime 12:00:05 UTC is compared as the text "...T12:00:05Z".
        spql = formatQuery(spql, "%changeTime%", chtime);

        if (cat().isDebugEnabled() && IndexServerImpl.verbose) {
            cat().debug("*** IndexUtil.getRemainingIndexAllCount: sparql = " + spql);
        }

        try {
            Document doc = IndexServerImpl.getServer().searchDb(spql);
            if (doc == null) {
                return 0;
            }

            XPath xp = XPath.newInstance("/found/count");
            Element elem = (Element)xp.selectSingleNode(doc);
            String scount = elem.getText();

            long count = 0;
            if (scount == null) return 0;
            try {
                count = Long.parseLong(scount);
            } catch (Exception e) { }

            return count;
        } catch (Exception e) {
            cat().error("IndexUtil.getRemainingIndexAllCount: caught exception: " + e + "; " + e.getMessage());
            throw e;
        }
    }
    

    /**
     * Counts flagged objects of every class whose changeTime equals the stamp, without the class
     * filter.
     */
    private static String ixallcountspql = 
        "#sparqlGenQueryName \"ixallcountspql\"\n" +
        "BASE <http://localhost:8080/schema/>\n" +
        "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" +
        "SELECT (count(?objs) AS ?objCount) WHERE {\n" +
        "  ?objs NeedsIndexing:indexingNeeded 'true' .\n" +
        "  ?objs NeedsIndexing:changeTime ?changeTime .\n" +
        "  FILTER( ?changeTime = '%changeTime%' )\n" +
        "}";

    /**
     * Returns 0 when the server gives no document; unparseable count text also gives 0.
     */
    public long getRemainingIndexAllCount(Date changeTime) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String chtime = sdf.format(changeTime);

        // create sparql query
        String spql = formatQuery(ixallcountspql, "%changeTime%", chtime);

        // The response must contain a /found/count element.
        Document doc = IndexServerImpl.getServer().searchDb(spql);
        if (doc == null) {
            return 0;
        }

        XPath xp = XPath.newInstance("/found/count");
        Element elem = (Element)xp.selectSingleNode(doc);
        String scount = elem.getText();

        long count = 0;
        if (scount == null) return 0;
        try {
            count = Long.parseLong(scount);
        } catch (Exception e) { }

        return count;
    }
    
    
    /**
     * Built by processSchema through getIxneededcountspql and stays null until then, so
     * getIndexingNeededCount must not run before init.
     */
    private static String ixneededcountspql = null;
    
    /**
     * Builds a count of objects still flagged 'true'. When excluded class types are configured, a
     * classType pattern and a NOT IN filter are added. For {"A"} the body ends with "?objs
     * BaseClassType:classType ?classType . FILTER( ?classType NOT IN ( "A" ) ) }".
     */
    private String getIxneededcountspql() {
        StringBuffer buf = new StringBuffer(
            "#sparqlGenQueryName \"ixneededcountspql\"\n" +
            "BASE <http://localhost:8080/schema/>\n" +
            "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" +
            "PREFIX BaseClassType: <com.cymelia.xcm.elf.BaseClassType/>\n" +
            "SELECT (count(?objs) AS ?objCount) WHERE {\n" +
            "  ?objs NeedsIndexing:indexingNeeded 'true' .\n");
        
        // The configuration is read once, when the schema is processed, and not on each count.
        HashSet excludedClassTypes = IndexServerImpl.getConfig().getExcludedClassTypes();
        if (excludedClassTypes != null && !excludedClassTypes.isEmpty() ) {
            int count = 0;
            Iterator itr = excludedClassTypes.iterator();
            while( itr.hasNext() ) {
                String classType = (String) itr.next();
                if( count == 0 ) {
                    // The pattern and the start of the FILTER are written only before the first
                    // excluded type.
                    buf.append(" ?objs BaseClassType:classType ?classType .\n");
                    buf.append(" FILTER( ?classType NOT IN ( ");                    
                }
                else {
                    buf.append(", ");
                }
                buf.append("\"").append(classType).append("\"");
                count++;
            }
            if( count > 0 ) {
                // Closes both the NOT IN list and the FILTER.
                buf.append(" ) )");
            }
        }
        // Closes the WHERE block in every case.
        buf.append("}");
        cat().debug("getIxneededcountspql buf="+buf);
        return buf.toString();
    }

    
    /*
     * get remaining indexing needed count from server
     */
    public static long getIndexingNeededCount() throws Exception {
        // Returns 0 for a null response or unparseable text; other errors are logged and rethrown.
        long count = 0;
        try {
            // Uses the query cached at schema load rather than building a new one.
            Document doc = IndexServerImpl.getServer().searchDb(ixneededcountspql);
            if (doc == null) {
                return count;
            }

            XPath xp = XPath.newInstance("/found/count");
            Element elem = (Element)xp.selectSingleNode(doc);
            String scount = elem.getText();

            if (scount == null) return count;
            try {
                count = Long.parseLong(scount);
            } catch (Exception e) { }

            return count;
        } catch (Exception e) {
            cat().error("IndexUtil.getIndexingNeededCount: caught exception: " + e + ": " + e.getMessage());
            throw e;
        }
    }
    
    /*
     * get count of objects with a non-zero index status from server
     */
    public static long getIndexStatusFailureCount() throws Exception {
        // Counts objects whose indexStatus is not 0, which covers both failure codes written by
        // createCommitUpdatedXml.
        long count = 0;
        try {
            Document doc = IndexServerImpl.getServer().searchDb(ixstatusfailurecountspql);
            if (doc == null) {
                return count;
            }

            XPath xp = XPath.newInstance("/found/count");
            Element elem = (Element)xp.selectSingleNode(doc);
            String scount = elem.getText();

            if (scount == null) return count;
            try {
                count = Long.parseLong(scount);
            } catch (Exception e) { }

            return count;
        } catch (Exception e) {
            cat().error("IndexUtil.getIndexingNeededCount: caught exception: " + e + ": " + e.getMessage());
            throw e;
        }
    }
    
    // counts objects showing a non-zero index status
    private static String ixstatusfailurecountspql = "#sparqlGenQueryName \"Indexing_diag_error_count\"\n" +
                                                     "BASE <http://localhost:8080/schema/>\n" + 
                                                     "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" +
                                                     "SELECT ( COUNT( ?indexStatus ) AS ?indexStatusCount ) WHERE {\n" +
                                                     "    ?hit        NeedsIndexing:indexStatus       ?indexStatus .\n" +
                                                     "    FILTER( ?indexStatus != 0 )\n" +
                                                     "}"; 

    
    /*
     * Get indexingErrors from indexing failures
     */
    public static List<String> getIndexingErrorSamples(int sampleCount) throws Exception {
        // Gathers distinct indexingError messages from failed objects, newest first, reading pages
        // of 500 for at most 5 passes (2500 rows). It stops early when a page returns no messages.
        ArrayList<String> errorSamples = new ArrayList<String>();
        int limit = 500;
        int passesLeft = 5;
        int offset = 0;
        
        // Because of the && order, passesLeft is decremented only while more samples are still
        // wanted.
        while (errorSamples.size() < sampleCount && passesLeft-- > 0) {
            // The two %s markers take offset and limit; on the third pass this gives "offset 1000
            // limit 500".
            String query = String.format(ixIndexingErrorMessages, Integer.toString(offset),
                    Integer.toString(limit));

            try {
                Document doc = IndexServerImpl.getServer().searchDb(query);
                if (doc != null) {
                    List<Element> errorMessages = JDOMUtil.selectElements(doc.getRootElement(),
                            "/found/objects/object/NeedsIndexing/indexingError");
                    // An empty page ends the search immediately and returns whatever was gathered.
                    if (errorMessages.size() == 0) return errorSamples;
                    
                    for (Element e : errorMessages) {
                        String message = e.getTextTrim();
                        // Messages are trimmed before the duplicate check, so text that differs
                        // only in surrounding whitespace counts once.
                        if (!errorSamples.contains(message)) errorSamples.add(message);
                        if (errorSamples.size() > sampleCount) break;
                    }
                }
                
            } catch (Exception e) {
                cat().error("IndexUtil.getIndexingErrorSamples: caught exception: " + e + ": " + e.getMessage());
                throw e;
            }
            
            // The offset advances even when every message on the page was a duplicate.
            offset += limit;
        }

        return errorSamples;
    }

    // takes indexingErrors of failed objects, newest first
    private static String ixIndexingErrorMessages = 
                "#sparqlGenQueryName \"Indexing_diag_indexingErrors\"\n" +
                "BASE <http://localhost:8080/schema/>\n" + 
                "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" +
                "SELECT ?indexingError WHERE { \n" +
                "?hit        NeedsIndexing:indexingError     ?indexingError .\n" +
                "?hit        NeedsIndexing:indexStatus       ?indexStatus  .\n" +
                "?hit        NeedsIndexing:changeTime        ?changeTime  .\n" +
                "FILTER( ?indexStatus = 1 || ?indexStatus = 2 )\n" +
                "} order by desc( ?changeTime ) offset %s limit %s";

    /**
     * Text after the last dot: "a.b.C" gives "C". A name with no dot, or one ending in a dot, is
     * returned unchanged. Null fails.
     */
    public static String getShortName(String longname) {
        int x = longname.lastIndexOf(".");
        // x + 1 < length requires at least one character after the dot.
        if (x != -1 && x + 1 < longname.length()) {
            return longname.substring(x+1);
        }
        return longname;
    }
    
    /**
     * Returns the first class whose full name ends with the given text, in HashMap order, or the
     * input unchanged when none matches.
     */
    public static String getLongClassname(String shortname) {
        Set keys = classmap.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String longname = (String)it.next();
            // endsWith is a plain suffix test, so "Document" also matches a class named
            // "x.MyDocument".
            if (longname.endsWith(shortname)) {
                return longname;
            }
        }
        return shortname;
    }
    
    
    /**
     * True only for exact full names present in the loaded schema.
     */
    public boolean isValidClassname(String clsname) {
        if (clsname == null || clsname.length() == 0) {
            return false;
        }
        if (classmap.containsKey(clsname)) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Counts objects whose status is 1 or 2, the two failure codes written by
     * createCommitUpdatedXml.
     */
    private static String recovercountspql = 
        "#sparqlGenQueryName \"recovercountspql\"\n" +
        "BASE <http://localhost:8080/schema/>\n" +
        "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" +
        "SELECT (count(?objs) AS ?objCount) WHERE {\n" +
        "  ?objs NeedsIndexing:indexStatus ?xstatus .\n" +
        "  FILTER ( ?xstatus = 1 || ?xstatus = 2)\n" +
        "}";


    /**
     * Returns 0 for a null response or unparseable count text.
     */
    public long getRecoverTotalCount() throws Exception {
        // create sparql query
        String spql = recovercountspql;

        Document doc = IndexServerImpl.getServer().searchDb(spql);
        if (doc == null) {
            return 0;
        }

        XPath xp = XPath.newInstance("/found/count");
        Element elem = (Element)xp.selectSingleNode(doc);
        String scount = elem.getText();

        long count = 0;
        if (scount == null) return 0;
        try {
            count = Long.parseLong(scount);
        } catch (Exception e) { }

        return count;
    }
    
    
    /**
     * Pages through failed objects ordered by subject, using the same two status codes as the
     * recovery count.
     */
    private static String recoverhandlesspql = 
        "#sparqlGenQueryName \"recoverhandlesspql\"\n" +
        "BASE <http://localhost:8080/schema/>\n" +
        "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" +
        "SELECT ?xstatus WHERE {\n" +
        "  ?objs NeedsIndexing:indexStatus ?xstatus .\n" +
        "  FILTER ( ?xstatus = 1 || ?xstatus = 2)\n" +
        "}\n" +
        "ORDER BY ?objs\n" +
        "OFFSET %start%\n" + 
        "LIMIT %count%\n";


    /**
     * Count is capped at sparqlLimit. It returns null when the page is empty.
     */
    public Vector getRecoverHandles(long start, int count) throws Exception {
        // create sparql query
        String spql = formatQuery(recoverhandlesspql, "%start%", Long.toString(start));
        int limit = (count > sparqlLimit) ? sparqlLimit : count;
        spql = formatQuery(spql, "%count%", Integer.toString(limit));

        // The handles are read from each returned object's handle attribute, not from the selected
        // variable.
        Document doc = IndexServerImpl.getServer().searchDb(spql);
        if (doc == null) return null;

        List list = JDOMUtil.selectContents(doc, "/found/objects/object");
        if (list == null || list.size() == 0) {
            return null;
        }

        Vector vhs = new Vector();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Element eobj = (Element)it.next();

            // Objects without a handle attribute are skipped.
            String handle = eobj.getAttributeValue("handle");
            if (handle != null) {
                vhs.addElement(handle);
            }
        }

        return vhs;
    }

    
    /**
     * Counts objects of type NeedsIndexing created or modified at or after the from date.
     */
    private static String sinceTotalCountSpql = 
        "#sparqlGenQueryName \"sinceTotalCountSpql\"\n" + 
        "BASE <http://localhost:8080/schema/>\n" +
        "PREFIX BaseProps: <com.cymelia.xcm.elf.BaseProps/>\n" +        
        "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" + 
        "SELECT (count(?objs) AS ?objCount) WHERE {\n" + 
        "\t?objs  BaseProps:create_date    ?create_date .\n" +
        "\t?objs  BaseProps:modified_date \t?modified_date .\n" +   
        " ?objs  a ?isa .\n" + 
        "  FILTER(?isa = 'com.cymelia.xcm.elf.NeedsIndexing' && (?create_date >= '%sinceFromDate%' || ?modified_date >= '%sinceFromDate%'))\n" +
        "}";

    /**
     * Adds an upper bound: the object must also be created or modified at or before the to date.
     */
    private static String sinceTotalCountSpql2 = 
        "#sparqlGenQueryName \"sinceTotalCountSpql2\"\n" + 
        "BASE <http://localhost:8080/schema/>\n" +
        "PREFIX BaseProps: <com.cymelia.xcm.elf.BaseProps/>\n" +
        "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" + 
        "SELECT (count(?objs) AS ?objCount) WHERE {\n" + 
        "\t?objs  BaseProps:create_date    ?create_date .\n" +
        "\t?objs  BaseProps:modified_date \t?modified_date .\n" + 
        " ?objs  a ?isa .\n" + 
        "  FILTER(?isa = 'com.cymelia.xcm.elf.NeedsIndexing' && (?create_date >= '%sinceFromDate%' || ?modified_date >= '%sinceFromDate%')" +
        "  && (?create_date <= '%sinceToDate%' || ?modified_date <= '%sinceToDate%'))\n" +
        "}";

    
    /**
     * Dates are compared as text in the fixed-width UTC format, which sorts in the same order as
     * the instants. Example: from 2020-01-01T00:00:00Z only has objects whose create or modified
     * text sorts at or after it. A null to date means no upper bound.
     */
    public static long getSinceTotalCount(Date sincefromdate, Date sincetodate) throws Exception {
        try {
            long count = 0;
            
            // get count between from date and to date
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String sfdate = sdf.format(sincefromdate);
            
            // The to date is formatted only when given, and the matching template is chosen below.
            String stdate = (sincetodate == null) ? null : sdf.format(sincetodate);
            String spql = null;

            // Choosing between two templates avoids leaving an unfilled %sinceToDate% in the
            // query.
            if (sincetodate == null) {
                spql = formatQuery(sinceTotalCountSpql, "%sinceFromDate%", sfdate);
                if (cat().isDebugEnabled()) {
                    cat().debug("IndexUtil.getSinceTotalCount: spql = " + spql);
                }
            } else {
                spql = formatQuery(sinceTotalCountSpql2, "%sinceFromDate%", sfdate);
                spql = formatQuery(spql, "%sinceToDate%", stdate);
                if (cat().isDebugEnabled()) {
                    cat().debug("IndexUtil.getSinceTotalCount: spql2 = " + spql);
                }
            }

            Document doc = IndexServerImpl.getServer().searchDb(spql);
            if (cat().isDebugEnabled()) {
                cat().debug("IndexUtil.getSinceTotalCount: returned doc = " + docToString(doc));
            }
            if (doc == null) return 0;

            XPath xp = XPath.newInstance("/found/count");
            Element elem = (Element)xp.selectSingleNode(doc);
            String scount = elem.getText();

            if (scount == null) return 0;
            try {
                count = Long.parseLong(scount);
            } catch (Exception e) { }

            return count;
        } catch (Exception e) {
            cat().error("IndexUtil.getSinceTotalCount: caught exception: " + e + ": " + e.getMessage());
            throw e;
        }
    }
    
    
    /**
     * Page query matching sinceTotalCountSpql, ordered by subject.
     */
    private static String sinceHandlesSpql = 
        "#sparqlGenQueryName \"sinceHandlesSpql\"\n" + 
        "BASE <http://localhost:8080/schema/>\n" +
        "PREFIX BaseProps: <com.cymelia.xcm.elf.BaseProps/>\n" + 
        "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" + 
        "SELECT ?create_date ?modified_date WHERE {\n" + 
        "\t?objs  BaseProps:create_date    ?create_date .\n" +
        "\t?objs  BaseProps:modified_date \t?modified_date .\n" + 
        " ?objs  a ?isa .\n" + 
        "  FILTER(?isa = 'com.cymelia.xcm.elf.NeedsIndexing' && (?create_date >= '%sinceFromDate%' || ?modified_date >= '%sinceFromDate%'))\n" +
        "}\n" +
        "ORDER BY ?objs\n" +
        "OFFSET %start%\n" + 
        "LIMIT %count%\n";

    
    /**
     * Page query matching sinceTotalCountSpql2.
     */
    private static String sinceHandlesSpql2 = 
        "#sparqlGenQueryName \"sinceHandlesSpql\"\n" + 
        "BASE <http://localhost:8080/schema/>\n" +
        "PREFIX BaseProps: <com.cymelia.xcm.elf.BaseProps/>\n" + 
        "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" + 
        "SELECT ?create_date ?modified_date WHERE {\n" + 
        "\t?objs  BaseProps:create_date    ?create_date .\n" +
        "\t?objs  BaseProps:modified_date \t?modified_date .\n" +   
        " ?objs  a ?isa .\n" + 
        "  FILTER(?isa = 'com.cymelia.xcm.elf.NeedsIndexing' && (?create_date >= '%sinceFromDate%' || ?modified_date >= '%sinceFromDate%')" +
        "  && (?create_date <= '%sinceToDate%' || ?modified_date <= '%sinceToDate%'))\n" +
        "}\n" +
        "ORDER BY ?objs\n" +
        "OFFSET %start%\n" + 
        "LIMIT %count%\n";


    /**
     * Returns one page of handles for objects changed since the from date, optionally up to the to
     * date; the same filters as getSinceTotalCount apply. Count is capped at sparqlLimit, and null
     * means an empty page.
     */
    public Vector getSinceHandles(Date sincefrom, Date sinceto, long start, int count) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String sfdate = sdf.format(sincefrom);
        String stdate = (sinceto == null) ? null : sdf.format(sinceto);
        
        // create sparql query
        String spql = null;
        
        // For example, count 5000 gives LIMIT 1000, so callers must move start by the returned
        // size.
        int limit = (count > sparqlLimit) ? sparqlLimit : count;
        
        if (sinceto == null) {
            spql = formatQuery(sinceHandlesSpql, "%sinceFromDate%", sfdate);
            spql = formatQuery(spql, "%start%", Long.toString(start));
            spql = formatQuery(spql, "%count%", Integer.toString(limit));
        } else {
            spql = formatQuery(sinceHandlesSpql2, "%sinceFromDate%", sfdate);
            spql = formatQuery(spql, "%sinceToDate%", stdate);
            spql = formatQuery(spql, "%start%", Long.toString(start));
            spql = formatQuery(spql, "%count%", Integer.toString(limit));
        }

        Document doc = IndexServerImpl.getServer().searchDb(spql);
        if (doc == null) {
            return null;
        }

        List list = JDOMUtil.selectContents(doc, "/found/objects/object");
        if (list == null || list.size() == 0) {
            return null;
        }

        Vector vhs = new Vector();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Element eobj = (Element)it.next();

            String handle = eobj.getAttributeValue("handle");
            if (handle != null) {
                vhs.addElement(handle);
            }
        }
        if (vhs.size() == 0) {
            return null;
        }

        return vhs;
    }
    
    
    /*
     * Get the changeTime of the first object in a search result document.
     */
    public static Date getAvailDate(Document doc) {
        // Reads only the first object's NeedsIndexing changeTime. For a result of the
        // needs-indexing query, which orders by changeTime, this is the earliest change on the
        // page. Missing or unparseable text gives null.
        try {
            if (doc == null) {
                return null;
            }

            List<Element> elist = JDOMUtil.selectElements(doc, "/found/objects/object");
            if (elist == null || elist.size() == 0) {
                return null;
            }
            // Later objects are not read.
            Element efirst = elist.get(0);
            Element enix = efirst.getChild("NeedsIndexing");
            Date date = null;
            if (enix == null) return null;
            String sdate = enix.getChildText("changeTime");
            if (sdate == null) return null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // A parse failure leaves date null and is not logged.
                date = sdf.parse(sdate);
            } catch (Exception e) { }
            return date;
        } catch (Exception e) {
            cat().error("IndexUtil.getAvailDate: caught exception: " + e + ": " + e.getMessage());
            return null;
        }
    }
    
    
    /**
     * Maps each prefix name to its full name with the trailing slash removed. For example,
     * ContentBearing maps "com.cymelia.xcm.elf.ContentBearing/" to the name without the slash.
     */
    private  Map  getPrefixInfo(Document doc) {
        // Prefix elements without a name attribute are skipped. A document with no prefixes gives
        // null, which makes every mixin look not searchable in documentToEntries.
        if (doc == null) {
            return null;
        }
        List eprefs = JDOMUtil.selectContents(doc, "/found/prefixes/prefix");
        if(eprefs == null || eprefs.size() == 0) {
            return null;
        }
        Map map = new HashMap();
        Iterator it = eprefs.iterator();
        while (it.hasNext() ) {
            Element epref = (Element)it.next();
            String name = epref.getAttributeValue("name");
            String lname = epref.getText();
            if(name != null) {
                // Only one trailing slash is removed.
                if (lname.endsWith("/")) {
                    lname = lname.substring(0,lname.length()-1);
                }
                map.put(name, lname);		
            }
        }

        return map;
    }


    /**
     * Returns the schema label, or the class name itself when the class is unknown or has no
     * label. Null or empty input gives null.
     */
    private String getClassLabel(String clsname) {
        if (clsname == null || clsname.length() == 0) {
            return null;
        }
        // look up cls in classmap
        Map map = classmap.get(clsname);
        if (map == null) {
            return clsname;
        }
        String label = (String)map.get("label");
        if (label == null) {
            return clsname;
        }
        
        return label;
    }
    
    /**
     * Query document that matches "*" in an empty field name and asks for one row starting at 0.
     */
    private static String xqry = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
        "<query>\n" + 
        "<where>\n" + 
        "  <contains>\n" + 
        "    <fieldname></fieldname>\n" + 
        "    <text>*</text>\n" + 
        "  </contains>\n" + 
        "</where>\n" + 
        "<start>0</start>\n" + 
        "<rows>1</rows>\n" + 
        "</query>";

    // get total indexed count from index server
    public static long getTotalIndexedCount() throws Exception {
        // Delegates to the indexer's execute with the operation name "getTotalIndexedCount". The
        // result must be a Long or null, and null gives 0.
        Long ltotal = (Long)IndexServerImpl.getIndexer().execute("getTotalIndexedCount", null, null);
        if (ltotal != null) {
            return ltotal.longValue();
        }
        return 0;
    }


    /*
     * Create an expunge job from the objectExpunged events in the document
     */
    public JobData getExpungedJobFromDoc(Document doc) throws Exception {
        // Builds one JobEntry per distinct handle found in the objectExpunged events. Events
        // without eventData or triggeredObject fail inside the try and are skipped quietly. It
        // returns null when no entry is made.
        if (doc == null) {
            return null;
        }

        List list = JDOMUtil.selectContents(doc, "/events/com.cymelia.dsbu.events.elf.objectExpunged");
        if (list == null || list.size() == 0) {
            return null;
        }

        Vector entries = new Vector();
        JobEntry je = null;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Element evt = (Element)it.next();
            try {
                // Blank handles are skipped below, so only real handles become entries.
                String handle = evt.getChild("eventData").getChild("triggeredObject").getAttributeValue("handle");
                if (handle == null || handle.length() == 0) continue;
                je = new JobEntry(handle);
                // Duplicates are found through Vector.contains, which relies on JobEntry's equals;
                // a rejected duplicate is closed right away.
                if (!entries.contains(je)) {
                    entries.addElement(je);
                } else {
                    je.close();
                    je = null;
                }
            } catch (Exception e) { }
        }
        
        if (entries.size() != 0) {
            // The second argument to JobData is passed as 2.
            return new JobData(entries, 2);
        }
        entries = null;
        
        return null;
    }
    
    
    /*
     * Get the triggeredAt date of the first objectExpunged event in the document
     */
    public static Date getTriggerDate(Document doc) {
        // Reads triggeredAt from the first objectExpunged event only. Missing or unparseable text
        // gives null.
        try {
            if (doc == null) {
                return null;
            }

            List<Element> elist = JDOMUtil.selectElements(doc, "/events/com.cymelia.dsbu.events.elf.objectExpunged");
            if (elist == null || elist.size() == 0) {
                return null;
            }
            Element efirst = elist.get(0);
            Date date = null;
            if (efirst == null) return null;
            // The date is expected in the same UTC format used elsewhere in this class.
            String sdate = efirst.getChildText("triggeredAt");
            if (sdate == null) return null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                date = sdf.parse(sdate);
            } catch (Exception e) { }
            return date;
        } catch (Exception e) {
            cat().error("IndexUtil.getAvailDate: caught exception: " + e + ": " + e.getMessage());
            return null;
        }
    }
    
    
    // Look for objectExpunged event(s) in the document.
    
    public static boolean hasExpungedEntry(Document doc) {
        // True only when the document holds at least one objectExpunged event; selection errors
        // count as false.
        if (doc == null) {
            return false;
        }

        boolean answer = false;
        List elist = null;
        try {
            elist = JDOMUtil.selectContents(doc, "/events/com.cymelia.dsbu.events.elf.objectExpunged");
        } catch (Exception e) {
            if (cat().isDebugEnabled()) {
                cat().debug("hasExpungedEntry: caught exception: " + e + "; " + e.getMessage());
            }
            if (cat().isDebugEnabled()) {
                cat().debug("hasExpungedEntry = false");
            }
            return false;
        }
        
        if (elist != null && elist.size() != 0) {
            if (cat().isDebugEnabled()) {
                cat().debug("hasExpungedEntry = true");
            }
            return true;
        } 
        
        if (cat().isDebugEnabled()) {
            cat().debug("hasExpungedEntry = false");
        }
        
        return false;
    }
    
    
    /*
     * Get eventIds of objectExpunged events from the document.
     */
    public static Vector getExpungedEventIds(Document doc) {
        // Collects the eventID text of each objectExpunged event. Events without an ID are
        // skipped, and it returns null when none are found or the selection fails.
        if (doc == null) {
            return null;
        }

        Vector ids = new Vector();
        List list = null;
        try {
            list = JDOMUtil.selectContents(doc, "/events/com.cymelia.dsbu.events.elf.objectExpunged");
        } catch (Exception e) {
            if (cat().isDebugEnabled()) {
                cat().debug("getExpungedEventIds: caught exception: " + e + "; " + e.getMessage());
            }
            return null;
        }

        Iterator it = list.iterator();
        while (it.hasNext()) {
            Element evt = (Element)it.next();
            // IDs are kept in event order, and duplicates are not removed.
            String id = evt.getChildText("eventID");
            if (id == null || id.length() == 0) continue;
            ids.addElement(id);
        }
        
        if (ids.size() == 0) {
            ids = null;
            return null;
        }
        
        return ids;
    }
    
    private static String ixeventtriggercountspql = 
        "#sparqlGenQueryName \"ixeventtriggercountspql\"\n" +
        "BASE <http://localhost:8080/schema/>\n" +
        "SELECT (count(?objs) AS ?objCount) WHERE {\n" +
        "  ?objs a ?className .\n" +
        "  FILTER( ?className IN( 'com.cymelia.xcm.elf.IndexEventTrigger' ))\n" +
        "}";
    
    
    /**
     * Request that creates one trigger object listening for objectExpunged events, together with
     * an access-control block.
     */
    private static final String createIndexEventTriggerXml = 
        "<request> " +
        "\t<objects>" +
        "\t  <object class=\"com.cymelia.xcm.elf.IndexEventTrigger\">" +
        "\t    <com.cymelia.xcm.elf.EventFilter>" +
        "\t\t  <eventListenerName>com.cymelia.xcm.elf.IndexEventTrigger</eventListenerName>" +
        "\t\t  <triggerEventTypes>com.cymelia.dsbu.events.elf.objectExpunged</triggerEventTypes>" +
        "\t\t</com.cymelia.xcm.elf.EventFilter>" +
        "\t\t<com.cymelia.xcm.elf.AccessControlled>" +
        "\t\t  <aclId>30</aclId>" +
        "\t\t</com.cymelia.xcm.elf.AccessControlled>" +
        "   </object>" +
        "\t</objects>" +
        "</request>";
    
    
    /**
     * Counts trigger objects of the IndexEventTrigger class. A missing count element, empty text
     * or "0" means none exists.
     */
    public boolean hasIndexEventTriggerObject() throws Exception {
        Document doc = IndexServerImpl.getServer().searchDb(ixeventtriggercountspql);
        if (cat().isDebugEnabled()) {
            cat().debug("IndexUtil.hasIndexEventTriggerObject: doc = " + docToString(doc));
        }

        if (doc == null) return false;

        XPath xp = XPath.newInstance("/found/count");
        Element elem = (Element)xp.selectSingleNode(doc);
        if (elem == null) return false;
        String scount = elem.getText();
        if (cat().isDebugEnabled()) {
            cat().debug("IndexUtil.hasIndexEventTriggerObject: count = " + scount);
        }
        // Any other non-empty text counts as present without being parsed.
        if (scount == null || scount.length() == 0 || scount.equals("0")) {
            return false;
        }
        
        return true;
    }
    
    
    /**
     * Posts the trigger-creation request. Errors are logged and swallowed, so callers can check
     * the result only by calling hasIndexEventTriggerObject again.
     */
    public void createIndexEventTriggerObj() throws Exception {
        try {
            // The URI is fixed; the request creates exactly the one object described in
            // createIndexEventTriggerXml.
            String uri = "shadow:/elf/objects";
            Document doc = IndexServerImpl.getServer().post(uri, createIndexEventTriggerXml);
            if (cat().isDebugEnabled()) {
                cat().debug("IndexUtil.createIndexEventTriggerObj: doc = " + docToString(doc));
            }
        } catch (Exception e) {
            cat().error("IndexUtil.createIndexEventTriggerObj: caught exception: " + e + ": " + e.getMessage());
        }
    }
    
    
    /**
     * Returns the index field names of every multi-valued schema property, after internalName
     * renaming. "acl" and "parents" are excluded, so a multi-valued effectiveACL is left out.
     */
    public Vector getMultivaluedPropsFromSchema() {
        if (propsmap == null) {
            return null;
        }
        Vector mprops = new Vector();
        Set keys = propsmap.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String pname = (String)it.next();
            Map map = propsmap.get(pname);
            if (map == null || !((String)map.get("multi")).equals("true")) {
                continue;
            }
            String iname = internalName(pname);
            // The check uses the renamed name, so "effectiveACL" is excluded as "acl".
            if (iname.equals("acl") || iname.equals("parents")) {
                continue;
            }
            mprops.addElement(iname);
        }
        
        return mprops;
    }
    
    
    /**
     * Returns 2 if either list is null, 1 if the sizes differ or some element of the first is
     * missing from the second, and 0 otherwise. Order does not matter, and duplicates are not
     * counted: ["a","a"] against ["a","b"] gives 0.
     */
    public static int compareList(Vector first, Vector second) {
        if (first == null || second == null) {
            return 2;
        }
        if (first.size() != second.size()) {
            return 1;
        }
        for (int i = 0; i < first.size(); i++) {
            String entry = (String)first.elementAt(i);
            // Only first-to-second containment is checked; the equal sizes make up for part of the
            // reverse check.
            if (!second.contains(entry)) {
                return 1;
            }
        }
        
        return 0;
    }
    
    
    /**
     * Collects the handle attribute of every returned object. Unlike the page queries, it keeps
     * null handles. It returns null when there are no objects or the selection fails.
     */
    public static Vector getUpdatedHandlesFromDoc(Document doc) throws Exception {
        if (doc == null) {
            return null;
        }
        List elist = null;
        try {
            elist = JDOMUtil.selectContents(doc, "/found/objects/object");
            if (elist == null || elist.size() == 0) {
	            return null;
            }
        } catch (Exception e) {
            if (cat().isDebugEnabled()) {
                cat().debug("IndexUtil.getUpdatedHandlesFromDoc: caught exception: " + e + "; " + e.getMessage());
            }
            return null;
        }
        Vector vhs = new Vector();
        Iterator it = elist.iterator();
        while (it.hasNext()) {
            Element eobj = (Element)it.next();
            String handle = eobj.getAttributeValue("handle");
            // A missing handle attribute is added as null.
            vhs.addElement(handle);
        }
        if (vhs.size() == 0) {
            vhs = null;
            return null;
        }
        
        return vhs;
    }
    
    
    private static String getHandleSpql = 
        "#sparqlGenQueryName \"getHandleSpql\"\n" +
        "BASE <http://localhost:8080/schema/>\n" + 
        "PREFIX Handle: <com.cymelia.xcm.elf.handle/>\n" + 
        "SELECT ?objs WHERE {\n" + 
        "  ?objs a ?className .\n" + 
        "  FILTER( ?objs IN( %handle% ) )\n" + 
        "}";
    
    /**
     * True when the server returns at least one object for the handle. The handle is inserted
     * as-is into the IN list.
     */
    public static boolean isValidHandle(String handle) throws Exception {
        String spql = formatQuery(getHandleSpql, "%handle%", handle);
        Document doc = IndexServerImpl.getServer().searchDb(spql);
        
        if (doc == null) {
            return false;
        }
        List list = JDOMUtil.selectContents(doc, "/found/objects/object");
        if (list == null || list.size() == 0) {
            return false;
        }
        return true;
    }
    
    
    /**
     * Returns the class attribute of the first object found for the handle, or null when none is
     * found.
     */
    public static String getClassname(String handle) throws Exception {
        String spql = formatQuery(getHandleSpql, "%handle%", handle);
        Document doc = IndexServerImpl.getServer().searchDb(spql);
        if (doc == null) {
            return null;
        }
        List list = JDOMUtil.selectContents(doc, "/found/objects/object");
        if (list == null || list.size() == 0) {
            return null;
        }
        // Only the first object is read; a handle is expected to match at most one object.
        Element eobj = (Element)list.get(0);
        String classname = eobj.getAttributeValue("class");
        return classname;
    }
    
    
    /**
     * True when the class's mixin list includes ContentBearing; unknown classes give false.
     */
    public boolean isContentBearing(String classname) throws Exception {
        Map cmap = classmap.get(classname);
        if (cmap == null) {
            return false;
        }
        Vector vmx = (Vector)cmap.get("mixins");
        if (vmx == null) {
            return false;
        }
        if (vmx.contains("com.cymelia.xcm.elf.ContentBearing")) {
            return true;
        }
        return false;
    }
    
    
    private static String getDocSizeAndMimetypeSpql = 
        "#sparqlGenQueryName \"getDocSizeAndMimetypeSpql\"\n" + 
        "BASE <http://localhost:8080/schema/>\n" + 
        "PREFIX Handle: <com.cymelia.xcm.elf.handle/>\n" + 
        "PREFIX ContentBearing: <com.cymelia.xcm.elf.ContentBearing/>\n" + 
        "SELECT ?mimetype ?sizeInBytes WHERE {\n" + 
        "\t?s      ContentBearing:mimetype     \t\t?mimetype .\n" + 
        "\t?s      ContentBearing:sizeInBytes  \t\t?sizeInBytes .\n" +
        "  FILTER( ?s IN( %handles% ) )\n" + 
        "}\n" + 
        "ORDER BY ?s";
    
    
    /**
     * Returns the raw search result with each handle's mimetype and size, ordered by subject. The
     * handles are joined with ", " into the IN list.
     */
    public static Document getDocSizeAndMimetype(Vector handles) throws Exception {
        if (handles == null || handles.size() == 0) {
            return null;
        }
        // vectorToString turns null elements into the text "null", which would then appear in the
        // query.
        String csv = vectorToString(handles);
        String spql = formatQuery(getDocSizeAndMimetypeSpql, "%handles%", csv);
        return IndexServerImpl.getServer().searchDb(spql);
    }
    
    
    private static String getHandleIndexInClassSpql = 
        "#sparqlGenQueryName \"getHandleIndexInClassSpql\"\n" + 
        "BASE <http://localhost:8080/schema/>\n" + 
        "PREFIX Handle: <com.cymelia.xcm.elf.handle/>\n" + 
        "SELECT (COUNT(?hit) AS ?theCount) WHERE {\n" +
        "\t?hit   a   '%classname%' .\n" + 
        "  FILTER( ?hit < '%handle%' )\n" + 
        "}\n" + 
        "ORDER BY ?objs";
    
    
    /**
     * Counts objects of the class whose handle sorts before the given one, which gives the
     * handle's position in the ascending order used by getClassHandles. Empty input, a null
     * response or null count text gives -1.
     */
    public static long getHandleIndexInClass(String handle, String classname) throws Exception {
        if (handle == null || handle.length() == 0 ||
            classname == null || classname.length() == 0) {
            return -1;
        }
        // Both values are placed inside single quotes in the query.
        String spql = formatQuery(getHandleIndexInClassSpql, "%classname%", classname);
        spql = formatQuery(spql, "%handle%", handle);
        Document doc = IndexServerImpl.getServer().searchDb(spql);
        if (doc == null) {
            return -1;
        }

        XPath xp = XPath.newInstance("/found/count");
        Element elem = (Element)xp.selectSingleNode(doc);
        String scount = elem.getText();

        long count = 0;
        // Unparseable count text gives 0, not -1.
        if (scount == null) return -1;
        try {
            count = Long.parseLong(scount);
        } catch (Exception e) { }

        return count;
    }
    

    private static String getHandlesSpql = 
        "#sparqlGenQueryName \"getHandlesSpql\"\n" + 
        "BASE <http://localhost:8080/schema/>\n" +
        "PREFIX Handle: <com.cymelia.xcm.elf.handle/>\n" +
        "SELECT ?objs WHERE {\n" +
        "  ?objs a ?className .\n" +
        "  FILTER( ?objs IN( %handles% ) )\n" +
        "}\n" +
        "ORDER BY ?objs";


    /**
     * Returns the subset of the comma-separated handles that exist, ordered by subject. The text
     * is inserted into the IN list as given; empty input gives null.
     */
    public static Vector getValidHandles(String csv) throws Exception {
        if (csv == null || csv.length() == 0) {
            return null;
        }

        String spql = formatQuery(getHandlesSpql, "%handles%", csv);
        Document doc = IndexServerImpl.getServer().searchDb(spql);
        if (doc == null) {
            return null;
        }
        
        // Reuses the handle extraction of getUpdatedHandlesFromDoc, so missing handle attributes
        // come back as null.
        return getUpdatedHandlesFromDoc(doc);
    }

    
    /**
     * True when the class includes the ContentBearing mixin.
     */
    public boolean isDocumentClass(String clsname) {
        // look up entry for classname in classmap
        Map map = classmap.get(clsname);
        if (map == null) return false;
        
        // check for included mixins
        Vector mlist = (Vector)map.get("mixins");
        if (mlist == null) return false;
        if (mlist.contains("com.cymelia.xcm.elf.ContentBearing")) {
            return true;
        }
        return false;
    }
    
    /**
     * Every log line in this class goes through the logger held by IndexServerImpl.
     */
    private static Logger cat() {
        return IndexServerImpl.cat;
    }
    
    
    private static String nonnullstatuscountspql = 
        "#sparqlGenQueryName \"nonnullstatuscountspql\"\n" +
        "BASE <http://localhost:8080/schema/>\n" +
        "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" +
        "SELECT (count(?objs) AS ?objCount) WHERE {\n" +
        "  ?objs NeedsIndexing:indexStatus ?xstatus .\n" +
        "  FILTER (?objs IN( %handles% ) && ?xstatus >= 1)\n" +
        "}";

    /**
     * Counts, among the given handles, the objects whose indexStatus is 1 or more.
     */
    public static int getNonNullIndexStatusCount(Vector handles) throws Exception {
        if (handles == null || handles.size() == 0) {
            return 0;
        }
        
        // create sparql query
        String spql = formatQuery(nonnullstatuscountspql, "%handles%", vectorToString(handles));

        // The whole response is logged at info level on every call.
        Document doc = IndexServerImpl.getServer().searchDb(spql);
        cat().info("IndexUtil.getNonNullIndexStatusCount: doc = " + IndexUtil.docToString(doc));
        if (doc == null) return 0;

        XPath xp = XPath.newInstance("/found/count");
        Element elem = (Element)xp.selectSingleNode(doc);
        String scount = elem.getText();

        int count = 0;
        if (scount == null) return 0;
        try {
            // The count is parsed as an int, so a value too large for int fails to parse and gives
            // 0.
            count = Integer.parseInt(scount);
        } catch (Exception e) { }

        return count;
    }
    
    private static String nonnullstatushandlesspql = 
        "#sparqlGenQueryName \"nonnullstatushandlesspql\"\n" +
        "BASE <http://localhost:8080/schema/>\n" +
        "PREFIX NeedsIndexing: <com.cymelia.xcm.elf.NeedsIndexing/>\n" +
        "SELECT ?objs WHERE {\n" +
        "  ?objs NeedsIndexing:indexStatus ?xstatus .\n" +
        "  FILTER ( ?xstatus >= 1 && ?objs IN( %handles% ))\n" +
        "}";


    /**
     * Returns the handles, among those given, whose indexStatus is 1 or more, or null when there
     * are none.
     */
    public static Vector getNonNullStatusHandles(Vector handles) throws Exception {
        if (handles == null || handles.size() == 0) {
            return null;
        }

        // create sparql query
        String spql = formatQuery(nonnullstatushandlesspql, "%handles%", vectorToString(handles));

        // As in the count method, the response is logged at info level before the null check.
        Document doc = IndexServerImpl.getServer().searchDb(spql);
        cat().info("IndexUtil.getNonNullStatusHandles: doc = " + IndexUtil.docToString(doc));
        if (doc == null) {
            return null;
        }

        List list = JDOMUtil.selectContents(doc, "/found/objects/object");
        if (list == null || list.size() == 0) {
            return null;
        }

        Vector vhs = new Vector();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Element eobj = (Element)it.next();

            String handle = eobj.getAttributeValue("handle");
            if (handle != null) {
                vhs.addElement(handle);
            }
        }
        if (vhs.size() == 0) {
            return null;
        }

        return vhs;
    }
}
