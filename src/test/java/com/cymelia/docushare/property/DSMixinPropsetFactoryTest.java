/*
 * Checks that descriptions added to a factory take its mixin name, and that copying a mixin under
 * a new name does not rebind the source's descriptions.
 */
package com.cymelia.docushare.property;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A mixin propset is built from property descriptions, and a new mixin copies an existing one.
 */
public class DSMixinPropsetFactoryTest {

    private static DSMixinPropset mixin(String name) throws Exception {
        List<DSPropDesc> pds = new ArrayList<DSPropDesc>();
        // One STRING property "color"; the mixin name is passed here as well as to the factory.
        pds.add(new DSPropertyFactory("color", name, DSPropTypes.STRING).getPropDesc());
        DSMixinPropsetFactory factory = new DSMixinPropsetFactory(name);
        factory.addPropDescs(pds);
        return factory.getMixinPropset();
    }

    @Test
    public void aMixinIsBuiltFromItsDescriptors() throws Exception {
        assertEquals("Colors", mixin("Colors").getPropDesc("color").getMixinName());
    }

    @Test
    public void copyingAMixinLeavesTheSourceMixinBound() throws Exception {
        DSMixinPropset source = mixin("Colors");
        DSMixinPropsetFactory copy = new DSMixinPropsetFactory("Shades", source);
        // The source still reports "Colors", so the copy holds descriptions apart from the
        // source's.
        assertEquals("Colors", source.getPropDesc("color").getMixinName());
        assertEquals("Shades", copy.getPropDesc("color").getMixinName());
    }
}
