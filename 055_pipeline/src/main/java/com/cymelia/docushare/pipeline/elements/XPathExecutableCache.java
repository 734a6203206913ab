/*
 * Compiles Saxon XPath expressions and keeps up to 1000 of them in a Guava LoadingCache keyed by
 * expression text, in-scope namespaces and variable names. compileXPathExecutable builds a Key and
 * asks the cache for it. On a miss the loader calls compileXPathExecutableReally. That method
 * takes a compiler from the factory, declares each variable and namespace on it, then compiles.
 * Namespaces are gathered only when the expression contains ':', and variables only when it
 * contains '$'. Expressions without them therefore share one entry whatever their context.
 */
package com.cymelia.docushare.pipeline.elements;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.pipeline.SaxonPEXPathFactory;
import com.cymelia.docushare.pipeline.transforms.saxonpe.XdmValueWrapper;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XPathExecutable;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Caches compiled XPath expressions so they can be reused instead of being compiled again.
 */
@Singleton
public class XPathExecutableCache {
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.pipeline");
	/**
	 * These two prefixes are bound by default when the lexical element does not bind them itself.
	 */
	private static final String XS = "xs", XS_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
	private static final String SAXON = "saxon", SAXON_NAMESPACE = "http://saxon.sf.net/";

	private final XdmValueWrapper xdmValueWrapper;
	private final LoadingCache<Key,XPathExecutable> cache;
	private final SaxonPEXPathFactory xpathFactory;


	@Inject
	public XPathExecutableCache(SaxonPEXPathFactory xpathFactory, XdmValueWrapper xdmValueWrapper) {
		this.xdmValueWrapper=xdmValueWrapper;
		// A failing load surfaces as an ExecutionException from cache.get, which
		// compileXPathExecutable unwraps.
		cache=CacheBuilder.newBuilder().maximumSize(1000).build(
                new CacheLoader<Key, XPathExecutable>() {
                    @Override
                    public XPathExecutable load(Key key) throws SaxonApiException {
                        return compileXPathExecutableReally(key);
                    }});
		this.xpathFactory=xpathFactory;
	}

	static class Key{
		private final static Set<String> noVariables=Collections.emptySet();
        private final static Set<Namespace> noNamespaces=Collections.emptySet();
		final String xpath;
		final Set<Namespace> namespaces;
		private Set<String> variables=null;
		Key(Element lexical,Map<String,?> variables,String xpath) {
			// For example "a:b" gathers the element's in-scope namespaces, while "count(x)" uses
			// the shared empty set. Any colon counts, even one inside a string literal.
			this.namespaces=(xpath.indexOf(':')!=-1)?JDOMUtil.getNamespacesInScope(lexical):noNamespaces;
			this.xpath=xpath;
			// Until it is snapped, this holds the caller's live keySet view, so equality and
			// hashing reflect the map's current names during lookup.
			this.variables=(xpath.indexOf('$')!=-1)?variables.keySet():noVariables;
		}
		/**
		 * Hands back the current set and replaces the field with a copy of equal contents. The
		 * hash stays the same, but the cached Key stops tracking later changes to the caller's
		 * map.
		 */
		Set<String> getAndSnapVariables() {
			Set<String> result=variables;
			variables=new HashSet<String>(variables);
			return result;
		}
		
		/**
		 * Keys match only if text, namespaces and variable names all match. The same XPath
		 * compiled with different variable names gets separate entries.
		 */
		public boolean equals(Object other) {
			if (this==other) return true;
			if (other==null) return false;
			if (!(other instanceof Key)) return false;
			Key k=(Key)other;
			if (!xpath.equals(k.xpath)) return false;
			if (!namespaces.equals(k.namespaces)) return false;
			if (!variables.equals(k.variables)) return false;
			return true;
		}
		
		public int hashCode() {
			int hash=1;
			hash=31*hash+xpath.hashCode();
			hash=31*hash+variables.hashCode();
			hash=31*hash+namespaces.hashCode();
			return hash;
		}
		
