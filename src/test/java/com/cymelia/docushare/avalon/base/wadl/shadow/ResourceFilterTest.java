/*
 * Applies ResourceFilter to the resources element of a small WADL through JDOM's removeContent,
 * which removes every child the filter matches, then lists the path attributes that remain. kept
 * parses a fresh document on each call, so the cases cannot affect one another. The sample holds
 * two public resources and one, elf/services, with no level.
 */
package com.cymelia.docushare.avalon.base.wadl.shadow;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/**
 * How ShadowWadl thins the WADL resources by the show-resources settings: a path filter keeps
 * the resources whose path holds it, a level keeps those of that level, "all" keeps everything.
 */
public class ResourceFilterTest {
    /**
     * elf/services carries no dswadl:level, so it is dropped whenever a level other than all is
     * requested.
     */
    private static final String WADL = "<application xmlns='http://wadl.dev.java.net/2009/02'"
            + " xmlns:dswadl='http://docushare.cymelia.com/2010/04/wadl'><resources base='v1/shadow'>"
            + "<resource path='elf/logging' dswadl:level='public'/><resource path='elf/services'/>"
            + "<resource path='echo' dswadl:level='public'/></resources></application>";

    private static List<String> kept(String filter, String level) throws Exception {
        return kept(WADL, filter, level);
    }

    private static List<String> kept(String wadlText, String filter, String level) throws Exception {
        Document wadl = JDOMUtil.jdomParse(wadlText);
        // The WADL text opens the root with resources, so it is the first child.
        Element resources = (Element) wadl.getRootElement().getChildren().get(0);
        // removeContent with a filter removes the children the filter matches, so ResourceFilter
        // selects what to drop, not what to keep.
        resources.removeContent(new ResourceFilter(filter, level));
        List<String> paths = new ArrayList<String>();
        for (Object resource : resources.getChildren()) {
            paths.add(((Element) resource).getAttributeValue("path"));
        }
        return paths;
    }

    @Test
    public void keepsTheResourcesThatMatchTheSettings() throws Exception {
        // all/all keeps all three; elf keeps the two paths that contain it; public drops
        // elf/services, which has no level; elf with PUBLIC keeps only elf/logging, which shows
        // that the level is compared without regard to case.
        assertEquals(List.of("elf/logging", "elf/services", "echo"), kept("all", "all"));
        assertEquals(List.of("elf/logging", "elf/services"), kept("elf", "all"));
        assertEquals(List.of("elf/logging", "echo"), kept("all", "public"));
        assertEquals(List.of("elf/logging"), kept("elf", "PUBLIC"));
    }

    @Test
    public void passesOverTextAndCommentsBetweenResources() throws Exception {
        // The replacement adds a text node and a comment before echo; getChildren lists elements
        // only, so this checks the element result when non-element content also passes through the
        // filter.
        assertEquals(List.of("elf/logging"),
                kept(WADL.replace("<resource path='echo'", "\n  <!-- echo --><resource path='echo'"), "elf", "public"));
    }
}
