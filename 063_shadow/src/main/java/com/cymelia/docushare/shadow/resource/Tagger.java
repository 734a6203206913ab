/*
 * Computes strong HTTP entity tags from content by hashing it with the platform's SHA message
 * digest and writing the result as hex. Strings, byte arrays and JDOM documents all end up in the
 * byte-array digest; a document is first serialized to a string. The Representation overloads
 * return a tag already set on the representation and hash the content only when none is present.
 */
package com.cymelia.docushare.shadow.resource;

import com.cymelia.docushare.pipeline.restlet.BaseJDomRepresentation;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.util.JDOMUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jdom.Document;
import org.restlet.data.Tag;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ResourceException;

public class Tagger {
	public Tagger() {
	}

	public String digest(String in) {
		// The bytes come from the platform default charset, so the same text can give different
		// digests on JVMs with different defaults.
		return digest(in.getBytes());
	}
	
	/**
	 * SHA resolves to SHA-1, whose 20-byte result becomes a 40-character lowercase hex string. A
	 * missing algorithm is rethrown unchecked as WebSystemException.
	 */
	public String digest(byte[] inBytes) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(inBytes);
			byte[] bytes = md.digest();
			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// Each byte is rendered as two hex digits, so 0x0A becomes "0a".
				hexString.append(String.format("%02x", 0xFF & bytes[i]));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException ex) {
			throw new WebSystemException(ex);
		}
	}

	public Tag getTag(byte[] inBytes) {
		// The false flag marks the tag as strong rather than weak.
		return new Tag(digest(inBytes).toString(), false);
	}
	
	public Tag getTag(Representation representation) throws ResourceException {
		Tag existingTag = representation.getTag();
		if (existingTag != null) {
			return existingTag;
		}
		if (representation instanceof BaseJDomRepresentation) {
			return getTag(BaseJDomRepresentation.class.cast(representation).getDocument());
		}
		if (representation instanceof StringRepresentation) {
			return getTag(StringRepresentation.class.cast(representation).getText());
		}
		// Any other representation type cannot be hashed here, so the call fails instead of
		// returning an untagged result.
		throw new WebSystemException(String.format("Unsupported cache representation class %s", representation.getClass().getName()));
	}

	public Tag getTag(BaseJDomRepresentation representation) throws ResourceException {
		Tag existingTag = representation.getTag();
		if (existingTag != null) {
			return existingTag;
		}
		return getTag(representation.getDocument());
	}

	protected Tag getTag(Document document) {
		return new Tag(digest(document), false);
	}
	
	public String digest(Document document) {
		return digest(JDOMUtil.jdomToString(document, false));
	}

	public Tag getTag(String string) {
		return new Tag(digest(string), false);
	}
}
