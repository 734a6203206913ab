/*
 * Backs an administration wizard page that adds a new property to a document class. process reads
 * the target class and the type name from the request and turns the type into a numeric code kept
 * in mType. getAddDisplayString uses that code to emit XML describing the class plus a property
 * element seeded with default settings. processMyRequest acts on the pressed button: the add
 * button runs validate, which checks the name, label and type-specific fields, builds the
 * descriptor, attaches its default value and labels, and stores it in the BrowseSession, while the
 * menu buttons are handed to ObjectUtility. process must run before the others, since mObjectType
 * and mType come from it.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.amber.pages.common.AuthenticatedPage;
import com.cymelia.docushare.amber.pages.common.BrowseSession;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.property.DSXMLPropDesc;
import com.cymelia.docushare.util.ValidateDateUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * This Java Bean supports the Add Property Wizard.
 *
 */

abstract public class AddProp extends AuthenticatedPage {

  /**
   * Temporary property name
   */
  public static final String TEMP_PROPNAME = "tmp_777_";

  /**
   * Class name.
   */
  protected String mObjectType  = null;

  /**
   * Property type.
   */
  protected String mPropType    = null;

  /**
   * The current property type.
   */
  protected int    mType        = -1;

  /**
   * The label utility for this bean.
   */
  protected LabelUtility util   = null;

 /**
   * Default System property setting.
   */
  private static final boolean IS_SYSTEM = false;

 /**
   * Default Read Only property setting.
   */
  private static final boolean IS_READONLY = false;

 /**
   * Default MultiValued property setting.
   */
  private static final boolean IS_MULTIVALUED = false;


 /**
   * Default Required property setting.
   */
  private static final boolean IS_REQUIRED = false;

 /**
   * Default Searchable property setting.
   */
  private static final boolean IS_SEARCHABLE = true;

 /**
   * Default Basic property setting
   */
  private static final boolean IS_BASIC = false;

 /**
   * Default Visable property setting.
   */
  private static final boolean IS_VISIBLE = true;

  /**
   * Default External property setting
   */
  private static final boolean IS_EXTERNAL = false;

  /**
   * Default External Read Only property setting
   */
  private static final boolean IS_EXTERNALRO = false;


  /**
   * Length given to string descriptors when no Length parameter is sent, and the fixed length for
   * Text properties; an explicit Length above 2000 is rejected in validate.
   */
  private static final int DEFAULT_STR_SIZE = 24;

	/**
	 * Reads the class and the property type from the request.
	 *
	 */
	protected void process (HttpServletRequest aRequest,HttpServletResponse aResponse) throws ServletException {
  	  // Both values come straight from the request, and mPropType must be non-null because
  	  // convertPropType calls equalsIgnoreCase on it.
  	  mObjectType = aRequest.getParameter("addClass");
  	  mPropType = aRequest.getParameter("addPropId");
  	  mLogger.debug("addClass = " + mObjectType);
  	  mLogger.debug("addPropId = " + mPropType);
	  // mType drives the switch in both buildXmlWithDefaults and validate, so process has to run
	  // first; an unrecognised name gives -1, which both switches send to their default string
	  // branch.
	  mType = convertPropType(mPropType);
	}

	/**
	 * Gets the object property display string for adding a new property to a DSClass
	 *
	 * @param pageContext  The page context.
	 * @param request The http request object.
	 */
	protected String getAddDisplayString (PageContext pageContext, HttpServletRequest request) throws ServletException {
	  StringBuffer buf = new StringBuffer();
	  // The BrowseSession is read from session scope and carries the wizard's working data across
	  // requests: custom classes, pending descriptors, menu items and the label utility.
	  BrowseSession browseSession = (BrowseSession)pageContext.getAttribute("browseSession",PageContext.SESSION_SCOPE);
	  // util is reassigned on each call, so it comes from the session of the current request.
	  util = browseSession.getLabelUtility();
	  DSClass theDSClass = null;

      //Use mapped java locale to build dsclass adding property
      Locale uiFixedLocale = GenericUtil.mapUiLocaleToJava(mLocale);

      try {
		// When there is no DS session nothing is appended and an empty string is returned.
		if (mDSSession != null) {
		    // A custom class held in the browse session takes priority; only when none is found is
		    // the class fetched from the DS session by name.
		    theDSClass = browseSession.getCustomClass(mDSSession, mObjectType);
		    if (theDSClass == null) {
				theDSClass = mDSSession.getDSClass (mObjectType);
			}

			// The root element records the mapped Java locale, the class name and this page; name
			// and label pass through parseToEntity before being placed inside the quoted attribute
			// values.
			buf.append ("<DSClass locale=\"");
			buf.append (uiFixedLocale);
			buf.append ("\" name=\"").append(parseToEntity(mObjectType));
			buf.append ("\" page=\"AddProp.jsp\"")
			   .append (" label=\"").append(parseToEntity(util.getClassLabel (theDSClass,mLocale,mLogger))).append ("\">");

			// The property body is added only when a class was found, so an unknown class yields
			// an empty DSClass element.
			if (theDSClass != null) {
			  buf.append (buildXmlWithDefaults(pageContext,request,theDSClass));
			}

			buf.append ("\n</DSClass>");
		}
	  } catch (Exception e) {
		// Any failure, including the class lookup, is converted by redirect and thrown instead of
		// returning partial XML.
		throw redirect(e);
	  }
	  return buf.toString();
	}


