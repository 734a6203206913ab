package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * These methods provide access to handle information direct from the Elf repository.
 */
public class ElfObject {
	/**
	 * Each path reads only the first objects block of the identify result; further blocks are
	 * ignored.
	 */
	static final String CLASSPATH = "/found/objects[1]/object/@class";
	static final String CLASSTYPEPATH = "/found/objects[1]/object/BaseClassType/classType";
	/**
	 * Selects every child of the object element, so the result can include BaseClassType as well
	 * as the mixins.
	 */
	static final String MIXINS = "/found/objects[1]/object/*";
	private final Provider<ShadowAccess> shadowAccessProvider;
	
	@Inject
	public ElfObject(Provider<ShadowAccess> shadowAccess) {
		shadowAccessProvider = shadowAccess;
	}
	
	/**
	 * The result of this identify includes: found object, BaseClassType and all mixins
	 * 
	 * @param handle to get identify jdom
	 * 
	 * @return the jdom returned from elf
	 */
	public Document identify(String handle) {
		ShadowAccess api = shadowAccessProvider.get();
		Document doc = api.get(String.format("/object/%s/elf", handle));
		return doc;
	}
	
	/**
	 * get identification data for multiple handles, one call to elf per handle
	 * @param handles to be identified
	 * @return map handle -> Document (result of call to identify)
	 */
	public Map<String, Document> identifyObjects(Collection<String> handles) {
		// Duplicate handles give a single entry, but each occurrence still costs its own request.
		// An empty collection gives an empty map.
		Map<String, Document> map = new HashMap<String, Document>();
		
		for(String handle : handles)
			map.put(handle, identify(handle));
		
		return map;
	}
	
	/**
	 * @return the moniker of the class to which the given handle belongs
	 */
	public String getClass(String handle) {
		Document elfObject = identify(handle);
		String className = JDOMUtil.ref(elfObject, CLASSPATH, null);
		return className;
	}
	
	/**
	 * @param handle
	 * @return the class type of the handle's class
	 */
	public String getClassType(String handle) {
		Document elfObject = identify(handle);
		return JDOMUtil.ref(elfObject, CLASSTYPEPATH, null);
	}
	
	/**
	 * @param handle to be get mixin information about
	 * @return list of mixins 
	 */
	public List<Element> getMixins(String handle) {
		Document elfObject = identify(handle);
		List<Element> list = JDOMUtil.selectElements(elfObject, MIXINS);
		return list;
	}
}
