/*
 * Rotates the preferred rendition of a repository document by a multiple of 90 degrees, either by
 * storing the rotated image as a new document version or by keeping a temp-directory cache of JPEG
 * thumbnails, one per cumulative angle. rotateDocument resolves the handle to its preferred
 * version and rendition and hands off to rotateRendition, which picks the mode from ScanPropsBean.
 * Both modes copy the rendition content to a temp file first (copyRendition), then produce a
 * thumbnail or rotated image through JAI (produceThumbnail, rotateFile). Temp names share two
 * prefixes so that the filter returned by getTempFilenameFilter lets the expiry task find them.
 */
package com.cymelia.docushare.scan;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGDecodeParam;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.SeekableOutputStream;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TransposeDescriptor;

import org.apache.log4j.Logger;

/**
 * A class that implements rotation of the rendition
 * 
 */
public class DocRotate {
	/**
	 * The default logger
	 */
	private static Logger logger = Logger
			.getLogger("com.cymelia.docushare.scan");

	/**
	 * Chunk size in bytes for copying a content element's stream to disk in copyRendition.
	 */
	private static final int STREAM_BUFF_SIZE = 4096;

	/**
	 * Shared settings singleton that supplies the temp directory, the rotation mode switch and, to
	 * the expiry task, the file lifetime.
	 */
	private static ScanPropsBean spb = ScanPropsBean.getInstance();

	/**
	 * The temp dir the thumbnails and working copies are written to (the ScanServlet reads them
	 * from there).
	 */
	static final String STR_JAVAIO_TMPDIR = spb.getTempDir();

	/**
	 * Prefix of cached thumbnail files, which are named TmpThumbnail_<scanId>_<degrees>.
	 */
	private static final String STR_THUMBNAIL_PREFIX = "TmpThumbnail_";
	
	/**
	 * Prefix of working copies of rendition content, which are named TmpFile_<scanId>_<base name>.
	 */
	private static final String STR_FILE_PREFIX = "TmpFile_";
	
	/**
	 * Gives the expiry task the rule for which temp files it may delete, so it only touches files
	 * this class creates.
	 */
	static FilenameFilter getTempFilenameFilter()
	{
		return new FilenameFilter() {
			// Read once when the filter is built, so a later change to the configured temp dir is
			// not seen by an existing filter.
			private File tmpDir = new File( spb.getTempDir() );
		    
			public boolean accept(File dir, String filename) {                        
				// Accepts only entries directly in the temp dir that carry one of the two
				// prefixes; other files in the same directory are kept.
				return dir.equals( tmpDir ) && 
						(filename.startsWith(STR_FILE_PREFIX)
						|| filename.startsWith(STR_THUMBNAIL_PREFIX));
			}
		};
	}
	
	/**
	 * Cache name for the thumbnail at a given cumulative angle, e.g. scanId "42" at 90 degrees
	 * gives <tempDir>TmpThumbnail_42_90. No separator is inserted, so the configured temp dir must
	 * end with one.
	 */
	private static String calculateThumbnailFileName( String scanId, int degrees )
	{
		return spb.getTempDir() + STR_THUMBNAIL_PREFIX + scanId + "_" + degrees;
	}
	
	/**
	 * Delegates to the String overload using only the file's base name, so a rotated working copy
	 * is named like the copy itself with a TmpFile_ prefix.
	 */
	private static String calculateThumbnailFileName( String scanId, File fileToRotate )
	{
		return calculateThumbnailFileName(scanId, fileToRotate.getName());
	}
	
	private static String calculateThumbnailFileName( String scanId, String filename )
	{
		// Strips any directory part of the content's preferred name; a null name becomes the text
		// "null" through string concatenation.
		String name = ( filename == null ) ? null : new File( filename ).getName();
		return spb.getTempDir() + STR_FILE_PREFIX + scanId + "_" + name;
	}
	
