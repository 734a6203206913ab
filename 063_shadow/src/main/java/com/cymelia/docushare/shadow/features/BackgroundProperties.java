/*
 * Saves property side effects. A SideEffectContext is first obtained from an object ID or a JDOM
 * element, then passed with a document to save side effects, either paged by offset and limit or
 * as properties only.
 */
package com.cymelia.docushare.shadow.features;

import com.cymelia.elf.kolvir.dbc.SideEffectContext;

import org.jdom.Document;
import org.jdom.Element;

public interface BackgroundProperties {

    public abstract SideEffectContext getSideEffectContext(String strObjectId);

    public abstract SideEffectContext getSideEffectContext(Element source);

    public abstract void savePropertySideEffectsPaged(Document dom, SideEffectContext sideEffectContext, int offset, int limit);

    public abstract void savePropertySideEffects(Document dom, SideEffectContext sideEffectContext);

    public abstract void savePropertiesOnly(Document currentState, SideEffectContext sideEffectContext);

}
