package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Iterator;
import java.util.List;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.option.jdom.NodeWrapper;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * XPath extension capabilitySetMatch(permissions, preferences): returns the name attribute of the
 * first preference whose settings all match the permissions, or "custom" when none matches or the
 * two nodes have different numbers of element children.
 */
public class CapabilitySetMatch extends TransformFunctionCall implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;

	@Inject
	CapabilitySetMatch() {
		super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "capabilitySetMatch");
	}

	@Override
	public int getMinimumNumberOfArguments() {
		return 2;
	}

	@Override
	public int getMaximumNumberOfArguments() {
		return 2;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_NODE, SequenceType.SINGLE_NODE };
	}

	@Override
	public SequenceType getResultType(final SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) throws XPathException {

		// Each argument is declared SINGLE_NODE, so only the first item is read; it must wrap a
		// JDOM Element or the casts throw ClassCastException.
		Element permissions = Element.class.cast(NodeWrapper.class.cast(arguments[0].next()).getRealNode());
		Element preferences = Element.class.cast(NodeWrapper.class.cast(arguments[1].next()).getRealNode());

		return Value.asIterator(new StringValue(call(permissions, preferences)));
	}

	private String call(Element permissions, Element preferences) throws WebSystemException{

		List<Element> permissionsList = JDOMUtil.getElementChildren(permissions);
		List<Element> preferenceList = JDOMUtil.getElementChildren(preferences);

		String capability = "custom";

		//if they do not even have the same number of permission elements then there is no chance that they match
		if(permissionsList.size() == preferenceList.size()){

			Iterator<Element> prefItr = preferenceList.iterator();
			while(prefItr.hasNext()){
				Element pref = prefItr.next();
				List<Element> settingNodes = JDOMUtil.getElementChildren(pref,"settings");

				byte sibling = 0;
				Iterator<Element> settingNodeItr = settingNodes.iterator();
				while(settingNodeItr.hasNext()){
					Element setting = settingNodeItr.next();

					// The lookup compares serialized content, so a setting is found when an
					// element with identical content is in the permissions list.
					int i = indexOfContent(permissionsList, setting);

					if(i == -1){
						sibling = 1;
					}
					else{
						Element perm = permissionsList.get(i);
						// A mismatch is recorded only when both the name and the text value
						// differ; a differing value under an equal name still counts as matching.
						if(!perm.getName().equals(setting.getName())){
							if(!perm.getValue().equals(setting.getValue())){
								sibling = 1;
							}
						}
					}

					// A mismatch ends the scan of this preference's settings.
					if(sibling == 1){break;}
				}

				// Only a preference whose settings all matched gives its name; otherwise the next
				// preference is tried, and none matching falls through to "custom".
				if(sibling == 0){
					Element prefPermission = JDOMUtil.selectElement(pref, "permission");
					return prefPermission.getAttributeValue("name");
				}

			}

		}

		return capability;
	}

	private static int indexOfContent(List<Element> list, Element element) {
		XMLOutputter outputter = new XMLOutputter();
		String target = outputter.outputString(element);
		for (int k = 0; k < list.size(); k++) {
			if (outputter.outputString(list.get(k)).equals(target)) {
				return k;
			}
		}
		return -1;
	}

}
