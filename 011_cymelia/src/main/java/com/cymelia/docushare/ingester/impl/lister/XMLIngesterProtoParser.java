package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.DSIngesterProtoParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Parses an XML load element with DOCUMENT children into ingester protos.
 */
public class XMLIngesterProtoParser 
  implements DSIngesterProtoParser
{
  /**
   * Parses an object to an array of ingester protos.
   * 
   * @param parseable the object to parse
   * @param tempDirectory A local temporary directory  This can be <code>null</code> if the 
   *          implementation specifies so.
   */
  public DSIngesterProto[] parseToProtos(Object parseable, String tempDirectory) 
    throws DSException 
  {
    // The argument must be a JDOM Element, or the cast throws ClassCastException. Each DOCUMENT
    // child yields one proto, in document order.
    Element loadElement = (Element)parseable;
    //
    ArrayList protos = new ArrayList();
    Iterator iter = loadElement.getChildren("DOCUMENT").iterator();
    while( iter.hasNext() ) {
      DSIngesterProto nextProto = new DSIngesterProto();
      Element nextDocumentElement = (Element)iter.next();
      
      // Iterate through document element children.
      //
      Iterator docChildIter = nextDocumentElement.getChildren().iterator();
      while(docChildIter.hasNext()) {
        Element nextDocChildElement = (Element)docChildIter.next();
        
        // Handle specific cases
        // 
        if(nextDocChildElement.getName().equals("DOC_ID")) {
          nextProto.addPropertyValue("title", nextDocChildElement.getTextTrim());
          
        } else if(nextDocChildElement.getName().equals("IMAGE")) {
          // An IMAGE child without IMAGE_PATH throws NullPointerException. If several IMAGE
          // children appear, the last one sets the unique ID.
          nextProto.setUniqueID(nextDocChildElement.getChild("IMAGE_PATH").getTextTrim());
          
        } else if(nextDocChildElement.getName().equals("DCTM_LOCATION")) {          
          // FOLDER wins over DOCUMENT. A DOCUMENT child turns the proto into an add-version with
          // that handle as its container.
          if(nextDocChildElement.getChild("FOLDER") != null) {
            nextProto.setContainerDescription(nextDocChildElement.getChild("FOLDER").getTextTrim());
            
          } else if(nextDocChildElement.getChild("DOCUMENT") != null) {
            // This is an add version
            //
            nextProto.setDoingAddVersion(true);
            nextProto.setContainerHandle(new DSHandle(nextDocChildElement.getChild("DOCUMENT").getTextTrim()));
          }

        } else if(nextDocChildElement.getName().equals("SECURITY")) {
          if(nextDocChildElement.getChild("ACL") != null) {
            // ACL
            //
            nextProto.setInitialPermissions(DSIngesterProto.INITIAL_PERMISSION_DEFAULT);

            // Collect the principal entries; an owner element sets the document owner.
            //
            List<DSAclEntry> aclEntries = new ArrayList<DSAclEntry>();
            Iterator aclChildIter = nextDocChildElement.getChild("ACL").getChildren().iterator();
            while(aclChildIter.hasNext()) {
              Element nextAclChildElement = (Element)aclChildIter.next();
              if(nextAclChildElement.getName().equals("Principal")) {
                // The permission attribute must be present and an integer, or parsing fails for
                // the whole load.
                int permission = Integer.parseInt(nextAclChildElement.getAttribute("permission").getValue());
                DSHandle principal = new DSHandle(nextAclChildElement.getTextTrim());
                aclEntries.add(new DSAclEntry(principal, permission));

              } else if(nextAclChildElement.getName().equals("owner")) {
                // This must be the owner of the document
                //
                DSHandle ownerHandle = new DSHandle(nextAclChildElement.getTextTrim());
                nextProto.setOwner(ownerHandle);
              }
                
            }
            // Always set, even to an empty array, when an ACL element is present.
            nextProto.setAclEntries(aclEntries.toArray(new DSAclEntry[aclEntries.size()]));
            
          } else {
            // Security Schema
            //
            String value = nextDocChildElement.getChild("SECURITY_SCHEMA").getTextTrim();
            if(value.equals("USER")) {                                 
              nextProto.setInitialPermissions(DSIngesterProto.INITIAL_PERMISSION_OWNER);                  

            } else if(value.equals("FOLDER")) {
              nextProto.setInitialPermissions(DSIngesterProto.INITIAL_PERMISSION_INHERIT);

            } else { 
              // Just specify a string value.
              //
              nextProto.setPermissionName(value);
              
              // Now handle whether there are usage-specific instructions.  
              //
              if(nextDocChildElement.getChild("SECURITY_SCHEMA").getAttribute("usage") != null) {
                String usage = nextDocChildElement.getChild("SECURITY_SCHEMA").getAttribute("usage").getValue();
                if(usage.equals("REPLACE")) {
                  nextProto.setInitialPermissions(DSIngesterProto.INITIAL_PERMISSION_REPLACE_NAMED_PERMISSION);    
                } else if (usage.equals("MERGE")) {
                  nextProto.setInitialPermissions(DSIngesterProto.INITIAL_PERMISSION_MERGE_NAMED_PERMISSION);    
                }
              }
            }
          }
          
        // Don't ever do anything with the logical doc type!              
        } else if(nextDocChildElement.getName().equals("LOGICAL_DOC_TYPE")) {         
          // Nothing to do here.
        
        // Handle generalized case
        //
        } else {
          // Root element is the target document class
          //
          nextProto.setTargetClass(nextDocChildElement.getName());

          // Continue to all children of ATTRIBUTES
          //          
          Iterator classChildIter = nextDocChildElement.getChild("ATTRIBUTES").getChildren().iterator();
          while(classChildIter.hasNext()) {             
            Element nextClassChildElement = (Element)classChildIter.next();
            String propertyName = nextClassChildElement.getName();

            // Look for a date format
            //
            Attribute type = nextClassChildElement.getAttribute("type");
            if(type != null && type.getValue() != null && type.getValue().equals("date")) {
              // A date-typed property must carry a format attribute, or this throws.
              nextProto.setDateFormat(propertyName, nextClassChildElement.getAttribute("format").getValue());
            }

            // The property multi valued attribute
            //
            Attribute isMultiValuedAttribute = nextClassChildElement.getAttribute("multiValued");
            boolean isMultiValued = false;
            // Only the exact string "true" makes a property multi-valued.
            isMultiValued = (isMultiValuedAttribute != null && isMultiValuedAttribute.getValue() != null && isMultiValuedAttribute.getValue().equals("true"));
            
            nextProto.addPropertyValue(propertyName, nextClassChildElement.getTextTrim(), isMultiValued);
          }
        }
      }
      protos.add(nextProto);
    }
    return (DSIngesterProto[])protos.toArray(new DSIngesterProto[protos.size()]);
  }
  
}
