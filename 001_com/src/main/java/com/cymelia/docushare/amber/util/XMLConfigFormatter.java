/*
 * Turns a configuration bean into one contentobject XML string for an admin form. Each public
 * entry point builds the root in start, fills property elements from the bean, then hands the root
 * to finish. finish appends success, entered fields, errors and, for getXmlWithArgs, leftover
 * arguments, then serializes. Every option read from the args map is optional: a missing map, a
 * missing key or a value of the wrong type is skipped.
 */
package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.impl.server.Attribute;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Writes a configuration bean as the XML that the XSLT of an admin page turns into a form:
 * <pre>
 * &lt;contentobject class="..." actionPage="..."&gt;
 *   &lt;property name="X" method="getX" label="..." [htmlType=".."] [readonly="true"]&gt;
 *     &lt;value&gt;..&lt;/value&gt; [&lt;option name=".." value=".." [selected="true"]/&gt;...]
 *     [&lt;error message="key"&gt;text&lt;/error&gt;]
 *   &lt;/property&gt;...
 *   [&lt;success&gt;..&lt;/success&gt;] [&lt;field name=".."&gt;value&lt;/field&gt;...] [&lt;arg name=".."&gt;..&lt;/arg&gt;...]
 * &lt;/contentobject&gt;
 * </pre>
 * The properties are the bean's getters (getX(), isX()), or for a dynamic bean its attributes
 * (getAttributes()). The arguments say how: "prependLabel" (prefix of the label keys),
 * "actionPage", "ignore" (getters or properties left out), "readonly", "renameMethods" (getter
 * name -&gt; label or label key), "htmlType" and "htmlValues" (property -&gt; control and its
 * Attribute[] choices), "success", "fields" (ValidationFields entered) and "errors"
 * (ErrorMessage[] of the fields).
 */
public class XMLConfigFormatter {

    /**
     * Argument names the formatter itself reads; finish leaves them out when turning the remaining
     * arguments into arg elements.
     */
    private static final String[] KNOWN_ARGS = {
        "prependLabel", "actionPage", "ignore", "readonly", "renameMethods", "htmlType",
        "htmlValues", "success", "fields", "errors"
    };

    /**
     * The bean by its getters.
     */
    public static String getXML(Object bean, Map args, Locale locale) throws Exception {
        // The three entry points differ in how property elements are filled and in whether unknown
        // arguments are written.
        Element root = start(bean, args);
        addGetterProperties(root, bean, args, locale);
        return finish(root, args, locale, false);
    }

    /**
     * The bean by its getters, with the other arguments (request parameters) as arg elements.
     */
    public static String getXmlWithArgs(Object bean, Map args, Locale locale) throws Exception {
        Element root = start(bean, args);
        addGetterProperties(root, bean, args, locale);
        // With true, every non-null argument not in KNOWN_ARGS becomes an arg element, after the
        // errors.
        return finish(root, args, locale, true);
    }

    /**
     * A dynamic bean by its attributes (getAttributes()).
     */
    public static String getDynamicXML(Object bean, Map args, Locale locale) throws Exception {
        Element root = start(bean, args);
        // The bean must declare a public no-argument getAttributes returning Attribute[];
        // otherwise reflection throws and nothing is returned.
        Method getAttributes = bean.getClass().getMethod("getAttributes", new Class[0]);
        Attribute[] attrs = (Attribute[]) getAttributes.invoke(bean, new Object[0]);
        if (attrs != null) {
            for (int i = 0; i < attrs.length; i++) {
                // Each attribute becomes a property named after it, with the method attribute
                // "get" plus that name.
                addProperty(root, attrs[i].getName(), "get" + attrs[i].getName(), attrs[i].getValue(), args, locale);
            }
        }
        return finish(root, args, locale, false);
    }

    private static Element start(Object bean, Map args) {
        Element root = new Element("contentobject");
        root.setAttribute("class", bean.getClass().getName());
        String actionPage = (args == null) ? null : (String) args.get("actionPage");
        if (actionPage != null) {
            root.setAttribute("actionPage", actionPage);
        }
        return root;
    }

