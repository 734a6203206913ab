/*
 * Builds custom property definitions for repository classes and queues them for a schema change,
 * and updates the labels and help texts of properties that already exist. Each text comes from
 * MessageFileImpl under a key made from the property name, with the caller's value as fallback.
 * addProperty skips properties that mutil reports as existing, builds a DSPropDesc, adds it to one
 * change list shared by later calls, records its texts in _props and raises the _updCls flag that
 * updateClass reads and resetUpdateClass clears. checkSchema only reports whether a property is
 * absent, and callModifySchema applies nothing and returns false.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropertyFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;

public class SiteProps {
	
	/**
	 * Static and shared by every instance; mbean is read once at class load, so each constructor
	 * takes the attachments property name from that one bean.
	 */
	public static MailUtil mutil = new MailUtil();
	public static MailagentBean mbean = MailagentSVC.getBean();

	/**
	 * Type codes given to DSPropertyFactory; addProperty's switch also uses them to choose how the
	 * default value string is converted.
	 */
	static final int BOOLEAN_PROPTYPE = 3;
	static final int STRING_PROPTYPE = 10;
	static final int INT_PROPTYPE = 1;
	static final int TEXT_PROPTYPE = 11;
	static final int BIGDECIMAL_PROPTYPE = 22;
	static final int LONG_PROPTYPE = 23;

	/**
	 * Named values for the required and instance arguments; the short addProperty overload passes
	 * REQUIRED.
	 */
	static final boolean REQUIRED = true;
	static final boolean INSTANT = true;

	// attachmentsOnly (boolean)
	static String ATTACHMENTSONLY = null;
	/**
	 * Texts filled from the message file in the constructor; the property name they describe is
	 * the static field above, which each new instance overwrites.
	 */
	String ATTACHMENTSONLY_LABEL = null;
	String ATTACHMENTSONLY_HELP = null;
	String ATTACHMENTSONLY_VALUE = null;
	
	String ATTACHMENTSONLY_TRUE = null;
	String ATTACHMENTSONLY_FALSE = null;
	
	/**
	 * The signed-by property name; the constructor sets its default value to the empty string.
	 */
	static String SIGNEDBY = "signed_by";
	String signed_by_LABEL = null;
	String signed_by_HELP = null;
	String signed_by_VALUE = null;

	/**
	 * Created on the first property that gets queued and reused afterwards, so every property
	 * added through one SiteProps ends up in the same change list.
	 */
	private DSSchemaChangeList schgList = null;
	/**
	 * Keys are "class.prop", for example "Collection.signed_by"; values are {label, help,
	 * trueLabel, falseLabel, class, prop}, and the true and false labels stay null unless the type
	 * is boolean.
	 */
	private HashMap _props = null;
	
	/**
	 * Set only after a property is queued successfully.
	 */
	private boolean _updCls = false;

	public SiteProps() {
		ATTACHMENTSONLY = mbean.getattachmentProperty();
		ATTACHMENTSONLY_LABEL = MessageFileImpl.getMessage("attachmentsOnly.label");
		ATTACHMENTSONLY_HELP = MessageFileImpl.getMessage("attachmentsOnly.help");
		ATTACHMENTSONLY_TRUE = MessageFileImpl.getMessage("attachmentsOnly.true");
		ATTACHMENTSONLY_FALSE = MessageFileImpl.getMessage("attachmentsOnly.false");
		signed_by_LABEL = MessageFileImpl.getMessage("signed_by.label");
		signed_by_HELP = MessageFileImpl.getMessage("signed_by.help");
		// set default value
		signed_by_VALUE = "";
	}

	boolean updateClass() {
		return _updCls;
	}
	void resetUpdateClass() {
		_updCls = false;
	}

	/**
	 * Adds a required, non-instance property with no true or false labels.
	 */
	boolean addProperty(DSSession _sess,
						String _propname, String _classname, int _ptype, 
						String _label, String _help, String _def)
	{
		return addProperty(_sess, _propname, _classname, 
							_ptype, _label, _help, _def,
							null, null, REQUIRED, false);
	}

	/**
	 * Passes the boolean true and false labels and the caller's required flag; the type code still
	 * comes from the caller.
	 */
	boolean addBooleanProperty(DSSession _sess,
			String _propname, String _classname, int _ptype, 
			String _label, String _help, String _def, 
			String _tlabel, String _flabel, boolean _req)
	{
		return addProperty(_sess, _propname, _classname, 
							_ptype, _label, _help, _def,
							_tlabel, _flabel, _req, false);
	}

	/**
	 * Returns true only when the property was queued. It returns false if the property already
	 * exists, if the type code is unsupported or if a DSException occurs. Texts are looked up as
	 * "<prop>.label", "<prop>.help", "<prop>.true", "<prop>.false" and "<prop>.default.value",
	 * with the passed strings as fallbacks; the true and false lookups run only for non-null
	 * arguments.
	 */
	boolean addProperty(DSSession _sess,
						String _propname, String _classname, int _ptype, 
						String _label, String _help, String _def, 
						String _tl, String _fl, 
						boolean _req, boolean _instant)
	{
		String _pfix = "";
		String label = MessageFileImpl.getMessage(_propname+".label", "", _label);
		_dscLog.debug(_pfix+"addProperty("+_propname+") label="+label);
		String help = MessageFileImpl.getMessage(_propname+".help", "", _help);
		_dscLog.debug(_pfix+"addProperty("+_propname+") help text="+help);
		String t_label = (_tl==null)?null:
				MessageFileImpl.getMessage(_propname+".true", "", _tl);
		String f_label = (_fl==null)?null:
				MessageFileImpl.getMessage(_propname+".false", "", _fl);

		// The existence check comes after the message lookups; when the property exists, nothing
		// is queued and _updCls is left unchanged.
		if (mutil.exists(_classname, _propname)) {
			_dscLog.trace(_pfix+"addProperty() property existed, skip add "+_propname + " to " + _classname);
			 return false;
		}

		_dscLog.debug(_pfix+"addProperty() start add "+_propname + " to " + _classname);
		try {
			String valstr = MessageFileImpl.getMessage(_propname+".default.value", "", _def);
			_dscLog.debug(_pfix+"addProperty("+_propname+") def value="+valstr);

			DSPropertyFactory fact = new DSPropertyFactory(_propname, _classname, _ptype);

			// Label and help text are stored under the locale of the calling session.
			fact.setIsInstanceProperty(_instant);
			fact.setIsRequired(_req);
			fact.setPropLabel(label, _sess.getLocale());
			fact.setPropHelpText(help, _sess.getLocale());

			Object val = null;
			// Integer.decode and Long.decode accept hex and octal, so "0x10" gives 16 and "010"
			// gives 8. Boolean.valueOf gives true only for "true" in any case. A malformed number
			// throws NumberFormatException, which the DSException handler does not catch, so it
			// reaches the caller.
			switch (_ptype) {
				case STRING_PROPTYPE:
				case TEXT_PROPTYPE:
					val = valstr;
					break;
				case INT_PROPTYPE:
					val = Integer.decode(valstr);
					break;
				case BOOLEAN_PROPTYPE:
					val = Boolean.valueOf(valstr);
					break;
				case LONG_PROPTYPE:
					val = Long.decode(valstr);
					break;
				case BIGDECIMAL_PROPTYPE:
					val = new BigDecimal(valstr);
					break;
			  	default:
					// Returns before anything is queued or recorded.
					_dscLog.warn(_pfix+"addProperty() skip unsupported property type="+_ptype); 
					return false;
			}
			fact.setDefaultValue(val);
			DSPropDesc newprop = fact.getPropDesc();

			if (_dscLog.isDebugEnabled())
			    _dscLog.debug(_pfix+"addProperty() generated PropDesc..lbl="+
					newprop.getPropLabel(_sess.getLocale()));

	    	// The change list comes from the admin session of the first caller's session.
	    	if (schgList == null)
				schgList = _sess.getAdminSession().makeSchemaChangeList();

			// queue the new property in the schema change list
			schgList.addPropEditChange(_classname, null, 
						 new DSPropDesc[] { newprop }, null);

			String k = _classname + "." + _propname;
			if (_props == null) 
				_props = new HashMap();

			if (_ptype == BOOLEAN_PROPTYPE)
				_props.put(k, new String[] {label, help, t_label, f_label,
						  _classname, _propname });
			else
				_props.put(k, new String[] {label, help, null, null,
						  _classname, _propname });

			_dscLog.trace(_pfix+"addProperty() done of adding custom property("+
					k+") to schema change list. class.prop="+_classname+"."+
					newprop.getName());
			// Raised only on this success path, so updateClass tells callers that at least one
			// property is pending.
			_updCls = true;
		} catch (DSException dexp) {
			if (_dscLog.isDebugEnabled()) 
				dexp.printStackTrace();
			_dscLog.error(_pfix+"addProperty("+_classname+"."+_propname+
				") failed, caught "+dexp.toString());
			return false;
		}
		return true;
	}

	/**
	 * Returns true when the class exists but the property is missing, or when reading the property
	 * fails, so either case means "add it". It returns false when the class is missing or cannot
	 * be read, or when the property already exists.
	 */
	boolean checkSchema(DSSession _sess, 
						String _pname, String _classname, int _ptype, 
						String _label, String _help, String _def,
						String _tlabel, String _flabel, boolean _req)
	{
		boolean rc = false;
		String _pf = "+AR19558+";
		_dscLog.trace(_pf+"checkSchema() start check "+_classname+"."+_pname+"....");

		DSClass _class = null;
		try {
			_class = _sess.getDSClass(_classname);
			if (_class == null) {
				_dscLog.trace(_pf+"checkSchema()**ERROR** skip, invalid dsclass "+_classname);
				return rc;
			}
		} catch (DSException dexp) {
			_dscLog.error(_pf+"checkSchema() getDSClass of "+
				_classname+", caught "+dexp.toString());
			return false;
		}

		DSPropDesc pdesc = null;
		try {
			pdesc  = _class.getPropDesc(_pname);
			if (pdesc == null) {
				_dscLog.debug(_pf+"checkSchema() "+_classname+"."+_pname+
					" does not exist, need add custom property");
				return true;
			}

		} catch (DSException dexp) {
			_dscLog.error(_pf+"checkSchema() getPropDesc of "+
				_classname+"."+_pname+", caught "+dexp.toString());
			return true;
		}

		_dscLog.debug(_pf+"checkSchema() no need to modify - "+
			_classname+"."+_pname);
		return false;
	}

	/**
	 * True only when the property exists and is neither a system nor an external property; a
	 * DSException from getPropDesc passes to the caller.
	 */
	private boolean needModify(DSSession _sess, 
								DSClass _class, String _pname)
							throws DSException
	{
		DSPropDesc pdesc = null;
		pdesc  = _class.getPropDesc(_pname);
		String _pfix = "+AR16950+";
		if (pdesc == null) {
			_dscLog.warn(_pfix+"needModify() "+_pname+
				" is not existed, skip remove request from "+
				_class.getName());
			return false;
		}
		if (pdesc.isSystem() || pdesc.isExternal()) {
			_dscLog.warn(_pfix+"needModify() "+_pname+
				" is a system or external or required property, "+
	  			"cannot be removed from " + _class.getName());
			return false;
		}
		return true;
	}


	/**
	 * Changes no schema and always returns false; when debug logging is on, it prints a stack
	 * trace to standard output to show the caller.
	 */
	boolean callModifySchema(DSSession _sess) throws DSException {
		_dscLog.info("Mailagent: NOT calling modifySchema");
		if (_dscLog.isDebugEnabled()) {
			Throwable t = new Throwable("Mailagent: " +
								"Somebody called callModifySchema.  " +
								"Printing traceback now.");
			t.printStackTrace(System.out);
		}
		return false;
	}

	/**
	 * Returns the parts it rewrote as a comma-terminated list, such as "label,helpText,", or "" if
	 * it could not set up or found nothing different. Current values are read in the session
	 * locale and written in the admin session's locale.
	 */
	public String updateLabel_Help(DSSession _sess,
			String _classname, String _propname,
			String _label, String _help, String _tl, String _fl) 
	{

		String _pfix = "";
		DSAdminSession admSess = null;
		DSClass _class = null;
		Locale _locale = null;

		String updStr = "";
		try {
			admSess = _sess.getAdminSession();
			_class = admSess.getDSClass(_classname);
			_locale = _sess.getLocale();
		} catch (DSException dexp) {
			_dscLog.warn(_pfix+"updateLabel_Help() setup caught "+dexp.toString());
			return updStr;
		}

		try {
			String tmp = "";
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(_pfix+"updateLabel_Help("+_propname+
									") now save label-"+_label+", help-"+_help);
			}

			// A failed read counts as "", so any non-empty new label differs and gets written.
			try {
				tmp = _class.getPropLabel(_propname, _locale);
			} catch (Exception exp1) { tmp = ""; };
			String prop = _classname+"."+_propname;

			if (!tmp.equals(_label)) {
				admSess.setPropLabel(prop, admSess.getLocale(), _label);
				updStr = "label,";
			}

			try {
				tmp = _class.getPropHelpText(_propname, _locale);
			} catch (Exception exp2) { tmp = ""; };

			if (!tmp.equals(_help)) {
				admSess.setPropHelp(prop, admSess.getLocale(), _help);
				updStr += "helpText,";
			}

			// The true and false labels are compared only when a true label is given.
			if (_tl != null) {
				try {
					tmp = _class.getTrueLabel(_propname, _locale);
				} catch (Exception exp3) { tmp = ""; };

				if (!tmp.equals(_tl)) {
					admSess.setTrueLabel(prop, admSess.getLocale(), _tl);
					updStr += "trueLabel,";
				}
				try {
					tmp = _class.getFalseLabel(_propname, _locale);
				} catch (Exception exp4) { tmp = ""; };
	
				if (!tmp.equals(_fl)) {
					admSess.setFalseLabel(prop, admSess.getLocale(), _fl);
					updStr += "falseLabel,";
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			_dscLog.error(_pfix+"updateLabel_Help("+_classname+"."+
				_propname+") caught "+exp.toString());
		}

		return updStr;
	}


	public void main(String[] args) {
	}
	private static String classname = "SiteProps";
	/**
	 * Shared logger taken from MailagentSVC when the class loads; every method here logs through
	 * it.
	 */
	public static DSLogger _dscLog = MailagentSVC._dscLog;
}
