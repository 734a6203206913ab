/*
 * Computes scan metadata values and destination folders from per-button settings read through
 * EIPConfigParser. modifyMetaValue takes a value the user entered and, according to the field's
 * metaConcat settings, joins it with a date part, the current time, a user name or a counter that
 * is written back to the configuration. getLeafSubCollection walks a list of sub-collection names
 * and derives a folder title for each from scan metadata or from the same date and user sources.
 * It calls createSubCollection level by level, so each folder becomes the parent of the next.
 * createSubCollection sends XML built by createFolderXml to FalconCreate, and getStringDate
 * supplies UTC timestamp text.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.util.JDOMUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;

/**
 * this class will modify the title in a scan receipt
 * 
 */
public class ModifyMetaData {
    /**
     * Patterns for the date parts used by both methods: four-digit year, full month name,
     * two-digit day of month and full weekday name. Each is formatted in EIPConfig.getDSLocale(),
     * so month and weekday names follow that locale.
     */
    private static final String yearFormat = "yyyy";
    private static final String monthFormat = "MMMM";
    private static final String dayFormat = "dd";
    private static final String weekdayFormat = "EEEE";

    private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");
    
    /**
     * valueOf matches constant names exactly and case-sensitively, both against the metaConcatType
     * setting and against sub-collection list entries, so a setting such as "Year" throws and ends
     * in an EIPException. getLeafSubCollection has no case for date or autoCount.
     */
    public static enum MetaConcatTypeEnum {
        date,
        autoCount,
        year,
        month,
        day,
        weekday,
        userLogin,
        userFirstName,
        userLastName,
        userFullName
    }
   
