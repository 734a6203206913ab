/*
 * Round-trips one menu property description through DSClassEvent. The instance method
 * propDescToXML writes it into an element, and the static propDescFromXML parses that same element
 * back. assertArrayEquals then checks that the items come back with the same count and order.
 */
package com.cymelia.docushare.event;

import static org.junit.Assert.assertArrayEquals;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import org.jdom.Element;
import org.junit.Test;

/**
 * The property descriptions of a schema event are written to XML and read back.
 */
public class DSClassEventTest {

    @Test
    public void everyMenuItemSurvivesTheXmlRoundTrip() throws Exception {
        String[] items = {"red", "green", "blue"};
        DSMenuPropDesc menu = new DSMenuPropDesc("colour", "Document", items,
            false, false, false, false, true, false, true, false, false);
        Element e = new Element("propDescs");
        new DSClassEvent(new DSServerID("site"), DSEventObj.CLASSES_CHANGED, new DSHandle("User-2"))
            .propDescToXML(new DSPropDesc[] {menu}, e);
        // The first description read back is cast to DSMenuPropDesc, so the menu type must survive
        // the round trip as well as its items.
        assertArrayEquals(items, ((DSMenuPropDesc) DSClassEvent.propDescFromXML(e)[0]).getMenuItems());
    }
}
