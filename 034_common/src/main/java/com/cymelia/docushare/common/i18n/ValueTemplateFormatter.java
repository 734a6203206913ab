/*
 * Contract for turning a template string into formatted text.
 */
package com.cymelia.docushare.common.i18n;

public interface ValueTemplateFormatter {

	String format (String string);

}
