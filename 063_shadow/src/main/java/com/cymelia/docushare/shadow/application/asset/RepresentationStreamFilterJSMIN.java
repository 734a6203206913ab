/*
 * Minifies JavaScript with JSMin and buffers the whole result in memory. One method returns a byte
 * stream; the other returns a representation that keeps the source media type and carries a tag
 * computed from the minified bytes.
 */
package com.cymelia.docushare.shadow.application.asset;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.resource.Tagger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.inconspicuous.jsmin.JSMin;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/**
 * Utility class to filter stream for javascript minimization
 *
 */
public class RepresentationStreamFilterJSMIN implements
		RepresentationStreamFilter {
	private final Tagger tagger;

	@Inject
	RepresentationStreamFilterJSMIN(Tagger tagger) {
		this.tagger = tagger;
	}

	@Override
	public InputStream processInputStream(InputStream is) throws ResourceException,
			IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final JSMin jsmin = new JSMin(is, baos);
		try {
			jsmin.jsmin();
		} catch (JSMin.JSMinException e) {
			throw new ResourceException(e);
		} finally {
			// The caller's stream is closed even when minification fails.
			is.close();
		}
		baos.flush();
		return new ByteArrayInputStream(baos.toByteArray());
	}
	
	@Override
	public Representation processInputStream(Representation input) throws ResourceException,
													IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Try-with-resources closes the source representation's stream before the result is
			// built.
			try (final InputStream is=input.getStream()){
				JSMin jsmin = new JSMin(is, baos);
				jsmin.jsmin();
			}
		} catch (JSMin.JSMinException e) {
			throw new ResourceException(e);
		}
		baos.flush();
		final byte[] bytes = baos.toByteArray();
		InputRepresentation results=new InputRepresentation(new ByteArrayInputStream(bytes), input.getMediaType());
		// Because the tag is computed from the minified bytes, it changes only when the output
		// changes.
		results.setTag(tagger.getTag(bytes));
		return results;
	}
}
