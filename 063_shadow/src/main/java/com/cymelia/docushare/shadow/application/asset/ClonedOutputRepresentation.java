package com.cymelia.docushare.shadow.application.asset;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.data.Tag;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/**
 * Use this class to clone an OutputRepresentation, i.e. a Representation whose
 * source of data is dynamic, and may offer a stream only.
 * 
 * After you've made this Representation, of course you can't tell if the source is really dynamic, because you
 * have no further access to any such source. But you can clone the representation any time you like, to
 * get a repeatable Representation. You also have the same End-User
 * experience every time; e.g. the same Tag and ExpirationDate and MediaType.
 */
public class ClonedOutputRepresentation extends OutputRepresentation {
	private final byte[] content;
	private final Tag tag;
	private final Date expirationDate;

	/**
	 * Original does not need to be left open for us to read it, and can be closed when we return
	 * @param representation
	 *            Read this OutputRepresentation, cloning the data and other settings
	 * @throws ResourceException
	 */
	public ClonedOutputRepresentation(final Representation representation)
			throws ResourceException {
		// The source stream is fully read and the tag and expiry are copied now, so the source may
		// be closed afterwards.
		this(readContent(representation), representation.getMediaType(),
				representation.getTag(), representation.getExpirationDate());
	}

	public ClonedOutputRepresentation(final ClonedOutputRepresentation clonedOutputRepresentation)
			throws ResourceException {
		// Clones share the same content array; it is only ever read, so sharing is harmless.
		this(clonedOutputRepresentation.content, clonedOutputRepresentation.getMediaType(),
				clonedOutputRepresentation.getTag(), clonedOutputRepresentation.getExpirationDate());
	}

	/**
	 * Private constructor for easy initialization of final fields
	 * @param content
	 * @param mediaType
	 * @param tag
	 * @param expirationDate
	 * @throws ResourceException
	 */
	private ClonedOutputRepresentation(final byte[] content, final MediaType mediaType, final Tag tag, final Date expirationDate)
			throws ResourceException {
		super(mediaType);
		this.content = content;
		this.tag = tag;
		this.expirationDate = expirationDate;
	}

	@Override
	public ClonedOutputRepresentation clone(){
		return new ClonedOutputRepresentation(this);
	}

	private static byte[] readContent(final Representation representation)
			throws ResourceException {
		int ch;
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (final BufferedInputStream is = new BufferedInputStream(representation.getStream())) {
			// The read goes byte by byte through a buffer; the whole representation is held in
			// memory.
			while ((ch = is.read()) != -1) {
				baos.write(ch);
			}
			baos.close();
			return baos.toByteArray();
		} catch (IOException e) {
			// Any read failure becomes a 500 response.
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL,
					"Could not read Representation to create ClonedOutputRepresentation", e);
		}
	}

	@Override
	public void write(final OutputStream outputStream) throws IOException {
		// The same bytes are written on every call, so the representation can be written many
		// times.
		outputStream.write(this.content);

	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public Date getExpirationDate() {
		return expirationDate;
	}

}
