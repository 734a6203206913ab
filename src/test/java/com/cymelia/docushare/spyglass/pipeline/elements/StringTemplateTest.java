package com.cymelia.docushare.spyglass.pipeline.elements;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;

/**
 * The text template fills each "${key}" once with its value, also when the value holds that
 * placeholder itself.
 */
public class StringTemplateTest {

    /**
     * The timeout ends a fill that rescans inserted text. The value holds its own placeholder, so
     * such a fill would never finish.
     */
    @Test(timeout = 10000)
    public void valueHoldingItsOwnPlaceholderIsInsertedOnce() throws Exception {
        // format is private, so it is reached through reflection.
        Method format = StringTemplate.class.getDeclaredMethod("format", String.class, java.util.Map.class);
        format.setAccessible(true);
        StringTemplate template = new StringTemplate(null, null, null, null, null);
        assertEquals("Hi ${name}! and ${name}!", format.invoke(template, "Hi ${name} and ${name}",
                Collections.<String, Object>singletonMap("name", "${name}!")));
    }
}