	/**
	 * prevDegrees is the angle already applied to the cached thumbnail and degrees the extra step
	 * requested; visitedTimes equal to 1 marks the first request for this scan and makes the
	 * zero-degree thumbnail get built.
	 */
	public static void rotateDocument(DSSession session,
			String docHandle, int prevDegrees, int degrees, int visitedTimes)
	{
		// Reduces full turns, e.g. 450 becomes 90 and 360 becomes 0, so a no-op request returns
		// before any repository access.
		degrees = degrees % 360;
		
		if( degrees == 0 )
			return;
		
		DSHandle docH = new DSHandle (docHandle);
		DSObject dsObj = null;

		DSSelectSet selectSet = new DSSelectSet("title");
		try {
			// Only the title property is selected; version and rendition are fetched below with
			// their own select sets.
			dsObj = session.getObject(docH, selectSet);
		} catch (DSException e) {		
			logger.error( String.format("DocRotate rotateDocument %s failed", docHandle), e); 
			return;
		}

		// Handles that resolve to other object types are logged and ignored, because only
		// documents have versions and renditions to rotate.
		if( dsObj instanceof DSDocument )
		{
			DSDocument document = (DSDocument)dsObj;
		
			DSVersion version = null;
			DSRendition rendition = null;
			
			try {
				version = document.getPreferredVersion(new DSSelectSet());
				rendition = version.getPreferredRendition(new DSSelectSet());
			} catch (DSException e) {
				logger.error("Unable to rotate " + docHandle, e);
				return;
			}
			
			if (logger.isInfoEnabled()) {
				logger.info(String.format("DocRotate: document=%s version=%s rendition=%s", 
						document, version, rendition));
			}
			
			// The document handle string doubles as the scanId that names every temp and thumbnail
			// file for this document.
			rotateRendition(session, document, rendition, prevDegrees, degrees, visitedTimes, docHandle);
		}
		else
		{
			logger.error( String.format("DocRotate.rotateDocument %s is not a document handle", docHandle));
		}
		
	}

	private static void rotateRendition(DSSession session, 
			DSDocument doc, DSRendition rendition, int prevDegrees, int degrees, int visitedTimes, String scanId) 
	{
	    
	    File fileToRotate = null;
	    File rotatedFile = null;
	    
	    String rendType = null;
	    try {
	    	// The MIME type decides the decoder and the working copy's extension; without it
	    	// nothing can be rotated, so the method stops.
	    	rendType = rendition.getRenditionType();
	    } catch (DSException ex) {
			ex.printStackTrace();
			return;
		}
	
	    // Version mode: the rotated image becomes a new document version and no thumbnail cache is
	    // used.
	    if( !spb.getRotateImageBuffer() )
	    {
		    try {
		        fileToRotate = copyRendition(rendition, scanId);	 
	        	String rotatedFileName = calculateThumbnailFileName(scanId, fileToRotate);
		        // The output name is the copy's own name with a second TmpFile_ prefix, so input
		        // and output never collide.
		        rotatedFile = rotateFile(fileToRotate, rendType, degrees, rotatedFileName);	 
		        makeNewRendition(session, rotatedFile, doc, rendition);
		    } catch (IOException ex) {
		        logger.error("DocRotate.rotateRendition" , ex);
		        return;
		    } finally{
		        // Both working files are deleted whatever the outcome; deleteFile ignores the null
		        // left by a step that failed before assigning it.
		        deleteFile(fileToRotate, "originalFile");	
		        deleteFile(rotatedFile, "rotatedFile");
		    }
		    
		    return;
	    }
	    
	    // Thumbnail mode: on the first visit the unrotated thumbnail is rebuilt from the
	    // repository content, so later steps always start from current content.
	    if( visitedTimes == 1 )
	    {
		    try {
		        fileToRotate = copyRendition(rendition, scanId);
		        String strThumbName= calculateThumbnailFileName(scanId, 0);
		        
		        produceThumbnail(fileToRotate, rendType, strThumbName);	 
		    } catch (IOException e) {
		    	logger.error("DocRotate: rotateRendition failed", e);
		    	return;
		    } finally{
		        deleteFile(fileToRotate, "originalFile");
		    }
	    }
	    
	    try{
	    	String strPrevThumbName = calculateThumbnailFileName( scanId, prevDegrees );
	    	// Target name uses the cumulative angle, e.g. prevDegrees 270 plus degrees 180 gives
	    	// 450 % 360 = 90, i.e. TmpThumbnail_<scanId>_90. An existing target is reused without
	    	// work.
	    	String strThumbName = calculateThumbnailFileName( scanId, (prevDegrees + degrees) % 360 );
	    	
    		File thumbnail = new File(strThumbName);
	    	if( !thumbnail.exists() )
	    	{
		    	File prevThumbnail = new File(strPrevThumbName);
				if( prevThumbnail.exists() )
				{
					// previously rotated but probably the file expired
					rotateFile(prevThumbnail, "image/jpeg", degrees, strThumbName);
				}
				else
				{
					// suppose it gets expired as well, need to recalculate from the original file
					String strZeroDegThumb = calculateThumbnailFileName( scanId, 0 );
		    		
					File zeroThumbnail = new File(strZeroDegThumb);
					// Rebuilding from the repository happens only when even the zero-degree
					// thumbnail is gone.
					if( !zeroThumbnail.exists() )
					{
						fileToRotate = copyRendition(rendition, scanId);
						produceThumbnail(fileToRotate, rendType, strZeroDegThumb);
						// The copied file is left in place; the expire task deletes it.
					}
					
					// A cumulative angle of 0 means the zero-degree thumbnail is the target
					// itself; otherwise it is rotated by the full cumulative angle, not by the
					// step.
					if( (prevDegrees + degrees) % 360 != 0 )
						rotateFile(new File(strZeroDegThumb), "image/jpeg", (prevDegrees + degrees) % 360, strThumbName);
				}	    		
	    	}
	    }
	    catch(IOException e)
	    {
	    	logger.error("DocRotate: rotateRendition exception", e);
	    }
	}
	
