/*
 * Builds the DSPropertyValue subclass that matches a DSPropertyID's type, choosing the concrete
 * class by switching on DSPropertyType. One method creates an empty value from the ID alone and
 * attaches the ID to it. The other creates a value that reads its data from a Saxon node through
 * the given XPath, and it covers more types. Both return null for types they do not handle, so
 * callers must check the result.
 */
package com.cymelia.docushare.opencmis.fileshare;

import javax.xml.xpath.XPath;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public
class DSPropertyValueFactory 
{

	/**
	 * SLF4J logger, used only to report types the node-based factory does not handle.
	 */
	final
    private
    static
    Logger log = 
    LoggerFactory.getLogger(DSPropertyValueFactory.class);
    
	/**
	 * Precondition: propID is non-null and getType returns non-null, since a switch on a null enum
	 * value throws NullPointerException. Covers the simple types plus PATHS_TO_ROOT and
	 * F_REFERENCE. SCHEMATA, VERSIONS, DOCUMENT_TREE, LICENSE and UNSUPPORTED reach the default
	 * branch and yield null.
	 */
	public static DSPropertyValue getDSPropertyValue(DSPropertyID propID)
    {
		DSPropertyValue dsPropertyValue = null;
		
		DSPropertyName propName = propID.getPropertyName();

		DSPropertyType propType = propID.getType();
		
	    switch (propType)
	    {
    	case STRING:
    		
    		dsPropertyValue = new DSStringPropertyValue(propName);
    		break;
    		
    	case BIGDECIMAL:
    		
    		dsPropertyValue = new DSBigDecimalPropertyValue(propName);
    		break;
    		
    	case BOOLEAN:
    	    
    		dsPropertyValue = new DSBooleanPropertyValue(propName);
    		break;
    	
        case INTEGER:
        	
    		dsPropertyValue = new DSIntegerPropertyValue(propName);
    		break;
    		
    	case DATE:
    		
    		dsPropertyValue = new DSDatePropertyValue(propName);
            break;
            
        case EMAIL:
        	
    		dsPropertyValue = new DSEmailPropertyValue(propName);
        	break;
        	
        case FLOAT:
        	
    		dsPropertyValue = new DSFloatPropertyValue(propName);
    		break;
    		
        case HANDLE_REFERENCE:
        	
    		dsPropertyValue = new DSHandleRefPropertyValue(propName);
    		break;
    		
        case HANDLE_LIST:
        	
    		dsPropertyValue = new DSHandleListPropertyValue(propName);
    		break;
    		
    	case LONG:
    	    
    		dsPropertyValue = new DSLongPropertyValue(propName);
    		break;
    		
        case MENU:
        	
    		dsPropertyValue = new DSMenuPropertyValue(propName);
    		break;
    		
        case PATHS_TO_ROOT:
        	
    		dsPropertyValue = new DSPathsPropertyValue(propName);
    		break;
    		
    	case TEXT:
    		
    		dsPropertyValue = new DSTextPropertyValue(propName);
    		break;

    	case URL:
    	    
    		dsPropertyValue = new DSURLPropertyValue(propName);
    		break;
    		
    	case F_REFERENCE:
    	    
    		dsPropertyValue = new FalconReferencePropertyValue(propName);
    		break;
    		
		// Nothing is logged here, unlike the node-based overload; the caller only sees a null
		// result.
		default:
			break;	
        }

        // The ID is attached after construction because the constructors take only the name. The
        // call is skipped for a null result, which would otherwise throw NullPointerException.
        if(dsPropertyValue != null) dsPropertyValue.setDSPropertyID(propID);
	    
		return dsPropertyValue;
    }
	
	/**
	 * Builds a value populated from node via xpath; any DSException comes from the subclass
	 * constructors it calls. Besides the types of the ID-only overload, it also handles SCHEMATA,
	 * VERSIONS, DOCUMENT_TREE and LICENSE, so of the DSPropertyType values only UNSUPPORTED
	 * reaches the default branch.
	 */
	public static
    DSPropertyValue getDSPropertyValue(NodeInfo node,
                                       XPath xpath,
	                                   DSPropertyID propID) throws DSException
    {
		DSPropertyValue dsPropertyValue = null;
		
		DSPropertyName propName = propID.getPropertyName();

		DSPropertyType propType = propID.getType();
		
	    switch (propType)
	    {
    	case STRING:
    		
    		dsPropertyValue = new DSStringPropertyValue(propName,node,xpath);
    		break;
    		
    	case BIGDECIMAL:
    		
    		dsPropertyValue = new DSBigDecimalPropertyValue(propName,node,xpath);
    		break;
    		
    	case BOOLEAN:
    	    
    		dsPropertyValue = new DSBooleanPropertyValue(propName,node,xpath);
    		break;
    	
        case INTEGER:
        	
    		dsPropertyValue = new DSIntegerPropertyValue(propName,node,xpath);
    		break;
    		
    	case DATE:
    		
    		dsPropertyValue = new DSDatePropertyValue(propName,node,xpath);
            break;
            
        case EMAIL:
        	
    		dsPropertyValue = new DSEmailPropertyValue(propName,node,xpath);
        	break;
        	
        case FLOAT:
        	
    		dsPropertyValue = new DSFloatPropertyValue(propName,node,xpath);
    		break;
    		
        case HANDLE_REFERENCE:
        	
    		dsPropertyValue = new DSHandleRefPropertyValue(propName,node,xpath);
    		break;
    		
        case HANDLE_LIST:
        	
    		dsPropertyValue = new DSHandleListPropertyValue(propName,node,xpath);
    		break;
    		
    	case LONG:
    	    
    		dsPropertyValue = new DSLongPropertyValue(propName,node,xpath);
    		break;
    		
        case MENU:
        	
    		dsPropertyValue = new DSMenuPropertyValue(propName,node,xpath);
    		break;
    		
        case PATHS_TO_ROOT:
        	
    		dsPropertyValue = new DSPathsPropertyValue(propName,node,xpath);
    		break;
    		
    	case TEXT:
    		
    		dsPropertyValue = new DSTextPropertyValue(propName,node,xpath);
    		break;

    	case URL:
    	    
    		dsPropertyValue = new DSURLPropertyValue(propName,node,xpath);
    		break;
    		
    	case F_REFERENCE:
    	    
    		dsPropertyValue = new FalconReferencePropertyValue(propName,
    		                                                   node,
    		                                                   xpath);
    		break;
    		
        // The complex types from here on are built only by this overload, from a node, never by
        // the ID-only overload.
        case SCHEMATA:
            
            dsPropertyValue = new DSSchemataPropertyValue(propName,
                                                          node,
                                                          xpath);
            break;
            
	    case VERSIONS:
		    
		    dsPropertyValue = new DSVersionsPropertyValue(propName,
		                                                  node,
		                                                  xpath);
		    break;
		    
	    case DOCUMENT_TREE:
		    
		    dsPropertyValue = new DSDocumentTreePropertyValue(propName,
		                                                      node,
		                                                      xpath);
		    break;
		    
	    case LICENSE:
		    
		    dsPropertyValue = new DSLicensePropertyValue(propName,
		                                                 node,
		                                                 xpath);
		    break;
    		
		default:
			
		    // The debug guard skips building the message string when debug logging is off; the
		    // result stays null, e.g. for UNSUPPORTED.
		    if(log.isDebugEnabled())
		    {
		        log.debug("Need to handle type " + propType.toString());
		    }
			break;	
        }

        // Unlike the ID-only overload, this method does not call setDSPropertyID, so propID is not
        // attached here.
        return dsPropertyValue;
    }
}
