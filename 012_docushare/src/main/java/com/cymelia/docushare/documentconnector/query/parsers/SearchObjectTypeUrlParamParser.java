/*
 * Resolves the objectType parameter into the list of class names to search, and stores that list
 * on the query bean. A missing value yields just "Document". The word "all", in any letter case,
 * yields every class cloned from Document plus Document itself. Any other value is read as a
 * comma-separated list: each trimmed name is kept only if the session resolves it to a class, and
 * "Document" is used when no name survives. The property parser reads this list from the bean to
 * find property descriptors.
 */
package com.cymelia.docushare.documentconnector.query.parsers;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorContext;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorURLParam;
import com.cymelia.docushare.documentconnector.query.QueryParseException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchObjectTypeUrlParamParser extends SimpleUrlParamParser {
    
    public static final String DEFAULT_SEARCH_OBJ_TYPE = "Document";
    
    @Override
    protected void process(String paramValue,
            DocumentConnectorContext context) throws QueryParseException {
        
        List<String> searchObjTypes = null;
        
        if (null == paramValue) {
            searchObjTypes = new ArrayList<String>(1);
            searchObjTypes.add(DEFAULT_SEARCH_OBJ_TYPE);
        } else if (paramValue.equalsIgnoreCase("all")) {
            searchObjTypes = getAllCustomObjectsOfDocuments(context.getDsSession());
        } else {
            searchObjTypes = toSearchObjTypes(paramValue, context);
            System.out.println("searchObjTypes size: " + searchObjTypes.size() + " " + searchObjTypes.isEmpty());
            // A list such as "Foo, Bar" in which neither class exists falls back to Document
            // rather than failing the parse.
            if (searchObjTypes.isEmpty()) {
            	searchObjTypes.add(DEFAULT_SEARCH_OBJ_TYPE);
            }
        }
        
        if (null == searchObjTypes || searchObjTypes.isEmpty()) {
            throw new QueryParseException("Invalid Search Object Type.");
        }
        
        context.getQueryBean().setObjectTypes(searchObjTypes);
    }

    /**
     * Gathers the names of classes other than Document that report isClonedFrom the Document
     * class. Any exception ends the scan, is logged, and keeps the names found so far. Document is
     * appended last in every case, so the result always holds at least one name.
     */
    private static List<String> getAllCustomObjectsOfDocuments(final DSSession dsSession) {
        List<String> docObjectsAndCustomObjects = new LinkedList<String>();
        try {
            DSClass[] allClasses = dsSession.getDSClasses();
            for (int i = 0; i < allClasses.length; ++i) {
                // The name test ignores case. The Document class is fetched from the session again
                // for each class examined.
                if (!allClasses[i].getName().equalsIgnoreCase(DEFAULT_SEARCH_OBJ_TYPE) &&
                        allClasses[i].isClonedFrom(dsSession.getDSClass(DEFAULT_SEARCH_OBJ_TYPE))) {
                    docObjectsAndCustomObjects.add(allClasses[i].getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        docObjectsAndCustomObjects.add(DEFAULT_SEARCH_OBJ_TYPE);
        return docObjectsAndCustomObjects;
    }
    
    private List<String> toSearchObjTypes(final String inputString,
            final DocumentConnectorContext context) {
        
        // For example, " Document , Foo" gives "Document" and "Foo" after trimming. An empty
        // piece, such as the middle of "a,,b", is trimmed to "" and checked by isValid like any
        // other name.
        final String[] splitStrings = inputString.split(",");
        final List<String> searchObjTypes = new ArrayList<String>(splitStrings.length);
        
        for (String objTypeName : splitStrings) {
            objTypeName = objTypeName.trim();
            System.out.println("Obj Type: [" + objTypeName + "] " + isValid(objTypeName, context));
            if ((null != objTypeName) && isValid(objTypeName, context)) {
                searchObjTypes.add(objTypeName);
            }
        }
        
        return searchObjTypes;
    }
    
    /**
     * A name is valid when the session returns a non-null class for it. An exception during the
     * lookup is logged and counts as invalid.
     */
    private boolean isValid(final String objectTypeName,
            final DocumentConnectorContext context) {
        try {
            DSClass dsClass = context.getDsSession().getDSClass(objectTypeName);
            System.out.println("isValid: " + dsClass);
            if (null == dsClass) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }

    @Override
    protected DocumentConnectorURLParam getParamKey() {
        return DocumentConnectorURLParam.objectType;
    }

}
