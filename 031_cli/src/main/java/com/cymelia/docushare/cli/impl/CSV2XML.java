/*
 * Converts a DocuShare-style CSV export into an XML import file written next to it with the
 * .tmp.xml extension. The CSV is a series of blocks separated by blank lines: a class-name line, a
 * header line and data rows, plus an optional DocuShare Host block. prepareIO must run first; it
 * scans the input once for that block to learn the encoding, then reopens the input in that
 * encoding and creates the output in it. run then writes the dsobjects document, and closeIO
 * flushes and closes both streams. Each data row becomes a dsobject with props, source and
 * destination links and, for Document rows with a rendition file, a nested version and rendition.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.cli.XMLUtils;
import com.cymelia.docushare.common.watcher.CsvParser;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * CSV2XML converts file in CSV format to XML file. The converted XML file has the same name as the original, only the extension name is replaced with ".tmp.xml". For example, file "x.csv" is converted to "x.tmp.xml".
 */
public class CSV2XML
{
    /**
     * Input reader, opened twice by prepareIO: first for the encoding scan, then for conversion.
     * Every block-reading method consumes lines from its current position, so their call order
     * decides which lines each one sees.
     */
    private BufferedReader csvIn;

    private static DSLogger _dsLog = DSLogger.getInstance(CSV2XML.class);

    private static final String SERVERINFO = "DocuShare Host";

    /**
     * Column names that hold links rather than properties, built lazily on the first object of
     * this instance. Destination link types are stored with a Source_ prefix, which routes them to
     * sourcelinks.
     */
    private LinkedList headerNotAProp;

    private String xmlFileName;

    /**
     * Used to decode the second reading pass and to write the XML. It is replaced by the encoding
     * column of the DocuShare Host block when that column is present.
     */
    private String encoding = "UTF-8";

    private PrintWriter xmlOut;

    public final static String EXTENSION = ".tmp.xml";

    /**
     * Counter for rendition handles. It is pre-decremented before use, so the first handle number
     * is 2147483646 and each later one is one lower within this instance.
     */
    private int fakeRenditionHandleNumber = Integer.MAX_VALUE;

    /**
     * Optional. Without it every column is written as a plain property, no column is treated as a
     * link, and multi-valued values are not split.
     */
    private DSSession m_session;

    /**
     * Expects the CSV path in args[0]. No session is set here, so the conversion runs without
     * schema information.
     */
    public static void main(String[] args) throws DSException
    {
        long msecStart = System.currentTimeMillis();
        CSV2XML csv2xml = new CSV2XML();

        csv2xml.prepareIO(args[0]);
        csv2xml.run();
        csv2xml.closeIO();

        long msecEnd = System.currentTimeMillis();

        // Times under one second print in milliseconds; longer ones print as whole seconds, a dot
        // and the leftover milliseconds.
        if ((msecEnd - msecStart) < 1000)
        {
            System.out.println("Execution time = " + (msecEnd - msecStart) + " msec.");
        }
        else
        {
            System.out.println("Execution time = " + (msecEnd - msecStart) / 1000 + "." + (msecEnd - msecStart) % 1000
                    + " sec.");
        }
    }

