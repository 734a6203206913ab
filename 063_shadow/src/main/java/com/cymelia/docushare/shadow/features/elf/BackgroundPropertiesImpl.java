/*
 * Session-scoped adapter that routes background property saving and side-effect context lookup to
 * the injected ElfSession. Its only logic of its own is building a SideEffectContext from a JDOM
 * Element. Checked JDOM and I/O failures from that build become the unchecked WebSystemException.
 * A context obtained either way is what the three save methods take alongside a properties
 * Document.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.BackgroundProperties;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.elf.kolvir.dbc.SideEffectContext;

import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Saves property side effects through the session's ElfSession. A SideEffectContext can be looked
 * up by its handle or built from an Element.
 */
@ShadowSessionScoped
public class BackgroundPropertiesImpl implements BackgroundProperties {
  private final ElfSession elfSession;

  @Inject
  public BackgroundPropertiesImpl(ElfSession elfSession) {
    this.elfSession = elfSession;
  }

  @Override
  public SideEffectContext getSideEffectContext(final String theHandle) {
    return elfSession.getSideEffectContext(theHandle);
  }

  @Override
  public SideEffectContext getSideEffectContext(final Element aContext) {
    try {
      // The element is parsed here into a new context rather than resolved through the session, so
      // no session state is read or changed.
      return new SideEffectContext(aContext);
    } catch (JDOMException e) {
      throw new WebSystemException(e);
    } catch (IOException e) {
      throw new WebSystemException(e);
    }
  }

  @Override
  public void savePropertySideEffectsPaged(final Document properties, final SideEffectContext context,
                                           final int offset, final int limit) {
    // The offset and limit pass through unchanged; this class does no paging or range checking of
    // its own.
    elfSession.savePropertySideEffectsPaged(properties, context, offset, limit);
  }

  @Override
  public void savePropertySideEffects(final Document properties, final SideEffectContext context) {
    elfSession.savePropertySideEffects(properties, context);
  }

  @Override
  public void savePropertiesOnly(final Document properties, final SideEffectContext context) {
    elfSession.savePropertiesOnly(properties, context);
  }
}
