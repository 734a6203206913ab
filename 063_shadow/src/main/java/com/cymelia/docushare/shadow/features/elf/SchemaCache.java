package com.cymelia.docushare.shadow.features.elf;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.transforms.TransformUtil;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.platform.ClassesRNCValidation;
import com.cymelia.docushare.shadow.session.ShadowSessionGeneration;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;

/*

Singleton cache of the Schema.

We store the Schema in one location and we keep a cache of the
localized schemas and of the class hierarchies derived from it.

The caches are invalidated any time the schema changes.
Each cache loads lazily.

*/
@Singleton
public class SchemaCache {
	
	private static final String GENERATION = "generationId";
	
	private final Provider<ElfSession> elfSessionProvider;
	private final Provider<Locale> defaultLocaleProvider;
	private final TransformUtil transformUtil;
	private final ClassesRNCValidation validation;
	private final Provider<ShadowSessionGeneration> shadowSessionGeneration;
	
	private Document schema;

	
	// Maximum size of 100 Documents
	private final LoadingCache<Locale, Document> cache = CacheBuilder.newBuilder()
		       .maximumSize(100)
		       .build(
		           new CacheLoader<Locale, Document>() {
		             public Document load(Locale locale) throws Exception {
		            	 return localize(get(), locale);
		             }
		           });
	
	/**
	 * Ancestor-reachable classes keyed by class name; entries depend on the base schema and are
	 * cleared by invalidate.
	 */
	private final LoadingCache<String, Set<String>> ancestorCache = CacheBuilder.newBuilder()
		       .maximumSize(50)
		       .build(
		           new CacheLoader<String, Set<String>>() {
		             public Set<String> load(String className) throws Exception {
		            	 return followAncestor(get(), className);
		             }
		           });
	
	private final LoadingCache<String, Set<String>> eventScopeCache = CacheBuilder.newBuilder()
		       .maximumSize(50)
		       .build(
		           new CacheLoader<String, Set<String>>() {
		             public Set<String> load(String className) throws Exception {
		            	 return followEventScope(get(), className);
		             }
		           });

	// xpaths selecting reference properties that carry a given rule
	
	private static final String ONCLASS_PROPERTY_FORMAT = "/classes/class/property[type/@dstype='reference' and type/%s = 'true']";
	
	private static final String MIXIN_PROPERTY_FORMAT = "/classes/mixin[@name='%s']/property[@name = '%s' and type/@dstype='reference' and type/%s = 'true']";
	
	private static final String LEGALTARGET_CLASS_FORMAT = "type/legalTargetClassOrMixin/legalTarget[@name='%s']";

	private static final String LEGALTARGET = "type/legalTargetClassOrMixin/legalTarget";

	private static final String MIXIN_OVERRIDE_FORMAT = "/classes/class/mixin/property[legalTargetClassOrMixin/legalTarget/@name='%s' or legalTargetClassOrMixin/legalTarget/@allTargets='true']";
	
	private static final String MIXIN_NO_OVERRIDE_FORMAT = "/classes/class/mixin[@name ='%s' and not(property)]";
	
	private static final String MIXIN_PROPERTIES_FORMAT = "/classes/mixin/property[type/@dstype='reference' and type/%s = 'true']";
	
	@Inject
	public SchemaCache(Provider<ElfSession> elfSessionProvider, 
			TransformUtil transformUtil,
			@Named("default") Provider<Locale> defaultLocaleProvider,
			ClassesRNCValidation validation,
			Provider<ShadowSessionGeneration> shadowSessionGeneration) {
		
		this.elfSessionProvider = elfSessionProvider;
		this.defaultLocaleProvider = defaultLocaleProvider;
		this.transformUtil = transformUtil;
		this.validation = validation;
		this.shadowSessionGeneration = shadowSessionGeneration;
				
	}

	/**
	 * Lazily fetches the schema, stamps it with the current session generation ID, validates it
	 * and keeps it until invalidate.
	 */
	protected Document get() {
		if (schema == null) {
			Document s = elfSessionProvider.get().getSchema();
			s.getRootElement().setAttribute(GENERATION, shadowSessionGeneration.get().getGenerationID());
			schema = validation.validate(s);
		}
		return schema;
	}

	/**
	 * Loader failures arrive wrapped in ExecutionException; the original cause is rethrown inside
	 * a WebSystemException.
	 */
	protected Document get(Locale locale) {
		try {
			return cache.get(locale);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			throw new WebSystemException(cause);
		}
	}
	
	/**
	 * The base schema must be cleared along with every derived cache, or later loads would rebuild
	 * from stale data.
	 */
	protected void invalidate() {
		schema = null;
		cache.invalidateAll();
		ancestorCache.invalidateAll();
		eventScopeCache.invalidateAll();
	}