  /**
   * Handles the add and menu buttons of the add property form.
   *
   * @param pageContext  The page context.
   * @param request The http request object.
   *
   */
  protected void processMyRequest (PageContext pageContext, HttpServletRequest request) throws ServletException {
    try {
      // Buttons are checked in this order, so if several names arrive together only the first
      // match is handled (Add, then MenuAdd, then MenuDel); with none present nothing happens.
      if (request.getParameter("AddButton") != null) {
			  addButtonPressed (pageContext, request);
      }
      else if (request.getParameter("MenuAddButton")!= null) {
    	// Adding a menu item is delegated to an ObjectUtility built on the current DS session.
    	ObjectUtility objUtil = new ObjectUtility(mDSSession);
    	objUtil.menuAddButtonPressed(pageContext,request);

      }
      else if (request.getParameter("MenuDelButton") != null) {
    	  String fullName = null;
    	  ObjectUtility objUtil = new ObjectUtility(mDSSession);
    	  String className = request.getParameter("addClass");
    	  String propName = request.getParameter("addPropId");
    	  // The full property name joins class and property with a dot, e.g. Document and Status
    	  // give Document.Status; if either parameter is missing, null is passed instead.
    	  if ((className != null) && (propName != null)) fullName = className + "." + propName;
    	  objUtil.menuDelButtonPressed(pageContext,request,fullName, mDSSession,mLogger);
      }
	}
    catch (ServletException se) {
	  // A ServletException from validation is rethrown as a new ServletException carrying only its
	  // message text.
	  throw new ServletException (se.getMessage());
	}
    catch (Exception e) {
      // Any other exception is handed to redirect together with the request URI.
      throw redirect(request.getRequestURI(), e);
    }
  }

  protected boolean submitPressed (HttpServletRequest aRequest) {
    boolean retval = false;
    String submit = aRequest.getParameter("SUBMIT");
    // True only for the exact, case-sensitive value Apply; a missing parameter or any other text
    // gives false.
    if ((submit!=null) && (submit.equals("Apply"))) {
      retval = true;
    }
    return retval;
  }

  protected void processSubmit (HttpServletRequest aRequest) throws ServletException {
    aRequest.getParameter("OBJECT_TYPE");
  }

  /**
   * Cleans up the bean.
   */
  protected void cleanup () {
    // The class name is cleared before the superclass releases its own state.
    mObjectType = null;
	super.cleanup ();
  }

	/**
	 * Converts a property type name to the corresponding property type code.
	 */
	private int convertPropType(String stringType) {
		// Starts at -1, the value returned when no name matches.
		int type = -1;

		// Matching ignores case, so long, Long and LONG all map to 23; Email, LDAP, Password,
		// Text, Title and URL each get their own code, which later reaches DSStringPropDesc as its
		// first argument.
		if (mPropType.equalsIgnoreCase("Boolean")) {
			type = 3;
		} else if (mPropType.equalsIgnoreCase("Date")) {
			type = 4;
		} else if (mPropType.equalsIgnoreCase("Float")) {
			type = 2;
		} else if (mPropType.equalsIgnoreCase("Integer")) {
			type = 1;
		} else if (mPropType.equalsIgnoreCase("Long")) {
			type = 23;
		} else if (mPropType.equalsIgnoreCase("BigDecimal")) {
			type = 22;
		} else if (mPropType.equalsIgnoreCase("Menu")) {
			type = 20;
		} else if (mPropType.equalsIgnoreCase("String")) {
			type = 10;
		} else if (mPropType.equalsIgnoreCase("Email")) {
			type = 14;
		} else if (mPropType.equalsIgnoreCase("LDAP")) {
			type = 16;
		} else if (mPropType.equalsIgnoreCase("Password")) {
			type = 13;
		} else if (mPropType.equalsIgnoreCase("Text")) {
			type = 11;
		} else if (mPropType.equalsIgnoreCase("Title")) {
			type = 12;
		} else if (mPropType.equalsIgnoreCase("URL")) {
			type = 15;
		}
		return type;
	}

