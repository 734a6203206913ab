package com.cymelia.docushare.common.watcher;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSProperties;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This is a utility class for the FtpWatcher
 */
public class FtpWatcherUtil {
	/** logger */
	private static Logger logger = Logger
			.getLogger("com.cymelia.docushare.common");
	public static String passcodeProperty="Passcode";

	/**
	 * get the required properties of the dsclass and fill them with default values so as
	 * to allow a collection to be created.
	 * @param session
	 * @param dsp
	 */
	public static void presetCollProps(DSSession session,DSProperties dsp){
		DSPropDesc[] propDesc=null;
		try{
			// On a lookup failure the method logs and returns, leaving dsp unchanged.
			DSClass docClass= session.getDSClass("Collection");  //particular to collection.
			propDesc=docClass.getPropDescs();
		}catch (DSException e){
			logger.error("cannot get PropDesc of Collection???",e);
			return;
		}
		// Only writable, required properties with no default are filled; everything else is left
		// for the server or caller.
		for(int i=0;i<propDesc.length;i++){
			final DSPropDesc pd=propDesc[i];
			if(! pd.isReadOnly()){//not readonly
				if(pd.isRequired()){ //required
					if(pd.getDefaultValue()==null){//does not have default value
						presetProps(dsp,pd);
					}
				}
			}
		}	
	}
	
	/**
	 * Same as presetCollProps but for the given document class, skipping content_type.
	 */
	public static void presetDocProps(DSSession session,String docType, DSProperties dsp){
		DSPropDesc[] propDesc=null;
		try{
			DSClass docClass= session.getDSClass(docType);  //particular to docType.
			propDesc=docClass.getPropDescs();
		}catch (DSException e){
			logger.error("cannot get PropDesc of Document???",e);
			return;
		}
		for(int i=0;i<propDesc.length;i++){
			final DSPropDesc pd=propDesc[i];
			if(! pd.isReadOnly()){//not readonly
				if(pd.isRequired()){ //required
					if(pd.getDefaultValue()==null){//does not have default value
						if (!pd.getName().equals("content_type")){//ignore the content_type property.
							presetProps(dsp,pd);
						}
					}
				}
			}
		}		
	}
	
	/**
	 * Fills one required property with a placeholder matching its type so the object can be
	 * created; type codes match the cases in convertValue.
	 */
	private static void presetProps(DSProperties dsp,DSPropDesc pd){
		int pt=pd.getType();
		// Every filled property except the title is logged at info level.
		if( !(pd.getName().equals("title")) ) if(logger.isInfoEnabled()) logger.info("required, no-default collection property="+pd.getName()+" proptype="+pt+" is being preset with a filler value");
		//Assume there is no PROPTYPE_LINK used.
		if(DSPropTypes.isValidStringType(pt)){
			dsp.setPropValue(pd.getName(),"filler");
		}
		else if(pt== 3){ //boolean
			dsp.setPropValue(pd.getName(),new Boolean(true));
		}
		else if(pt== 1){ //integer
			int myInt=0;
			if(pd instanceof DSIntegerPropDesc){
				DSIntegerPropDesc ipd=(DSIntegerPropDesc)pd;
				// The minimum value is used so the filler falls within the allowed range;
				// non-integer descriptors get 0.
				myInt=ipd.getMinValue();
			}
			dsp.setPropValue(pd.getName(),new Integer(myInt));
		}
		else if(pt== 23){ //long
			long myLong=0;
			if(pd instanceof DSLongIntegerPropDesc){
				DSLongIntegerPropDesc lpd=(DSLongIntegerPropDesc)pd;
				myLong=lpd.getMinValue();
			}
			dsp.setPropValue(pd.getName(),new Long(myLong));
		}
		else if(pt== 2){ //float
			float myFloat=0;
			if(pd instanceof DSFloatPropDesc){
				DSFloatPropDesc fpd=(DSFloatPropDesc)pd;
				myFloat=fpd.getMinValue();
			}
			dsp.setPropValue(pd.getName(),new Float(myFloat));
		}
		else if(pt== 22){ //big decimal
			int precision=BigDecimal.ZERO.precision();
			int scale=BigDecimal.ZERO.scale();
			if(pd instanceof DSBigDecimalPropDesc){
				DSBigDecimalPropDesc bdpd=(DSBigDecimalPropDesc)pd;
				precision=bdpd.getPrecision();
				scale=bdpd.getScale();
			}
			// A zero with the descriptor's scale and precision; without a big decimal descriptor
			// it uses zero's own precision 1 and scale 0.
			dsp.setPropValue(pd.getName(),new BigDecimal(BigInteger.ZERO ,scale, new MathContext(precision)));
		}
		else if(pt== 4){ //date
			// Date filler is the epoch, time 0.
			dsp.setPropValue(pd.getName(),new Date(0));
		}
		else if(pt== 20){ //menu
			String myStr="filler";
			if(pd instanceof DSMenuPropDesc){
				DSMenuPropDesc mpd=(DSMenuPropDesc)pd;
				// Takes the first menu entry; an empty menu array throws here rather than falling
				// back to "filler".
				String myStr2=mpd.getMenuItems()[0];
				if(myStr2!=null) myStr=myStr2;
			}
			dsp.setPropValue(pd.getName(),myStr);
		}
		else{
			System.out.println("unknow_filler_type: coll prop type="+pd.getType()+" name="+pd.getName()+" pt="+pt);
		}
	}	
	