	/**
	 * Applies localize.xsl with the requested and default locales, then validates the transformed
	 * document.
	 */
	protected Document localize(Document schema, Locale locale) throws TransformerException {
		HashMap<String, String> transformVariables = new HashMap<String, String>();
		transformVariables.put("locale", locale.toString());
		transformVariables.put("defaultLocale", defaultLocaleProvider.get().toString());
		return validation.validate(transformUtil.applyTransform(schema, getClass()
				.getResource("localize.xsl"),
				MediaType.APPLICATION_W3C_XSLT, transformVariables));
	}

	/**
	 * Returns the classes that can reach the given class through an ancestor rule.
	 *
	 * @param className
	 *            the class to look up
	 */
	protected Set<String> getClassHierarchyUsingAncestor(String className) {
		try {
			return ancestorCache.get(className);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			throw new WebSystemException(cause);
		}
	}

	/**
	 * Returns the classes that can reach the given class through an eventScope rule.
	 *
	 * @param className
	 *            the class to look up
	 */
	protected Set<String> getClassHierarchyUsingEventScope(String className) {
		try {
			return eventScopeCache.get(className);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			throw new WebSystemException(cause);
		}
	}

	protected Set<String> followAncestor(Document schema, String className) {
		Set<String> classesThatCanReach = new HashSet<String>();
		followReferenceRule(schema, className, "ancestor", classesThatCanReach);
		return classesThatCanReach;
	}

	protected Set<String> followEventScope(Document schema, String className) {
		Set<String> classesThatCanReach = new HashSet<String>();
		followReferenceRule(schema, className, "eventScope", classesThatCanReach);
		return classesThatCanReach;
	}

	/**
	 * Recursively gathers into classesThatCanReach every class whose reference properties carrying
	 * ruleName can target className. The contains check before each add stops cycles in the schema
	 * from recursing forever.
	 */
	protected void followReferenceRule(Document schema, String className, String ruleName,
			Set<String> classesThatCanReach) {

		/* Class properties */
		for (Element e : JDOMUtil.selectElements(schema,
				String.format(ONCLASS_PROPERTY_FORMAT, ruleName))) {
			
			String thisClassName = JDOMUtil.ref(e, "../@name", null);
			
			// If the className in question is the target of the property, then it can
			// be an ancestor or eventScope of the thisClassName.
			// If there are specified legalTargets but className is not included, it's not a
			// legal target of the property
			
			if (JDOMUtil.selectElement(e, String.format(LEGALTARGET_CLASS_FORMAT, className)) != null
					|| JDOMUtil.selectElement(e, LEGALTARGET) == null) {					
				
				if (classesThatCanReach.contains(thisClassName)) {
					continue;
				}
				classesThatCanReach.add(thisClassName);
				followReferenceRule(schema, thisClassName, ruleName, classesThatCanReach);
			}					
		}
		
		// Class mixin override properties that target className (or all targets)
		
		for (Element e : JDOMUtil.selectElements(schema, String.format(MIXIN_OVERRIDE_FORMAT, className))) {
			
			String thisPropName = JDOMUtil.ref(e, "@name", null);
			String thisMixin = JDOMUtil.ref(e, "../@name", null);
			String thisClassName = JDOMUtil.ref(e, "../../@name", null);
			
			// Follow the property only if the mixin defines it as a reference carrying the rule.
			if (JDOMUtil.selectElement(schema,
					String.format(MIXIN_PROPERTY_FORMAT, 
										thisMixin, // mixin
										thisPropName, // property-name
										ruleName)) != null) { // ancestor or event-scope
				
				if (classesThatCanReach.contains(thisClassName)) {
					continue;
				}
				classesThatCanReach.add(thisClassName);
				followReferenceRule(schema, thisClassName, ruleName, classesThatCanReach);
			}		
		}			
		
		// Mixin properties used by classes that do not override them. Add the mixin if it's a legal target.
		for (Element p : JDOMUtil.selectElements(schema, String.format(MIXIN_PROPERTIES_FORMAT, ruleName))) {
			// Skips mixin properties whose legalTarget list exists but omits className.
			if (JDOMUtil.selectElement(p, String.format(LEGALTARGET_CLASS_FORMAT, className)) == null
					&& JDOMUtil.selectElement(p, LEGALTARGET) != null) {
				continue;	
			}
			
			String thisMixin = JDOMUtil.ref(p, "../@name", null);
			// Class mixins with no properties
			
			for (Element e :
				JDOMUtil.selectElements(schema,
						String.format(MIXIN_NO_OVERRIDE_FORMAT, thisMixin))) {
				
				String thisClassName = JDOMUtil.ref(e, "../@name", null);
				
				if (classesThatCanReach.contains(thisClassName)) {
					continue;
				}
				classesThatCanReach.add(thisClassName);
				followReferenceRule(schema, thisClassName, ruleName, classesThatCanReach);
			}														
		}
	}		
}
