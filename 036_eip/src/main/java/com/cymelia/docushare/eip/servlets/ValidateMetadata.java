/*
 * Checks metadata entered on the device and answers with XML. When a dbAgent parameter is given,
 * EIPConfigParser.dbAgentValidate checks the names and values, and each returned key/value pair
 * comes back as an autofill element. Otherwise only the first metadata pair is type-checked
 * against the property type DSData reports for documentType. Success returns an empty autofills
 * element, and failure returns status 500 with no body. Any exception gives status 500 with an
 * empty error element.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;

import freemarker.template.Configuration;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class ValidateMetadata extends Command {
    private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

    /**
     * Because getTypeValue uses matches(), a non-empty date must be entirely one of dd/dd/dddd,
     * dddd/dd/dd, eight digits or dddd-dd-dd (d a digit) before it is parsed with the configured
     * format.
     */
    private static Pattern datePattern = Pattern.compile("[\\d]{2}/[\\d]{2}/[\\d]{4}|[\\d]{4}/[\\d]{2}/[\\d]{2}||[\\d]{8}|[\\d]{4}-[\\d]{2}-[\\d]{2}|");
           
    @Override
    public void run(HttpServletRequest request, HttpServletResponse response,
		    Configuration cfg) throws ServletException, IOException {

		boolean success = false;

		try {
		    super.run(request, response, cfg);
		    String documentType = request.getParameter("documentType");
		    String[] metaName = request.getParameterValues("metaName[]");
		    String[] metaValue = request.getParameterValues("metaValue[]");
			String dbAgent = StringUtil.notNull(request.getParameter("dbAgent"));
			String buttonId = (String) request.getSession().getAttribute("buttonId");
			Map<String,String> queryResult = null;
			
			//Remove embedded keyboard marker
			for (int i=0; i<metaName.length; i++){
				// Strips the marker from each name, e.g. "titleEIP_DoNotShowEmbeddedKeyboard"
				// becomes "title"; if metaName[] is absent, the null array throws here and the
				// catch writes the error element.
				metaName[i] = metaName[i].replace("EIP_DoNotShowEmbeddedKeyboard", "");
			}
			
			//DB Agent validator
			if (!dbAgent.isEmpty()){
				queryResult = EIPConfigParser.dbAgentValidate(dbAgent, metaName, metaValue);
				
				Element autofills = new Element("autofills");
				// Each entry returned by the agent becomes one autofill element with key and value
				// attributes, in the map's iteration order.
				Iterator<?> it = queryResult.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pairs = (Map.Entry)it.next();
					String key = (String) pairs.getKey();
					String value = (String) pairs.getValue();
					Element autofill = new Element("autofill");
					autofill.setAttribute("key", key);
					autofill.setAttribute("value", value);
					autofills.addContent(autofill);
				}
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("text/xml;charset=UTF-8");
				response.getWriter().write((new XMLOutputter()).outputString(autofills));
				
			} else {
				String owner = EIPConfigParser.getButtonAttribute(buttonId, "ownerName");
				DSData dsdata = new DSData(owner, null);
	
				// No type given for the document.
				if (documentType.isEmpty()) {
				    success = true;
				} else {
				    // Only the first name and value are checked; any further pairs in the arrays
				    // are not validated on this path.
				    String type = dsdata.getPropertyType(documentType, metaName[0]);
				    success = getTypeValue(metaName[0], metaValue[0], type);
				}
		
				if (success) {
				    
				    response.setStatus(HttpServletResponse.SC_OK);
					Element autofills = new Element("autofills");
					response.setContentType("text/xml;charset=UTF-8");
					response.getWriter().write((new XMLOutputter()).outputString(autofills));
				    
				} else {
				    // A failed check sets 500 and writes no XML body.
				    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
		} catch (Exception e) {
		    logger.error(e.getMessage());
		    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		    response.setContentType("text/xml;charset=UTF-8");
		    Element error = new Element("error");
		    response.getWriter().write((new XMLOutputter()).outputString(error));
		}
	}

    /**
     * Returns true when the value can be read as the given type; empty values pass for every type,
     * and a type not listed passes unchecked. Only whether parsing throws matters, e.g. "12a" with
     * type integer throws NumberFormatException and gives false.
     */
    private Boolean getTypeValue(String key, String value, String type) {

		boolean success = true;
	
		try {
	
			    if (type.equalsIgnoreCase("integer")) {
	
			        // If the length is 0, the integer is null.
			        if (!value.isEmpty()) {
			            Integer.parseInt(value);
			        }
	
			    } else if (type.equalsIgnoreCase("long")) {
	
			        // If the length is 0, the long is null.
			        if (!value.isEmpty()) {
			            Long.parseLong(value);
			        }
	
			    } else if (type.equalsIgnoreCase("float")) {
	
			        // If the length is 0, the float is null.
			        if (!value.isEmpty()) {
			            Float.parseFloat(value);
			        }
	
			    } else if (type.equalsIgnoreCase("bigdecimal")) {
	
			        // If the length is 0, the bigDecimal is null.
			        if (!value.isEmpty()) {
			            new BigDecimal(value);
			        }
	
			    } else if (type.equalsIgnoreCase("date") || type.equalsIgnoreCase("datetime")) {
	
			        // If the length is 0, the date is null.
			        if (!value.isEmpty()) {
							     
			        	boolean b = datePattern.matcher(value).matches();
			        	
			        	if (!b) {
			        		return false;
			        	}

			        	String format = EIPConfigParser.getServerConfig("dateFormat");
						SimpleDateFormat formatter = new SimpleDateFormat(format);
						// Strict parsing makes an out-of-range field, such as month 13, throw
						// instead of rolling over into the next year.
						formatter.setLenient(false);
						formatter.parse(value);
			        }
			}
		} catch (Exception e) {
			    success = false;
		} 
		
		return success;
    }
    
}
