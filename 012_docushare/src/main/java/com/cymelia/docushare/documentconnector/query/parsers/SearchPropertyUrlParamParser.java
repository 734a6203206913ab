/*
 * Turns each "name=value" entry of the query parameters into a property query expression appended
 * to the query bean. First, the object type names already on the bean are resolved to classes.
 * Each name then takes one of three routes: a SYSTEM_-prefixed special name becomes a string
 * expression with no descriptor lookup; a name that any chosen class marks as a system property is
 * resolved against the merged descriptors of all classes; and any other name gets one expression
 * per class defining it, chained with "or". processProperty splits the key on '-' into a property
 * name and optional operators, picks an integer or string expression from the descriptor type, and
 * appends it. When no qualifying entry other than objectType is seen, a "title contains *"
 * expression is attempted instead.
 */
package com.cymelia.docushare.documentconnector.query.parsers;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorContext;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorURLParamParser;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorUtil;
import com.cymelia.docushare.documentconnector.query.ExpressionOperator;
import com.cymelia.docushare.documentconnector.query.IntegerQueryExpression;
import com.cymelia.docushare.documentconnector.query.QueryExpression;
import com.cymelia.docushare.documentconnector.query.QueryOperator;
import com.cymelia.docushare.documentconnector.query.QueryParseException;
import com.cymelia.docushare.documentconnector.query.StringQueryExpression;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPropertyUrlParamParser implements DocumentConnectorURLParamParser {

    private static final String URL_PARAMETER_SEPARATOR = "=";

    
    /**
     * This method parses the "property=value" pairs to build the property
     * query expressions, represented by StringQueryExpression or
     * IntegerQueryExpression.
     * 
     */
    @Override
    public void parse(DocumentConnectorContext context) throws QueryParseException {
        // This method has the following logic:
        // 1. Determine the object class(es) that have the property.
        // 2. Determine the property type (e.g. String, Integer, etc.) for processing subsequent logic, 
        //    including special properties.
        // 3. Uses different logic (delegation) to deal with different property type.
        // 4. Add the appropriate fully formed property query expression into the QueryBean
        //    list within DocumentConnectorContext.

        // Set once any property is searched; otherwise the default query
        // property for searching titles by any string is added.
		boolean containsPropertySearch = false;
		// Resolved once and shared by every parameter. Names the session cannot resolve are
		// dropped, so this list can be empty; in that case only special properties produce
		// expressions.
		List<DSClass> objectTypes = getObjTypeClasses(context.getQueryBean().getObjectTypes(), context);
        
		// These are raw "name=value" strings, unlike the name-keyed map that the simple parsers
		// consume.
		for (String param: context.getQueryParameters()) {
			System.out.println("parse entry: " + param);

            // Only the first '=' separates name and value, so a value may itself contain '='.
            final String[] nameValuePair = param.split(URL_PARAMETER_SEPARATOR, 2);
            // Entries without '=', or with an empty name or value such as "title=" or "=x", are
            // skipped entirely. They also do not count as property searches.
            if ((nameValuePair.length == 2) &&
                    (null != nameValuePair[0]) && (!nameValuePair[0].isEmpty()) &&
                    (null != nameValuePair[1]) && (!nameValuePair[1].isEmpty())) {

                // SYSTEM_ prefix is removed in StringQueryExpression
                String property = StringQueryExpression.getSpecialProperty(nameValuePair[0]);
                // getSpecialProperty returns "" for ordinary names. A non-empty result therefore
                // means a listed SYSTEM_ name: for example, "SYSTEM_owner-equals" arrives here as
                // "owner-equals" and is processed as a string without a descriptor.
                if ((null != property) && (!property.isEmpty())) {
                    processProperty(property, nameValuePair[1], objectTypes, context, true);
                } else if (isSystemProperty(objectTypes, nameValuePair[0])) {
                    processProperty(nameValuePair[0], nameValuePair[1], objectTypes, context);
                } else {
                    // Every other name comes here, including names no class defines. An undefined
                    // name yields an empty class list and therefore no expression, yet it still
                    // sets containsPropertySearch below.
                    processPropertyByObjClass(nameValuePair[0], nameValuePair[1], objectTypes, context);
                }

                // any parameter other than objectType counts as a property search
                if (!nameValuePair[0].equals("objectType")) {
                    containsPropertySearch = true;
                }
            }
        }

        // for default query property
        if (!containsPropertySearch) {
            // The default key is looked up like an ordinary property. It produces nothing when
            // none of the object types defines "title".
            processProperty("title-contains", "*", objectTypes, context);
        }
    }
    
    /**
     * Suppose classes A, B and C all define "status". The key "status" becomes "status-equals-or"
     * for A and B, while C keeps "status" unchanged. This gives three expressions, each resolved
     * against one class's descriptors. A key such as "status-contains-and" becomes
     * "status-contains-or" for all but the last class, so its third token is replaced.
     */
    private void processPropertyByObjClass(final String propertyName, final String propertyValue,
            final List<DSClass> objectTypes, final DocumentConnectorContext context) {

        // A non-system property is queried separately for each class that defines it,
        // the expressions being joined with "-or".
        final List<DSClass> classesWithProperty = getClassWithProperty(objectTypes, propertyName);
        // A 1-based position, compared with the list size so that only the last class keeps the
        // original key.
        int outputClassIndex = 1; 
        for (DSClass classForProperty : classesWithProperty) {
            
            String separateProperty = propertyName;
            List<DSClass> singleClassWithProperty = new ArrayList<DSClass>(1);
            singleClassWithProperty.add(classForProperty);
            
            // No need to append "-or" to the last property
            if (outputClassIndex < classesWithProperty.size()) {
                // rebuild the key as name-operator-or, defaulting the operator to "equals"
                System.out.println("processPropertyByObjClass() processing key: " + separateProperty);
                final StringBuilder sb = new StringBuilder();
                // Only the first two tokens of the key are kept. Any later token is replaced by
                // the appended "or".
                final String[] pairs = separateProperty.split("-");
                if (pairs.length > 0) {
                    sb.append(pairs[0]);
                }
                if (pairs.length > 1) {
                	sb.append("-" + pairs[1]);
                } else {
                	sb.append("-equals");
                }
                sb.append("-or");
                separateProperty = sb.toString();
            
                System.out.println("processPropertyByObjClass() new key: " +
                    "(" + outputClassIndex + ") " + separateProperty);
            }
            
            // The one-element list makes processProperty build its descriptor map from this class
            // alone.
            processProperty(separateProperty, propertyValue, singleClassWithProperty, context); // done separately
            outputClassIndex++;
        }
    }
    
    /**
     * Returns each class in objectTypes that has a descriptor named like the key's text before the
     * first '-'. Null entries are skipped, and so is any class whose descriptors throw
     * DSException, after the error is logged. The list keeps the order of objectTypes.
     */
    private List<DSClass> getClassWithProperty(final List<DSClass> objectTypes,
            final String property) {
        
        final String[] propertyInfo = property.split("-");
        final List<DSClass> objectTypesWithProperty = new ArrayList<DSClass>();
    	for (DSClass objectType : objectTypes) {
            if (objectType != null) {
                try {
                    DSPropDesc[] propDescs = objectType.getPropDescs();
                    if (null != propDescs) {
                        for (DSPropDesc pd: propDescs) {
                            if (propertyInfo[0].equals(pd.getName())) {
                                objectTypesWithProperty.add(objectType);
                                System.out.println("getClassWithProperty() added: " + objectType.getName());
                            }
                        }
                    }
                } catch (DSException dse) {
                    System.out.println("getClassWithProperty() exception: " + dse.getMessage());
                    dse.printStackTrace();
                }                        
            }
        }
        
        return objectTypesWithProperty;
    }

    /**
     * Returns true as soon as any class has a descriptor with the key's base name that reports
     * isSystem. A class whose descriptors cannot be read is skipped, so an error never makes the
     * answer true.
     */
    private boolean isSystemProperty(final List<DSClass> objectTypes,
            final String property) {
        
        final String[] propertyInfo = property.split("-");
    	for (DSClass objectType : objectTypes) {
            if (objectType != null) {
                try {
                    DSPropDesc[] propDescs = objectType.getPropDescs();
                    if (null != propDescs) {
                        for (DSPropDesc pd: propDescs) {
                            if (propertyInfo[0].equals(pd.getName()) && pd.isSystem()) {
                                // found system property, return immediately
                                System.out.println("isSystemProperty() TRUE: " + propertyInfo[0]);                                
                                return true;
                            }
                        }
                    }
                } catch (DSException dse) {
                    System.out.println("isSystemProperty() exception: " + dse.getMessage());
                    dse.printStackTrace();
                }                        
            }
        }
    	
        return false;
    }
    
    /**
     * Overload for ordinary properties. These always need a descriptor lookup, so specialProp is
     * false.
     */
    private void processProperty(final String nameValuePairKey,
            final String nameValuePairValue,
            final List<DSClass> objectTypes,
            final DocumentConnectorContext context) {
        processProperty(nameValuePairKey, nameValuePairValue, objectTypes, context, false);
    }
    
    /**
     * This method will parse the propertyName and its query operator String and determine 
     * whether we need to perform string property query or integer property query.
     */
    private void processProperty(final String propertyNameString,
            final String propertyNameValueString,
            final List<DSClass> objectTypes,
            final DocumentConnectorContext context, boolean specialProp) {

        // Rebuilt on every call from the given classes. When two classes share a property name,
        // the descriptor of the later class in the list is kept.
        final Map<String, DSPropDesc> propertyMap = getAllPropertyDescMap(objectTypes);
        
        System.out.println("processProperty(): key in SearchPropertyURL: " + propertyNameString);
        // Keys have the form name[-queryOperator[-expressionOperator]]. For example,
        // "title-contains-or" gives the tokens title, contains and or; any fourth token is ignored
        // by loadOtherMetadata.
        final String[] queryExpressionTokens = propertyNameString.split("-");
        System.out.println("processProperty(): queryExpressionTokens in SearchPropertyURL: " + queryExpressionTokens);
        QueryExpression queryExpression = null;
        
        // A key made only of dashes, such as "--", splits into an empty array and produces no
        // expression.
        if (queryExpressionTokens.length > 0) {
            String propertyName = queryExpressionTokens[0]; 
            System.out.println("propertyName in SearchPropertyURL: " + propertyName);
            DSPropDesc propDesc = null;
            // Special properties skip the lookup below. They keep this STRING type and a null
            // descriptor.
            int type = DSPropTypes.STRING;
            
            // do not lookup if we are looking up the property of special
            // property type
            if (!specialProp) {
                // Find the property type and determine the appropriate QueryExpression
                propDesc = propertyMap.get(propertyName);
                if (null != propDesc) {
                    type = propDesc.getType();
                } else {
                    // when the property is not available, we have to skip processing
                    System.out.println("processProperty() propDesc: null");
                    // A name that none of the given classes defines produces no expression and no
                    // error.
                    return;
                }
            }
            switch (type) {
                case DSPropTypes.INTEGER:
                    queryExpression = new IntegerQueryExpression();
                    queryExpression.setPropertyName(propertyName);
                    queryExpression.setDsPropertyDesc(propDesc);
                    queryExpression.setPropertyValue(propertyNameValueString);
                    loadOtherMetadata((IntegerQueryExpression) queryExpression, queryExpressionTokens);
                    break;
                // Date properties are recognised but produce no expression. queryExpression stays
                // null, so nothing is added to the bean.
                case DSPropTypes.DATE:
                    System.out.println("processProperty: Date propety not supported " + propertyName);
                    break;
                case DSPropTypes.STRING:
                    queryExpression = new StringQueryExpression();
                    queryExpression.setPropertyName(propertyName);
                    queryExpression.setDsPropertyDesc(propDesc);
                    queryExpression.setPropertyValue(propertyNameValueString);
                    // Only string expressions receive the special flag. Special names always take
                    // this branch, because their type stays STRING.
                    queryExpression.setSpecialProp(specialProp);
                    loadOtherMetadata((StringQueryExpression) queryExpression, queryExpressionTokens);
                    break;
                // Any other property type returns without adding an expression.
                default:
                    System.out.println("processProperty: unknown propety type " + propertyName);
                    return;
            }
            if (null != queryExpression) {
                context.getQueryBean().addQueryExpression(queryExpression);
            }
        }
    }
    
    private Map<String, DSPropDesc> getAllPropertyDescMap(final List<DSClass> objectTypes) {
        // Properties with the same name in several classes overwrite each other
        Map<String, DSPropDesc> map = new HashMap<String, DSPropDesc>();
    	for (DSClass objectType : objectTypes) {
            System.out.println("getAllPropertyDescMap: " + objectType);
            if (objectType != null) {
                try {
                    DSPropDesc[] propDescs = objectType.getPropDescs();
                    System.out.println("getAllPropertyDescMap: " + propDescs);
                    if (null != propDescs) {
                        for (DSPropDesc propDesc: propDescs) {
                            // Keyed by the plain descriptor name, which processProperty matches
                            // against the key's first token.
                            map.put(propDesc.getName(), propDesc);
                        }
                    }
                } catch (DSException dse) {
                    System.out.println("getAllPropertyDescMap() exception: " + dse.getMessage());
                    dse.printStackTrace();
                }                        
            }
        }
        return map;
    }
    
    /**
     * Applies the optional second and third key tokens to the expression. Tokens that do not
     * convert are logged and ignored, so the expression keeps whatever operators it already has
     * and the parse continues.
     */
    private void loadOtherMetadata(final QueryExpression queryExpression, 
            final String[] queryExpressionTokens) {

    	if (queryExpressionTokens.length > 1) {
            final QueryOperator queryOperator = DocumentConnectorUtil.toQueryOperator(queryExpressionTokens[1]);
            // The operator is set only if it converts and is contains or equals. This check uses
            // StringQueryExpression's set for integer expressions as well.
            if (null != queryOperator && StringQueryExpression.VALID_QUERY_OPERATORS.contains(queryOperator)) {
                queryExpression.setQueryOperator(queryOperator);
            } else {
                System.out.println("loadOtherMetadata() expressionOperator: invalid");
            }
        }

        if (queryExpressionTokens.length > 2) {
            final ExpressionOperator expressionOperator = 
                    DocumentConnectorUtil.toExpressionOperator(queryExpressionTokens[2]);
            if (null != expressionOperator) {
                queryExpression.setExpressionOperator(expressionOperator);
            } else {
                System.out.println("loadOtherMetadata() expressionOperator: null");
            }
        }
    }
    
    /**
     * Maps each object type name to its class through the session. Names that resolve to null, or
     * whose lookup throws, are skipped after logging. The result keeps the input order.
     */
    private List<DSClass> getObjTypeClasses(final List<String> objectTypes,
            final DocumentConnectorContext context) {

        List<DSClass> objectTypeClasses = new ArrayList<DSClass>(objectTypes.size());
        
        for (String objectType : objectTypes) {
            try {
                DSClass dsClass = context.getDsSession().getDSClass(objectType);
                if (null != dsClass) {
                    objectTypeClasses.add(dsClass);
                }
            } catch (Exception e) {
                System.out.println("getObjTypeClasses() exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
        
        return objectTypeClasses;
    }
}
