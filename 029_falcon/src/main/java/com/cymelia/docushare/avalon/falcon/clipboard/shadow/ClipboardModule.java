/*
 * Wires the clipboard: binds Clipboard to ClipboardImpl, registers the clipboard and count REST
 * resources, and registers both paste menu providers with the config manager binder.
 */
package com.cymelia.docushare.avalon.falcon.clipboard.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.application.config.ConfigManagerBinder;

public class ClipboardModule extends AbstractShadowModule implements Module {
    public void configure () {
        bind(Clipboard.class).to(ClipboardImpl.class);
        bindResource(FalconClipboard.class);
        bindResource(FalconClipboardCount.class);
        
        ConfigManagerBinder m = new ConfigManagerBinder(binder());
        m.def(ClipboardPaste.class);
        m.def(ClipboardPasteShortcut.class);
    }
}