	/**
	 * Stores clientData as the string instance property "xst_content" and saves; a null handle or
	 * data does nothing, and failures are only logged.
	 */
	public static void setClientData(DSSession session, DSHandle docHandle, String clientData) {
		if (docHandle == null || clientData == null) return;
		
		try {
            // Set up the select set.
			Map<Locale, String> labelMap = new HashMap<Locale, String>();
			Map<Locale, String> helpTextMap = new HashMap<Locale, String>();
			labelMap.put(session.getLocale(), "xst_content");
			helpTextMap.put(session.getLocale(), "xst_content");
            DSSelectSet selectNull = new DSSelectSet();
            
            // Perform select.
            DSObject adminObj = session.getObject(docHandle, selectNull);
            
            // The object returned by the select is an admin object.
            // Cast the generic object to a document object.
            DSDocument doc = (DSDocument)adminObj;
            
            // Add property as a string instance property.
			doc.addInstanceProperty( "xst_content", DSPropTypes.TEXT, clientData, labelMap, helpTextMap );
			
			//Save!
			doc.save( );	
		} catch (DSException e) {
            logger.error("DSException while retrieving document", e);
		}		
	}
    
   	/**
   	 * Defaults to appending the old title's page suffix to a new title.
   	 */
   	public static void applyXstMetadata(DSSession dssession, DSHandle docHandle, Map<String,String> xstMetadata) {
   		applyXstMetadata(dssession,docHandle,xstMetadata,true);
   	}
        
