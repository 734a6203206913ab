/*
 * Writes an XML envelope for one scanned file to the path given as outfile and returns that path.
 * getMetadata loads the file's metadata and job details through FileLister. It writes each
 * metadata entry as an element named by its key, running every value except title through
 * ModifyMetaData.modifyMetaValue, then appends device and job elements taken from
 * DeviceConfigParser and MFPInfo.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.DeviceConfigParser;
import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.FileInfo;
import com.cymelia.docushare.eip.util.FileLister;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.MFPInfo;
import com.cymelia.docushare.eip.util.StringUtil;

import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 	Creates the Envelop xml file
 */
public class ScanEnvelop {
	
    private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");
    
	/**
	 * Returns a string of the xml file name
	 * 
	 * @param request   	the servlet request
	 * @param buttonId    	id of the button used for scanning
	 * @param title    	document title
	 * @param outfile    xml file name
	 */
	public static String getMetadata(HttpServletRequest request, String buttonId, String title, String outfile){

		try {
			
			// The session's deviceId selects host and name from the device configuration. The
			// button's ownerName is passed to DSData, which modifyMetaValue uses for user-name
			// lookups.
			String deviceId = StringUtil.notNull((String) request.getSession().getAttribute("deviceId"));
			String deviceHost = DeviceConfigParser.getValue(deviceId, "host");
			String devicename =DeviceConfigParser.getValue(deviceId, "name");
			String owner = EIPConfigParser.getButtonAttribute(buttonId, "ownerName");
			DSData dsdata = new DSData(owner, null);
            String fileId = request.getParameter("fileId");
			FileInfo fileInfo = FileLister.getFile(fileId);			
			MFPInfo mfpInfo = fileInfo.getMFPInfo();
			Map<Object,Object> metadata  = fileInfo.getMetadata();
			
			Element root = new Element("ScanEnvelop");
			
			Iterator it = metadata.entrySet().iterator();
			while(it.hasNext()){
	    		Map.Entry pairs = (Map.Entry)it.next();
	    		String key = (String)pairs.getKey();
	    		String value =  StringUtil.notNull((String)pairs.getValue());
	    		// title comes from the parameter, not the stored metadata. Other values go in with
	    		// type null, so they are treated as strings and may get a suffix, a date or user
	    		// part, or an autoCount number, which also advances that stored counter.
	    		if (key.equals("title"))
	    			value = title;
	    		else
	    			value = ModifyMetaData.modifyMetaValue(request, dsdata, buttonId, key, value, null);
				// Keys become element names, so a key that is not a legal XML name makes JDOM
				// throw, which ends in an EIPException.
				Element elm = new Element(key);
				elm.setContent(new Text(value));
				root.addContent(elm);
			}
			
			Element tmp = new Element("mfp__Location");
			tmp.setContent(new Text(devicename));
			root.addContent(tmp);

			tmp = new Element("mfp__DeviceID");
			tmp.setContent(new Text(deviceHost));
			root.addContent(tmp);
			
			tmp = new Element("mfp__UserID");
			tmp.setContent(new Text(mfpInfo.getUserId()));
			root.addContent(tmp);

			tmp = new Element("mfp__DoubleSided");
			tmp.setContent(new Text(Integer.toString(mfpInfo.getNScanPages())));
			root.addContent(tmp);
			
			tmp = new Element("mfp__DoubleSided");
			tmp.setContent(new Text(Boolean.toString(mfpInfo.getDoubleSided())));
			root.addContent(tmp);
			
			tmp = new Element("mfp__JobId");
			tmp.setContent(new Text(mfpInfo.getJobId()));
			root.addContent(tmp);

			Document doc = new Document();
			doc.setRootElement(root);

			// Any existing file at outfile is replaced, and the XML is written indented by the
			// pretty format.
			FileOutputStream fos = new FileOutputStream(outfile);
			XMLOutputter outp = new XMLOutputter();
			outp.setFormat(Format.getPrettyFormat());
			outp.output(doc, fos);
			fos.close();
			return outfile;
		} catch(Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}	
}
