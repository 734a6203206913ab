/*
 * Before-create observer that limits indexing to objects whose class carries the
 * com.cymelia.xcm.elf.NeedsIndexing mixin in the schema returned by getSchema. getXPathFilter
 * builds a request-level XPath that is true when any object in the request has one of those
 * classes. shouldBeIndexed repeats the lookup for a single object's class attribute, and
 * checkForDisabledMixins answers false.
 */
package com.cymelia.docushare.avalon.falcon.search.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.ShadowConstants;
import com.cymelia.docushare.shadow.features.BeforeCreateObserver;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class CreateNeedsIndexingObserver extends NeedsIndexingObserver
                                         implements BeforeCreateObserver {

    private static final String 
                NEEDS_INDEXING_XPATH = 
                            "/classes/class[mixin/@name = " +
                                    "'com.cymelia.xcm.elf.NeedsIndexing']";
    /**
     * The %s is filled with one object's class name by String.format in shouldBeIndexed.
     */
    private static final String 
                THIS_CLASS_NEEDS_INDEXING_XPATH = 
                            "/classes/class[@name = '%s' and " +
                                            "mixin/@name = " +
                                    "'com.cymelia.xcm.elf.NeedsIndexing']";
    private static final String FILTER_CLASS_XPATH_START = 
                                    "count(/request/objects/object[";
    private static final String FILTER_CLASS_XPATH_END =
                                    "]) > 0";

    @Inject
    CreateNeedsIndexingObserver() {
    }

    @Override
    public String getXPathFilter() {
        Document schema = getSchema();
        List<Element> possibleClasses = 
                JDOMUtil.selectElements(schema, NEEDS_INDEXING_XPATH);
        // With schema classes A and B this yields count(/request/objects/object[@class = 'A' or
        // @class = 'B']) > 0, because needsOr puts " or " before every name after the first.
        StringBuilder sb = new StringBuilder(FILTER_CLASS_XPATH_START);
        boolean needsOr = false;
        for(Element e : possibleClasses) {
            if(needsOr) {
                sb.append(" or ");
            } else {
                needsOr = true;
            }
            sb.append("@class = '");
            sb.append(e.getAttributeValue(ShadowConstants.NAME));
            sb.append("'");
        }
        sb.append(FILTER_CLASS_XPATH_END);
        return sb.toString();
    }


    @Override
    protected boolean shouldBeIndexed(Document doc,
                                      Element curr) {

        // The object's class attribute is matched against the schema classes by name, so the
        // result is true only if that class lists the NeedsIndexing mixin.
        String newClass = curr.getAttributeValue(ShadowConstants.CLASS);
        return (JDOMUtil.selectElement(getSchema(),
                String.format(THIS_CLASS_NEEDS_INDEXING_XPATH, newClass)) 
                != null);
    }

    @Override
    protected boolean checkForDisabledMixins() {
        return false;
    }

}