	/**
	 * Writes a JPEG thumbnail of the first decoded image of theFile to strOutFile. renditionType
	 * is not read; the decoder is chosen by content sniffing. Decode and encode errors are caught
	 * and logged, not thrown, so callers may find no output file.
	 */
	private static void produceThumbnail(File theFile, String renditionType, String strOutFile) throws IOException{
		
		InputStream is = null;
		SeekableStream stream = null;
		FileOutputStream fOut = null;
		
		try {
			stream = new FileSeekableStream(theFile);
			
			String[] names = ImageCodec.getDecoderNames(stream);
			// Uses the first decoder name that ImageCodec reports as able to read the stream.
			ImageDecoder dec = ImageCodec.createImageDecoder(names[0], stream, null);        	            	 
			RenderedImage decodedImage = dec.decodeAsRenderedImage();
			
			PlanarImage source = PlanarImage.wrapRenderedImage(decodedImage);
			
			int width = source.getWidth();
			int height = source.getHeight();					
			
			// get the size to fit into
			float scale = (float) 1.0;		
			int mThumbnailWidth = 150;
			int mThumbnailHeight = 100;
			
			// Scales by the longer side toward a 150x100 box, e.g. 600x400 gives 150/600 = 0.25,
			// so 150x100; 300x600 gives 100/600, so 50x100. Images under 150 wide and under 100
			// high keep scale 1.
			if (width >= mThumbnailWidth || height >= mThumbnailHeight) {
				if (width > height) {								
					scale = (float) mThumbnailWidth / (float) width;					
				} else {									
					scale = (float) mThumbnailHeight / (float) height;
				}
			}
			
			// paint transparent palette entries white
			ColorModel colorModel = source.getColorModel();			
			// JPEG has no alpha, so palette images are first expanded to RGB through a lookup
			// table in which every entry that is not fully opaque is mapped to white.
			if(colorModel instanceof IndexColorModel){				
				IndexColorModel icm = (IndexColorModel)colorModel;
				int mapSize = icm.getMapSize();
				final byte[][] lutData = new byte[3][mapSize];
				byte[] alpha = new byte[mapSize]; 
				icm.getAlphas(alpha);
								
				List<Integer> isAlpha = new ArrayList<Integer>();
				// Any alpha other than 255, partial or full transparency, counts as transparent
				// here.
				for( int i = 0; i < alpha.length; i++ )
					if( alpha[i] != (byte)255)
						isAlpha.add(i);
				
				icm.getReds(lutData[0]);
				icm.getGreens(lutData[1]);
				icm.getBlues(lutData[2]);		
		
				byte white = (byte)255;
				for( Integer tranIndex : isAlpha )
				{
					lutData[0][tranIndex] = white;
					lutData[1][tranIndex] = white;
					lutData[2][tranIndex] = white;
				}
				
				// A three-row table applied to a single index band yields a three-band RGB image,
				// which drops the palette before scaling.
				LookupTableJAI lut = new LookupTableJAI(lutData);
				source = JAI.create("lookup", source, lut);			
			}		
			
			ParameterBlock pb = new ParameterBlock();
			          
			pb.addSource(source);
			pb.add(scale);// x scale factor
			pb.add(scale);// y scale factor
			pb.add(0.0F);// x translate
			pb.add(0.0F);// y translate
			// The two scale factors are equal, so aspect ratio is kept, and there is no
			// translation.
			pb.add(Interpolation.getInstance(Interpolation.INTERP_BILINEAR));//interpolation method, scaled down so use Bilinear interpolation
			
			RenderedOp pim = JAI.create("scale", pb);
			if( pim == null)
				logger.error("DocRotate: produceThumbnail error, javax.media.jai.RenderedOp pim=null");	
			
			ByteArrayOutputStream os = new ByteArrayOutputStream();					
			
			JPEGEncodeParam encodeParam = new JPEGEncodeParam();
			// Quality 0.5 trades detail for small thumbnail files.
			encodeParam.setQuality((float)0.5);
			
			final String THUMBNAIL_TYPE = "jpeg";		
			ImageEncoder encoder = ImageCodec.createImageEncoder(THUMBNAIL_TYPE, os, encodeParam);
			encoder.encode(pim);							
			
			// Encoding goes to memory first, so the output file is only created once the whole
			// JPEG has been produced.
			fOut = new FileOutputStream(new File(strOutFile));
			fOut.write(os.toByteArray());
		} 
		catch (Exception e) 
		{
			logger.error("DocRotate: produceThumbnail exception", e);
		}
		finally
		{
			try{
				if( fOut != null )
					fOut.close();
			}catch(IOException e){};
			
			try{
				if( is != null )
					is.close();
			}catch(IOException e){};
			try{
				if( stream != null )
					stream.close();
			}catch(IOException e){};
		}
	
	}
	