    /**
     * initialize, open files
     */
    public boolean prepareIO(String fileName)
    {
        // Returns true only when both the input reader and the XML writer were opened. Any
        // exception is printed and yields false, including the one from substring when the path
        // has no dot.
        boolean fileOk = false;
        try
        {
            try
            {
                // If the charset name is rejected, the platform default encoding is used instead.
                csvIn = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
            }
            catch (UnsupportedEncodingException ue)
            {
                csvIn = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
            }

            try
            {
                boolean firstTime = true; // logic for skipping leading and empty line at start of import file.
                while (csvIn.ready())
                {
                    String oneLine = csvIn.readLine().trim();
                    // A line is skipped when it is empty, or when it is at most one character long
                    // and is not the first line read. A one-character first line is therefore
                    // handled as a class name.
                    if (!((oneLine.length() == 0) || ((oneLine.length() <= 1) && !firstTime)))
                    {
                        // remove all the trailing commas. this is needed for processing
                        // server encoding line.
                        String className = oneLine.replaceAll(",,*", "");
                        // Every run of commas was removed, so a line such as DocuShare Host,,,
                        // compares equal. Any other block is skipped whole, so the scan moves on
                        // to the next class-name line.
                        if (className.equals(SERVERINFO))
                        {
                            encoding = getServerEncoding();
                            // getServerEncoding has consumed the block's header, value and closing
                            // lines, so the scan stops here and the rest of the file is left for
                            // run.
                            break;
                        }
                        else
                        {
                            discardClassBlock();
                        }
                    }
                    firstTime = false;
                }
            }
            catch(DSException e )
            {
                throw e;
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }

            // The first reader is closed and the file reopened, so conversion starts again from
            // the top in the encoding just found.
            if (csvIn != null)
            {
                try
                {
                    csvIn.close();
                    csvIn = null;
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }

            try
            {
              csvIn = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding));
            }
            catch (UnsupportedEncodingException ue)
            {
                csvIn = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
            }

            // The last dot anywhere in the path starts the replaced extension; for example
            // data.csv becomes data.tmp.xml.
            xmlFileName = fileName.substring(0, fileName.lastIndexOf('.')) + EXTENSION;

            // The writer uses the same encoding that the XML declaration in run announces.
            xmlOut = new PrintWriter(new OutputStreamWriter(new FileOutputStream(xmlFileName), encoding));
            fileOk = true;
           }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return fileOk;
    }

    public String getXMLOutFileName()
    {
        return xmlFileName;
    }


    /**
     * close files
     */
    public void closeIO()
    {
        // Each stream field is set to null after closing, so a second call does nothing.
        if (xmlOut != null)
        {
            xmlOut.flush();
            xmlOut.close();
            xmlOut = null;
        }

        if (csvIn != null)
        {
            try
            {
                csvIn.close();
                csvIn = null;
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

    public void run() throws DSException {
        // The declared encoding is the one chosen by prepareIO, which must have run first,
        // otherwise xmlOut is null.
        xmlOut.println("<?xml version='1.0' encoding='" + encoding + "'?>");
        xmlOut.println();
        xmlOut.println("<dsobjects>");
        xmlOut.println();
        try {
            boolean firstTime = true; // logic for skipping leading and empty line at start of import file.
            while (csvIn.ready()) {
                String oneLine = csvIn.readLine().trim();
                // let it go to read emtpy lines, otherwise we run into dead loop
                // I know we will discard this class block anyway.
                if (!((oneLine.length() == 0) || ((oneLine.length() <= 1) && !firstTime))) {
                    // remove all the trailing commas. this is needed for processing server encoding line.
                    String className = oneLine.replaceAll(",,*", "");
                    // The skip rule is the same as in the prepareIO scan. Supported classes are
                    // checked first; isImportCSVClassSupported rejects the host block name, so
                    // that block reaches the second branch. Its fields are then written as
                    // top-level elements before any objects that follow it.
                    if (isImportCSVClassSupported(className)) {
                        processClassBlock(className);
                    }
                    else if (className.equals(SERVERINFO)) {
                        processServerInformation();
                    }
                    else {
                        discardClassBlock();
                    }
                } // if
                firstTime = false;
            }
        }
        catch(DSException e )
        {
            throw e;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        // Reached after normal end of input or after an IOException. A DSException propagates
        // without this closing tag being written.
        xmlOut.println("</dsobjects>");
    }
    

    /**
     * convert the rows of one class block until an empty line
     */
    private void processClassBlock(String className) throws DSException {
        // The first non-empty line after the class name is the header, and each following line is
        // one object, until a blank line or the end of input. A block with only a header writes
        // nothing.
        LinkedList header = new LinkedList();
        boolean firstLine = true;
        try {
            String oneLine = null;
            while (csvIn.ready()) {
                oneLine = csvIn.readLine().trim(); // skip white spaces.
                if (oneLine.length() == 0) {
                    // this is for skipping empty line between different class block.
                    break;
                }
                else if (firstLine) {
                    // Empty items are kept (false), so header positions line up with row
                    // positions.
                    header = CsvParser.parseOneLine(oneLine, false);
                    firstLine = false;
                }
                else {
                    processObject(header, className, CsvParser.parseOneLine(oneLine, false));
                }
            }
        }
        catch(DSException e )
        {
            throw e;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

    }

    /**
     * map one data row onto the header and write it out
     */
    private void processObject(LinkedList header, String className, LinkedList obj) throws DSException
    {
        // Short rows are padded with empty strings at the end; for example, 5 header columns and 3
        // values give 2 empty trailing values. Longer rows are only logged, and their extra values
        // are dropped because the loop below stops at header.size().
        if (header.size() > obj.size()) {
            int delta = header.size() - obj.size();
            for (int i = 0; i < delta; i++) {
                // we assume it is trailing ones, not leading ones
                obj.addLast("");
                _dsLog.debug("processObject() auto append property for object " + obj.get(0) + ".");
            }
        }
        else if (header.size() != obj.size()) {
            _dsLog.debug("processObject() something is amiss. Object handle is " + obj.get(0) +
                         ". header.size=" + header.size() + " obj.size=" + obj.size());
        }

        // Keys are header names, so a repeated header name keeps the value of its last column.
        // Hashtable iteration order is unspecified, so props are not written in column order.
        Hashtable row = new Hashtable(header.size());
        for (int i = 0; i < header.size(); i++) {
            row.put(header.get(i), obj.get(i));
        }
        reverseTransformObject(row, className, ImportUtil.getBaseClassNameFromClassName(className));
    }

    private String getFormattedPropValues(String pname, String pval, String className) throws DSException {

        // Without a session, the value is escaped and written as a single text value.
        if (m_session == null) {
            _dsLog.trace("getFormattedPropValues() Not assigned a DSSession, cannot really find out about shema");
            return XMLUtils.toXMLString(pval);
        }

        // An unknown property is only logged. It still falls through to the single-value branch
        // and is written.
        if (m_session.getDSClass(className).getPropDesc(pname) == null) {
            _dsLog.error("CSV2XML.getFormattedPropValues() property name ["+pname+"] is not defined in class [" + className + "]");
        }

        if (m_session.getDSClass(className).getPropDesc(pname) != null &&
            m_session.getDSClass(className).getPropDesc(pname).isMultiValued()) {
            // A multi-valued cell is itself a CSV list, and each item goes on its own indented
            // item line. For example, a,b gives a line break, then <item>a</item> and
            // <item>b</item> each followed by a line break, then six spaces so that </prop> lines
            // up under <prop>.
            StringBuffer sb = new StringBuffer();
            LinkedList ll = CsvParser.parseOneLine(pval, false);
            if (ll.size() > 0) {
                sb.append(System.getProperty("line.separator"));
            }
            for (int j = 0; j < ll.size(); j++) {
                sb.append("        <item>" + XMLUtils.toXMLString((String)ll.get(j)) + "</item>" + System.getProperty("line.separator"));
            }
            if (ll.size() > 0) {
                sb.append("      ");
            }
            return sb.toString();
        }
        else {
            return XMLUtils.toXMLString(pval);
        }

    }
    
    /**
     * write xml out
     */
    private void reverseTransformObject(Hashtable obj, String className, String baseClassName) throws DSException
    {
        // open element dsobject
        xmlOut.println("  <dsobject handle=\"" + toXMLValue((String) obj.get("handle")) + "\" " + "classname=\""
                + toXMLValue(className) + "\" baseClassname=\"" + toXMLValue(baseClassName) + "\">");

        // open element props
        xmlOut.println("    <props>");

        // Built on the first object only. If there is no session or getDSClasses fails, the list
        // stays empty and is not rebuilt, so every column is treated as a property for the rest of
        // the run.
        if (headerNotAProp == null)
        {
            headerNotAProp = new LinkedList();
            DSClass[] allClasses = null;
            try
            {
                if (m_session != null)
                {
                    allClasses = m_session.getDSClasses();
                }
            }
            catch (DSException dse)
            {
                _dsLog.error(dse);
            }
            for (int i = 0; allClasses != null && i < allClasses.length; i++)
            {
                DSClass dsc = allClasses[i];
                String[] srcnames = dsc.getSourceLinkTypes();
                for (int j = 0; j < srcnames.length; j++)
                {
                    headerNotAProp.add(srcnames[j]);
                }
                String[] dstnames = dsc.getDestinationLinkTypes();
                for (int j = 0; j < dstnames.length; j++)
                {
                    // The prefix lets the loops below send these columns to sourcelinks instead of
                    // destinationlinks.
                    headerNotAProp.add("Source_" + dstnames[j]);
                }
            }

        }

        LinkedList downStreamLinks_ = new LinkedList();

        String document_only_rendition_file = null;
        for (Enumeration e = obj.keys(); e.hasMoreElements();)
        {
            String pname = (String) e.nextElement();
            // The handle column only feeds the dsobject attribute, and a Document's rendition_file
            // is kept for the versions block instead of being written as a prop.
            if (headerNotAProp.contains(pname))
            {
                downStreamLinks_.addLast(pname);
            }
            else
            {
                if ("rendition_file".equals(pname) && "Document".equals(baseClassName))
                {
                    document_only_rendition_file = (String) obj.get(pname);
                    _dsLog.debug("reverseTransformObject() document_only_rendition_file=[" + document_only_rendition_file + "]");
                }
                else if ("handle".equals(pname))
                {
                    // do nothing for the time being.
                }
                else
                {
                    xmlOut.println("      <prop name=\"" + toXMLValue(pname) + "\">"+ 
                                   getFormattedPropValues(pname, (String) obj.get(pname), className) + 
                                   "</prop>");
                }
            }
        }

        xmlOut.println("    </props>");

        xmlOut.println("    <sourcelinks>");

        for (int i=0; i<downStreamLinks_.size(); i++)
        {
            // Empty link cells are skipped. substring(7) removes the seven characters of Source_,
            // so a column named Source_x writes x elements.
            if (!("".equals(obj.get(downStreamLinks_.get(i)))) && (downStreamLinks_.get(i).toString().startsWith("Source_")))
            {                
                processContainment((String)obj.get(downStreamLinks_.get(i)), downStreamLinks_.get(i).toString().substring(7));
            }
        }
        
        xmlOut.println("    </sourcelinks>");

        xmlOut.println("    <destinationlinks>");

        for (int i=0; i<downStreamLinks_.size(); i++)
        {
            // Link columns without the prefix are written as destination links under their own
            // name.
            if (!("".equals(obj.get(downStreamLinks_.get(i)))) && !(downStreamLinks_.get(i).toString().startsWith("Source_")))
            {
                processContainment((String)obj.get(downStreamLinks_.get(i)), downStreamLinks_.get(i).toString());
            }
        }

        xmlOut.println("    </destinationlinks>");

        // The versions block is written inside the dsobject, after its links, only for Document
        // rows that have a rendition_file column.
        if (document_only_rendition_file != null)
        {
            makeVersionRenditionContent((String) obj.get("handle"), document_only_rendition_file, obj);
        }

        // close element dsobject
        xmlOut.println("  </dsobject>");
        xmlOut.println();
    }


    /**
     * Write xml out
     */
    private void processContainment(String dli, String dltype) throws DSException
    {
        // Null, blank or unnamed links write nothing. Otherwise the cell is parsed as a CSV list
        // with empty-item stripping requested, and each item becomes one element named after the
        // link type; for example, cell a,b under x gives <x>a</x> and <x>b</x>.
        if (dli == null) {
            return;
        }
        if (dli.trim().length() == 0) {
            return;
        }
        if (dltype == null || dltype.length() == 0) {
            return;
        }

        LinkedList list = CsvParser.parseOneLine(dli, true);
        for (int i = 0; i < list.size(); i++)
        {
            xmlOut.println("      <" + dltype + ">" + toXMLValue((String) list.get(i)) + "</" + dltype + ">");
        }
    }

    /**
     * skip all lines until class block ends
     */
    private void discardClassBlock()
    {
        // Consumes lines up to and including the next blank line, or to the end of input. A read
        // error stops it after the trace is printed.
        while (true)
        {
            try
            {
                if (!csvIn.ready())
                {
                    break;
                }
                String line = csvIn.readLine().trim();
                if (line.length() == 0)
                {
                    break;
                }
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                break;
            }
        }
    }

    /**
     * Returns true, if the classname is a CSV class that we currently support import for import into DocuShare.
     *
     * @param  className  is the class name to be checked for membership in our list of known/supported classes.
     */
    private boolean isImportCSVClassSupported(String className) {
        // Rejects empty names, the host block name, and classes whose base class is SavedQuery or
        // Version. Every other name counts as supported.
        boolean result = false;

        if (className != null && className.length() != 0) {                
            if (!SERVERINFO.equals(className)) {
                    String baseClassname = ImportUtil.getBaseClassNameFromClassName(className);
                    if (!"SavedQuery".equals(baseClassname) && !"Version".equals(baseClassname)) {
                        result = true;
                    }
            }
        }
        
        return result;
    }

    /**
     * Parses the input String, data, which is csv format with multiple properties separated by commas, and returns a LinkedList of Strings from the data. Items must be separated by comma character. If item data itself includes comma character, quote character, or new line character, the item must be quoted. If item data includes quote character, the quote character is represented as the pair double quotation characters.
     *
     * @param data the comma separated line
     * @param stripQuote true to drop empty items
     * @return the trimmed items
     * @exception DSException if the line is not valid CSV
     */
    private static LinkedList parseOneLine(String data, boolean stripQuote) throws DSException
    {
        // Consumes the line from a buffer one item at a time. extractEncodedItem removes the next
        // item and its comma, decodeItem turns doubled quotes into single ones, and the result is
        // trimmed. With stripQuote true, items that are blank after trimming are left out. A
        // trailing comma adds no further item, so a, yields only a.
        LinkedList linkedList = new LinkedList();

        if (data == null || data.length() == 0)
        {
            return linkedList;
        }

        StringBuffer oneCommaSeperatedItem = new StringBuffer(data);

        while (oneCommaSeperatedItem.length() > 0)
        {
            String token = extractEncodedItem(oneCommaSeperatedItem);
            String strippedToken = decodeItem(token);
            if (stripQuote)
            {
                if (strippedToken.trim().length() > 0)
                {
                    linkedList.addLast(strippedToken.trim());
                }
            }
            else
            {
                linkedList.addLast(strippedToken.trim());
            }
        }

        return linkedList;
    }

    /**
     * Make the version content
     */
    private void makeVersionRenditionContent(String handle, String rendition_file, Hashtable obj)
    {
        String vHandle = null;
        String rHandle = null;

        // A rendition file name starting with r_D selects the v_Document and r_Document classes;
        // any other name selects Version and Rendition. The test is a case-sensitive prefix match
        // done in checkSimpleDoc.
        if (checkSimpleDoc(rendition_file)) {
            vHandle = "v_Document-";
            rHandle = "r_Document-";
        } else {
            vHandle = "Version-";
            rHandle = "Rendition-";
        }

        // the version, rendition and content element are written together,
        // linked through a fake rendition handle.

        String version_handle = vHandle + handle.substring(handle.indexOf("-")+1, handle.length());
        // The version handle keeps the text after the first dash of the object handle, so
        // Document-12 gives Version-12 or v_Document-12. The rendition handle takes the next
        // counter value, so it differs for every object in this run.
        String rendition_handle = rHandle + Integer.toString(-- fakeRenditionHandleNumber);

        xmlOut.println("    <versions>");

        if (checkSimpleDoc(rendition_file)) {
            xmlOut.println("      <dsobject handle=\"" + toXMLValue(version_handle) + "\" classname=\"v_Document\" baseClassname=\"Version\">");
        } else {
            xmlOut.println("      <dsobject handle=\"" + toXMLValue(version_handle) + "\" classname=\"Version\" baseClassname=\"Version\">");
        }
        xmlOut.println("        <props>");
        xmlOut.println("          <prop name=\"title\">" + XMLUtils.toXMLString((String) obj.get("title")) + "</prop>");
        xmlOut.println("          <prop name=\"create_date\">" + toXMLValue((String) obj.get("create_date")) + "</prop>");
        xmlOut.println("          <prop name=\"modified_date\">" + toXMLValue((String) obj.get("modified_date")) + "</prop>");
        // The object gets one version, numbered 1, which copies the title and dates from the row.
        xmlOut.println("          <prop name=\"version_number\">1</prop>");
        xmlOut.println("        </props>");
        xmlOut.println("        <sourcelinks>");
        // Links the version back to its owning object's handle. The rendition below links to the
        // version the same way.
        xmlOut.println("            <version>" + toXMLValue(handle) + "</" + "version>");
        xmlOut.println("        </sourcelinks>");
        xmlOut.println("        <renditions>");
        if (checkSimpleDoc(rendition_file)) {
            xmlOut.println("          <dsobject handle=\"" + rendition_handle + "\" classname=\"r_Document\" baseClassname=\"Rendition\">");
        } else {
            xmlOut.println("          <dsobject handle=\"" + rendition_handle + "\" classname=\"Rendition\" baseClassname=\"Rendition\">");
        }
        xmlOut.println("            <props>");

        xmlOut.println("              <prop name=\"title\">" + XMLUtils.toXMLString((String) obj.get("title")) + "</prop>");
        xmlOut.println("              <prop name=\"create_date\">" + toXMLValue((String) obj.get("create_date")) + "</prop>");
        xmlOut.println("              <prop name=\"modified_date\">" + toXMLValue((String) obj.get("modified_date")) + "</prop>");
        xmlOut.println("              <prop name=\"size\">" + toXMLValue((String) obj.get("size")) + "</prop>");
        xmlOut.println("              <prop name=\"generated\">false</prop>");
        xmlOut.println("            </props>");

        xmlOut.println("            <sourcelinks>");
        xmlOut.println("              <rendition>" + toXMLValue(version_handle) + "</" + "rendition" + ">");
        xmlOut.println("            </sourcelinks>");
        xmlOut.println("            <contentelements>");

        // If the file name has an underscore and the row has an original_file_name column, the
        // text keeps the file name up to its last underscore and appends the original name; for
        // example, abc_1.dat with report.pdf gives abc_report.pdf. Otherwise the text is the
        // rendition handle, an underscore and the file name.
        if (rendition_file.lastIndexOf('_') >= 0 && obj.get("original_file_name") != null)
        {
            xmlOut.println("              <contentelement filename=\"" + toXMLValue(rendition_file) + "\">" +
                           XMLUtils.toXMLString(
                                                rendition_file.substring(0, rendition_file.lastIndexOf('_')+1) +
                                                (String) obj.get("original_file_name")) +
                           "</contentelement>");
        }
        else
        {
            xmlOut.println("              <contentelement filename=\"" + toXMLValue(rendition_file) + "\">" +
                           rendition_handle + '_' + XMLUtils.toXMLString(rendition_file) + "</contentelement>");
        }
        xmlOut.println("            </contentelements>");
        xmlOut.println("          </dsobject>"); // rendition
        xmlOut.println("        </renditions>");
        xmlOut.println("      </dsobject>"); // version
        xmlOut.println("    </versions>");
    }


    /**
     * Write xml out
     */
    private void processServerInformation()
    {
        // Reads the host block's header line, its value line and the line after them. Each header
        // name becomes an element under dsobjects holding the value at the same position.
        LinkedList header = null;
        LinkedList content = null;
        try
        {
            String oneLine = null;
            while (oneLine == null)
            {
                oneLine = csvIn.readLine().trim();
            }
            header = CsvParser.parseOneLine(oneLine, false);

            oneLine = null;
            while (oneLine == null)
            {
                oneLine = csvIn.readLine().trim();
            }
            content = CsvParser.parseOneLine(oneLine, false);

            // skip the line ending the block
            csvIn.readLine();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        if (header == null || content == null)
        {
            return;
        }

        for (int i = 0; i < header.size(); i++)
        {
            // Header names are used as element names as they stand; only the values are escaped.
            xmlOut.println("  <" + (String) header.get(i) + ">" + toXMLValue((String) content.get(i)) + "</" + (String) header.get(i)
                    + ">");
        }
        xmlOut.println();
    }

    /**
     * Reads the same three lines as processServerInformation. Returns the value under a header
     * named encoding in any letter case, such as Encoding. With no such column, or after a read
     * error, it returns UTF-8.
     */
    private String getServerEncoding()
    {
        LinkedList header = null;
        LinkedList content = null;
        try
        {
            String oneLine = null;
            while (oneLine == null)
            {
                oneLine = csvIn.readLine().trim();
            }
            header = CsvParser.parseOneLine(oneLine, false);

            oneLine = null;
            while (oneLine == null)
            {
                oneLine = csvIn.readLine().trim();
            }
            content = CsvParser.parseOneLine(oneLine, false);

            // skip the line ending the block
            csvIn.readLine();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        if (header != null && content != null)
        {
            for (int i = 0; i < header.size(); i++)
            {
                if (((String) header.get(i)).equalsIgnoreCase("encoding"))
                {
                    return (String) content.get(i);
                }
            }
        }
        return "UTF-8";
    }

    /**
     * skip one item in a comma separated line item data
     */
    private static String extractEncodedItem(StringBuffer sb) throws DSException
    {
        // Removes the next item and its separating comma from the front of sb, and returns the
        // item still encoded. A leading comma yields an empty item. A quoted item ends at a quote
        // followed by a comma or by the end of the buffer, and two quotes in a row are passed over
        // as an escaped quote. For example, "a""b",c returns a""b and leaves c. An unmatched
        // quote, or a quote followed by any other character, throws DSException 3411.
        String retVal = "";
        char x;
        int y, z, end;

        if (sb.charAt(0) == ',')
        {
            sb.deleteCharAt(0);
            retVal = "";
        }
        else if (sb.charAt(0) == '"')
        {

            for (y = 1, end = 1; y < sb.length(); y++)
            {
                // Searches from y. After a doubled quote, y is set to the second quote of the
                // pair, and the loop increment moves past it.
                z = sb.toString().indexOf("\"", y);
                if (z < 0)
                {
                    _dsLog.error("Problem with invalid format CSV file. Found only one double-quote delimiter.");
                    throw new DSException(3411,
                            "Invalid CSV file format: Found only one double-quote delimiter [" + sb.toString() + "]");
                }
                // The closing quote is the last character, so everything between the two outer
                // quotes is the item, and the whole buffer is consumed.
                if (z + 1 == sb.length())
                {
                    // case 1
                    retVal = sb.substring(1, sb.length() - 1);
                    end = sb.length();
                    break;
                }
                else
                {
                    x = sb.charAt(z + 1);
                    if (x == ',')
                    {
                        // case 2
                        retVal = sb.substring(1, z);
                        // When the comma is the last character, the buffer is cleared, so no empty
                        // item follows it.
                        if ((z + 2) == sb.length())
                        {
                            end = sb.length();
                            break;
                        }
                        else
                        {
                            end = z + 2;
                            break;
                        }
                    }
                    else if (x == '"')
                    {
                        // case 3
                        y = z + 1;
                        continue;
                    }
                    else
                    {
                        _dsLog
                                .debug("Problem with invalid format CSV file. Double-quote must be in pairs in value.");
                        throw new DSException(3411,
                                "Invalid CSV file format: Double-quotes must be in pairs [" + sb.toString() + "]");
                    }
                }
            }

            sb.delete(0, end);
        }
        else
        {
            // XXX checking for commas in a value is not very good when there are no quotes around
            // the value, some extra steps here?
            if (sb.toString().indexOf(",") < 0)
            {
                // With no comma left, the rest of the buffer is the last item.
                retVal = sb.toString();
                sb.setLength(0);
            }
            else
            {
                // For ab,cd, z is 3, so ab is returned and ab, is deleted, leaving cd.
                z = sb.toString().indexOf(",") + 1;
                retVal = sb.substring(0, z - 1);
                sb.delete(0, z);
            }
        }

        return retVal;
    }

    /**
     * remove the double-double-quote.
     */
    private static String decodeItem(String data)
    {
        // Each quote makes the loop skip the character after it while appending the quote itself,
        // so a""b becomes a"b. A string with no doubled quote is returned unchanged.
        if (data.indexOf("\"\"") < 0)
        {
            return data;
        }
        StringBuffer retVal = new StringBuffer();
        char x;

        for (int y = 0; y < data.length(); y++)
        {
            x = data.charAt(y);
            if (x == '"')
            {
                y++;
            }
            retVal.append(x);
        }
        return retVal.toString();
    }
    
    /**
     * Method that tells whether we are dealing with a document or a simple doc.
     */    
    private Boolean checkSimpleDoc(String rendition_file) {
        
        if(rendition_file.startsWith("r_D")) {
            return true;                        
        }   else {
            return false;
        }
        
    }

    public void setSession(DSSession session)
    {
        // Must be set before run for schema lookups. getFormattedPropValues and the link-column
        // list both read it.
        m_session = session;
    }

    /**
     * Encode a value for use as XML element text or attribute value.
     */
    private static String toXMLValue(String value)
    {
        // Null passes through, and string concatenation then writes the text null; for example, a
        // row without a handle column gives handle="null".
        if (value == null)
        {
            return null;
        }
        // Double quotes become &quot; so the value can sit inside a double-quoted attribute.
        return XMLUtils.toXMLString(value).replaceAll("\"", "&quot;");
    }
}
