/*
 * Holds the element and attribute names that the pipeline handlers look up in pipeline XML, such
 * as variable, select and nodeset for forEach, and test for if. Each constant is a plain string,
 * and a few are built from others.
 */
package com.cymelia.docushare.pipeline.elements;

public abstract class PipelineConstants {
    /**
     * Returns its argument unchanged; every constant passes through it, so each value is exactly
     * the literal written here.
     */
    private static String k(String x) { return x; }
    
    public static final String PIPELINE = k("pipeline");
    public static final String TRANSFORM = k("transform");
    /**
     * State reads this name as a child element of the state element.
     */
    public static final String STATE_TRANSFORM_NAME = k("transformName");
    public static final String INCLUDE = k("include");
    public static final String ACTION = k("action");
    public static final String METHOD = k("method");
    public static final String POST = k("post");
    public static final String PUT = k("put");
    public static final String DELETE = k("delete");
    public static final String GET = k("get");
    public static final String OPTIONS = k("options");    
    /**
     * Holds the same text as THROW_EXCEPTION; it is deprecated, so new code should use
     * THROW_EXCEPTION.
     */
    @Deprecated public static final String EXCEPTION = k("throwException");
    public static final String THROW_EXCEPTION = k("throwException");
    public static final String ALLOW_ACCESS = k("allowAccess");
    public static final String RESOURCE = k("resource");
    public static final String RESOURCE_ATTRIBUTE = k("@" + RESOURCE);
    public static final String RESOURCE_ATTRIBUTE_OR_ELEMENT = k(RESOURCE_ATTRIBUTE + "|" + RESOURCE);
    public static final String CHOOSE = k("choose");
    public static final String WHEN = k("when");
    public static final String OTHERWISE = k("otherwise");
    /**
     * Attribute that holds the If element's condition expression.
     */
    public static final String TEST = k("test");
    public static final String STATE = k("state");
    public static final String REPLACE = k("replace");
    public static final String ASSERT = k("assert"); 
    /**
     * ForEach, Replace and the variable elements share these attribute names for the bound name
     * and its expression.
     */
    public static final String VARIABLE = k("variable");
    public static final String ERROR = k("error");
    public static final String SELECT = k("select");
    public static final String DEFAULT = k("default");
    public static final String DOCUMENT = k("document");
    public static final String TYPE= k("type");
    public static final String COPY = k("copy");
    public static final String NUMBER= k("number");
    public static final String DECIMAL = k("decimal");
    public static final String INTEGER = k("integer");
    public static final String STRING = k("string");
    public static final String ELEMENT = k("element");
    public static final String BOOLEAN= k("boolean");
    public static final String NAME = k("name");
    public static final String SET = k("set");
    public static final String SCHEMA = k("schema");
    public static final String SRC = k("src");
    public static final String CONVERT = k("convert");
    /**
     * Attribute name in lower case; State reads it from its transformName child.
     */
    public static final String MEDIATYPE= k("mediatype");
    public static final String IF = k("if");
    public static final String FOREACH = k("forEach");
    /**
     * Attribute that holds the expression producing ForEach's items.
     */
    public static final String NODESET = k("nodeset");
    public static final String WHILE = k("while");
    public static final String STATUS = k("status");
    public static final String CODE = k("code");
    public static final String LOGXML = k("logXML");
    /**
     * The level and message attributes are read by LogXML.
     */
    public static final String LEVEL = k("level");
    public static final String MESSAGE = k("message");
    
    
}