	/**
	 * Null files are ignored so callers can pass references that were never assigned; a failed
	 * delete is logged, not thrown.
	 */
	static void deleteFile( File file, String description )
	{
		if( file != null )
		{
			String path = file.getAbsolutePath();
			
			boolean status = file.delete();
			if(!status)
				logger.error("Unable to delete " + description + " :"+ path);
			else if(logger.isInfoEnabled()) 
				logger.info("Deleted Successfully: " + path);    
		}
	}
	
    /**
     * Copies the first content element of the rendition to TmpFile_<scanId>_<base name without
     * extension> plus .tif for image/tiff or .jpg otherwise. An empty content array throws
     * ArrayIndexOutOfBoundsException at the first element. A read failure deletes the partial file
     * and ends in DSException.
     */
    static File copyRendition(DSRendition rendition, 
            String scanId) 
        throws IOException, DSException { 
        
        String filename = null;
        DSContentElement[] content = rendition.getContentElements();
        File rf = null;
       
        boolean throwError = true;
        
        DSContentElement in = content[0];
        filename = calculateThumbnailFileName( scanId, in.getPreferredFileName() );

        // Strips the last extension, e.g. "page.1.TIF" becomes "page.1" and then "page.1.tif", so
        // the rendition type, not the stored name, decides the extension.
        int index = filename.lastIndexOf(".");
        if( index != -1 )
        	filename = filename.substring(0, index);
        
        String extension = null;
        if (rendition.getRenditionType().equalsIgnoreCase(
        	"image/tiff")) {
        		extension = ".tif";
        } else
        	extension = ".jpg";

        rf = new File(filename+extension);

        if (in != null)
        {
            FileOutputStream fos = null;

            try {
                in.open();
                fos = new FileOutputStream(rf);
                byte[] buff = new byte[STREAM_BUFF_SIZE];
                int bytes;

                // Reads until a negative count signals end of stream; zero-length reads are
                // skipped.
                while ((bytes = in.read(buff)) >= 0) {
                    if (bytes > 0) {
                        fos.write(buff, 0, bytes);
                        
                    }
                }
                // Only reached after a complete copy; any exception leaves this true so the method
                // throws below.
                throwError = false;
            }
            

            catch (Exception ex) {
                if (rf != null) {
                    try {
                        if (fos != null)
                            fos.close();
                        fos = null;
                    } catch (IOException ex1) {
                    }

                    // The partial copy is removed so a truncated image is never rotated or left
                    // for the expiry task.
                    deleteFile(rf, "file2Rotate");
                    rf = null;
                }

                logger.error("DocRotate.copyRendition Content read failure " , ex);
            }
            

            finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                    }
                }