	/**
	 * Applies the xst metadata to the document's properties; names that are not properties of the
	 * document are stored as instance properties.
	 * @param addPgNum passed as true, this means we want to add the PGnum of the old title to the new title
	 */
	public static void applyXstMetadata(DSSession dssession
			, DSHandle docHandle, Map<String,String> xstMetadata,boolean addPgNum) {
		// docHandle must not be null here, even when xstMetadata is null, because it is used to
		// build the log header.
		final String HEADER="FtpWatcherUtil.applyXstMetadata() "+docHandle.toString()+" ";
        if (xstMetadata != null) {
        	try{
        		// A null select set is passed explicitly to pick the overload taking a select set.
        		DSDocument doc=(DSDocument)dssession.getObject(docHandle, (DSSelectSet)null);
        		DSPropDesc[] allProps =  doc.getPropDescs();
        		String oldTitle=doc.getTitle();  String pgnumStr="";
       			// Only the first "-PG" occurrence is used; a title without it leaves the suffix
       			// empty, so nothing is appended.
       			if(oldTitle.contains("-PG")){
       				int idx=oldTitle.indexOf("-PG");
       				int endIdx=idx+6;
       				// The page suffix is at most six characters starting at "-PG", cut short when
       				// the title ends sooner; for "Scan-PG12" it yields "-PG12", for "A-PG123456"
       				// it yields "-PG123".
       				if(idx+6 >= oldTitle.length()) endIdx=oldTitle.length();
       				pgnumStr=oldTitle.substring(idx,endIdx);
       			}
        		Iterator<Map.Entry<String, String>> itr=xstMetadata.entrySet().iterator();
        		while(itr.hasNext()){
        			Map.Entry<String, String> entry = itr.next();
        			String propname=entry.getKey();
        			String propvaluestr=entry.getValue();
        			DSPropDesc propdesc=null; 
                	logger.debug(HEADER+"looking for "+propname  );
            		for (int i = 0; i < allProps.length; i++){
                        if (propname.equalsIgnoreCase(allProps[i].getName()) ) {
                        	propdesc=allProps[i];
                        	logger.debug(HEADER+"found "+propname+" "+propdesc.getName()  );
                        	// Adopt the descriptor's exact spelling, since metadata keys are
                        	// matched without regard to case but the document is set with the real
                        	// name.
                        	propname=propdesc.getName();//the name used here will be case-sensitively exact to the name specified.
                        	break;
                        }
        			}
            		if (propdesc != null) {
            			if (!(propdesc.isReadOnly()) ) {
            				try{
                				Object propvalue = convertValue(propvaluestr, propdesc.getType(),
                								propdesc.isMultiValued() );
                				// The page suffix is appended after conversion, and only for the
                				// title; the cast assumes the title converts to a String.
                				if(addPgNum && propname.equalsIgnoreCase("title")) propvalue=(String)propvalue+pgnumStr;//add
                				doc.set(propname,propvalue);
            				}catch(Exception x){//local java data conversion exception
            					logger.error(HEADER+"Illegal Value: <"+propvaluestr+"> is illegal for "+propname);
            				}
            			}
            			else{
                			if(logger.isInfoEnabled()) logger.info(HEADER+"Read only "+propname+" cannot be set to "+propvaluestr);
            			}
            		}
            		else {        
                		try{
            				// Names that match no declared property become string instance
            				// properties the first time and are overwritten as plain strings
            				// afterwards.
            				if( doc.get(propname)== null){//if xstMetadata does not exist in the doc, then create an instance property here
            					Map<Locale, String> labelMap = new HashMap<Locale, String>();
            					Map<Locale, String> helpTextMap = new HashMap<Locale, String>();
            					labelMap.put(dssession.getLocale(), propname);
            					helpTextMap.put(dssession.getLocale(), "an instance property");
                				doc.addInstanceProperty( propname, DSPropTypes.TEXT,propvaluestr, labelMap, helpTextMap );
                			}
                			else{//if xstMetadata does exist in the doc already 
                				doc.set(propname,propvaluestr);
                			}
                		}catch(Exception x){
                			logger.error(HEADER+"Instance Property "+propname+"cannot be set to "+propvaluestr, x);
                		}
            		}
                }//end while
        		
        		// All changes are saved once, after every entry is applied; any exception before
        		// this point drops the whole batch.
        		doc.save();          		
        	}catch(Exception x){
        		logger.error(HEADER+"Unexpected Exception !!!",x);
        	}
        }

	}
	