    private static void addGetterProperties(Element root, Object bean, Map args, Locale locale) throws Exception {
        // Class.getMethods returns methods in no fixed order, so sorting by name makes the
        // property order stable and alphabetical by method name, e.g. getHost before getPort
        // before isEnabled.
        Method[] methods = bean.getClass().getMethods();
        Arrays.sort(methods, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Method) o1).getName().compareTo(((Method) o2).getName());
            }
        });
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            String methodName = m.getName();
            String name = propertyName(methodName);
            // Skips names that are not getX or isX, methods taking arguments, statics, and those
            // declared by Object, so getClass never becomes a property.
            if (name == null || m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
                || m.getDeclaringClass() == Object.class) {
                continue;
            }
            if (m.getReturnType() == Void.TYPE || isListed(args, "ignore", methodName, name)) {
                continue;
            }
            // The getter is really called, so any exception it throws ends the whole formatting.
            Object value = m.invoke(bean, new Object[0]);
            // An Attribute[] result is expanded into one property per attribute instead of a
            // single property; the getter's own name is then not written.
            if (value instanceof Attribute[]) {
                // a dynamic part of the bean: one property a attribute
                Attribute[] attrs = (Attribute[]) value;
                for (int j = 0; j < attrs.length; j++) {
                    addProperty(root, attrs[j].getName(), "get" + attrs[j].getName(), attrs[j].getValue(), args, locale);
                }
                continue;
            }
            addProperty(root, name, methodName, value, args, locale);
        }
    }

    private static void addProperty(Element root, String name, String methodName, Object value, Map args, Locale locale) {
        // Checked again here because expanded attributes reach this method without passing the
        // check above.
        if (isListed(args, "ignore", methodName, name)) {
            return;
        }
        Element property = new Element("property");
        property.setAttribute("name", name);
        property.setAttribute("method", methodName);
        property.setAttribute("label", label(name, methodName, args, locale));
        property.setAttribute("type", typeName(value));
        if (isListed(args, "readonly", methodName, name)) {
            property.setAttribute("readonly", "true");
        }
        // htmlType and htmlValues are keyed by property name only, not by getter name.
        String htmlType = (String) lookup(args, "htmlType", name);
        if (htmlType != null) {
            property.setAttribute("htmlType", htmlType);
        }
        String text = valueText(value);
        property.addContent(new Element("value").setText(text));
        Object options = lookup(args, "htmlValues", name);
        if (options instanceof Attribute[]) {
            Attribute[] choices = (Attribute[]) options;
            for (int i = 0; i < choices.length; i++) {
                Element option = new Element("option");
                option.setAttribute("name", String.valueOf(choices[i].getName()));
                String optionValue = valueText(choices[i].getValue());
                option.setAttribute("value", optionValue);
                // An option is marked selected when its text equals the property's text. For
                // example, value Integer 5 and a choice with value "5" both give "5".
                if (optionValue.equals(text)) {
                    option.setAttribute("selected", "true");
                }
                property.addContent(option);
            }
        }
        root.addContent(property);
    }

    private static String finish(Element root, Map args, Locale locale, boolean withArgs) {
        if (args != null) {
            Object success = args.get("success");
            if (success != null) {
                // Any object is accepted and written through toString.
                root.addContent(new Element("success").setText(success.toString()));
            }
            Object fields = args.get("fields");
            if (fields instanceof List) {
                for (Iterator it = ((List) fields).iterator(); it.hasNext();) {
                    // Each list element must be a ValidationField; anything else throws
                    // ClassCastException.
                    ValidationField field = (ValidationField) it.next();
                    Element element = new Element("field");
                    element.setAttribute("name", String.valueOf(field.getName()));
                    element.setText(valueText(field.getValue()));
                    root.addContent(element);
                }
            }
            Object errors = args.get("errors");
            if (errors instanceof ErrorMessage[]) {
                ErrorMessage[] messages = (ErrorMessage[]) errors;
                for (int i = 0; i < messages.length; i++) {
                    Element error = new Element("error");
                    error.setAttribute("field", String.valueOf(messages[i].getFieldName()));
                    error.setAttribute("message", String.valueOf(messages[i].getMessage()));
                    // Holds the message resolved for the locale, while the message attribute keeps
                    // the key.
                    error.setText(XSLTMessage.getMessage(messages[i].getMessage(), messages[i].getTextFormats(), locale));
                    // A JDOM element can have only one parent, so the copy placed under the
                    // property is a clone and the original still goes under the root.
                    attachError(root, messages[i].getFieldName(), (Element) error.clone());
                    root.addContent(error);
                }
            }
            if (withArgs) {
                for (Iterator it = args.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = String.valueOf(entry.getKey());
                    if (Arrays.asList(KNOWN_ARGS).contains(key) || entry.getValue() == null) {
                        continue;
                    }
                    Element arg = new Element("arg");
                    arg.setAttribute("name", key);
                    arg.setText(valueText(entry.getValue()));
                    root.addContent(arg);
                }
            }
        }
        // Raw format adds no indentation or line breaks, so text values reach the XSLT unchanged.
        return new XMLOutputter(Format.getRawFormat()).outputString(new Document(root));
    }

    /**
     * The error also goes under the property of the field it is about.
     */
    private static void attachError(Element root, String fieldName, Element error) {
        // Only the first property with a matching name gets the error. A null field name matches
        // none, so the error then appears only at the root.
        for (Iterator it = root.getChildren("property").iterator(); it.hasNext();) {
            Element property = (Element) it.next();
            if (property.getAttributeValue("name").equals(fieldName)) {
                property.addContent(error);
                return;
            }
        }
    }

    private static String label(String name, String methodName, Map args, Locale locale) {
        // Renames are keyed by the getter name, e.g. getHost or getAttrName for an expanded
        // attribute, not by the property name.
        Object renamed = lookup(args, "renameMethods", methodName);
        String key;
        if (renamed != null) {
            key = renamed.toString();
        } else {
            String prefix = (args == null) ? null : (String) args.get("prependLabel");
            // With prependLabel "Mail" and property Host, the key is "MailHost".
            key = (prefix == null ? "" : prefix) + name;
        }
        String text = XSLTMessage.getMessage(key, locale);
        // When no message exists for the key, the key itself is shown as the label.
        return (text == null) ? key : text;
    }

    private static boolean isListed(Map args, String list, String methodName, String name) {
        Object o = (args == null) ? null : args.get(list);
        // Each list is a Map whose keys are matched and whose values are not read.
        if (!(o instanceof Map)) {
            return false;
        }
        Map map = (Map) o;
        // Either the getter name or the property name may be listed, so "getHost" and "Host" both
        // match.
        return map.containsKey(methodName) || map.containsKey(name);
    }

    private static Object lookup(Map args, String list, String key) {
        Object o = (args == null) ? null : args.get(list);
        return (o instanceof Map) ? ((Map) o).get(key) : null;
    }

    /**
     * getFoo -&gt; Foo, isFoo -&gt; Foo; null for other names.
     */
    private static String propertyName(String methodName) {
        // Bare "get" and "is" give null because the length checks need at least one character
        // after the prefix.
        if (methodName.startsWith("get") && methodName.length() > 3) {
            return methodName.substring(3);
        }
        if (methodName.startsWith("is") && methodName.length() > 2) {
            return methodName.substring(2);
        }
        return null;
    }

    private static String typeName(Object value) {
        if (value instanceof Boolean) {
            return "boolean";
        }
        if (value instanceof Number) {
            return "number";
        }
        // Null and any other non-Boolean, non-Number value count as "string".
        return "string";
    }

    private static String valueText(Object value) {
        if (value == null) {
            // Null gives an empty string, so a value element is never left without text.
            return "";
        }
        if (value instanceof Object[]) {
            StringBuffer sb = new StringBuffer();
            Object[] values = (Object[]) value;
            // Array items are joined with commas, recursing into nested arrays. For example, {"a",
            // null, "b"} gives "a,,b".
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(valueText(values[i]));
            }
            return sb.toString();
        }
        return value.toString();
    }
}
