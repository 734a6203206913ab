/*
 * Parses text of the form type/subtype followed by ";attribute=value" parameters and writes it
 * back as text. The constructor pulls items one at a time from a BasicGrammerParser. It requires a
 * token, a '/' and a token, and throws MalformedMediaTypeException otherwise, while badly formed
 * parameters are skipped rather than rejected. Parameter names are lowercased, but type, subtype
 * and values keep their case. toString rebuilds the text and lets BasicGrammer decide how each
 * value is written.
 */
package jp.co.beltelio.mime;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MediaType {

    private static final char TYPE_SUBTYPE_SEPARATOR = '/';

    private static final char PARAMETER_SEPARATOR = ';';

    private static final char ATTRIBUTE_VALUE_SEPARATOR = '=';

    private String type;

    private String subtype;

    private Map parameters;

    public MediaType(String mediaType) throws MalformedMediaTypeException {
        BasicGrammerParser parser = new BasicGrammerParser(mediaType);
        // the parser reports a token as Integer.MAX_VALUE and a quoted string as 2147483646
        int c = parser.next();
        if (c != Integer.MAX_VALUE) {
            throw new MalformedMediaTypeException(mediaType);
        }
        this.type = parser.getValue();
        if ((c = parser.next()) != TYPE_SUBTYPE_SEPARATOR) {
            throw new MalformedMediaTypeException(mediaType);
        }
        if ((c = parser.next()) != Integer.MAX_VALUE) {
            throw new MalformedMediaTypeException(mediaType);
        }
        this.subtype = parser.getValue();
        this.parameters = new HashMap();
        c = parser.next();
        // A negative code ends the loop. When a parameter stops early, c keeps the item that broke
        // it and is checked again, so in "a/b; x; y=1" the ';' after x starts the y parameter.
        while (c >= 0) {
            if (c == PARAMETER_SEPARATOR) {
                if ((c = parser.next()) == Integer.MAX_VALUE) {
                    String attribute = parser.getValue().toLowerCase();
                    if ((c = parser.next()) == ATTRIBUTE_VALUE_SEPARATOR) {
                        c = parser.next();
                        if (c == Integer.MAX_VALUE || c == 2147483646) {
                        	// A repeated attribute overwrites the earlier value.
                        	parameters.put(attribute, parser.getValue());
                        }
                    }
                }
            } else {
                c = parser.next();
            }
        }
        // Frozen so that getParameters returns a map callers cannot change.
        parameters = Collections.unmodifiableMap(parameters);
    }

    public String getType() {
    	return type;
    }
    
    public String getSubtype() {
        return subtype;
    }

    public Map getParameters() {
    	return parameters;
    }
    
    @Override
    public String toString() {
        // Capacity guesses 19 characters per parameter, and the buffer grows past it if needed.
        StringBuffer sb = new StringBuffer(type.length() + 1 
        			+ subtype.length() + parameters.size() * 19);
        sb.append(type);
        sb.append(TYPE_SUBTYPE_SEPARATOR);
        sb.append(subtype);
        if (!parameters.isEmpty()) {
            // Parameters come out in map iteration order, not input order.
            Iterator ite = parameters.entrySet().iterator();
            BasicGrammer grammer = BasicGrammer.INSTANCE;
            while (ite.hasNext()) {
                Map.Entry entry = (Map.Entry) ite.next();
                sb.append(PARAMETER_SEPARATOR);
                sb.append(' ');
                sb.append((String) entry.getKey());
                sb.append(ATTRIBUTE_VALUE_SEPARATOR);
                String value = (String) entry.getValue();
                grammer.appendTokenOrQuotedString(value, sb);
            }
        }
        return sb.toString();
    }
}