	/**
	 * This method converts a string value into object
	 * @param value
	 * @param type
	 * @return Object
	 * @throws NumberFormatException - if incoming value is a non-parsable string
	 * @throws NullPointerException - if incoming value is null
	 */
	public static Object convertValue(String value, int type, boolean bmultvals) throws
			NumberFormatException
	{
		Object convertedValue = null;
		// Null is rejected up front so every case can assume a value.
		if (value == null) {
			throw new NullPointerException();
		}
		switch (type) {
		case DSPropTypes.INTEGER:
			convertedValue = new Integer(value);
			break;
		case DSPropTypes.FLOAT:
			convertedValue = new Float(value);
			break;
		case DSPropTypes.BOOLEAN:
			convertedValue = new Boolean(value);
			break;
		case DSPropTypes.DATE:
			// First try to interpret it as a long integer.
			try {
				// A purely numeric string is taken as milliseconds since the epoch, before trying
				// locale date formats.
				long dl = Long.parseLong(value);
				convertedValue = new Date(dl);
			} catch (NumberFormatException ne) {
				// Failing that try the value as a date/time string
				try {
					// The default short date-time format of the JVM locale is used, so accepted
					// strings depend on where this runs.
					Date date = DateFormat.getInstance().parse(value);
					if (date != null) 
						convertedValue = date;
					else 
						throw new NumberFormatException(value + " is an invalid date/time string.");
				} catch(ParseException pe) {
					throw new NumberFormatException(value + " failed to parsed.");
				}
			}
			break;
		case DSPropTypes.MENU:
			if(bmultvals){//multi value menu
				// Only multi-valued menus are split into items; single-valued ones keep the raw
				// string.
				convertedValue = DSMenuPropDesc.parseMenuItemsString(value);
			}else{
				convertedValue=value;
			}
			break;
		case DSPropTypes.BIGDECIMAL:
			convertedValue = new BigDecimal(value);
			break;
		case DSPropTypes.LONG:
			convertedValue = new Long(value);
			break;
		// Any unlisted type code, including string types, receives the value unchanged.
		default:
			// Only a string is suitable for all cases not specified above
			convertedValue = value;
			break;
		}

		return convertedValue;
	}//end convertValue
	
	/**
	 * Stores the passcode under passcodeProperty as instance-property type 13 when absent; errors
	 * are logged, never thrown.
	 */
	public static void addPasscode(DSSession session, DSHandle docHandle, String passcode){
        try{
        	DSDocument doc=(DSDocument)session.getObject(docHandle,(DSSelectSet)null);
        	String propname=passcodeProperty;
        	if ( doc.get(propname)== null ){//if the passcode property does not exist in the doc, then create an instance property here
				Map<Locale, String> labelMap = new HashMap<Locale, String>();
				Map<Locale, String> helpTextMap = new HashMap<Locale, String>();
				labelMap.put(session.getLocale(), propname);
				helpTextMap.put(session.getLocale(), propname+"is an instance property");
				doc.addInstanceProperty( propname, DSPropTypes.PASSWORD, passcode, labelMap, helpTextMap );
			}
			else{//if the passcode property does exist in the doc already 
				doc.set(propname,passcode);
			}
        	doc.save();
        }catch(Exception e){
        	logger.error("FtpWatcherUtil Unable to set Passcode!!",e);
        }
	}
	
	/**
	 * Returns a session impersonating the named user, or null when names are empty, the user is
	 * unknown, the current session lacks the admin check, or lookup fails.
	 */
	public static DSSession getDelegate(DSSession m_dss, String m_dsd, String m_dsn){
    	final String HEADER="FtpWatcherUtil.getDelegate() ";
    	logger.trace(HEADER);
       	//Is there a delegate DocuShare user specified?
    	DSSession dssOwner=null;
    	if(m_dsd!=null && m_dsn!=null){
    	if(m_dsd.length()>0 && m_dsn.length()>0) {
    		try{
    			DSHandle uhdl=m_dss.lookupUser(m_dsd, m_dsn);
    			DSUser owner = (DSUser) m_dss.getObject( uhdl );
       			if(owner!=null){//valid user, create a session for user impersonation
     				logger.debug(HEADER+"Valid DocuShare user "+m_dsn);
     				//check privilege of admin
     				boolean isadm=m_dss.isAdmin(7);
     			    logger.debug(HEADER+m_dss.getLoginPrincipalHandle()+" isAdmin="+isadm);				
     				if(isadm){//xstml admin is authorized to impersonate the owner.
	           			// The owner's credential is obtained through the admin session and used to
	           			// open a new session on the same server.
	           			DSCredential cred	=  m_dss.getAdminSession().getCredential( owner.getHandle() ); 
	           			dssOwner	= m_dss.getServer().createSession( cred );     					
     				}
         		}else
         			logger.warn(HEADER+"Invalid DocuShare user "+m_dsn);
    		}catch(DSException xe){		
    			// Lookup failures are logged only at trace level, so a null result may have no
    			// visible log.
    			if(logger.isTraceEnabled()) logger.trace(HEADER+"failed to lookupUser("+m_dsd+", "+m_dsn+")",xe);
    		}
    	}
    	}
    	return dssOwner;
	}
	
}