		/**
		 * A namespace with no prefix is written as its URI alone.
		 */
		private String serializeNamespaces(Set<Namespace> set) {
			StringBuilder sb=new StringBuilder();
			for (Namespace namespace:set) {
				if (namespace.getPrefix()!=null && !namespace.getPrefix().isEmpty()) {
					sb.append("xmlns:");
					sb.append(namespace.getPrefix());
					sb.append("=");
				}
				sb.append(namespace.getURI());
				sb.append(" ");
			}
			return sb.toString();
		}		
		
		private String serializeVariables(Set<String> set) {
			StringBuilder sb=new StringBuilder();
			for (String name:set) {
				sb.append(name);
				sb.append(" ");
			}
			return sb.toString();
		}
		
		public String toString() {
			return String.format("%s;xpath=%s variables=%s namespaces=%s",super.toString(),xpath,serializeVariables(variables),serializeNamespaces(namespaces));
		}
	}
	
	/**
	 * Returns a Saxon pre-compiled XPath. The {@code namespaces} variables and
	 * expression {@code xpath} <b>must not change outside this method call</b>.
	 * @param lexical context
	 * @param variables variables in scope.
	 * @param xpath expression to compile
	 * @return pre compiled xpath expression including variables and namespaces as bound at the time of execution.
	 * @throws SaxonApiException if the expression cannot be compiled
	 */
	public XPathExecutable compileXPathExecutable(Element lexical,Map<String,?> variables,String xpath) throws SaxonApiException {
		Key key=new Key(lexical,variables,xpath);
		try {
			return cache.get(key);
		} catch (ExecutionException e) {
			Throwable cause=e.getCause();
			// A compile error is rethrown as the original SaxonApiException so callers see it
			// directly; any other cause is wrapped unchecked.
			if (cause!=null && cause instanceof SaxonApiException) {
				throw (SaxonApiException)cause;
			}
			throw new RuntimeException(e);
		}
	}

	protected XPathExecutable compileXPathExecutableReally(Key key) throws SaxonApiException {
		XPathCompiler xpathCompiler = xpathFactory.newXPathCompiler();
		// Snapping happens here, on the miss path, so the Key stored in the cache holds its own
		// copy of the names.
		addVariables(xpathCompiler,key.getAndSnapVariables());
		addNamespaces(xpathCompiler,key.namespaces);
		XPathExecutable executable=xpathCompiler.compile(key.xpath);
		return executable;
	}

	private void addVariables(XPathCompiler xpathCompiler,Set<String> variables) {
		for (String name:variables) {
			// Only the name is declared, with no type, so any value can be bound at evaluation
			// time.
			xpathCompiler.declareVariable(xdmValueWrapper.qnameFor(name));
		}	
	}

	/**
	 * Add namespaces to the namespaces recognised by Saxon
	 * @param xpathCompiler compiler to declare the namespaces on
	 * @param namespaces namespaces in scope
	 */
	private void addNamespaces(XPathCompiler xpathCompiler,Set<Namespace> namespaces) {
		boolean xs=false;
		boolean saxon=false;
		for (Namespace namespace: namespaces) {
			String prefix=namespace.getPrefix();
			if (prefix.equals(XS)) {
				xs=true;
			}
			else if (prefix.equals(SAXON)) {
				saxon=true;
			}
			// An empty prefix is never declared on the compiler.
			if (!prefix.isEmpty()) xpathCompiler.declareNamespace(namespace.getPrefix(),namespace.getURI());
		}
		/*
		 * Declare defaults if the element doesn't
		 */
		if (!xs) xpathCompiler.declareNamespace(XS, XS_NAMESPACE);
		// The defaults are added only after the loop, so a binding on the element for xs or saxon
		// takes precedence.
		if (!saxon) xpathCompiler.declareNamespace(SAXON, SAXON_NAMESPACE);
	}	
}
