/*
 * Replaces each {name} placeholder in a string with its value. The name/value pairs come from a
 * flat varargs array, read in order.
 */
package com.cymelia.docushare.common.i18n;

public class ValueTemplateArrayFormatter implements ValueTemplateFormatter {

	private final String[] parameters;

	/**
	 * The array must alternate name, value, so an odd length is rejected here.
	 */
	public ValueTemplateArrayFormatter(String... args) {
		parameters = args;
		int len = args.length;
		if((len % 2)!=0) {
			throw new IllegalArgumentException("ValueTemplateFormatter requires even number of parameters");
		}
	}

	protected String process(String string) {
		return format (string);
	}

	@Override
	public String format(String string) {
		StringBuilder sb = new StringBuilder(string);

		int len = parameters.length;

        if(len % 2 != 0) {
			throw new IllegalArgumentException("ValueTemplateArrayFormatter.format requires even number of args after key");
		}

		// Pairs apply in array order, so a later pair can rewrite an earlier value:
		// ("a","{b}","b","x") turns "{a}" into "{b}", then into "x".
		for (int i=0; i<len; i+=2) {
			String name=parameters[i];
			String value=parameters[i+1];
            String k = "{" + name + "}";
			int index = 0;
			// Searching resumes after each inserted value, so a value is never rescanned for its own
			// placeholder.
			while ( (index = sb.indexOf(k, index)) != -1) {
				sb.replace(index, index + k.length(), value);
				index += value.length();
			}
		}

		return (sb.toString());
	}

}