  /**
   * Generates the Xml for handling default values.
   */
  private String buildXmlWithDefaults(PageContext pageContext,HttpServletRequest request,DSClass theDSClass) throws ServletException {
    // Each branch writes an opening fragment ending in a space, appends the output of the matching
    // Object*PropDesc helper's addProperty to complete that element, then writes the closing tag.
    StringBuffer buf = new StringBuffer();
    ObjectPropDesc obj = null;
    DSPropDesc prop = null;
    String className = mObjectType;

    try {
      // Descriptors built here use TEMP_PROPNAME and the IS_* defaults; they only feed addProperty
      // to seed the form, and this method does not store them in the session.
      switch (mType) {
	    case 1: // Integer
          buf.append ("\n<DSIntegerPropDesc ");
		  obj = new ObjectIntegerPropDesc (pageContext,mDSSession,mLogger);
		  prop = new DSIntegerPropDesc (TEMP_PROPNAME,
							            className,
							            IS_SYSTEM,
								        IS_READONLY,
								        IS_REQUIRED,
								        IS_SEARCHABLE,
								        IS_BASIC,
								        IS_VISIBLE,
										IS_EXTERNAL,
										IS_EXTERNALRO);
		  buf.append( obj.addProperty(mPropType,pageContext,prop,theDSClass,request) );
		  buf.append ("\n</DSIntegerPropDesc>");
		  break;

		case 23: // Long
          buf.append ("\n<DSLongIntegerPropDesc ");
		  obj = new ObjectLongIntegerPropDesc (pageContext,mDSSession,mLogger);
		  prop = new DSLongIntegerPropDesc (TEMP_PROPNAME,
							             className,
							             IS_SYSTEM,
								         IS_READONLY,
								         IS_REQUIRED,
								         IS_SEARCHABLE,
								         IS_BASIC,
								         IS_VISIBLE,
										 IS_EXTERNAL,
										 IS_EXTERNALRO);
		  buf.append(obj.addProperty(mPropType,pageContext,prop,theDSClass,request));
		  buf.append ("\n</DSLongIntegerPropDesc>");
		  break;


		case 22: // BigDecimal
          buf.append ("\n<DSBigDecimalPropDesc ");
		  obj = new ObjectBigDecimalPropDesc (pageContext,mDSSession,mLogger);
		  // The BigDecimal form is seeded with precision 30 and scale 2, the same values validate
		  // falls back to when Scale or Precision is blank; multi-valued and searchable are given
		  // as literals rather than through the constants.
		  prop = new DSBigDecimalPropDesc (TEMP_PROPNAME,
							               className,
							               IS_SYSTEM,
								           IS_READONLY,
										   false,   /*multi-valued*/
								           IS_REQUIRED,
								           true,    /*searchable*/
								           IS_BASIC,
								           IS_VISIBLE,
										   IS_EXTERNAL,
										   IS_EXTERNALRO,
										   30,      /*precision*/
										   2,       /*scale*/
										   null,    /* defaultVal*/
										   false,   /*rangequery*/
										   false);  /*isuniquevalued*/
		  buf.append(obj.addProperty(mPropType,pageContext,prop,theDSClass,request));
		  buf.append ("\n</DSBigDecimalPropDesc>");
		  break;


		case 3: // Boolean
          buf.append ("\n<DSBooleanPropDesc ");
		  obj = new ObjectBooleanPropDesc (pageContext,mDSSession,mLogger);
		  prop = new DSBooleanPropDesc (TEMP_PROPNAME,
							            className,
							            IS_SYSTEM,
								        IS_READONLY,
								        IS_REQUIRED,
								        IS_SEARCHABLE,
								        IS_BASIC,
								        IS_VISIBLE,
										IS_EXTERNAL,
										IS_EXTERNALRO);
		  buf.append(obj.addProperty(mPropType,pageContext,prop,theDSClass,request));
		  buf.append ("\n</DSBooleanPropDesc>");
		  break;

	    case 2: // Float
          buf.append ("\n<DSFloatPropDesc ");
		  obj = new ObjectFloatPropDesc (pageContext,mDSSession,mLogger);
		  prop = new DSFloatPropDesc (TEMP_PROPNAME,
							          className,
							          IS_SYSTEM,
								      IS_READONLY,
								      IS_REQUIRED,
								      IS_SEARCHABLE,
								      IS_BASIC,
								      IS_VISIBLE,
									  IS_EXTERNAL,
									  IS_EXTERNALRO);
		  buf.append(obj.addProperty(mPropType,pageContext,prop,theDSClass,request));
		  buf.append ("\n</DSFloatPropDesc>");
		  break;

	    case 4: // Date
          buf.append ("\n<DSDatePropDesc ");
		  obj = new ObjectDatePropDesc (pageContext,mDSSession,mLogger);
		  prop = new DSDatePropDesc (TEMP_PROPNAME,
							         className,
							         IS_SYSTEM,
								     IS_READONLY,
								     IS_REQUIRED,
								     IS_SEARCHABLE,
								     IS_BASIC,
								     IS_VISIBLE,
									 IS_EXTERNAL,
									 IS_EXTERNALRO);
		  buf.append(obj.addProperty(mPropType,pageContext,prop,theDSClass,request));
		  buf.append ("\n</DSDatePropDesc>");
		  break;

	    case 20: // Menu
          buf.append ("\n<DSMenuPropDesc ");
		  obj = new ObjectMenuPropDesc (pageContext,mDSSession,mLogger);
		  // The menu descriptor takes TEMP_PROPNAME both as its name and as its third argument,
		  // with an empty string as the last argument.
		  prop = new DSMenuPropDesc (TEMP_PROPNAME,
							         className,
							         TEMP_PROPNAME,
							         IS_SYSTEM,
								     IS_READONLY,
								     IS_MULTIVALUED,
								     IS_REQUIRED,
								     IS_SEARCHABLE,
		    						 IS_BASIC,
		    						 IS_VISIBLE,
	    							 IS_EXTERNAL,
									 IS_EXTERNALRO,
								     "");
		  buf.append(obj.addProperty(mPropType,pageContext,prop,theDSClass,request));
		  buf.append ("\n</DSMenuPropDesc>");
		  break;

	    case 14: // Email
	    case 16: // LDAP
	    case 13: // Password
	    case 10: // String
	    case 11: // Text
	    case 12: // Title
	    case 15: // URL
	    default:
          buf.append ("\n<DSStringPropDesc ");
		  obj = new ObjectStringPropDesc (pageContext,mDSSession,mLogger);
		  // Email, LDAP, Password, String, Text, Title, URL and any unmatched code share this
		  // branch; mType is passed through so the descriptor keeps the chosen string kind, with
		  // DEFAULT_STR_SIZE as its length.
		  prop = new DSStringPropDesc (mType,
							           TEMP_PROPNAME,
							           mObjectType,
							           IS_SYSTEM,
								       IS_READONLY,
								       IS_REQUIRED,
								       IS_SEARCHABLE,
								       IS_BASIC,
								       IS_VISIBLE,
									   IS_EXTERNAL,
									   IS_EXTERNALRO,
								       DEFAULT_STR_SIZE);
		  buf.append(obj.addProperty(mPropType,pageContext,prop,theDSClass,request));
		  buf.append ("\n</DSStringPropDesc>");
		  break;

      }
	} catch (Exception e) {
	  // Failures are only logged and printed here, and the buffer is still returned, so the caller
	  // may receive just the opening fragment instead of an exception.
	  mLogger.debug("Failed to create 'Add' XML string");
	  e.printStackTrace();
	}
    return buf.toString();
  }

