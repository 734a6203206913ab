package com.cymelia.docushare.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.apache.james.mime4j.message.BinaryBody;
import org.apache.james.mime4j.message.BodyFactory;
import org.apache.james.mime4j.message.BodyPart;
import org.apache.james.mime4j.message.Message;
import org.apache.james.mime4j.message.Multipart;
import org.apache.james.mime4j.util.MimeUtil;
import org.jdom.Element;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.representation.OutputRepresentation;

public class MultiPartRelatedRepresentation extends OutputRepresentation
{
	/**
	 * Created once per class, so every instance and every write uses the same boundary string.
	 */
	private static final String boundary = MimeUtil.createUniqueBoundary();
    private final File file;
    private final String mimeType;
    private final Element properties;

	public MultiPartRelatedRepresentation(File file, String mimeType,Element properties)
	{
		// The boundary in the media type must match the one passed to setMultipart below, or
		// readers cannot split the parts.
		super(new MediaType("multipart/related", new Form("boundary=" + boundary + "")));
		this.file = file;
		this.mimeType = mimeType;
		this.properties = properties;
	}
	
	
	/**
	 * Constructor that takes the path of the file to send, its MIME type and
	 * the XML properties sent alongside it.
	 * 
	 * @param filePath the path of the file to send
	 * @param mimeType the MIME type of the file
	 * @param properties the properties element sent as the XML part
	 */
	public MultiPartRelatedRepresentation(String filePath, String mimeType,Element properties)
	{
		this(new File(filePath), mimeType, properties);
	}

	/* (non-Javadoc)
	 * @see org.restlet.representation.Representation#write(java.io.OutputStream)
	 */
	public void write(OutputStream os) throws IOException
	{
		Message message = new Message();
		Multipart multipart = new Multipart("related");
		BodyFactory bodyFactory = new BodyFactory();
		
		BodyPart file_body_part = new BodyPart();
        // The stream is opened on each write and closed once its content is stored; a missing file throws
        // FileNotFoundException before anything is written.
        InputStream in = new FileInputStream(file);
        BinaryBody sb;
        try {
            sb = bodyFactory.binaryBody(in);
        } finally {
            in.close();
        }
        file_body_part.setBody(sb, mimeType);
        file_body_part.setContentTransferEncoding("binary");

        file_body_part.setFilename(file.getName());
        // The file part is added before the XML part, so it comes first in the message.
        multipart.addBodyPart(file_body_part);

      
        BodyPart body_part = new BodyPart();
        // The text is given to the body as UTF-8, and the part header declares charset UTF-8.
        body_part.setBody(bodyFactory.textBody(JDOMUtil.jdomToString(properties), "UTF-8"), "application/xml", 
        		Collections.singletonMap("charset", "UTF-8"));
        body_part.setContentTransferEncoding("8bit");
        multipart.addBodyPart(body_part);
        
		
		// Uses the same static boundary as the media type given to the constructor.
		message.setMultipart(multipart, Collections.singletonMap("boundary", boundary));
		
		message.writeTo(os);
		
	}
	
	
	
    
}
