/*
 * Evaluates XPath expressions through Saxon against a JDOM element, a JDOM document or a ready
 * Saxon item, in whole-sequence, single-item, lazy-iterable and bare-selector forms. Every entry
 * point runs the same steps in the same order. It takes a compiled executable from the shared
 * cache, loads a fresh selector from it, binds the declared external variables from the caller's
 * map, and sets the context item when one is given. The evaluation then runs on that selector. The
 * instance keeps no per-call state, so these steps are repeated on each call.
 */
package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.transforms.saxonpe.XdmItemWrapper;
import com.cymelia.docushare.pipeline.transforms.saxonpe.XdmValueWrapper;

import java.util.Iterator;
import java.util.Map;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathExecutable;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmValue;

import org.jdom.Document;
import org.jdom.Element;

@PipelineScoped
public class XPather
{
    /**
     * Compiled expressions are obtained from this cache and are never compiled directly here; all
     * public methods reach it through compileXPathExecutable.
     */
    private final XPathExecutableCache xPathExecutableCache;
    /**
     * Turns JDOM elements and documents into XdmItems so they can serve as the context item;
     * XdmItem contexts bypass it.
     */
    private final XdmItemWrapper xdmItemWrapper;
    /**
     * Converts each plain Java variable value from the caller's map into an XdmValue before it is
     * bound.
     */
    private final XdmValueWrapper xdmValueWrapper;

    @Inject
    protected
    XPather(final XPathExecutableCache xPathExecutableCache,
        final XdmValueWrapper xdmValueWrapper,
        final XdmItemWrapper xdmItemWrapper)
    {
        this.xPathExecutableCache = xPathExecutableCache;
        this.xdmItemWrapper = xdmItemWrapper;
        this.xdmValueWrapper = xdmValueWrapper;
    }

    /**
     * The variable map is handed to the cache along with the expression and the lexical element,
     * so how variables affect compilation or caching is decided there.
     */
    private XPathExecutable compileXPathExecutable(
        final Element lexical,
        final Map<String, ?> variables,
        final String xpath)
        throws SaxonApiException
    {
        return xPathExecutableCache.compileXPathExecutable(lexical, variables, xpath);
    }

    public XdmValue evaluate(
        final Element lexical,
        final String xpath,
        final Element context,
        final Map<String, ?> variables)
        throws SaxonApiException
    {
        final XPathExecutable xpathExecutable = this.compileXPathExecutable(lexical, variables, xpath);
        // Each call loads its own selector, so variable bindings and context items from one
        // evaluation never carry over into another.
        final XPathSelector xpathSelector = xpathExecutable.load();
        // Variables must be bound after load and before evaluation, because the bindings belong to
        // the selector and not to the shared executable.
        this.setVariables(xpathExecutable, xpathSelector, variables);
        // A null context leaves no context item set, so an expression that refers to the context,
        // such as '.', raises SaxonApiException at evaluation time.
        if (context != null) xpathSelector.setContextItem(xdmItemWrapper.wrap(context));
        // Returns the whole result sequence, which may be empty.
        return xpathSelector.evaluate();
    }

    public XdmValue evaluate(
        final Element lexical,
        final String xpath,
        final Document context,
        final Map<String, ?> variables)
        throws SaxonApiException
    {
        final XPathExecutable xpathExecutable = this.compileXPathExecutable(lexical, variables, xpath);
        final XPathSelector xpathSelector = xpathExecutable.load();
        this.setVariables(xpathExecutable, xpathSelector, variables);
        if (context != null) xpathSelector.setContextItem(xdmItemWrapper.wrap(context));
        return xpathSelector.evaluate();
    }

    public XdmItem evaluateSingle(
        final Element lexical,
        final String xpath,
        final Document context,
        final Map<String, ?> variables)
        throws SaxonApiException
    {
        final XPathExecutable xpathExecutable = this.compileXPathExecutable(lexical, variables, xpath);
        final XPathSelector xpathSelector = xpathExecutable.load();
        this.setVariables(xpathExecutable, xpathSelector, variables);
        if (context != null) xpathSelector.setContextItem(xdmItemWrapper.wrap(context));
        // Returns the first item of the result, or null when the sequence is empty; any later
        // items are ignored.
        return xpathSelector.evaluateSingle();
    }

    public XdmItem evaluateSingle(
        final Element lexical,
        final String xpath,
        final Element context,
        final Map<String, ?> variables)
        throws SaxonApiException
    {
        final XPathExecutable xpathExecutable = this.compileXPathExecutable(lexical, variables, xpath);
        final XPathSelector xpathSelector = xpathExecutable.load();
        this.setVariables(xpathExecutable, xpathSelector, variables);
        if (context != null) xpathSelector.setContextItem(xdmItemWrapper.wrap(context));
        return xpathSelector.evaluateSingle();
    }