                // close the content element
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex1) {
                    }

                    // The content element is released after closing, whether or not the copy
                    // succeeded.
                    in.destroy();
                }
            }
        }

        if (throwError)
            throw new DSException(DSException.CONTENT_ELEMENT_FETCH_FAILURE, "Cannot read rendition content");
        
        return rf;
    }

    /*
     * Create a newly rotated rendition
     * 
     */
    static void makeNewRendition(DSSession session, 
        File theFile, DSDocument doc, DSRendition rendition) 
    throws IOException, DSException {    

        // get the DSClass "Rendition"
        DSClass renClass = session.getDSClass("Rendition");

        // create a prototype for the new object
        DSProperties renProto = renClass.createPrototype();

        // copy property values of original rendition
        renProto.setPropValue("title", rendition.getTitle());
        // The new rendition keeps the original MIME type, which rotateFile also preserves by
        // writing the same format.
        renProto.setPropValue("rendition_type", rendition.getRenditionType());

        //Store the property values and content
        FileContentElement [] fce = new FileContentElement[]{
                new FileContentElement(theFile.getAbsolutePath(), false)
        };
       
        // Only the first original content element's preferred file name is carried over to the
        // uploaded file.
        DSContentElement[] content = rendition.getContentElements();
        DSContentElement in = null;
        
        in = content[0];
        
        // keep the original file name
        fce[0].setPreferredFileName(in.getPreferredFileName());

        // Adding a version, not replacing the rendition, keeps the unrotated content as an older
        // version.
        DSClass verClass = session.getDSClass("Version");

        // create a prototype for the new object
        DSProperties verProto = verClass.createPrototype();

        // set the title
        verProto.setPropValue("title", doc.getTitle());

        // add the new version
        DSHandle newVersHand = doc.addVersion(verProto, renProto, fce);

        // fetch the new version object
        DSVersion newVers = (DSVersion)session.getObject(newVersHand, 
            DSSelectSet.NO_PROPERTIES);

        // Update the ACLs of the new object from the document
        newVers.replaceAclEntries(doc.getAclEntries(), true, true);

        // close all the content elements
        fce[0].close();

    
    }

	/**
	 * Rotate a file
	 * 
	 * @param theFile
	 *            The input file
	 * @param renditionType
	 *            The MIME type of the file
	 * @param degrees
	 *            Desired degrees to rotate the file
	 * @param strOutFile
	 *            The file name of the output (cache) file
	 * @return the rotated file
	 */
	static File rotateFile(File theFile, String renditionType, int degrees, String strOutFile)
			throws IOException 
	{	

		// Decodes theFile as TIFF or, for any other type, JPEG, rotates it by degrees, and writes
		// to strOutFile in the same format. Only 90, 180 and 270 map to a rotation in
		// rotateImageBy90CCW.
		SeekableStream seekableStream = new FileSeekableStream(theFile);
		ImageDecoder dec;
		RenderedImage imgOp = null;
		
      
		if (renditionType.equalsIgnoreCase("image/tiff")) {
			TIFFDecodeParam param = null;
			dec = ImageCodec.createImageDecoder("tiff", seekableStream,
					(ImageDecodeParam) param);
		} else 
		{
			JPEGDecodeParam param = null;
			dec = ImageCodec.createImageDecoder("jpeg", seekableStream,
					(ImageDecodeParam) param);
		}

		imgOp = dec.decodeAsRenderedImage();
		// Only the first page is rotated here; further TIFF pages are handled below.
		RenderedImage renderedImage = rotateImageBy90CCW(imgOp, degrees);
         
		// Create a SeekableOutputStream so we can write this RenderedOp back
		SeekableOutputStream stream = new SeekableOutputStream(
				new RandomAccessFile(strOutFile, "rw"));
		
		if (renditionType.equalsIgnoreCase("image/tiff")) 
		{
			TIFFEncodeParam params = new TIFFEncodeParam();
	        // PackBits compression is lossless, so rotating a TIFF does not degrade it.
	        params.setCompression(TIFFEncodeParam.COMPRESSION_PACKBITS);

	        //Handle multi-page TIFF
	        int numPages = dec.getNumPages();
	        
	        if(numPages>1){
	    		List<RenderedImage> picList = new ArrayList<RenderedImage>();
	    		// Page 0 is the main image passed to encode; pages 1 to numPages-1 are rotated the
	    		// same way and attached as extra images so all pages end up in one output file.
	    		for(int myPage=1;myPage<numPages;myPage++){
	    			RenderedImage imgOpNext = dec.decodeAsRenderedImage(myPage);
		    		RenderedImage renderedImageNext =rotateImageBy90CCW(imgOpNext, degrees);
	    			picList.add(renderedImageNext);
	    		}
	    		

	    		params.setExtraImages(picList.iterator());
	    
	        }
	        
	        // encode the first page, the others go as extra images
			ImageEncoder enc = ImageCodec.createImageEncoder("TIFF", stream, params);
			enc.encode(renderedImage);
		}
		else if( renditionType.equalsIgnoreCase("image/jpeg") )
		{
			// For JPEG the filestore operation writes to strOutFile by name and does not use the
			// seekable stream opened above.
			ParameterBlockJAI fileStoreParams = new ParameterBlockJAI("filestore");
			fileStoreParams.addSource(renderedImage);
			fileStoreParams.setParameter("filename", strOutFile );
			fileStoreParams.setParameter("format", "jpeg" );
			JAI.create("filestore", fileStoreParams);
		}
		else{
			logger.error(String.format("DocRotate.rotateFile() currently not support image format %s", renditionType));
		}
		
		stream.close();
		seekableStream.close();
		File rotatedFile = new File(strOutFile);
		
        return rotatedFile;
	}

 
	/**
	 * Maps 90, 180 and 270 to the matching JAI transpose constant; any other value returns null
	 * without building an operation.
	 */
	private static RenderedImage rotateImageBy90CCW(RenderedImage orgImg, int degrees) {
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(orgImg);
		
		switch( degrees )
		{
		case 90:
			pb.add(TransposeDescriptor.ROTATE_90);
			break;
		case 180:
			pb.add(TransposeDescriptor.ROTATE_180);
			break;
		case 270:
			pb.add(TransposeDescriptor.ROTATE_270);
			break;
			
		default:
			return null;
		}

		RenderedImage rotImg = JAI.create("transpose", pb);
		return rotImg;
	}

}