    /**
     * Returns the concatenated value that should used as the document title or user metadata field value. 
     * 
     * @param	request   	the servlet request
     * @param	dsData      Docushare data object
     * @param	buttonId    Id of the current button that will be used for scanning
     * @param	key  		metadata key to be updated
     * @param	value    	User entered value to be concatenated
     * @param	type    	Type of the user metadata field  
     */
	public static synchronized String modifyMetaValue(HttpServletRequest request, DSData dsData, String buttonId, String key, String value, String type) {
		// username is the login name passed to dsData.getUserInfo; loginUser is only tested for
		// null, and a null loginUser is the guest case (compare isGuest in ScanSuccess).
		String username = (String)request.getSession().getAttribute("username");
		String loginUser = (String)request.getSession().getAttribute("loginUser");
						
		// Null and empty input both come back as "", so a blank field never gets a suffix, a date
		// conversion or a counter increment.
		String result = value;
		if(result == null) result = "";
		
		// if value is empty then do nothing
		if(result.isEmpty())
			return result;
		
		String concatString = null;
		String uid = "";
		
		String scanType = StringUtil.notNull(EIPConfigParser.getButtonAttribute(buttonId, "scanType"));			
		// A suffix of "-" plus System.currentTimeMillis() is prepared only for keys ending in
		// "title" on buttons whose scanType is Folder. The test reads the caller's type before it
		// is defaulted to "string" below.
		if (scanType.equalsIgnoreCase("Folder")){
			if (key.endsWith("title") && type == null){
				uid = "-" + String.valueOf(System.currentTimeMillis());
			}
		}

		try {
			String metaConcat = StringUtil.notNull(EIPConfigParser.getMetadataAttrValue(buttonId, key, "metaConcat")); 
			String metaConcatValue = StringUtil.notNull(EIPConfigParser.getMetadataAttrValue(buttonId, key, "metaConcatValue"));
			String metaConcatSeparator = StringUtil.notNull(EIPConfigParser.getMetadataAttrValue(buttonId, key, "metaConcatSeparator"));
			String metaConcatType = StringUtil.notNull(EIPConfigParser.getMetadataAttrValue(buttonId, key, "metaConcatType"));

			// A null type counts as "string", which also selects the plain-number branch of
			// autoCount.
			if (type == null){
				type = "string";
			}
			
			// Date fields skip concatenation and the uid suffix. The value is parsed strictly with
			// the server's dateFormat and rewritten by getStringDate; input that does not match
			// the format, or an impossible day with lenient parsing off, throws ParseException and
			// ends in an EIPException.
			if(type.equalsIgnoreCase("date")||type.equalsIgnoreCase("datetime")){
				String format = EIPConfigParser.getServerConfig("dateFormat");
		        SimpleDateFormat formatter = new SimpleDateFormat(format);
		        formatter.setLenient(false);
		        Date date = formatter.parse(value);
		        return getStringDate(date);
			}
			

			// With no metaConcatType configured the value is returned as is, with the uid
			// suffix added when one was decided above.
			if(metaConcatType.isEmpty()){
				if (!uid.isEmpty()){
					result += uid;
				}
				return result;
			}
			
			// With metaConcatType set but metaConcat empty, nothing is joined and the value is
			// returned as given, without the uid suffix.
			if(!metaConcat.isEmpty()){
				
				MetaConcatTypeEnum concatType;
				
				// valueOf throws IllegalArgumentException for a name outside MetaConcatTypeEnum,
				// and the catch below turns it into an EIPException.
				concatType = MetaConcatTypeEnum.valueOf(metaConcatType);
				SimpleDateFormat simpleDateFormat;
				int count = 0;
	
				switch (concatType) {
					case date: 
					// date joins the current moment as UTC text from getStringDate, while year,
					// month, day and weekday use the locale patterns above.
					concatString = getStringDate(new Date());
					break;
					case year:
					simpleDateFormat = new SimpleDateFormat(yearFormat, EIPConfig.getDSLocale());
					concatString = simpleDateFormat.format(new Date());
					break;
					case month:
					simpleDateFormat = new SimpleDateFormat(monthFormat, EIPConfig.getDSLocale());
					concatString = simpleDateFormat.format(new Date());
					break;
					case day:
					simpleDateFormat = new SimpleDateFormat(dayFormat, EIPConfig.getDSLocale());
					concatString = simpleDateFormat.format(new Date());
					break;
					case weekday:
					simpleDateFormat = new SimpleDateFormat(weekdayFormat, EIPConfig.getDSLocale());
					concatString = simpleDateFormat.format(new Date());
					break;
					case userLogin:
					concatString = username;
			        break;
			        case userFirstName:
			        	// Without a logged-in user the three name cases leave concatString null,
			        	// so the value is returned unchanged.
			        	if (loginUser != null){
							concatString = dsData.getUserInfo(username).get("givenName");
						}
			        break;
			        case userLastName:
				        if (loginUser != null){
				        	concatString = dsData.getUserInfo(username).get("familyName");
				        }
			        break;
			        case userFullName:
				        if (loginUser != null){
							Map map = dsData.getUserInfo(username); 
							concatString = map.get("givenName") + " " + map.get("familyName");
				        }
			        break;
			        // count is the stored metaConcatValue plus one, or 1 when none is stored. With
			        // "4" stored and type string, "Invoice" joined after it with separator "_"
			        // gives "Invoice_5". For integer, long and float fields the counter is added
			        // to the number instead, so value "10" gives concatString "15". A non-numeric
			        // counter or value throws NumberFormatException.
			        case autoCount:
			        	if (!metaConcatValue.isEmpty()) count = Integer.parseInt(metaConcatValue);
			        	count++;
			            if (type.equalsIgnoreCase("string") || type.equalsIgnoreCase("text")){
			            	concatString = Integer.toString(count);
			            }else if (type.equalsIgnoreCase("integer")){
			            	if (!result.isEmpty()){
	                            concatString = Integer.toString(Integer.parseInt(result) + count);
                            }else{
                                concatString = Integer.toString(count);
                            }
			            }else if (type.equalsIgnoreCase("long")){
			            	if (!result.isEmpty()){
	                            concatString = Long.toString(Long.parseLong(result) + count);
                            }else{
                                concatString = Long.toString(count);
                            }
			            }else if (type.equalsIgnoreCase("float")){
				            if (!result.isEmpty()){
	                            concatString = Float.toString(Float.parseFloat(result) + (float)count);
                            }else{
                                concatString = Float.toString(count);
                            }
			            }else{
			            	// unsupported type: the counter is not stored
			            	break;
			            }
			            // The counter itself is saved, not the sum, so the next call continues
			            // from 5 whatever the field value was. The class-level lock of this
			            // synchronized method keeps other calls of it out between the read and
			            // this write.
			            EIPConfigParser.setMetadataAttrValue(buttonId, key, "metaConcatValue", Integer.toString(count));
			         break;
			         default:
				}

				// metaConcat "after" (in any case) appends; any other non-empty setting prepends,
				// so "Report" with weekday "Monday" and separator "-" becomes "Monday-Report". A
				// null or empty concatString leaves the value as it is.
				if(concatString != null && !concatString.isEmpty()) {
					if(metaConcat.equalsIgnoreCase("after")) {
						result = result + metaConcatSeparator + concatString;
					} else {
						result = concatString + metaConcatSeparator + result;
					}
				}
			}
		} catch(Exception e) {
			// Every failure, including parse, name and number errors, is logged by its message and
			// rethrown wrapped in EIPException.
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
		return result;
    }
	
    /**
     * Returns the leaf sub collection of the input collection handle specific by sub collection metadata. 
     * If sub collections don't exist, they will be created.
     * 
     * @param	request   	the servlet request
     * @param	dsData      Docushare data object
     * @param	owner   	owner name of the collection, sub collection
     * @param	parentCollHandle   	parent collection handle
     * @param	subCollectionsList  all sub collections stored in a list, separated for list
     * @param	metadata    Hash map metadata object  
     */
	public static String getLeafSubCollection(HttpServletRequest request, DSData dsData, String owner, String parentCollHandle, ArrayList<String> subCollectionsList, Map<Object,Object> metadata){
		String username = (String)request.getSession().getAttribute("username");
		String loginUser = (String)request.getSession().getAttribute("loginUser");
		try {
			
			// The owner handle of the starting collection is fetched once and used as owner of
			// every folder created at the deeper levels.
			String folderOwnerHandle = dsData.getFolderOwnerHandle(parentCollHandle);
			
			Iterator iter = subCollectionsList.iterator();
			String subCollectionString = null;
			// Each list entry adds at most one level, and its handle replaces parentCollHandle. So
			// with metadata department="Sales", the list [department, year] under handle H yields
			// H/Sales/<current year>, and the handle of the year folder is returned.
			while(iter.hasNext()){
				String type = (String)iter.next();
				logger.debug("type = " + type);
				Iterator it = metadata.entrySet().iterator();
				// A metadata key equal to the list entry takes precedence over the enum meaning of
				// the same name, and the first matching key found is used.
				while(it.hasNext()){
		    		Map.Entry pairs = (Map.Entry)it.next();
		    		String metaName = (String)pairs.getKey();
		    		String metaValue = (String)pairs.getValue();
					if (type.equals(metaName)){
						subCollectionString = metaValue;
						logger.debug("metaName " + metaName + " matched: " + subCollectionString);
						break;
					}
				}
				// Only when no metadata key matched is the entry read as a MetaConcatTypeEnum
				// name. An unknown name throws and ends in an EIPException, and date or autoCount
				// leave the title null, so that level is skipped.
				if (subCollectionString == null){
					logger.debug("subCollectionString is null");
					MetaConcatTypeEnum enumType;					
					enumType = MetaConcatTypeEnum.valueOf(type);
					SimpleDateFormat simpleDateFormat;
					switch (enumType){
				        case year:
				        	logger.debug("case: year");
				    		simpleDateFormat = new SimpleDateFormat(yearFormat, EIPConfig.getDSLocale());
				    		subCollectionString = simpleDateFormat.format(new Date());
						break;
				        case month:
				        	logger.debug("case: month");
				    		simpleDateFormat = new SimpleDateFormat(monthFormat, EIPConfig.getDSLocale());
				    		subCollectionString = simpleDateFormat.format(new Date());
						break;
				        case day:
				    		simpleDateFormat = new SimpleDateFormat(dayFormat, EIPConfig.getDSLocale());
				    		subCollectionString = simpleDateFormat.format(new Date());
						break;
				        case weekday:
				    		simpleDateFormat = new SimpleDateFormat(weekdayFormat, EIPConfig.getDSLocale());
				    		subCollectionString = simpleDateFormat.format(new Date());
						break;
				        case userLogin:
							subCollectionString = (String)request.getSession().getAttribute("username");
				        break;
				        case userFirstName:
				        	if (loginUser != null){
								subCollectionString = dsData.getUserInfo(username).get("givenName");
							}
				        break;
				        case userLastName:
					        if (loginUser != null){
					        	subCollectionString = dsData.getUserInfo(username).get("familyName");
					        }
				        break;
				        case userFullName:
					        if (loginUser != null){
								Map map = dsData.getUserInfo(username); 
								subCollectionString = map.get("givenName") + " " + map.get("familyName");
					        }
				        break;
					}
				}
				if (subCollectionString != null){
					logger.debug("createSubCollection : " + parentCollHandle + " , " + subCollectionString);
					// An empty title, such as an empty metadata value, creates no folder and keeps
					// the current parent.
					if(subCollectionString.isEmpty() == false)
						parentCollHandle = createSubCollection(owner, dsData, parentCollHandle, subCollectionString, folderOwnerHandle);
					else
						logger.debug("createSubCollection : " + parentCollHandle + " , " + subCollectionString);
					// The title is cleared after each level so the null check above starts fresh
					// for the next entry.
					subCollectionString = null;
				}
			}
			// With an empty list, or with every level skipped, the starting handle is returned.
			return parentCollHandle;
		} catch(Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
	
	/**
	 * Returns the handle of a collection
	 * 
	 * @param	owner   	owner name
	 * @param	dsData      Docushare data object
	 * @param	parentCollHandle   	parent collection handle
	 * @param	title   	folder title
	 * @param	folderOwnerHandle  the owner of the collection is created
	 */
   	public static synchronized String createSubCollection(String owner, DSData dsData, String parentCollHandle, String title, String folderOwnerHandle){
        String handle = null;
		try {			
			// Both static synchronized methods share the class lock, so createSubCollection and
			// modifyMetaValue never run at the same time.
			String docXML = createFolderXml(title, parentCollHandle, folderOwnerHandle);
			// A returned "0" leads to a search of the parent's child collections for a label equal
			// to the title (ignoring case), and that child's value is returned instead. Without a
			// match, "0" is returned.
			handle = FalconCreate.createFolder(docXML, owner);
			if (handle != null && handle.equalsIgnoreCase("0")){
				ArrayList<Map<String,String>> list  = dsData.getCollections(parentCollHandle);
				for(int i=0; i<list.size(); i++){
					Map<String, String> map = list.get(i);
					if(map.get("label").equalsIgnoreCase(title))
						return map.get("value");
				}			
			}
		} catch (Exception ee){
        	logger.error(ee.getMessage());
			throw new EIPException(ee);
		}
        // Only a null handle counts as failure here.
        if (handle == null){
        	logger.error("The owner could not create sub folders");
			throw new EIPException("The owner could not create sub folders");
        }
        return handle;
	}

    /**
     * Returns a folder xml file
     * 
     * @param	title   	folder title
     * @param	parentHandle   	parent collection handle
     * @param	ownerHandle  the owner of the collection is created
     */
	private static String createFolderXml(String title, String parentHandle, String ownerHandle){
		try{
			// Builds request/objects/object of class Folder with one child per property group:
			// class type, title (Displayable), parent handle (Containable) and owner handle
			// (Owned), plus empty BaseProps and CanBeBookmarked elements.
			Element root = new Element("request");	
			Element objs = new Element("objects");	
			Element obj = new Element("object");
			obj.setAttribute("class", "com.cymelia.xcm.falcon.Folder");
			Element BaseClassType = new Element("com.cymelia.xcm.elf.BaseClassType");
			Element classType = new Element("classType");
			classType.setContent(new Text("com.cymelia.xcm.falcon.Folder"));
			BaseClassType.addContent(classType);
			obj.addContent(BaseClassType);
			Element Displayable = new Element("com.cymelia.xcm.elf.Displayable");
			Element t = new Element("title");
			t.setContent(new Text(title));
			Displayable.addContent(t);
			obj.addContent(Displayable);
			Element Containable = new Element("com.cymelia.xcm.falcon.Containable");
			Element parent = new Element("parent");
			parent.setContent(new Text(parentHandle));
			Containable.addContent(parent);
			obj.addContent(Containable);
			Element Owned = new Element("com.cymelia.xcm.elf.Owned");
			Element Owner = new Element("owner");
			Owner.setContent(new Text(ownerHandle));
			Owned.addContent(Owner);
			obj.addContent(Owned);
			Element tmp = new Element("com.cymelia.xcm.elf.BaseProps");
			obj.addContent(tmp);
			tmp = new Element("com.cymelia.xcm.falcon.CanBeBookmarked");
			obj.addContent(tmp);
			objs.addContent(obj);
			root.addContent(objs);			
			Document doc = new Document();
			doc.setRootElement (root);
			return JDOMUtil.jdomToString(doc);
		} catch (Exception e){
        	logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}

	/**
	 * Returns a date formatted string
	 * 
	 * @param	date   	Date object
	 */
	public static String getStringDate(Date date){
		// Fields are read in UTC, so the text does not depend on the server's time zone. It gives
		// four-digit year, month counted from 1, day, 24-hour hour, minute and second, and drops
		// the milliseconds.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.setTimeInMillis(date.getTime());
        Formatter f = new Formatter();
        f.format("%04d-%02d-%02dT%02d:%02d:%02dZ",
                		calendar.get(Calendar.YEAR),
                		calendar.get(Calendar.MONTH) + 1,// Calendar months are zero-based
                		calendar.get(Calendar.DAY_OF_MONTH),
                		calendar.get(Calendar.HOUR_OF_DAY),
                		calendar.get(Calendar.MINUTE),
                		calendar.get(Calendar.SECOND));
        // toString has to come before close, because a closed Formatter throws
        // FormatterClosedException on further use.
        String s = f.toString();
        f.close();
        return s;
	}
}
