/*
 * Carries a KVService service mode. When formatted, it adds the mode as a mode element.
 */
package com.cymelia.docushare.shadow.error;

import com.cymelia.elf.kolvir.KVService;

import org.jdom.Element;

/**
 * Reports the service mode that prevented an operation.
 */
public class WebModeException extends WebException
{
	private static final long serialVersionUID = -1L;
	private final KVService.ServiceMode mode;
	
	public WebModeException(KVService.ServiceMode mode)
	{
	  this.mode = mode;
	}

	@Override
	public void addWebExceptionInfo(org.jdom.Element root)
	{
		// The element text is the enum constant's name, so mode must not be null.
		root.addContent(new Element("mode").addContent(mode.name()));
	}
}
