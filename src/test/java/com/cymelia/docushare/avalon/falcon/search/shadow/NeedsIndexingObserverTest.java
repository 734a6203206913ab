/*
 * Runs NeedsIndexingObserver.notify over a request holding two Doc objects. In the schema, Doc has
 * a content property and a searchable property. The test then counts the NeedsIndexing elements
 * marked indexingNeeded true.
 */
package com.cymelia.docushare.avalon.falcon.search.shadow;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

public class NeedsIndexingObserverTest {

    @Test
    public void marksEveryObjectAfterOneWithContent() throws Exception {
        final Document schema = JDOMUtil.jdomParse(
                "<classes><mixin name='com.cymelia.xcm.elf.NeedsIndexing'/>"
                + "<class name='Doc'><property name='body'><type dstype='content'/></property>"
                + "<property name='title'><capabilities><searchable>true</searchable></capabilities></property></class>"
                + "</classes>");
        Document request = JDOMUtil.jdomParse(
                "<request><objects>"
                + "<object handle='a' class='Doc'><Doc><body>x</body></Doc></object>"
                + "<object handle='b' class='Doc'><Doc><title>y</title></Doc></object>"
                + "</objects></request>");
        // The anonymous subclass pins the observer's hooks: no XPath filter, every object counts
        // as indexable, no disabled mixins, and the schema built above is returned directly.
        NeedsIndexingObserver observer = new NeedsIndexingObserver() {
            public String getXPathFilter() { return null; }
            protected boolean shouldBeIndexed(Document doc, Element curr) { return true; }
            protected boolean checkForDisabledMixins() { return false; }
            protected Document getSchema() { return schema; }
        };

        observer.notify(request);

        // Object a sets only the content property and b only the searchable title; both must be
        // marked, which gives 2.
        assertEquals(2, JDOMUtil.selectElements(request,
                "/request/objects/object/com.cymelia.xcm.elf.NeedsIndexing[indexingNeeded='true']").size());
    }
}
