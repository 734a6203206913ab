/*
 * Builds a class definition element with a label, help text, one class-level mixin and one
 * classType named plain. KVClass is expected to list that class type while giving it no mixins, so
 * the class-level mixin is not attached to the class type.
 */
package com.cymelia.elf.kolvir.property;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.jdom.Element;
import org.junit.Test;

public class KVClassTest {

    @Test
    public void classTypeWithoutMixinsIsKept() throws Exception {
        Element definition = new Element("class").setAttribute("name", "Memo");
        definition.addContent(new Element("label").setText("Memo"));
        definition.addContent(new Element("help").setText("A memo"));
        // The mixin sits at class level, outside the classType element.
        definition.addContent(new Element("mixin").setAttribute("name", "com.cymelia.xcm.elf.Owned"));
        definition.addContent(new Element("classType").setAttribute("name", "plain"));
        KVClass memo = new KVClass(definition);
        assertEquals(Collections.singletonList("plain"), memo.getClassTypes());
        assertEquals(Collections.<String>emptyList(), memo.getMixinNamesForClassType("plain"));
    }
}
