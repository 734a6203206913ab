/*
 * Formats field values from a configuration format element whose field children carry a name, a
 * type attribute and a pattern as text. formatValue parses a raw value with that type and pattern
 * and reprints dates and numbers in ParseUtils's output form; a value it cannot handle is returned
 * unchanged.
 */
package com.cymelia.raptor.kite.intake;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.raptor.kite.csv.ParseUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class ConfigFieldFormat implements FieldFormat {
    /**
     * Logs under the content intake service's logger name, so its errors appear with that
     * service's output.
     */
    private static final Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");
    private final Element format;
    
    public ConfigFieldFormat(Element format) {
        this.format = format;
    }
    
    public List<String> getNames() {
        
        List<Element> fields = JDOMUtil.selectElements(format, "field");
        // Lists.transform returns a lazy view, so names are read from the elements each time the
        // list is accessed.
        List<String> names = Lists.transform(fields,
            new Function<Element, String>() {
                @Override public String apply(Element e) {
                    if (e != null)
                        return e.getAttributeValue("name");
                    return null;
                }
        });
        return names;
    }
    
    @Override
    public String formatValue(String name, String value) {
        if (format != null) {
            // The name goes inside an XPath predicate, and only the first matching field is used.
            Element field = JDOMUtil.selectElement(format, String.format("field[@name='%s']",name));
            if (field != null) {
                String type = JDOMUtil.ref(field, "@type", "");
                // "." selects the field element's own text, used as the parse pattern.
                String frmt = JDOMUtil.ref(field, ".", "");
                try {
                    Object val = ParseUtils.parse(type, frmt, value);
                    if (val instanceof Date) {
                        return ParseUtils.printDate((Date)val);
                    } else if (val instanceof Number) {
                        return ParseUtils.printNumber((Number)val);
                    }
                } catch (ParseException e) {
                    logger.error("formatValue: " + e);
                }
            }
        }
        // Reached when format is null, no field matches, the parsed value is neither Date nor
        // Number, or parsing fails.
        return value;
    }
    
}
