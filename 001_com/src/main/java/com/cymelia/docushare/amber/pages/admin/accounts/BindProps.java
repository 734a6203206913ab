/*
 * Base for admin pages that map a repository class's writable properties to external directory
 * attributes and render that mapping as XML. process reads OBJECT_TYPE and SERVICE_TYPE from each
 * request, and on the first call loads a configurable and localized button labels. It then
 * resolves a <type>_bind.xml file under the accounts config directory, rejecting paths outside it
 * and creating the file when absent. getDisplayString wraps BuildXML's output in a DSClass
 * element; BuildXML emits one element per writable property of a supported type, and
 * getExternalProperty adds the mapping from the caller's table. processButtons rebuilds that table
 * from posted form arrays when Apply is pressed and something changed; row column positions come
 * from the caller as attrIdx, isROIdx and typeIdx.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.pages.admin.object.ObjectBigDecimalPropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectBooleanPropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectDatePropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectFloatPropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectIntegerPropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectLongIntegerPropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectPropDesc;
import com.cymelia.docushare.amber.pages.admin.object.ObjectStringPropDesc;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for processing bind ds.xml files.
 *
 *
 */
public abstract class BindProps
    extends ServicePage
    implements LicenseCheckPage
{
    private static final long serialVersionUID = 1L;

    protected static final int INIT     = 0;
    protected static final int RUNNING  = 1;
    /**
     * Moves from INIT to RUNNING on the first process call, so the configurable and button labels
     * are loaded once per page instance and reused for later requests.
     */
    protected int state                 = INIT;
    protected IConfigurable configurable = null;

    /**
     * Initial capacity of the buffer BuildXML fills.
     */
    private static final int STRBUF_LEN = 512;

    protected String mObjectType        = null;  // passed as an arg
    protected String mServiceType       = null;  // passed as an arg
    protected String mDisplayFile       = null;  // extracted from OBJECT_TYPE
    protected String back               = null;  // Back button
    protected String apply              = null;  // Apply button

    /**
     * Read the request parameters and locate the bind XML file.
     *
     * @param   aRequest        the request
     * @param   aResponse       the response
     * @throws ServletException
     */
    protected void process(
        HttpServletRequest aRequest,
        HttpServletResponse aResponse
        ) throws ServletException
    {
        // Get the object type for the requested bind
        mObjectType = aRequest.getParameter( "OBJECT_TYPE" );
        mServiceType = aRequest.getParameter( "SERVICE_TYPE" );

        // Runs only on the first request handled by this instance; the parameters read above are
        // refreshed on every request.
        if ( state == INIT )
        {
            state = RUNNING;
            // Arguments are passed as they stand to the inherited lookup.
            configurable = getIConfigurable( "directory", 2 );

            // Localize buttons
            apply = getMessage( "button.apply" );
            back = getMessage( "button.back" );
        }

        // Name the source XML file based on the OBJECT_TYPE
        String configDir = mAmberUtility.getConfigDirectory() +
            "accounts" + File.separator;
        // Example: a config directory of "/ds/config/" with OBJECT_TYPE "User" gives
        // "/ds/config/accounts/User_bind.xml". A missing parameter gives "null_bind.xml" through
        // string concatenation.
        mDisplayFile = configDir + mObjectType + "_bind.xml";

        // Log data
        mLogger.debug( "OBJECT_TYPE = " + mObjectType );
        mLogger.debug( "SERVICE_TYPE = " + mServiceType  );
        mLogger.debug( "mDisplayFile = " + mDisplayFile );

        // Verify the object file for the passed object type
        File file = new File( mDisplayFile );
        // Rejects OBJECT_TYPE values, for instance ones containing "..", that would resolve
        // outside the accounts directory; the check runs before any file is created.
        if ( !isInsideDirectory( new File( configDir ), file ) )
        {
            throw new ServletException( "Invalid OBJECT_TYPE = " + mObjectType );
        }
        // A missing file is only warned about; an empty one is created, and creation errors are
        // ignored so rendering continues.
        if ( !file.exists() )
        {
            mLogger.warn( "Unable to find xml bind file for OBJECT_TYPE = " +
                mObjectType );
            try
            {
                file.createNewFile();
            }
            catch ( Exception e )
            {
                // Swallow errors
            }
        }

        // Convert back slashes to forward slashes
        mDisplayFile = mDisplayFile.replaceAll( "\\\\", "/" );
        // Together with the previous line, this turns "C:\ds\accounts\User_bind.xml" into
        // "file:C:/ds/accounts/User_bind.xml", the form kept in mDisplayFile.
        mDisplayFile = "file:" + mDisplayFile;
    }

    /**
     * Compares canonical paths, which resolve ".." segments. The separator is appended so that a
     * sibling such as "/c/accounts2/x" fails the prefix test against "/c/accounts/". IOException
     * becomes ServletException.
     */
    private static boolean isInsideDirectory( File baseDir, File file )
        throws ServletException
    {
        try
        {
            String basePath = baseDir.getCanonicalPath();
            if ( !basePath.endsWith( File.separator ) )
            {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith( basePath );
        }
        catch ( IOException e )
        {
            throw new ServletException( e.getMessage() );
        }
    }

    /**
     * objectType must name a DSClass known to the session; a null class or null property array
     * raises ServletException, and that, like any other exception here, goes through redirect.
     */
    protected String getDisplayString(
        String objectType,
        Hashtable propTable,
        int attrIdx,
        int isROIdx,
        int typeIdx,
        boolean writeback
        ) throws ServletException
    {
        StringBuffer buf = new StringBuffer();
        DSClass theDSClass = null;
        try
        {
            theDSClass = mDSSession.getDSClass( objectType );

            DSPropDesc[] props = null;
            if ( theDSClass == null )
            {
                mLogger.error("DSClass " + objectType + " is null!!!");
                throw new ServletException("DSClass " + objectType
                    + " is null!");
            }

            props = theDSClass.getPropDescs();
            if ( props == null )
            {
                throw new ServletException("DSPropDesc[] is null!");
            }

        // Set up help string for user and group XML pages, with no <>" chars
            buf.append("<DSClass locale=\"");
            buf.append(mLocale).append("\" help=\"");
            // Only an exact "User" selects the user help text; every other type uses the group
            // message key.
            buf.append(parseToEntity(getMessage(objectType.equals("User")
                ? "bind.user.properties.help" : "bind.group.properties")));
            buf.append("\" name=\"").append(objectType);
            // With no SERVICE_TYPE, the String append writes the text "null" into the attribute.
            buf.append("\" externalService=\"").append(mServiceType == null
                ? null : parseToEntity(mServiceType));
            // Tells the page whether read-only flags from the request will be honored.
            buf.append("\" externalWriteBack=\"").append(writeback);
            buf.append("\">");
            buf.append(BuildXML(props, theDSClass, propTable, attrIdx, isROIdx, typeIdx));
            buf.append("\n</DSClass>");
        }
        catch ( Exception ex )
        {
            throw redirect( ex );
        }

        // Built outside the try so the debug log sees the full document.
        String xml = buf.toString();
        if ( mLogger.isDebugEnabled() )
        {
            mLogger.debug( xml );
        }

        return xml;
    }

    /**
     * Process any attributes in the request
     * return hash table of property names and external attribute names
     */
    protected Hashtable processButtons(
        HttpServletRequest aRequest,
        Hashtable propTable,
        int attrIdx,
        int isROIdx,
        int typeIdx,
        boolean writeback
        ) throws ServletException
    {
        // A null return means there is nothing to save: no Apply, no attributes posted, or no
        // change detected.
        if ( aRequest.getParameter( "ApplyButton" ) != null )
        {
            // Without any attributes there is nothing to update, so bail
            String[] attrs = aRequest.getParameterValues("Attr");
            // Underscore-prefixed arrays carry the values the page was rendered with, for
            // comparison with the edited ones; all arrays are matched by index.
            String[] _attrs = aRequest.getParameterValues("_Attr");
            String[] props = aRequest.getParameterValues("_Prop");
            String[] types = aRequest.getParameterValues("_Type");
            String[] isRO = aRequest.getParameterValues("IsRO");
            String[] _isRO = aRequest.getParameterValues("_IsRO");
            if ( attrs == null )
            {
                return null;
            }

            // If all hidden (_) arrays are equal to non-hidden
            // then the page wasn't changed, so bail
            if ( Arrays.equals(attrs, _attrs) )
            {
                // Unchanged attribute names mean no change when write-back is off. With write-back
                // on, the read-only selections are compared too, and two null arrays count as
                // equal.
                if ( !writeback )
                {
                    return null;
                }

                if ( Arrays.equals(isRO, _isRO) )
                {
                    return null;
                }
            }

            // The table is rebuilt from scratch, so a property whose attribute field is now blank
            // drops out of the mapping.
            propTable.clear();
            for ( int i=0; i < attrs.length ; i++ )
            {
                // Skips blank attributes and entries with no matching _Prop value at the same
                // index.
                if ( attrs[i].trim().length() > 0
                    && props != null && props.length > i)
                {
                    // After the clear, a row is found only when the same property name was posted
                    // earlier in this loop; the later entry then overwrites the attribute.
                    String[] row = (String[])propTable.get( props[i] );
                    if ( row == null )
                    {
                        // Rows have three slots, so the caller's indexes must lie between 0 and 2.
                        row = new String[3];
                    }
                    row[attrIdx] = attrs[i];
                    // Read-only flags are taken from the request only with write back
                    if ( writeback )
                    {
                        // Is this property marked read-only?
                        boolean found = false;
                        // IsRO holds the property names whose boxes were checked. Example: props
                        // ["email", "phone"] with IsRO ["phone"] gives email "false" and phone
                        // "true".
                        if ( isRO != null )
                        {
                            for ( int k=0; k < isRO.length; k++ )
                            {
                                if ( isRO[k].equals( props[i]) )
                                {
                                    row[isROIdx] = "true";
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if ( !found )
                        {
                            row[isROIdx] = "false";
                        }
                    }
                    else
                    {
                        // Without write-back every mapped property is stored as read-only.
                        row[isROIdx] = "true";
                    }
                    if ( types != null && types.length > i )
                    {
                        // Unknown type names store -1; without a matching _Type entry, a new row's
                        // type slot stays null.
                        row[typeIdx] = Integer.toString( convertPropType( types[i] ));
                    }
                    if ( mLogger.isDebugEnabled() )
                    {
                        mLogger.debug( props[i] + " (" + row[attrIdx] + ","
                            + row[isROIdx] + "," + row[typeIdx] + ")");
                    }
                    propTable.put( props[i], row );
                }
            }

            // Returns the same table object that was passed in, now refilled.
            return propTable;
        }
        else
        {
            return null;
        }
    }

    /**
     * Cleans up all resources - try to do cleanup here.
     */
    protected void cleanup()
    {
        super.cleanup();
        mDisplayFile = null;
        mObjectType = null;
    }

    /**
     * From the string representation of the field type, determine the numeric
     * value used for entry into the field descriptor table.
     *
     * @param   mPropType  String representation of the field type
     * @return             Numeric value of the field type
     */
    private int convertPropType(
        String mPropType
        )
    {
        // Case-insensitive lookup; -1 for any other name. Example: "long" gives 23. The numbers
        // match the codes BuildXML switches on, but Menu (20) and Xml (21) have no case there.
        int type = -1;

        if ( mPropType.equalsIgnoreCase( "Boolean" ) )
        {
            type = 3;
        }
        else if ( mPropType.equalsIgnoreCase( "Date" ) )
        {
            type = 4;
        }
        else if ( mPropType.equalsIgnoreCase( "Float" ) )
        {
            type = 2;
        }
        else if ( mPropType.equalsIgnoreCase( "Integer" ) )
        {
            type = 1;
        }
        else if ( mPropType.equalsIgnoreCase( "Long" ) )
        {
            type = 23;
        }
        else if ( mPropType.equalsIgnoreCase( "BigDecimal" ) )
        {
            type = 22;
        }
        else if ( mPropType.equalsIgnoreCase( "Menu" ) )
        {
            type = 20;
        }
        else if ( mPropType.equalsIgnoreCase( "String" ) )
        {
            type = 10;
        }
        else if ( mPropType.equalsIgnoreCase( "Email" ) )
        {
            type = 14;
        }
        else if ( mPropType.equalsIgnoreCase( "LDAP" ) )
        {
            type = 16;
        }
        else if ( mPropType.equalsIgnoreCase( "Password" ) )
        {
            type = 13;
        }
        else if ( mPropType.equalsIgnoreCase( "Text" ) )
        {
            type = 11;
        }
        else if ( mPropType.equalsIgnoreCase( "Xml" ) )
        {
            type = 21;
        }
        else if ( mPropType.equalsIgnoreCase( "Title" ) )
        {
            type = 12;
        }
        else if ( mPropType.equalsIgnoreCase( "URL" ) )
        {
            type = 15;
        }
        return type;
    }

    /**
     * Builds the xml representation of all of the attributes for the class
     * in DSPropDesc[] props.
     *
     */
    private String BuildXML(
        DSPropDesc[] props,
        DSClass theDSClass,
        Hashtable propTable,
        int attrIdx,
        int isROIdx,
        int typeIdx
        ) throws ServletException
    {
        // One buffer collects the elements for all properties in array order.
        StringBuffer buf = new StringBuffer( STRBUF_LEN );
        try
        {
            for ( int k = 0; k < props.length; k++ )
            {
                // Ignore read-only attributes
                if ( props[k].isReadOnly() )
                {
                    continue;
                }

                //The bit that knows about the differing types of DSPropDesc
                switch ( props[k].getType() )
                {
                    // Each supported code writes its open tag text, then the helper's getXML
                    // output, then the DirService mapping, then the closing tag.
                    case 1 : // Integer
                    {
                        buf.append("\n<DSIntegerPropDesc ");
                        ObjectPropDesc obj = new ObjectIntegerPropDesc( mDSSession,
                                                                        mLogger );
                        buf.append(obj.getXML(props[k], theDSClass));
                        buf.append(getExternalProperty(props[k], propTable, attrIdx, isROIdx, typeIdx));
                        buf.append("\n</DSIntegerPropDesc>");
                        break;
                    }
                    case 2 : // Float
                    {
                        buf.append("\n<DSFloatPropDesc ");
                        ObjectPropDesc obj = new ObjectFloatPropDesc( mDSSession,
                                                                mLogger );
                        buf.append(obj.getXML(props[k], theDSClass));
                        buf.append(getExternalProperty(props[k], propTable, attrIdx, isROIdx, typeIdx));
                        buf.append("\n</DSFloatPropDesc>");
                        break;
                    }
                    case 3 : // Boolean
                    {
                        buf.append("\n<DSBooleanPropDesc ");
                        ObjectPropDesc obj = new ObjectBooleanPropDesc(
                                                    mDSSession,
                                                    mLogger );
                        buf.append(obj.getXML(props[k], theDSClass));
                        buf.append(getExternalProperty(props[k], propTable, attrIdx, isROIdx, typeIdx));
                        buf.append("\n</DSBooleanPropDesc>");
                        break;
                    }
                    case 4 : // Date
                    {
                        buf.append("\n<DSDatePropDesc ");
                        ObjectPropDesc obj = new ObjectDatePropDesc( mDSSession,
                                                                     mLogger );
                        buf.append(obj.getXML(props[k], theDSClass));
                        buf.append(getExternalProperty(props[k], propTable, attrIdx, isROIdx, typeIdx));
                        buf.append("\n</DSDatePropDesc>");
                        break;
                    }
                    case 22 : // BigDecimal
                    {
                        buf.append("\n<DSBigDecimalPropDesc ");
                        ObjectPropDesc obj = new ObjectBigDecimalPropDesc(
                                                        mDSSession,
                                                        mLogger );
                        buf.append(obj.getXML(props[k], theDSClass));
                        buf.append(getExternalProperty(props[k], propTable, attrIdx, isROIdx, typeIdx));
                        buf.append("\n</DSBigDecimalPropDesc>");
                        break;
                    }
                    case 23 : // Long
                    {
                        buf.append("\n<DSLongIntegerPropDesc ");
                        ObjectPropDesc obj = new ObjectLongIntegerPropDesc(
                                                    mDSSession,
                                                    mLogger );
                        buf.append(obj.getXML(props[k], theDSClass));
                        buf.append(getExternalProperty(props[k], propTable, attrIdx, isROIdx, typeIdx));
                        buf.append("\n</DSLongIntegerPropDesc>");
                        break;
                    }
                    // String, Text, Title, Password, Email, URL and LDAP
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    {
                        buf.append("\n<DSStringPropDesc ");
                        ObjectPropDesc obj = new ObjectStringPropDesc( mDSSession,
                                                                       mLogger );
                        buf.append(obj.getXML(props[k], theDSClass));
                        buf.append(getExternalProperty(props[k], propTable, attrIdx, isROIdx, typeIdx));
                        buf.append("\n</DSStringPropDesc>");
                        break;
                    }
                    // Any other code, such as 20 or 21, writes nothing.
                    default:
                    {
                        // Cannot bind these property types
                    }
                } // close switch
            } // close for
        }
        catch ( DSException e )
        {
            // The DSException is logged and swallowed, and whatever was built before it is still
            // returned.
            mLogger.debug("Failed to retrieve DSClass names");
            e.printStackTrace();
        }

        return buf.toString();
    }

    /**
     * Returns an xml string containing the external attribute name
     * and read-only flag, either blank or the values from the table.
     *
     */
    private String getExternalProperty(
        DSPropDesc prop,
        Hashtable propTable,
        int attrIdx,
        int isROIdx,
        int typeIdx
        ) throws ServletException
    {
        // Scans the table for a key equal to the property name. Example: a row with attribute
        // "mail" and read-only "true" gives <DirService externalPropName="mail"
        // externalIsRO="true"/>; with no row, both attributes are empty.
        StringBuffer buf = new StringBuffer();

        // Enumerate propTable to see if this name exists in it
        boolean found = false;
        Iterator i = null;
        String key = null;
        String[] row = null;
        buf.append("<DirService externalPropName=\"");
        i = propTable.keySet().iterator();
        while ( i.hasNext() )
        {
            key = (String)i.next();
            if ( prop.getName().equals( key ) )
            {
                row = (String[])propTable.get( key );
                buf.append(row[attrIdx]);
                buf.append("\" externalIsRO=\"").append(row[isROIdx]).append("\"/>");
                found = true;
                break;
            }
        }
        if ( !found )
        {
            buf.append("\" externalIsRO=\"\"/>");
        }

        return buf.toString();
    }

    public long getDSLicenseCode()
    {
        // Fixed code returned for the license check this page declares.
        return 31L;
    }
}
