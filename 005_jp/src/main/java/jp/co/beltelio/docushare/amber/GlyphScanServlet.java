package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.GlyphScanUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The entry point for entering new Glyph scan jobs into the GlyphScanner 
 * watch directory. Jobs are submitted as MIME formatted HTTP POST or PUT
 * requests.
 *
 */
 public class GlyphScanServlet extends HttpServlet
{
    /**
     * All classes in this package log through the same logger name, so this servlet's messages
     * share its level settings.
     */
    public DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    /**
     * GET requests get an empty response; jobs are accepted only through POST or PUT.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse res)                                                                  
    throws ServletException, IOException                                                                                                                                 
    {
      // no-op                                                                 
    }                                                                                                                                                                

    protected void doPost(HttpServletRequest req, HttpServletResponse res)                                                                 
    throws ServletException, IOException                                                                                                                                 
    {
      processRequest(req, res);
    }                                                                                                                                                                

   protected void doPut(HttpServletRequest req, HttpServletResponse res)                                                                  
     throws ServletException, IOException                                                                                                                                 
   {
      processRequest(req, res);
     }                                                                                                                                                                
       
    
  /**
   * Main entry into ingestion processing. This will handle the inbound HttpServlet
   * request, parse the different scan jobs,  and returned the status of its processing.
   */
    private void processRequest(HttpServletRequest req, HttpServletResponse res)                                                                                     
    {
      // The stream is kept outside the try so the finally block can close it whichever way
      // processing ends.
      InputStream is = null;  

      try 
      {                                                                                                           

        if(mLogger.isDebugEnabled()) 
        {
                    mLogger.debug("Received request");
        }
        
        // the request is rejected if the Content-Length header is not a number
        Integer.parseInt(req.getHeader("Content-Length"));

        is = req.getInputStream();
        OutputStream output = null;

        // process the jobs and properties 
        deconstructStream(is);
        
        // The "JobReceived" reply is written only after deconstructStream returns normally. On any
        // exception nothing is written, and the client receives an empty body with the container's
        // default status.
        output = res.getOutputStream();
        output.write("JobReceived".getBytes());                                                                              
        output.close();
         
        if(mLogger.isDebugEnabled()) 
        { 
            mLogger.debug("Sucessfully received remote job.");
        }
      } 
      catch(IOException  ioe) 
      {
        // Errors are logged and swallowed, so the servlet never propagates a failure to the
        // container.
        mLogger.error("Unable to accept remote job.", ioe);
      }							
      catch(MessagingException me) 
      {
        mLogger.error("Unable to accept remote job.", me);
      }
      catch(Exception e) 
      {
        e.printStackTrace();
        mLogger.error("Unable to accept remote job.", e);
      } 
      finally 
      {
        // cleanup just what we got from the request
        try 
        {
          // The stream is null if the failure happened before getInputStream, for example when
          // Content-Length is missing or not numeric.
          if (is != null) 
          {
            is.close();
          }
        }
        catch(IOException err) { }                                                                                                                                   
      }
    }
    
    /**
     * Process the received Glyph scan job. Hands the received image and
     * properties to GlyphScanUtil for storage in the watch directory.
     *
     * @param is the request stream containing the possible multiple Glyph jobs
     *
     * @throws MessagingException if the request stream can not be properly broken apart
     *
     * @throws DSException if the content type of the job or of its properties is not supported
     *
     * @throws IOException if the contents of the request can not be read
     */
   private void deconstructStream(InputStream is) 
   throws MessagingException, DSException, IOException
   {
      // This Session is used only to parse the MIME body; no mail is sent through it.
      Properties p = new Properties();
      p.put("mail.transport.protocol", "http");
      Session session = Session.getInstance( p , null);
      // The request body must begin with its own MIME headers, including Content-Type, because
      // MimeMessage reads headers from the stream before the content.
      MimeMessage body = new MimeMessage( session, is );
      MimeMultipart mm;


      if(mLogger.isDebugEnabled()) 
      { 
        mLogger.debug("Headers from remote job");
        for (Enumeration e = body.getAllHeaders(); e.hasMoreElements();) 
        {
          Header h = (Header) e.nextElement();
          mLogger.debug(h.getName() + " " + h.getValue());
        }
            
        mLogger.debug("MIME type = " + body.getContentType());
      }

      // Only multipart bodies are accepted; any other type ends processing with a DSException
      // before any part is read.
      if(!body.isMimeType("multipart/form-data") && !body.isMimeType("multipart/mixed")) 
      {
        throw new DSException("Unable to proccess remote job with content type: " + body.getContentType());
      }

      mm = (MimeMultipart)body.getContent();
      InputStream imageStream = null; 
      String imageContentType = null; 
      String properties = null;

      try 
      {

         // When several parts match, the last image part and the last properties part are the ones
         // kept. Parts matching neither rule are skipped.
         for ( int i = 0; i < mm.getCount(); i++ )
         {
            BodyPart bodyPart = mm.getBodyPart( i );
            String bodyContentType = bodyPart.getContentType();
      
          if(mLogger.isDebugEnabled()) 
          {
            mLogger.debug("Processing body part with content type: " + bodyContentType);
          }
            // Image types are matched on the base type, so a content type that carries parameters,
            // such as "image/tiff; name=a", is still treated as the scan.
            if (bodyPart.isMimeType("image/tiff") || bodyPart.isMimeType("application/pdf") ||
                    bodyPart.isMimeType("image/jpeg")) 
            {
              // this is the actual content of the scan
              imageStream = (InputStream)bodyPart.getContent();
              imageContentType = new ContentType(bodyContentType).getBaseType().toLowerCase(Locale.ENGLISH);
            } 
            else if ("Properties".equalsIgnoreCase(bodyPart.getDescription())) 
            {
              // A properties part with no content type is accepted. Any other type must contain
              // "text/xml" somewhere in it.
              if (bodyContentType != null && bodyContentType.indexOf("text/xml") == -1)
                throw new DSException( "Invalid mime type for properties: " + bodyContentType);
              // this is the property bag xml file
              properties = (String)bodyPart.getContent();
            }
         }

         if(mLogger.isDebugEnabled()) 
         { 
               mLogger.debug("About to store remote job into watch directory");
         }
             
         // now add these files to the store                                                          
         GlyphScanUtil.addFiles(properties, imageStream, imageContentType);

      } 
      finally 
      {
          // The image stream is closed only after GlyphScanUtil.addFiles has returned or thrown.
          // properties and imageStream may still be null when they are handed over.
          if(imageStream != null)
          {
              imageStream.close(); // this is a stream from the mime body part, so close it
          }
      }
   }
}