    /**
     * Returns a selector with variables bound but no context item; the caller sets the context and
     * evaluates, and may reuse the selector for several contexts.
     */
    public XPathSelector compileSelector(
        final Element lexical,
        final String xpath,
        final Map<String, ?> variables)
        throws SaxonApiException
    {
        final XPathExecutable xpathExecutable = this.compileXPathExecutable(lexical, variables, xpath);
        final XPathSelector xpathSelector = xpathExecutable.load();
        this.setVariables(xpathExecutable, xpathSelector, variables);
        return xpathSelector;
    }

    public XdmItem evaluateSingle(
        final Element lexical,
        final String xpath,
        final XdmItem context,
        final Map<String, ?> variables)
        throws SaxonApiException
    {
        final XPathExecutable xpathExecutable = this.compileXPathExecutable(lexical, variables, xpath);
        final XPathSelector xpathSelector = xpathExecutable.load();
        this.setVariables(xpathExecutable, xpathSelector, variables);
        // The item is used as given, with no wrapping.
        if (context != null) xpathSelector.setContextItem(context);
        return xpathSelector.evaluateSingle();
    }

    public Iterable<XdmItem> iterable(
        final Element lexical,
        final String xpath,
        final Element context,
        final Map<String, ?> variables)
        throws SaxonApiException
    {
        final XPathExecutable xpathExecutable = compileXPathExecutable(lexical, variables, xpath);
        final XPathSelector xpathSelector = xpathExecutable.load();
        this.setVariables(xpathExecutable, xpathSelector, variables);
        if (context != null) xpathSelector.setContextItem(xdmItemWrapper.wrap(context));
        // The iterator is taken once, here, and the anonymous Iterable below hands back this same
        // object on every iterator() call, so the result can be walked only once; a second
        // for-each sees whatever is left.
        final Iterator<XdmItem> iterator = xpathSelector.iterator();
        return
            new Iterable<XdmItem>()
            {
                @Override
                public
                Iterator<XdmItem> iterator()
                {
                    return iterator;
                }
            };
    }

    public Iterable<XdmItem> iterable(
        final Element lexical,
        final String xpath,
        final Document context,
        final Map<String, ?> variables)
        throws SaxonApiException
    {
        final XPathExecutable xpathExecutable = compileXPathExecutable(lexical, variables, xpath);
        final XPathSelector xpathSelector = xpathExecutable.load();
        this.setVariables(xpathExecutable, xpathSelector, variables);
        if (context != null) xpathSelector.setContextItem(xdmItemWrapper.wrap(context));
        final Iterator<XdmItem> iterator = xpathSelector.iterator();
        return
            new Iterable<XdmItem>()
            {
                @Override
                public
                Iterator<XdmItem> iterator()
                {
                    return iterator;
                }
            };
    }

    public Iterable<XdmItem> iterable(
        final Element lexical,
        final String xpath,
        final XdmItem context,
        final Map<String, ?> variables)
        throws SaxonApiException
    {
        final XPathExecutable xpathExecutable = compileXPathExecutable(lexical, variables, xpath);
        final XPathSelector xpathSelector = xpathExecutable.load();
        this.setVariables(xpathExecutable, xpathSelector, variables);
        if (context != null) xpathSelector.setContextItem(context);
        final Iterator<XdmItem> iterator = xpathSelector.iterator();
        return
            new Iterable<XdmItem>()
            {
                @Override
                public
                Iterator<XdmItem> iterator()
                {
                    return iterator;
                }
            };
    }

    /**
     * Binds values for the external variables the compiled expression declares, matching them by
     * local name only, so a namespace prefix is ignored. For example, a map {"id" -> "42"} binds
     * $id to the wrapped "42". Names that are missing from the map, or mapped to null, are left
     * unbound. Map entries that the expression does not declare are never read.
     */
    private
    void setVariables(
        final XPathExecutable xpathExecutable,
        final XPathSelector xpathSelector,
        final Map<String, ?> variables)
        throws SaxonApiException
    {
        final Iterator<QName> qnames = xpathExecutable.iterateExternalVariables();
        while (qnames.hasNext())
        {
            final QName qname = qnames.next();
            final String name = qname.getLocalName();
            // The map is only read when at least one external variable is declared, so a null map
            // causes a NullPointerException only in that case.
            final Object value = variables.get(name);
            if (value != null) xpathSelector.setVariable(qname, xdmValueWrapper.wrap(value));
        }
    }

    /**
     * Applies this class's own truth test to a single result. A null item is false, and any node
     * is true. An atomic value is false only when its Java value is Boolean.FALSE, so xs:string
     * "false", 0 and an empty string all count as true.
     */
    public
    boolean isTrue(final XdmItem item)
    {
        if (item == null)
        {
            return false;
        }
        else
        {
            if (!item.isAtomicValue())
            {
                return true;
            }
            else
            {
                final XdmAtomicValue atom = (XdmAtomicValue)item;
                return !Boolean.FALSE.equals(atom.getValue());
            }
        }
    }
}