  /**
   * The Apply button was pressed - start validating the property.
   */
  private void addButtonPressed(PageContext pageContext, HttpServletRequest request) throws ServletException {
    // The Add button triggers full validation; on success validate itself stores the new
    // descriptor in the browse session.
    validate(pageContext,request);
  }

  /**
   * Validate the property and either show an error message or
   * build the actual DSPropDesc object.
   */
  private void validate(PageContext pageContext, HttpServletRequest request) throws ServletException {
    // Every branch of the switch below either assigns prop or throws, so prop is set by the time
    // the default value and labels are applied.
    DSPropDesc prop = null;

    // Name
    String name = request.getParameter("Name");
    // Blank or whitespace-only names are rejected before trimming, with the message naming the
    // Name field.
    if ((name==null) || (name.trim().length()==0))
	   throw new ServletException(getMessage("error.field.blank", 
			new Object[] {getMessage("prop.label.name")}));
	name = name.trim();

    // Because the name is already trimmed, a space can only sit inside it, so any space rejects
    // it; e.g. my prop fails, while surrounding spaces alone are simply trimmed away.
    if (name.indexOf(" ") > 0)
       throw new ServletException (getMessage("error.field.blank.inline",new Object[] {getMessage("prop.label.name")}));
    // Names longer than 32 characters after trimming are rejected before the character check in
    // DbClass.isLegalName.
    if (name.length() > 32)
	   throw new ServletException(getMessage("error.field.name.exceed_length",
		    new Object[] {getMessage("prop.label.name")}));
	if (!DbClass.isLegalName(name))
      throw new ServletException(getMessage("error.field.badCharacter"));

	// no duplicates
	BrowseSession browseSession = (BrowseSession)pageContext.getAttribute("browseSession",PageContext.SESSION_SCOPE);
	util = browseSession.getLabelUtility();
	// A descriptor already known to the browse session under this class and name counts as a
	// duplicate.
	DSPropDesc duplicate = browseSession.getPropDesc(mObjectType,name);
    if (duplicate != null)
      throw new ServletException(getMessage("error.property.duplicate",new Object[] {name}));


	// A custom class may not reuse a property name of the base Object class
    if (browseSession.customClassExists(mObjectType)) {
    	// For a custom class the name must also not match a property of the Object class; if
    	// fetching that class or property throws, the check is treated as passed.
    	try {
    		DSClass obj = mDSSession.getDSClass("Object");
    		duplicate = obj.getPropDesc(name);
    	} catch (Exception e) { duplicate = null; }
        if (duplicate != null) {
        	   throw new ServletException(getMessage("error.property.duplicate",new Object[] {name}));
        }
    }


    // Label
    String label = request.getParameter("Label");
    // The label must contain something other than whitespace, but it is stored untrimmed.
    if ((label==null) || (label.trim().length()==0))
	  throw new ServletException(getMessage("error.field.blank", new Object[] {getMessage("prop.label.label")}));

    //Check for <, >, & chars
    Pattern p = Pattern.compile(".*[<>\\&]");
    Matcher m = p.matcher(label);
    // find on this pattern matches whenever a less-than sign, greater-than sign or ampersand
    // appears anywhere in the label, e.g. A & B is rejected.
    if(m.find()) {
        throw new ServletException (getMessage("error.field.label"));
    }

    // Help
    String help = request.getParameter("Help");

    // Other Property Settings
    boolean isSys;
    // Each flag is false when its parameter is absent, except IsSearchable and IsVisible, which
    // default to true like IS_SEARCHABLE and IS_VISIBLE; a present value is true only for true in
    // any letter case, so on or yes gives false.
    String param = request.getParameter ("IsSystem");
    if (param == null) {
      isSys = false;
    } else {
      isSys = (new Boolean(param)).booleanValue();
    }

    boolean isRO;
    param = request.getParameter ("IsReadOnly");
    if (param == null) {
      isRO = false;
    } else {
      isRO = (new Boolean(param)).booleanValue();
    }

    boolean isReq;
    param = request.getParameter ("IsRequired");
    if (param == null) {
      isReq = false;
    } else {
      isReq = (new Boolean(param)).booleanValue();
    }

    boolean isSearch;
    param = request.getParameter ("IsSearchable");
    if (param == null) {
      isSearch = true;
    } else {
      isSearch = (new Boolean(param)).booleanValue();
    }

    boolean isBasic;

    param = request.getParameter ("IsBasicIdentifier");
    if (param == null) {
      isBasic = false;
    } else {
      isBasic = (new Boolean(param)).booleanValue();
    }

    boolean isVis;
    param = request.getParameter ("IsVisible");
    if (param == null) {
      isVis = true;
    } else {
      isVis = (new Boolean(param)).booleanValue();
    }

    boolean isMulti;
    param = request.getParameter ("IsMultiValued");
    if (param == null) {
      isMulti = false;
    } else {
      isMulti = (new Boolean(param)).booleanValue();
    }

    boolean isExt;
    param = request.getParameter ("IsExternal");
    if (param == null) {
      isExt = false;
    } else {
      isExt = (new Boolean(param)).booleanValue();
    }

    boolean isExtRO;
    param = request.getParameter ("IsExternalReadOnly");
    if (param == null) {
      isExtRO = false;
    } else {
      isExtRO = (new Boolean(param)).booleanValue();
    }

    // Default Value
    String defVal = request.getParameter("DefaultValue");
    // The default is trimmed once here, so every branch sees it without surrounding spaces, and
    // each branch that reads it treats an empty string as no default.
    if (defVal != null) {
	  defVal = defVal.trim();
    }

    // defObj receives the typed default built by the branch; after the switch it is checked
    // against prop and applied.
    Object defObj = null;
    int len = 0;
    switch (mType) {
				
		case 22: // BigDecimal
		  // A blank Scale or Precision keeps 2 and 30; a non-numeric value throws
		  // NumberFormatException from parseInt, which is not caught here and reaches the generic
		  // handler in processMyRequest.
		  int scale = 2;
		  int precision = 30;

		  String scaleStr = request.getParameter("Scale");
		  if ( (scaleStr != null) && (scaleStr.trim().length() > 0) )
		  {
			  scale = Integer.parseInt(scaleStr);
		  }

		  String precisionStr = request.getParameter("Precision");
		  if ( (precisionStr != null) && (precisionStr.trim().length() > 0) )
		  {
			  precision = Integer.parseInt(precisionStr);
		  }
          
		  // Scale must be 0 to 10 and precision 1 to 35, both inclusive; e.g. scale 12 or
		  // precision 0 is rejected before any descriptor is built.
		  if (!(scale >= 0 && scale <= 10))
			  throw new ServletException(getMessage("error.field.invalid.scale"));

		  if (!(precision >= 1 && precision <= 35))
			  throw new ServletException(getMessage("error.field.invalid.precision"));

		  try {
			// The descriptor is built with a null default; the typed default is attached after the
			// switch through setDefaultValue.
			prop = new DSBigDecimalPropDesc(name,
								            mObjectType,
								            isSys,
								            isRO,
										    isMulti,
								            isReq,
								            isSearch,
								            isBasic,
								            isVis,
									        isExt,
									        isExtRO,
								            precision,   /*precision*/
								            scale,       /*scale*/
								            null,        /* defaultVal*/
								            false,       /*rangequery*/
								            false);      /*isuniquevalued*/
		  } catch (Exception e) {
			throw redirect(e);
		  }

		  // The default must parse as a BigDecimal, e.g. 12.50; any further check against
		  // precision and scale is left to isValidDefaultValue.
		  if (defVal != null && defVal.length() > 0) {
			try {
				defObj = new BigDecimal(defVal);
			} catch (NumberFormatException e) {
				throw new ServletException(getMessage("error.field.invalid.default"));
			}
		  }
		  break;


		case 1: // Integer
		  String maximum = request.getParameter("Max");
		  String minimum = request.getParameter("Min");
		  // Integer bounds start at the full int range and are replaced only by non-blank fields.
		  int min = Integer.MIN_VALUE;
		  int max = Integer.MAX_VALUE;

		  // Bounds are applied only when at least one of Min or Max is non-blank; a blank one
		  // keeps its default limit.
		  if(((minimum != null) && (minimum.trim().length() != 0)) ||
			 ((maximum != null) && (maximum.trim().length() != 0))) {

			  // parseInt does not trim, so a bound with surrounding spaces such as ' 5' passes the
			  // blank test but is then reported as an invalid minimum.
			  if((minimum != null) && (minimum.trim().length() != 0))  {
				try {
					min = Integer.parseInt(minimum);
				} catch (NumberFormatException e) {
					throw new ServletException(getMessage("error.field.invalid.min"));
				}

				if(min<Integer.MIN_VALUE)
					throw new ServletException(getMessage("error.field.invalid.min"));
			  }

			  if ((maximum != null) && (maximum.trim().length() != 0)) {
				try {
					max = Integer.parseInt(maximum);
				} catch (NumberFormatException e) {
					throw new ServletException(getMessage("error.field.invalid.max"));
				}

				if(max>Integer.MAX_VALUE)
					throw new ServletException(getMessage("error.field.invalid.max"));
			  }

			  // Equal bounds pass; e.g. Min 10 with Max 3 is rejected, while Min 5 with a blank
			  // Max gives the range 5 to Integer.MAX_VALUE.
			  if(max < min)
				throw new ServletException(getMessage("error.field.min_greater_max"));

			  try {
				prop = new DSIntegerPropDesc (name,mObjectType,
											  isSys,isRO,isReq,isSearch,isBasic,isVis,
											  isExt,isExtRO,min,max);
			  } catch (Exception e) {
				throw redirect(e);
			  }
		  } else {
			  try {
				// With neither bound given, the descriptor is built through the constructor that
				// takes no limits.
				prop = new DSIntegerPropDesc (name,mObjectType,
											  isSys,isRO,isReq,isSearch,isBasic,isVis,
											  isExt,isExtRO);
			  } catch (Exception e) {
				throw redirect(e);
			  }
		  }

		  if (defVal != null && defVal.length() > 0) {
			try {
				// The default must parse as an int; any further check is left to
				// isValidDefaultValue after the switch.
				defObj = new Integer(defVal);
			} catch (NumberFormatException e) {
				throw new ServletException(getMessage("error.field.invalid.default"));
			}
		  }
		  break;



		case 23: // Long
		  String maxlong = request.getParameter("Max");
		  String minlong = request.getParameter("Min");
		  // Long bounds start at the full long range and, as in the Integer branch, a minimum
		  // above the maximum is rejected.
		  long minl = Long.MIN_VALUE;
		  long maxl = Long.MAX_VALUE;

		  if(((minlong != null) && (minlong.trim().length() != 0)) ||
		     ((maxlong != null) && (maxlong.trim().length() != 0))) {

			  if(minlong != null)  {
				try {
					minl = Long.parseLong(minlong);
				} catch (NumberFormatException e) {
					throw new ServletException(getMessage("error.field.invalid.min"));
				}

				if(minl<Long.MIN_VALUE)
					throw new ServletException(getMessage("error.field.invalid.min"));
			  }

			  if (maxlong != null) {
				try {
					maxl = Long.parseLong(maxlong);
				} catch (NumberFormatException e) {
					throw new ServletException(getMessage("error.field.invalid.max"));
				}

				if(maxl>Long.MAX_VALUE)
					throw new ServletException(getMessage("error.field.invalid.max"));
			  }

			  if(maxl < minl)
				throw new ServletException(getMessage("error.field.min_greater_max"));

			  try {
				prop = new DSLongIntegerPropDesc (name,mObjectType,
											  isSys,isRO,isReq,isSearch,isBasic,isVis,
											  isExt,isExtRO,minl,maxl);
			  } catch (Exception e) {
				throw redirect(e);
			  }
		  } else {
			  try {
				prop = new DSLongIntegerPropDesc (name,mObjectType,
											  isSys,isRO,isReq,isSearch,isBasic,isVis,
											  isExt,isExtRO);
			  } catch (Exception e) {
				throw redirect(e);
			  }
		  }

		  if (defVal != null && defVal.length() > 0) {
			try {
				// The default must parse as a long, with further checks left to
				// isValidDefaultValue.
				defObj = new Long(defVal);
			} catch (NumberFormatException e) {
				throw new ServletException(getMessage("error.field.invalid.default"));
			}
		  }
		  break;



		case 2: // Float

		  String minimumf = request.getParameter("Min");
		  String maximumf = request.getParameter("Max");
		  // Float bounds default to negative infinity and Float.MAX_VALUE, so the lower default is
		  // unbounded while the upper one is the largest finite float.
		  float minf = Float.NEGATIVE_INFINITY;
		  float maxf = Float.MAX_VALUE;

		  if(((minimumf != null) && (minimumf.trim().length() != 0)) ||
			 ((maximumf != null) && (maximumf.trim().length() != 0))) {

			  if(minimumf != null)  {
				try {
					// Float.toString(Float.NEGATIVE_INFINITY) is -Infinity; comparing while
					// ignoring case also accepts spellings such as -infinity, which parseFloat
					// alone would reject.
					if((Float.toString(Float.NEGATIVE_INFINITY)).equalsIgnoreCase(minimumf))
						minf = Float.NEGATIVE_INFINITY;
					else
						minf = Float.parseFloat(minimumf);
				} catch (NumberFormatException e) {
                    System.out.println("threw NumberFormatException");
					throw new ServletException(getMessage("error.field.invalid.min"));
				}

				if (minf<Float.NEGATIVE_INFINITY) {
                    System.out.println("minf="+minf+ " Float.NEGATIVE_INFINITY="+Float.NEGATIVE_INFINITY);
					throw new ServletException(getMessage("error.field.invalid.min"));
                }
			  }

			  if(maximumf!=null)  {
				try {
					// A Max of Infinity parses but then exceeds Float.MAX_VALUE and is rejected
					// below, while 1e3 is accepted as 1000.
					maxf = Float.parseFloat(maximumf);
				} catch (NumberFormatException e) {
					throw new ServletException(getMessage("error.field.invalid.max"));
				}

				if(maxf>Float.MAX_VALUE)
					throw new ServletException(getMessage("error.field.invalid.max"));
			  }

			  if(maxf < minf)
				throw new ServletException(getMessage("error.field.min_greater_max"));

			  try {
				prop = new DSFloatPropDesc(name,mObjectType,
									isSys,isRO,isReq,isSearch,isBasic,isVis,
									isExt,isExtRO,minf,maxf);
			  } catch (Exception e) {
				throw redirect(e);
			  }

		  } else {
			  try {
				prop = new DSFloatPropDesc(name,mObjectType,
									isSys,isRO,isReq,isSearch,isBasic,isVis,
									isExt,isExtRO);
			  } catch (Exception e) {
				throw redirect(e);
			  }
		  }

		  if (defVal != null && defVal.length() > 0) {
			try {
				// The default accepts -Infinity in any letter case through the same comparison
				// used for Min.
				if ((Float.toString(Float.NEGATIVE_INFINITY)).equalsIgnoreCase(defVal))
                   defObj = new Float(Float.NEGATIVE_INFINITY);
			    else defObj = new Float(defVal);
			} catch (NumberFormatException e) {
				throw new ServletException(getMessage("error.field.invalid.default"));
			}
		  }
		  break;

		case 11: // Text
          // Text properties always use DEFAULT_STR_SIZE; this branch reads no Length parameter.
          len = DEFAULT_STR_SIZE;
		  try {
			  prop = new DSStringPropDesc (mType, name,
							            mObjectType,
							            isSys,
								        isRO,
								        isMulti,
								        isReq,
								        isSearch,
								        isBasic,
								        isVis,
										isExt,
										isExtRO,
								        len);
		  } catch (Exception e) {
			throw redirect(e);
		  }

		  if (defVal != null && defVal.length() > 0) {
			// A multi-valued property receives its default as a one-element array, otherwise as
			// the plain string.
			if (isMulti) {
          	  defObj = new String[] { defVal };
			} else {
        	  defObj = defVal;
			}
		  }
		  break;

		case 20: // Menu
		  // At least one menu item must already be held in the browse session before the property
		  // can be saved.
		  String[] choices = browseSession.getMenuIDArray();
          if ((choices == null) || (choices.length == 0)) {
			   throw new ServletException(getMessage("error.field.blank", 
								new Object[] {getMessage("prop.menu.label.choices")}));
          }

		  // use the menu ids as submitted with the form
		  String _menuIdsStr[] = null;
		  // When the form sends _menuIds, its ampersand-separated list replaces the session's ids,
		  // e.g. a&b&c gives {a, b, c}.
		  String _menuIds = request.getParameter("_menuIds");
		  if ( _menuIds != null )
		  {
		      _menuIdsStr = _menuIds.split("&");
		      choices = _menuIdsStr;
		  }

          param = request.getParameter("useDefinedOrder");
		  // default is "false"
          boolean useDefinedOrder = false;
		  // Defined order is off unless the parameter is true in any letter case.
		  if (param != null)
			useDefinedOrder = new Boolean(param).booleanValue();

		  // The default is built before the descriptor here because DSMenuPropDesc takes it in its
		  // constructor; after the switch it is checked and set again like any other default.
		  if (defVal != null && defVal.trim().length() != 0) {
			if (isMulti) {
          	  defObj = new String [] {defVal};
			} else {
        	  defObj = defVal;
			}
		  }
	      try {
			  prop = new DSMenuPropDesc(name,
										mObjectType,
										choices,
									    isSys,
									    isRO,
									    isMulti,
									    isReq,
									    isSearch,
									    isBasic,
									    isVis,
										isExt,
										isExtRO,
									    defObj,
									    true,
									    useDefinedOrder);
		  } catch (Exception e) {
			throw redirect(e);
		  }

		  // Each menu item is a String array holding id then label; every label is recorded under
		  // the new property's full name before the session's item list is cleared.
		  Object[] items = browseSession.getMenuItems();
		  for (int i = 0; i < items.length; i++) {
			String[] s = (String[])items[i];
			// s[1] is the label, s[0] the menu id
			util.setMenuPropLabel(prop.getFullName(),mLocale,s[1], s[0]);
		  }
          browseSession.clearMenuItems();
		  break;

		case 4: // Date
		  try {
			prop = new DSDatePropDesc(name,
									  mObjectType,
									  isSys,
									  isRO,
									  isReq,
									  isSearch,
									  isBasic,
									  isVis,
									  isExt,
									  isExtRO);
		  } catch (Exception e) {
			throw redirect(e);
		  }

		  try {
			// Do we need to do any additional processing?
			String isReal = request.getParameter("isReal");
			// Unless isReal is exactly true the default is relative: CustomDays takes priority
			// over RelativeList, and RelativeList none or an unparsable number leaves no default.
			if (!"true".equals(isReal)) {
				String customDays = request.getParameter("CustomDays");
				String relativeMenuItem = request.getParameter("RelativeList");

				if ((customDays != null) && (customDays.trim().length() > 0)) {
					// Custom defined default date value
					try {
						long relativeBase = DSDatePropDesc.getDefaultRelativeBase();
						long numDays = Long.parseLong(customDays.trim());
						// Days are turned into milliseconds and added to the relative base, e.g. 7
						// days adds 604,800,000 ms; a negative count moves the default before the
						// base.
						long customTime = relativeBase + (numDays * 24 * 60 * 60 * 1000);
						defObj = new Date(customTime);
					} catch (NumberFormatException nfe) {
						// an invalid number leaves no default
					}
				}
				else if ((relativeMenuItem != null) && !relativeMenuItem.equals("none")) {
					// Relative time value
					try {
						long relativeTime = Long.parseLong(relativeMenuItem);
						// The RelativeList value is used directly as a millisecond time for the
						// Date.
						defObj = new Date(relativeTime);
					} catch (NumberFormatException nfe) {
						// an invalid number leaves no default
					}
				}
				// This break leaves the switch, so relative mode never reads DefaultValue.
				break;
			}

			// "Real Date" value
			if (defVal != null && defVal.length() > 0) {
	          // A real date is parsed in the user's locale and passed through ValidateDateUtil;
	          // any failure there is reported as an invalid default.
	          defObj = ValidateDateUtil.validateDate(GenericUtil.stringToDate(defVal,mLocale), mLocale);
			}
		}
        catch (Exception e) {
          throw new ServletException(getMessage("error.field.invalid.default"));
        }
        break;

	    case 21: // XML

		  try {
			 // The XML descriptor takes no length or bounds; its default is handled like that of a
			 // string.
			 prop = new DSXMLPropDesc(name,
									mObjectType,
									isSys,
									isRO,
				                    isMulti,
									isReq,
									isSearch,
									isBasic,
									isVis,
									isExt,
									isExtRO);
		  } catch (Exception e) {
			throw redirect(e);
		  }

		  if (defVal != null && defVal.length() > 0) {
			if (isMulti) {
			  defObj = new String[] { defVal };
			} else {
			  defObj = defVal;
			}
		  }
		  break;

		case 3: // Boolean
		  try {
			prop = new DSBooleanPropDesc(name,
										 mObjectType,
										 isSys,
										 isRO,
										 isReq,
										 isSearch,
										 isBasic,
										 isVis,
									     isExt,
									     isExtRO);

			// set False and True labels to defaults
			String trueLabel = request.getParameter("TrueLabel");
			// A blank label, or the literal text null, falls back to the localized form.true or
			// form.false message.
			if ((trueLabel == null) || (trueLabel.trim().length() == 0) || "null".equals(trueLabel)) {
                trueLabel = getMessage("form.true");
          	}

			String falseLabel = request.getParameter("FalseLabel");
			if ((falseLabel == null) || (falseLabel.trim().length() == 0) || "null".equals(falseLabel)) {
               	falseLabel = getMessage("form.false");
			}
			if (trueLabel != null) {
			  // Each label is stored under the property's full name, locale and the boolean value
			  // it describes.
			  util.setBoolPropLabel(prop.getFullName(),mLocale,trueLabel,true);
			}
			if (falseLabel != null) {
			  util.setBoolPropLabel(prop.getFullName(),mLocale,falseLabel,false);
			}

		  } catch (Exception e) {
			throw redirect(e);
		  }

		  // The value none means no default; any other text becomes true only when it reads true
		  // in any letter case, so yes gives false.
		  if (defVal != null && defVal.length() > 0 && !defVal.equals("none")) {
   		    defObj = new Boolean(defVal);
		  }
		  break;

		case 14: // Email
        case 16: // LDAP
        case 13: // Password
		case 10: // String
		case 12: // Title
		case 15: // URL
		default:
		  // Length defaults to DEFAULT_STR_SIZE when absent; a value above 2000 throws a
		  // ServletException that passes through the NumberFormatException catch unchanged.
		  len = DEFAULT_STR_SIZE;
		  String length = request.getParameter("Length");
		  if (length != null) {
			try {
			  len = Integer.parseInt(length);
			  if (len>2000)
				throw new ServletException(getMessage("error.field.invalid.length"));
			} catch (NumberFormatException e) {
              mLogger.debug("threw NumberFormatException");
			  throw new ServletException(getMessage("error.field.invalid.length"));
		    }
          }

		  try {
		    prop = new DSStringPropDesc (mType, name,
							            mObjectType,
							            isSys,
			  	  	   	  	            isRO,
							            isMulti,
							            isReq,
							            isSearch,
							            isBasic,
							            isVis,
								        isExt,
								        isExtRO,
								        len);
		  } catch (Exception e) {
			throw redirect(e);
		  }

		  if (defVal != null && defVal.length() > 0) {
			if (isMulti) {
			  defObj = new String[] { defVal };
			} else {
			  defObj = defVal;
			}
			// The check uses the trimmed default; e.g. with Length 10 an 11-character default is
			// rejected.
			if (defVal.length() > len) {
			  // "The default value is longer than the defined length for this property."
			  throw new ServletException(getMessage("error.field.invalid.default_length"));
			}
		  }
		  break;
	}

	// A default is applied only if the descriptor accepts it; an empty default on a required,
	// writable property is skipped without error, and any other rejection raises the invalid
	// default message.
	if (defObj != null) {
	  if (prop.isValidDefaultValue(defObj)) {
		prop.setDefaultValue(defObj);
	  } else if (isReq && !isRO && defObj.toString().length() == 0) {
		// an empty default on a required, writable property is ignored
	  } else {
		// Default value specified is invalid.
		throw new ServletException(getMessage("error.field.invalid.default"));
	  }
	}

	// Label and optional help text are stored in the label utility under the descriptor's full
	// name for the current locale.
	util.setPropLabel(prop.getFullName(),mLocale,label);
	if (help != null) {
	  util.setHelpLabel(prop.getFullName(),mLocale,help);
	}

	// These blocks print bounds, precision and defaults of numeric descriptors to standard output
	// and do not change prop.
	if((prop != null) && (prop instanceof DSFloatPropDesc))
	{
       System.out.println("Add DSFloatPropDesc");
	   System.out.println("min_f=" + ((DSFloatPropDesc)prop).getMinValue());
	   System.out.println("max_f=" + ((DSFloatPropDesc)prop).getMaxValue());
	   System.out.println("def_f=" + ((DSFloatPropDesc)prop).getDefaultValue());
        }

	if((prop != null) && (prop instanceof DSIntegerPropDesc))
	{
       System.out.println("Add DSIntegerPropDesc");
	   System.out.println("min=" + ((DSIntegerPropDesc)prop).getMinValue());
	   System.out.println("max=" + ((DSIntegerPropDesc)prop).getMaxValue());
	   System.out.println("def=" + ((DSIntegerPropDesc)prop).getDefaultValue());
        }

	if((prop != null) && (prop instanceof DSLongIntegerPropDesc))
	{
       System.out.println("Add DSLongIntegerPropDesc");
	   System.out.println("min=" + ((DSLongIntegerPropDesc)prop).getMinValue());
	   System.out.println("max=" + ((DSLongIntegerPropDesc)prop).getMaxValue());
	   System.out.println("def=" + ((DSLongIntegerPropDesc)prop).getDefaultValue());
        }

	if((prop != null) && (prop instanceof DSBigDecimalPropDesc))
	{
       System.out.println("Add DSBigDecimalPropDesc");
	   System.out.println("precision=" + ((DSBigDecimalPropDesc)prop).getPrecision());
	   System.out.println("scale=" + ((DSBigDecimalPropDesc)prop).getScale());
	   System.out.println("def=" + ((DSBigDecimalPropDesc)prop).getDefaultValue());
        }

	// add the property to the session object
	browseSession.setAddProp(mObjectType,prop);
	// The descriptor is stored both as the pending addition and as a one-element descriptor list
	// for the class.
	browseSession.setPropDesc(mObjectType, new DSPropDesc[] { prop });
	// The state is set only after the descriptor has been stored.
	browseSession.setState(3);
  }
}
