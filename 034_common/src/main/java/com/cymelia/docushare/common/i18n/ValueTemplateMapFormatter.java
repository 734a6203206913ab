/*
 * Replaces {key} placeholders with the matching values from a map, one entry at a time.
 */
package com.cymelia.docushare.common.i18n;

import java.util.Map;

public class ValueTemplateMapFormatter implements ValueTemplateFormatter {
	private final Map<String, String> parameters;

	public ValueTemplateMapFormatter(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	protected String process(String string) {
		return format (string);
	}

	@Override
	public String format(String string) {
		StringBuilder sb = new StringBuilder(string);

		// Entries apply in the map's iteration order. When a value contains another key's
		// placeholder, the output depends on the map type.
		for(Map.Entry<String, String> entry: parameters.entrySet()){
            String k = "{" + entry.getKey() + "}";
			int index = 0;
			// A null value breaks this loop.
			while ( (index = sb.indexOf(k, index)) != -1) {
				sb.replace(index, index + k.length(), entry.getValue());
				index += entry.getValue().length();
			}
		}

		return (sb.toString());
	}

}
