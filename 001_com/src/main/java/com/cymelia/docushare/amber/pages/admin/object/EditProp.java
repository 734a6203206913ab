/*
 * Backs an administration page that edits one property of a custom class and saves the edit back
 * into the user's browse session. process copies the editClass, editPropId and editDefault request
 * parameters into fields. getEditDisplayString reads those fields to find the class and property,
 * and renders them as XML through buildXML and a per-type helper. processMyRequest sends the add,
 * menu-add, menu-delete and delete buttons to their handlers. The add path, validate, compares
 * each submitted field with a hidden underscore-prefixed copy, builds a replacement descriptor of
 * the same type and stages it in the BrowseSession. process must run first, because the other
 * methods read the fields it sets and validate keys its final store by mObjectType.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.pages.common.AuthenticatedPage;
import com.cymelia.docushare.amber.pages.common.BrowseSession;
import com.cymelia.docushare.amber.util.GenericUtil;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * Keeps per-request state in protected instance fields, so one instance carries values from
 * process through getEditDisplayString and processMyRequest; cleanup resets only mObjectType
 * before delegating to the parent.
 */
public abstract class EditProp extends AuthenticatedPage {
    
    public static final String TEMP_PROPNAME = "tmp_777_";
    /**
     * The string-length limit is exclusive: validate rejects any Length of MAX_LENGTH or more, so
     * 1999 is accepted and 2000 is refused.
     */
    public static final int MAX_LENGTH = 2000;

    //This is unique to the EditProp
    protected String mObjectType = null;
    /**
     * Property id from the editPropId parameter; together with mObjectType it keys the lookups in
     * the BrowseSession and in the class definition.
     */
    protected String mPropType = null;

    /**
     * Echoed back as the editDefault attribute of the root XML element after entity escaping; when
     * the parameter is absent an empty attribute is written.
     */
    protected String mEditDefault  = null;
    
    /**
     * Overwritten by buildXML with the type code of the last property it rendered; it stays -1
     * until the first render on this instance.
     */
    protected int mType = -1;   
    
    /**
     * Resolved by getEditDisplayString. validate's Boolean branch passes it to getBoolPropLabel,
     * so that branch sees whatever class the last render on this instance resolved.
     */
    protected DSClass theDSClass = null;
    /**
     * Reassigned from the BrowseSession at the start of each entry point that writes labels, so it
     * always reflects the current session's label store.
     */
    protected LabelUtility util = null;
    
    private static final boolean IS_SYSTEM = false;
    private static final boolean IS_READONLY = false;
    private static final boolean IS_MULTIVALUED = false;
    private static final boolean IS_REQUIRED = false;
    private static final boolean IS_SEARCHABLE = true;
    private static final boolean IS_BASIC = false;
    private static final boolean IS_VISIBLE = true;
    
    /**
     * Only copies parameters and does no checking; a missing parameter leaves its field null.
     * getEditDisplayString reacts to a null class name, while processMyRequest reads the
     * parameters again itself.
     */
    protected void process( HttpServletRequest aRequest, 
            HttpServletResponse aResponse ) throws ServletException {
        
        mObjectType = aRequest.getParameter( "editClass" );
        mPropType = aRequest.getParameter( "editPropId" );
        mEditDefault = aRequest.getParameter( "editDefault" );
        mLogger.debug( "editClass = " + mObjectType );
        mLogger.debug( "editPropId = " + mPropType );
        mLogger.debug( "editDefault = " + mEditDefault );
    }
    
    /**
     * Builds the XML that describes the edited property. It resolves the class, then the property
     * descriptor, optionally trims a menu, writes the DSClass root element and adds the
     * type-specific child from buildXML. Failures go through redirect.
     */
    protected String getEditDisplayString( PageContext pageContext, 
            HttpServletRequest request ) throws ServletException {
        
        StringBuffer buf = new StringBuffer();

        try {
            // With no class named, the response is redirected to CustomClass.jsp. An IOException
            // from sendRedirect is wrapped in a ServletException that keeps only its message.
            if( mObjectType == null ){
        		mResponse.sendRedirect( "CustomClass.jsp" );
            }
        }catch( Exception e ){
            throw new ServletException( e.getMessage() );
        }
        
        // The BrowseSession is read from session scope; the code below calls it without a null
        // check, so it must already exist in the session.
        BrowseSession browseSession = ( BrowseSession ) pageContext.getAttribute( "browseSession",
                                                                                 PageContext.SESSION_SCOPE );
        
        util = browseSession.getLabelUtility();
        
        try {
            // Prefers the BrowseSession's copy of the class and falls back to the repository
            // session's definition. When mDSSession is null, theDSClass keeps the value it already
            // held.
            if (mDSSession != null) {
                theDSClass = browseSession.getCustomClass( mDSSession, mObjectType );
                if (theDSClass == null) {
                    theDSClass = mDSSession.getDSClass( mObjectType );
                }
            }
        }catch( ServletException se ){
            throw new ServletException( se.getMessage() );
        }catch( Exception e ){
            throw redirect( e );
        }
        
        try{
            
            DSPropDesc prop = null;
            // The descriptor is looked up in the same order as the class: the session copy first,
            // then the class definition. A session copy may hold edits that are staged but not yet
            // saved.
            prop = browseSession.getPropDesc( mObjectType, mPropType );
            
            if (prop == null) {
                if (theDSClass != null) {
                    prop = theDSClass.getPropDesc( mPropType );
                }else{
                    mLogger.debug( "DSClass " + mObjectType + " is null!!!" );
                }
            }else{
                mLogger.debug( "Get DSPropDescs from BrowseSession" );
            }

            // remove workflow item from notification action menu
            if ((mObjectType.equals("Subscription"))
                    && (mPropType.equals("notification_action"))
                    && (prop != null)
                    && (prop.getType() == 20)) {
                ArrayList<String> alMenuItems = new ArrayList<String>();
                for (String str : ((DSMenuPropDesc) prop).getMenuItems()) {
                    if (!str
                            .equals("workflow")) {
                        alMenuItems.add(str);
                    }
                }
                // A new DSMenuPropDesc is built only when something was actually removed. All
                // flags of the original are copied into it, so only the menu items differ;
                // otherwise the original descriptor is kept.
                if (((DSMenuPropDesc) prop).getMenuItems().length > alMenuItems
                        .size()) {
                    String[] newMenuItems = new String[alMenuItems.size()];
                    newMenuItems = alMenuItems.toArray(newMenuItems);
                    prop = new DSMenuPropDesc(prop.getName(), prop
                            .getDeclaredClassName(), newMenuItems, prop
                            .isSystem(), prop.isReadOnly(), prop
                            .isMultiValued(), prop.isRequired(), prop
                            .isSearchable(), prop.isBasicIdentifier(), prop
                            .isVisible(), prop.isExternal(), prop
                            .isExternalReadonly());
                }
            }
                
            // Root attributes are written in a fixed order, and the class name, label and default
            // are passed through parseToEntity first. A typical result starts <DSClass locale="en"
            // name="X" page="EditProp.jsp" label="..." editDefault="">.
            buf.append( "<DSClass locale=\"" );
            buf.append( mLocale );
            buf.append( "\" name=\"" ).append( parseToEntity( mObjectType ) ).append( "\" page=\"EditProp.jsp\"" );
            buf.append( " label=\"" ).append( parseToEntity( util.getClassLabel( theDSClass, mLocale, mLogger ) ) ).append( "\"" );
            buf.append( " editDefault=\"" ).append( mEditDefault != null? parseToEntity( mEditDefault ) : "" );
            buf.append("\">");
            // The property child element is appended only when a class was resolved; otherwise the
            // result is an empty DSClass element.
            if (theDSClass != null) {
                buf.append( buildXML( prop, pageContext, request, theDSClass ) );
            }
            buf.append( "\n</DSClass>" );
            
            // The full XML is built into a log string only when debug is enabled, which saves the
            // concatenation on normal requests.
            if( mLogger.isDebugEnabled() ){
                mLogger.debug( "XML=" + buf.toString() );
            }
        }catch( Exception e ){
            throw redirect( e );
        }
        return buf.toString();
    }
    
    /**
     * Only the first button found is handled, in the order Add, MenuAdd, MenuDel, Del. Menu
     * additions and deletions go to a fresh ObjectUtility bound to the current repository session.
     */
    protected void processMyRequest( PageContext pageContext,
            HttpServletRequest request ) throws ServletException {
        
        try{
            
            if( request.getParameter( "AddButton" ) != null ) {
                addButtonPressed( pageContext, request );
                
            }else if( request.getParameter( "MenuAddButton" ) != null ){
                ObjectUtility util = new ObjectUtility( mDSSession );
                util.menuAddButtonPressed( pageContext, request );
                
            }else if( request.getParameter( "MenuDelButton" ) != null ){
                // The menu-delete handler receives the qualified name className.propName, for
                // example "Document.color". If either parameter is missing, it receives null.
                String fullName = null;
                ObjectUtility util = new ObjectUtility( mDSSession );
                String className = request.getParameter( "editClass" );
                String propName = request.getParameter( "editPropId" );
                if (className != null && propName != null) {
                    fullName = className + "." + propName;
                }
                util.menuDelButtonPressed( pageContext, request, fullName, mDSSession, mLogger );
                
            }else if( request.getParameter( "DelButton" ) != null ){
                delButtonPressed( pageContext, request );
            }
        }catch( ServletException se ){
            throw new ServletException( se.getMessage() );
        }catch( Exception e ){
            throw redirect( request.getRequestURI(), e );
        }
    }
    
    /**
     * Only mObjectType is cleared here; the other fields keep their values until process or a
     * later render overwrites them.
     */
    protected void cleanup(){
        mObjectType = null;
        super.cleanup();
    }

    /**
     * Maps a numeric property type code to the type name passed to each helper's addProperty. An
     * unlisted code returns null, and every call returns a new String instance.
     */
    private String type2Str( int type ){
        
        switch( type ){
            case 1:
                return new String( "Integer" );
                
            case 2:
                return new String( "Float" );
                
            case 3:
                return new String( "Boolean" );
                
            case 4:
                return new String( "Date" );
                
            case 10:
                return new String( "String" );
                
            case 11:
                return new String( "Text" );
                
            case 12:
                return new String( "Title" );
                
            case 13:
                return new String( "Password" );
                
            case 14:
                return new String( "Email" );
                
            case 15:
                return new String( "URL" );
                
            case 16:
                return new String( "LDAP" );
                
            case 20:
                return new String( "Menu" );
                
            case 21:
                return new String( "Xml" );
            
            case 22:
                return new String( "BigDecimal" );
                
            case 23:
                return new String( "Long" );

            default:
                return null;
        }
    }

    /**
     * Records the type code in mType and picks a matching element name and Object*PropDesc helper.
     * Codes without a case, including 10–16 and 21, use the string element and helper, while
     * type2Str still passes their own name, such as "Text" or "Xml".
     */
    private String buildXML( DSPropDesc prop,
                             PageContext pageContext,
                             HttpServletRequest request,
                             DSClass theDSClass ) throws ServletException {
        
        StringBuffer buf = new StringBuffer();

        ObjectPropDesc obj = null;
        int type = prop.getType();
        mType = type;

        try{
            
            switch( type ){
				case 1:
					// The start tag is left open with a trailing space, so the helper's returned
					// text has to supply the attributes and close the tag before the matching end
					// tag is appended.
					buf.append( "\n<DSIntegerPropDesc " );
					obj = new ObjectIntegerPropDesc( pageContext, mDSSession,
							mLogger );
					buf.append( obj.addProperty( type2Str( type ), pageContext,
							prop, theDSClass, request ) );
					buf.append( "\n</DSIntegerPropDesc>" );

					break;

				case 2:
					buf.append( "\n<DSFloatPropDesc " );
					obj = new ObjectFloatPropDesc( pageContext, mDSSession,
							mLogger );
					buf.append( obj.addProperty( type2Str( type ), pageContext,
							prop, theDSClass, request ) );
					buf.append( "\n</DSFloatPropDesc>" );

					break;

				case 3:
					buf.append( "\n<DSBooleanPropDesc " );
					obj = new ObjectBooleanPropDesc( pageContext, mDSSession,
							mLogger );
					buf.append( obj.addProperty( type2Str( type ), pageContext,
							prop, theDSClass, request ) );
					buf.append( "\n</DSBooleanPropDesc>" );
					break;

				case 4:
					buf.append( "\n<DSDatePropDesc " );
					obj = new ObjectDatePropDesc( pageContext, mDSSession,
							mLogger );
					buf.append( obj.addProperty( type2Str( type ), pageContext,
							prop, theDSClass, request ) );
					buf.append( "\n</DSDatePropDesc>" );

					break;

				case 20:

					// The menu case first makes sure the BrowseSession holds the menu choices that
					// the helper and later validation rely on.
					BrowseSession browseSession =(BrowseSession) pageContext
							.getAttribute( "browseSession",
										   PageContext.SESSION_SCOPE );
					util = browseSession.getLabelUtility();

					Object[] entries = browseSession.getMenuItems();

					// Menu items are loaded only when the session has none yet, so a reload after
					// editing keeps the user's pending changes. Each item is stored as an {id,
					// label} pair in both the working list and the underscore-prefixed list;
					// validate compares these two lists to detect edits.
					if (entries == null) {
						String[] items = ((DSMenuPropDesc) prop).getMenuItems();
						if (items != null) {

							String label = null;
							for( int i = 0; i < items.length; i++ ){
								try{
									label = util.getMenuPropLabel( theDSClass,
																   prop.getFullName(),
																   mLocale,
																   items[i],
																   mDSSession,
																   mLogger );
								}catch( DSException e ){
									// A failed label lookup aborts the whole render with the
									// localized error.retrieve.label.menu message.
									throw new ServletException( getMessage( "error.retrieve.label.menu" ) );
								}

								String[] entry = new String[] {
									items[i], label
								};
								browseSession.setMenuItems( entry );
								browseSession._setMenuItems( entry );
							}
						}
					}

					buf.append( "\n<DSMenuPropDesc " );

					obj = new ObjectMenuPropDesc( pageContext, mDSSession,
							mLogger );

					buf.append( obj.addProperty( type2Str( type ), pageContext,
							prop, theDSClass, request ) );
					buf.append( "\n</DSMenuPropDesc>" );

					break;
                
				case 22:
					buf.append( "\n<DSBigDecimalPropDesc " );
					obj = new ObjectBigDecimalPropDesc( pageContext,
							mDSSession, mLogger );
					buf.append( obj.addProperty( type2Str( type ), pageContext,
							prop, theDSClass, request ) );
					buf.append( "\n</DSBigDecimalPropDesc>" );
					break;
				case 23:
					buf.append( "\n<DSLongIntegerPropDesc " );
					obj = new ObjectLongIntegerPropDesc( pageContext,
							mDSSession, mLogger );
					buf.append( obj.addProperty( type2Str( type ), pageContext,
							prop, theDSClass, request ) );
					buf.append( "\n</DSLongIntegerPropDesc>" );
					break;
                
				// Every remaining type code uses the string element and helper.
				default:
					buf.append( "\n<DSStringPropDesc " );
					obj = new ObjectStringPropDesc( pageContext, mDSSession,
							mLogger );
					buf.append( obj.addProperty( type2Str( type ), pageContext,
							prop, theDSClass, request ) );
					buf.append( "\n</DSStringPropDesc>" );
			}
        }catch( Exception e ){
            mLogger.debug( "Failed to create 'Add' XML string" );
            e.printStackTrace();
            throw redirect( e );
        }
        return buf.toString();
    }

   
    /**
     * An Add press only validates; validate itself stages the resulting descriptor in the
     * BrowseSession.
     */
    private void addButtonPressed( PageContext pageContext, HttpServletRequest request ) throws ServletException{
    
        validate( pageContext, request );
    }

    /**
     * Removes a property from the class staged in the session and deletes its labels for the
     * current locale. The session state is set to 3 whether or not the property was found.
     */
    private void delButtonPressed( PageContext pageContext, HttpServletRequest request ) throws ServletException{
    
    	BrowseSession browseSession = (BrowseSession) pageContext.getAttribute( "browseSession", 
    	                                                                       PageContext.SESSION_SCOPE);
        this.util = browseSession.getLabelUtility();
        
        String className = request.getParameter( "editClass" );
        DSPropDesc prop = browseSession.getPropDesc( className, request.getParameter( "editPropId" ) );
        if( prop != null ){
            //Create a RemoveProp only if there's no corresponding AddProp.
            // A RemoveProp is not needed if prop was added in this session.

            if( !browseSession.existsAddPropMap( className, prop ) ){
                browseSession.setRemoveProp( className, prop.getFullName() );
            }
            
        	// All staged maps for the property are cleared, so no earlier add or modify survives.
        	// The sequence list and the remove sequence are cleared for the whole class, not just
        	// this property.
        	browseSession.clearPropsMap( className, prop );
		    browseSession.clearAddPropsMap( className, prop );
	        browseSession.clearModifyPropsMap( className, prop );
	        browseSession.clearSequenceList( className );
	        
	        browseSession.clearRemoveSequence( className );
	                
	        //Remove the label data from the property labels.
	        this.util.deleteLabels( prop.getFullName(), mLocale );
        }
        
        // State 3 is also what validate sets after a successful save, so both edit paths leave the
        // session in the same state.
        browseSession.setState( 3 );
    }

    /**
     * Handles the Add button. It requires a non-blank Label, compares each submitted field with
     * its hidden underscore-prefixed copy, builds a new descriptor of the original type when
     * anything differs, applies the default and stages the result. isChanged tracks edits to the
     * definition and defValChanged tracks edits to the default.
     */
    private void validate( PageContext pageContext, HttpServletRequest request ) throws ServletException{
        
        BrowseSession browseSession = (BrowseSession) pageContext.getAttribute( "browseSession", 
                                                                               PageContext.SESSION_SCOPE );
        this.util = browseSession.getLabelUtility();
        
        //Set boolean variable to true if any property has changed
        boolean isChanged = false;
        boolean defValChanged = false;
        boolean isEditProperty = false;
        
        // The original descriptor is found in the same order as in getEditDisplayString: the
        // session copy first, then the session's custom class, then the repository class.
        DSPropDesc origProp = browseSession.getPropDesc( request.getParameter( "editClass" ),
                                                         request.getParameter( "editPropId") );
        if( origProp == null ){
            try{
                DSClass origClass = browseSession.getCustomClass( mDSSession, request.getParameter( "editClass" ) );
                if( origClass == null ){
                    origClass = mDSSession.getDSClass( request.getParameter( "editClass" ) );
                }
                if( origClass != null ){
                    origProp = origClass.getPropDesc( request.getParameter( "editPropId" ) );
                }
            }catch( ServletException se ){
                throw se;
            }catch( Exception e ){
                throw redirect( e );
            }
        }

        DSPropDesc prop = null;
      
        String param = request.getParameter( "_IsSystem" ); //unused
        // Name and declaring class always come from the original descriptor, so the rebuilt
        // descriptor keeps the same identity and type.
        String name = origProp.getName();
        String className = origProp.getDeclaredClassName();
        
        // Each editable field X has a hidden field _X that holds its value from when the form was
        // rendered. A difference means the user edited it; for example, Label "Color" with _Label
        // "Colour" counts as a change.
        String label = request.getParameter( "Label" );
        String _value = request.getParameter( "_Label" );
      
        // Everything below requires a non-blank label. A blank or missing Label goes straight to
        // the error.field.blank error at the end of the method.
        if( label != null && label.trim().length() != 0 ){
            
            if( !label.equals( _value ) ){
                
                //Validate the label is not comprised of any html chars
                Pattern p = Pattern.compile( ".*[<>\\&]" );
                // find() succeeds if the label contains any of <, > or &, so "A&B" and "<b>" are
                // rejected while "A and B" is accepted.
                Matcher m = p.matcher( label );
                if( m.find() ){
                    
                    throw new ServletException( getMessage( "error.field.label" ) );
                }
                
                //Label has changed.
                this.util.setPropLabel( origProp.getFullName(), mLocale, label );
            }
            
            String help = request.getParameter( "Help");
            _value = request.getParameter( "_Help" );

            // The help text is saved whenever it differs from _Help, including when it has been
            // changed to an empty string.
            if( help != null && !help.equals( _value ) ){
                this.util.setHelpLabel( origProp.getFullName(), mLocale, help );
            }
            
            String defVal = request.getParameter("DefaultValue");
            if (defVal != null) {
                defVal.trim();
            }
         
            // for a date without a typed default, use the relative date selection
            if (((defVal == null) || (defVal.trim().length() == 0)) 
                    && (origProp.getType() == 4)) {
                defVal = request.getParameter( "RelativeList" );
     		                
     		    if (defVal == null){
     		        defVal = request.getParameter( "CustomDays" );
     		    }
            }
                        
            _value = request.getParameter( "_DefaultValue" );
            
            // The trimmed value is compared with an untrimmed _DefaultValue. For example, " 5 "
            // against "5" is not a change, while any value against a missing _DefaultValue is one.
            // defValChanged is set only when defVal is non-null, which the numeric parsers below
            // rely on.
            if( defVal != null ){
                defVal = defVal.trim();
                if( !defVal.equals( _value ) ){
                    defValChanged = true;
                }
            }

            // defObj is assigned only on paths that also build prop, so the final default step can
            // dereference prop whenever defObj is non-null.
            Object defObj = null;
            
            // Each flag follows the same rule. An absent parameter keeps the original flag. A
            // present one is parsed by Boolean, where "true" in any case means true and anything
            // else means false. It counts as a change when its text differs from the hidden copy,
            // so "TRUE" against "true" sets isChanged even though the value is the same.
            param = request.getParameter( "IsSystem" );
            _value = request.getParameter( "_IsSystem" );
            boolean isSys = origProp.isSystem();
            if( param != null ){
                if( !param.equals( _value ) ){
                    isChanged = true;
                }
                isSys = ( new Boolean( param ) ).booleanValue();
            }
          
            param = request.getParameter( "IsReadOnly" );
            _value = request.getParameter( "_IsReadOnly" );
            boolean isRO = origProp.isReadOnly();
            if( param != null ){
                if( !param.equals( _value )){
                    isChanged = true;
                }
                isRO = ( new Boolean( param ) ).booleanValue();
            }
            
            param = request.getParameter( "IsRequired" );
            _value = request.getParameter( "_IsRequired" );
            boolean isReq = origProp.isRequired();
            if( param != null ){
               if( !param.equals( _value ) ){
                   isChanged = true;
               }
               isReq = ( new Boolean( param ) ).booleanValue();
            }
            
            param = request.getParameter( "IsSearchable" );
            _value = request.getParameter( "_IsSearchable" );
            boolean isSearch = origProp.isSearchable();
            if( param != null ){
                if( !param.equals( _value ) ){
                    isChanged = true;
                }
                isSearch = ( new Boolean( param ) ).booleanValue();
            }
            
            param = request.getParameter( "IsBasicIdentifier" );
            _value = request.getParameter( "_IsBasicIdentifier" );
            boolean isBasic = origProp.isBasicIdentifier();
            if( param != null ){
                if( !param.equals( _value ) ){
                    isChanged = true;
                }
                isBasic = ( new Boolean( param ) ).booleanValue();
            }
            
            param = request.getParameter( "IsVisible" );
            _value = request.getParameter( "_IsVisible" );
            boolean isVis = origProp.isVisible();
            if( param != null ){
                if( !param.equals( _value ) ){
                    isChanged = true;
                }
                isVis = ( new Boolean( param ) ).booleanValue();
            }
          
            // Only the string, text, menu, XML and big-decimal constructors below take isMulti;
            // the integer, float, Boolean, date and long constructors ignore this flag.
            param = request.getParameter( "IsMultiValued" );
            _value = request.getParameter( "_IsMultiValued" );
            boolean isMulti = origProp.isMultiValued();
            if( param != null ){
                if( !param.equals( _value ) ){
                    isChanged = true;
                }
                isMulti = ( new Boolean( param ) ).booleanValue();
            }
          
            param = request.getParameter( "IsExternal");
            _value = request.getParameter( "_IsExternal" );
            boolean isExt = origProp.isExternal();
            if( param != null){
                if( !param.equals( _value ) ){
                    isChanged = true;
                }
                isExt = ( new Boolean( param ) ).booleanValue();
            }
          
            param = request.getParameter( "IsExternalReadOnly" );
            _value = request.getParameter( "_IsExternalReadOnly" );
            boolean isExtRO = origProp.isExternalReadonly();
          
            if( param != null ){
                if( !param.equals( _value ) ){
                    isChanged = true;
                }
                isExtRO = ( new Boolean( param ) ).booleanValue();
            }
            
            //Type-specific validation and creation of the modified property
            int len = 0;
            // Branches on the original type code, so an edit can never change a property's type;
            // each case keeps type-specific fields and builds prop only when something changed.
            switch( origProp.getType() ){
                case 1:
                    int min = 0, max = 0;
                    String minimum = request.getParameter( "Min" );

		            _value = request.getParameter( "_Min" );
		            // Min is parsed only when it differs from _Min. Otherwise the original minimum
		            // is kept without parsing, so Min "10" with _Min "0" gives 10 and sets
		            // isChanged.
		            if( minimum != null && !minimum.equals( _value ) ){
		        	    try{
	        		        min = Integer.parseInt( minimum );
	        		        isChanged = true;
		        	    }catch( NumberFormatException e ){
		        		    mLogger.debug( "threw NumberFormatException" );
		        		    throw new ServletException( getMessage( "error.field.invalid.min" ) );
		        	    }
		            }else{
		        	    min = ( (DSIntegerPropDesc)origProp ).getMinValue();
		            }
		        
		            String maximum = request.getParameter( "Max" );
		            _value = request.getParameter( "_Max" );
		            if( maximum != null && !maximum.equals( _value ) ){
		        	    try{
		        		    max = Integer.parseInt( maximum );
		        		    isChanged = true;
		        	    }catch( NumberFormatException e ){
			        		mLogger.debug( "threw NumberFormatException" );
			        		throw new ServletException( getMessage( "error.field.invalid.max" ) );
		        	    }
		            }else{
		        	    max = ( (DSIntegerPropDesc)origProp ).getMaxValue();
		            }
		            
		            // Equal bounds are allowed. For example, min 5 with max 5 passes, while min 10
		            // with max 5 fails with error.field.min_greater_max.
		            if( max < min ){
		        	    throw new ServletException( getMessage( "error.field.min_greater_max" ) );
		            }
		            
		            // With no change of any kind, prop stays null, so nothing is staged and only
		            // the session state is updated at the end.
		            if( isChanged || defValChanged ){
		                try{
		                    prop = new DSIntegerPropDesc( name, className, isSys, isRO,
		                        isReq, isSearch, isBasic, isVis, isExt, isExtRO, min, max );
		                }catch( Exception e ){
		                    throw redirect( e );
		                }
		            
		                if( defValChanged ){
		                    try{
		                        // An emptied default removes the default; any other text must
		                        // parse as an Integer, so "abc" gives error.field.invalid.default.
		                        if( defVal != null && defVal.length() == 0 ){
		                	        prop.setDefaultValue( null );
		                	        defObj = null;
		                        }else{
		                            defObj = new Integer( defVal );
		                        }
		                    }catch( NumberFormatException e ){
	                	        throw new ServletException( getMessage( "error.field.invalid.default" ) );
	                        }
		                }else{
		                    // An unchanged default is copied from the original descriptor so the
		                    // rebuilt one keeps it.
		                    defObj = origProp.getDefaultValue();
		                }
	                }
                    break;
                
                case 2:
                    float minf = 0f, maxf = 0f;
                    String minimumf = request.getParameter( "Min" );
                    _value = request.getParameter( "_Min" );
                    if( minimumf !=null && !minimumf.equals( _value ) ){
                        try{
                    	    // Float.toString(Float.NEGATIVE_INFINITY) is "-Infinity", so this
                    	    // check also accepts other casings such as "-infinity"; all other text
                    	    // goes to Float.parseFloat.
                    	    if( ( Float.toString( Float.NEGATIVE_INFINITY ) ).equalsIgnoreCase( minimumf ) ){
                    	        minf = Float.NEGATIVE_INFINITY;
                    	    }else{
                    	        minf = Float.parseFloat( minimumf );
                    	    }
                            
                            isChanged = true;
                        }catch( NumberFormatException e ) {
                            throw new ServletException( getMessage( "error.field.invalid.min" ) );
                        }
                    }else{
                        minf = ( (DSFloatPropDesc)origProp ).getMinValue();
                    }
                    
                    String maximumf = request.getParameter( "Max" );
                    _value = request.getParameter( "_Max" );
                    if( maximumf != null && !maximumf.equals( _value ) ){
                        
                        try{
	                        // The maximum goes straight to Float.parseFloat, which accepts forms
	                        // such as "3.5", "1e3" and "Infinity".
	                        maxf = Float.parseFloat( maximumf );
	                        isChanged = true;
                        }catch( NumberFormatException e ){
                            mLogger.debug( "threw NumberFormatException" );
                            throw new ServletException( getMessage( "error.field.invalid.max" ) );
                        }
                    }else{
                        maxf = ( (DSFloatPropDesc)origProp ).getMaxValue();
                    }
                    
                    if( maxf < minf ){
                        throw new ServletException( getMessage( "error.field.min_greater_max" ) );
                    }
                    
                    if( isChanged || defValChanged ){
                        try{
                            prop = new DSFloatPropDesc( name, className, isSys, isRO,
                                isReq, isSearch, isBasic, isVis, isExt, isExtRO, minf, maxf );
                        }catch( Exception e ){
                            throw redirect( e );
                        }
                        
                        if( defValChanged ){
                            try{
                                // The same case-insensitive "-Infinity" check is applied to the
                                // default before the empty-text and numeric cases are tried.
                                if( ( Float.toString( Float.NEGATIVE_INFINITY ) ).equalsIgnoreCase( defVal ) ){
                                    defObj = new Float( Float.NEGATIVE_INFINITY );
                                }else if( defVal != null && defVal.length() == 0 ){
                                    prop.setDefaultValue( null );
                                    defObj = null;
                                }else{
                                    defObj = new Float( defVal );
                                }
                                
                            }catch( NumberFormatException e ){
                                throw new ServletException( getMessage( "error.field.invalid.default" ) );
                            }
                        }else{
                            defObj = origProp.getDefaultValue();
                        }
                    }
                    break;

                case 3:
                    try{
                        
                        String dbLabelValue = "";
                        
                        String trueLabel = request.getParameter( "TrueLabel" );
                        _value = request.getParameter( "_TrueLabel" );
                        if( trueLabel != null ){
                            
                            try {
                                // The stored true label is read first. If it is missing or the
                                // lookup throws, the comparison baseline becomes "", so any
                                // non-empty submitted label is written; for example, "Yes" is
                                // saved even if _TrueLabel was also "Yes".
                                dbLabelValue = this.util.getBoolPropLabel(theDSClass, origProp.getFullName(), mLocale,
                                                                          true, mDSSession, mLogger);
                                if (dbLabelValue == null) {
                                    _value = "";
                                }
                                mLogger.debug("TRUE label from DB : " + dbLabelValue);

                            // Label is not in the Content Manager
                            }catch( DSException e ){
                                mLogger.debug( "Exception getting TRUE label from DB : " + e.getMessage() );
                                _value = "";
                            }
                        	if(!trueLabel.equals(_value)){
                                this.util.setBoolPropLabel(origProp.getFullName(), mLocale, trueLabel, true);
                            }
                        }
                        
                        // Store the default Boolean label when none was given
                        if( trueLabel == null || trueLabel.trim().length() == 0 || "null".equals(trueLabel) ){
                            trueLabel = this.getMessage("form.true");
                            this.util.setBoolPropLabel(origProp.getFullName(), mLocale, trueLabel, true);
                        }
                        
                        String falseLabel = request.getParameter( "FalseLabel" );
                        _value = request.getParameter( "_FalseLabel" );
                        if( falseLabel != null ){
                            try {
                                // The false label follows the same read-then-compare steps as the
                                // true label, using getBoolPropLabel with false.
                                dbLabelValue = this.util.getBoolPropLabel(theDSClass, origProp.getFullName(), mLocale, false,
                                                                          mDSSession, mLogger);
                                if (dbLabelValue == null) {
                                    _value = "";
                                }
                                mLogger.debug("FALSE label from DB : " + dbLabelValue);
                            // Label is not in the Content Manager
                            }catch( DSException e ){
                                mLogger.debug( "Exception getting FALSE label from DB : " + e.getMessage() );
                                _value = "";
                            }
                        	if(!falseLabel.equals(_value)){
                            	this.util.setBoolPropLabel(origProp.getFullName(), mLocale, falseLabel, false);
                            }
                        }
                        
                        // Store the default Boolean label when none was given
                        if( falseLabel == null || falseLabel.trim().length() == 0  || "null".equals(falseLabel)){
                            falseLabel = this.getMessage("form.false");
                            this.util.setBoolPropLabel(origProp.getFullName(), mLocale, falseLabel, false);
                        }

                        if( isChanged || defValChanged ){
                            
                            prop = new DSBooleanPropDesc( name, className, isSys, isRO,
                                isReq, isSearch, isBasic, isVis, isExt, isExtRO );
                            
                            if( defValChanged ){
                                // Boolean parsing maps "true" in any case to true and any other
                                // default text, including an empty one, to false.
                                defObj = new Boolean( defVal );
                            }else{
                                defObj = origProp.getDefaultValue();
                            }
                        }
                    }catch( Exception e ){
                        throw redirect( e );
                    }
                    break;

                case 4:
                    
                    // isReal "false" selects a relative default, built from CustomDays or the
                    // RelativeList; any other value treats DefaultValue as an absolute date.
                    String isReal = request.getParameter("isReal");
                    
                    String _dateType = request.getParameter("_DateType");
                    if( isReal != null && isReal.equals("false") ){
                        
                        //
                        // Handle Custom Days and Relative Menu Date positioning
                        String customDays = request.getParameter("CustomDays");
                        String _customDays = request.getParameter("_CustomDays");
                        
                        String relativeMenuItem = request.getParameter("RelativeList");
                        
                        //A custom days value was entered!!!
                        if( customDays != null && customDays.trim().length() > 0 ){
                            
                            if( !customDays.equals( _customDays ) ){
                                try {
                                    // The default is relativeBase + numDays × 86,400,000 ms, so 7
                                    // days adds 604,800,000 ms. defVal becomes the Date's text
                                    // form, and a non-numeric day count leaves the default
                                    // untouched.
                                    long relativeBase = DSDatePropDesc.getDefaultRelativeBase();
                                    
                                    long numDays = Long.parseLong( customDays.trim() );
                                    long customTime = relativeBase + ( numDays * 24 * 60 * 60 * 1000 );
                                    
                                    defObj = new Date( customTime );
                                    if( defObj != null ){
                                        defVal = defObj.toString();
                                    }
                                    defValChanged = true;
                                    
                                }catch( NumberFormatException e ){
                                    
                                    //An invalid day count is ignored.
                                }
                            }
                            
                        }else if( relativeMenuItem != null && !relativeMenuItem.equals( "none" ) && 
                                !relativeMenuItem.equals( _dateType ) ){
                            
                            defValChanged = true;
                            try {
                                long relativeTime = Long.parseLong( relativeMenuItem );
                                    
                                defObj = new Date( relativeTime );
                                if( defObj != null ){
                                    defVal = defObj.toString();
                                }
                                
                            }catch( NumberFormatException e ){
                                
                                //An invalid relative time is ignored.
                            }
                        }
                        
                    }else{
                        
                        // A previous _DateType other than "REAL" means the user switched from a
                        // relative to an absolute default, which forces a change.
                        if( _dateType != null && !_dateType.equals( "REAL" ) ){
                            defValChanged = true;
                        }
                        
                        if( defValChanged && defVal != null ){
                            
                            try {
                                
                                // The text is parsed with the user's locale and then passed to
                                // validateDate; any failure in either step gives
                                // error.field.invalid.default.
                                defObj = ValidateDateUtil.validateDate( GenericUtil.stringToDate(defVal, mLocale), mLocale);
                                
                            }catch( Exception e ){
                                throw new ServletException( getMessage( "error.field.invalid.default" ) );
                            }
                        }
                    }
                    
                    if( isChanged || defValChanged ){
                        try{
                            prop = new DSDatePropDesc( name, className, isSys, isRO,
                                isReq, isSearch, isBasic, isVis, isExt, isExtRO );
                        }catch( Exception e ){
                            throw redirect( e );
                        }
                        
                        if( defValChanged ){
                            
                            try {
                                // An emptied default removes it. Otherwise defObj keeps the Date
                                // that the relative or absolute parsing above produced.
                                if( defVal != null && defVal.length() == 0 ){
                            	    prop.setDefaultValue(null);
                            	    defObj = null;
                                }
                                
                            }catch( Exception e ){
                                throw new ServletException( getMessage( "error.field.invalid.default" ) );
                            }
                        }else{
                            // An unchanged date default is copied with getRawDefaultValue rather
                            // than getDefaultValue.
                            defObj = ((DSDatePropDesc)origProp).getRawDefaultValue();
                        }
                    }
                    break;

                case 11:
                    
                    // Text properties are created with a length of 0
                    len = 0;
                    
                    if( isChanged || defValChanged ){
                        try{
                            prop = new DSStringPropDesc( origProp.getType(), name, className,
                                isSys, isRO, isMulti, isReq, isSearch, isBasic, isVis, isExt, isExtRO, len );
                        }catch( Exception e ) {
                            throw redirect( e );
                        }
                        
                        // A multi-valued default is wrapped as a one-element array; an empty one
                        // leaves defObj null so no default is set. A single-valued default is
                        // passed on as is, even when empty.
                        if( isMulti ){
                            if( defVal != null && defVal.length() != 0){
                                String[] multi = {
                                    defVal
                                };
                                defObj = (Object)multi;
                            }
                        }else{
                            defObj = (Object)defVal;
                        }
                    }
                    break;

                case 20:
                	
                	// Did the user change a menu label?
                	boolean menuLabelsChanged = false;
                	// Did the user reorder the menu items in customization screen?
                	boolean menuChangeOrder = false;
                    
                    // The working menu choices come from the session that buildXML filled; an
                    // empty or missing list aborts with error.field.blank naming the choices
                    // field.
                    Object[] choices = browseSession.getMenuItems();
                    if( choices == null || choices.length == 0 ){
                        throw new ServletException( getMessage( "error.field.blank", new Object[] { 
                                                                    getMessage( "prop.menu.label.choices" ) } ) );
                        
                    }
                	// The underscore-prefixed list is the snapshot taken at render time. Working
                	// and snapshot entries are {id, label} pairs matched by id.
                	Object[] _choices = browseSession._getMenuItems();
                
                    for( int i = 0; i < choices.length; i++ ){
                    
                	    String[] s = (String[])choices[i];
                
                	    //Look for an equivalent in _choices
                	    //If it doesn't exist in _choices, then this is a new one
                	    //Whether new or old, put the label info in the db.
                	    boolean found = false;
                	    inner:
                	    for( int j = 0; j < _choices.length; j++){
                	    
                		    String[] _s = (String[])_choices[j];
                	    
                		    // A matched id with a new label writes that label and sets only
                		    // menuLabelsChanged. An id missing from the snapshot is new, so its
                		    // label is written and isChanged is set.
                		    if(s[0].equals(_s[0]) ){
                		        found = true;
                		        
                	    	    if( !s[1].equals( _s[1] )){
                	    		    this.util.setMenuPropLabel( origProp.getFullName(), mLocale, s[1], s[0] );
                	    		    menuLabelsChanged = true;
                	    	    }
                	    	    
                	    	    break inner;
                		    }
                	    }
                	    
                	    if( !found ){
                	        this.util.setMenuPropLabel( origProp.getFullName(), mLocale, s[1], s[0] );
                	        isChanged = true;
                	    }                   
                    }
                
                    // if there are fewer new entries than old, change occurred
                    if( choices.length < _choices.length ){
                	    isChanged = true;
                	    defValChanged = true;
                    }
                    
                    // The defined-order flag follows the same parse-and-compare rule as the other
                    // boolean flags.
                    param = request.getParameter( "useDefinedOrder" );
                    _value = request.getParameter( "_useDefinedOrder" );
                    
                    boolean useDefinedOrder = false;
                    if( param != null ){
                        if( !param.equals( _value ) ){
                            isChanged = true;
                        }
                        useDefinedOrder = ( new Boolean( param ) ).booleanValue();
                    }
                    
                    String[] items = browseSession.getMenuIDArray();
                    String[] _menuIdsStr = null;
                    String _menuIds = request.getParameter( "_menuIds" );
                    
                    // The submitted order arrives as ids joined by "&", so "a&b&c" splits into
                    // {"a","b","c"}.
                    if(_menuIds != null)
                        _menuIdsStr = _menuIds.split("&");

                    // When both the session id array and a submitted order exist, the submitted
                    // order is the one passed to the new descriptor.
                    if( items != null && _menuIdsStr != null ){
                        // menu order was changed in customization screen

                        if( !items.equals( _menuIdsStr )){  // does not compare all array values
                            isChanged = true;
                            items = _menuIdsStr;
  
                            System.out.println( "+++menu items reordered=" + items.toString() );                                
                        }else{
                            System.out.println( "+++menu items unchanged=" + items.toString() );                        	
                        }
                    }
                    
                    // A label-only edit also rebuilds the descriptor. The default comes from
                    // defVal whether or not it changed, and is passed to the constructor rather
                    // than set afterward.
                    if( isChanged || defValChanged || menuLabelsChanged ){
        	        	if( isMulti ){
            	            if( defVal != null && defVal.length() != 0 ){
        	                    String[] multi = {
        	                        defVal
        	                    };
                                defObj = (Object)multi;
                            }
        	        	}else{
        	        	    defObj = (Object)defVal;
                        }
        	        	
        	        	try{
        	                prop = new DSMenuPropDesc( name, className, items, 
                					isSys, isRO, isMulti, isReq, isSearch, 
                					isBasic, isVis, isExt, isExtRO,
                					defObj, true, useDefinedOrder );

        	        	}catch( Exception e ){
        	        	    throw redirect( e );
        	        	}
                    }

                    // Both menu lists are cleared after validation so the next render reloads them
                    // from the saved descriptor. An error thrown earlier in this case leaves them
                    // in place.
                    browseSession.clearMenuItems();
                    browseSession._clearMenuItems();
                    break;

                case 21:
                    // XML properties have no type-specific fields; only flag or default changes
                    // lead to a rebuild.
                    if( isChanged || defValChanged ){
                        try{
	                        prop = new DSXMLPropDesc( name, className, isSys, isRO,
	                            isMulti, isReq, isSearch, isBasic, isVis, isExt, isExtRO );
	                    }catch( Exception e ){
	    	                throw redirect( e );
	                    }
	
	                    if( isMulti ){
	                        if( defVal != null && defVal.length() != 0 ){
	        	                String[] multi = {
	        		                defVal
	        	                };
	        	                defObj = (Object)multi;
	                        }
	                    }else{
	        	                defObj = (Object)defVal;
	                    }
                    }
                    break;

                case 22:
                    
            		int precision = 0;
            		int scale = 0;
                    
                    String precisionStr = request.getParameter( "Precision" );
        		    _value = request.getParameter( "_Precision" );
        		    // Precision must be 1 through 35. A value such as 40 throws a
        		    // ServletException, which the NumberFormatException handler does not catch, so
        		    // it leaves with the precision message.
        		    if( precisionStr != null && !precisionStr.equals( _value ) ){
        			    try{
        				    precision = Integer.parseInt( precisionStr );
        				    if( precision < 1 || precision > 35 ){
        				        throw new ServletException( getMessage( "error.field.invalid.precision" ) );
        				    }
        				    isChanged = true;
        			    }catch( NumberFormatException e ){
        			        mLogger.debug( "threw NumberFormatException" );
        			        throw new ServletException( getMessage( "error.field.invalid.precision" ) );
        			    }
        		    }else{
        			    precision = ( (DSBigDecimalPropDesc)origProp ).getPrecision();
        		    }
        	        
        		    String scaleStr = request.getParameter( "Scale" );
        		    _value = request.getParameter( "_Scale" );
        		    // Scale must be 0 through 10, checked the same way as precision; unchanged
        		    // values keep the original scale.
        		    if( scaleStr != null && !scaleStr.equals( _value ) ){
        			    try{
        				    scale = Integer.parseInt( scaleStr );
        				    if( scale < 0 || scale > 10 ){
        				        throw new ServletException( getMessage( "error.field.invalid.scale" ) );
        				    }
        				    isChanged = true;
        			    }catch( NumberFormatException e ){
        			        mLogger.debug( "threw NumberFormatException" );
        			        throw new ServletException( getMessage( "error.field.invalid.scale" ) );
        			    }
        		    }else{
        			    scale = ( (DSBigDecimalPropDesc)origProp ).getScale();
        		    }
                  
        	        if( isChanged || defValChanged ){
        		        try{
        		            prop = new DSBigDecimalPropDesc( name, className, isSys, isRO,
        		                isMulti, isReq, isSearch, isBasic, isVis, isExt, isExtRO,
        		                precision, scale, null, false, false );
        	            
        		        }catch( Exception e ){
        		            throw redirect( e );
        		        }
	            
        		        if( defValChanged ){
        		            try{
        		                if( defVal != null && defVal.length() == 0 ){
        			                prop.setDefaultValue( null );
        			                defObj = null;
        		                }else{
        		                    // The default must parse as a BigDecimal, for example "12.50";
        		                    // text such as "abc" gives error.field.invalid.default.
        		                    defObj = new BigDecimal( defVal );
        		                }
        		            }catch( NumberFormatException e ){
        			            throw new ServletException( getMessage( "error.field.invalid.default" ) );
        			        }
        	            }else{
        	                defObj = origProp.getDefaultValue();
        		        }
        	        }
                    break;
            
                case 23:
                    long minLong = 0l, maxLong = 0l;
                    String minimumStr = request.getParameter( "Min" );

    		        _value = request.getParameter( "_Min" );
    		        // Long bounds follow the integer rules, parsed with Long.parseLong so values
    		        // beyond the int range are accepted.
    		        if( minimumStr != null && !minimumStr.equals( _value ) ){
    		        	try{
    		    		    minLong = Long.parseLong( minimumStr );
    		    		    isChanged = true;
    		        	}catch( NumberFormatException e ){
    		        	    mLogger.debug( "threw NumberFormatException" );
    		        	    throw new ServletException( getMessage( "error.field.invalid.min" ) );
    		        	}
    		        }else{
    		            minLong = ((DSLongIntegerPropDesc)origProp).getMinValue();
    	            }
    		    
    		        String maximumStr = request.getParameter( "Max" );
    		        _value = request.getParameter( "_Max" );
    		        if( maximumStr != null && !maximumStr.equals( _value ) ){
    		        	try{
    		        	    maxLong = Long.parseLong( maximumStr );
    		        	    isChanged = true;
    		        	}catch( NumberFormatException e ){
    		        	    mLogger.debug( "threw NumberFormatException" );
    		        	    throw new ServletException( getMessage( "error.field.invalid.max" ) );
    		        	}
    		        }else{
    		        	maxLong = ((DSLongIntegerPropDesc)origProp).getMaxValue();
    		        }
    		        
    		        // Equal bounds are allowed; only a maximum below the minimum is rejected.
    		        if( maxLong < minLong ){
    		        	throw new ServletException( getMessage( "error.field.min_greater_max" ) );
    		        }
    		        
    		        if( isChanged || defValChanged ){
    		            try{
    		        	    prop = new DSLongIntegerPropDesc( name, className, isSys, isRO,
    		        	    	isReq, isSearch, isBasic, isVis, isExt, isExtRO, minLong, maxLong );
    		            }catch( Exception e ){
    		                throw redirect( e );
    		            }
                
    	                if( defValChanged ){
			                try{
			                    if( defVal != null && defVal.length() == 0 ){
			                	    prop.setDefaultValue( null );
			                	    defObj = null;
			                    }else{
			                        // A non-empty long default must parse with Long, otherwise
			                        // error.field.invalid.default is thrown.
			                        defObj = new Long( defVal );
			                    }
			                }catch( NumberFormatException e ){
			                    throw new ServletException( getMessage( "error.field.invalid.default" ) );
			                }
	                    }else{
	                        defObj = origProp.getDefaultValue();
	                    }
    		        }
                    break;
            
                // Every remaining type code, such as String, Title or Email, is handled as a
                // string with a length.
                default:        //STRING

                    len = 0;
                    String length = request.getParameter( "Length" );
                    _value = request.getParameter( "_Length" );
                    // A changed Length must be a number below MAX_LENGTH; an unchanged one keeps
                    // the original size().
                    if( length != null && !length.equals( _value ) ){
                        try{
                    	    len = Integer.parseInt( length );
                    	    if( len >= MAX_LENGTH ){
                    	        throw new ServletException( getMessage( "error.field.invalid.length" ) );
                    	    }
                    	    isChanged = true;
                        }catch( NumberFormatException e ){
                    	    mLogger.debug( "threw NumberFormatException" );
                    	    throw new ServletException( getMessage( "error.field.invalid.length" ) );
                        }
                    }else{
                        len = ( (DSStringPropDesc)origProp ).size();
                    }
                    
                    if( isChanged || defValChanged ){
                        try{
                            prop = new DSStringPropDesc( origProp.getType(), name, className,
                        	    isSys, isRO, isMulti, isReq, isSearch, isBasic, isVis, isExt, isExtRO, len );
                        }catch( Exception e ){
                            throw redirect( e );
                        }
                        
                        if( isMulti ){
                            if( defVal != null && defVal.length() != 0){
                        	    String[] multi = {
                        		    defVal
                        	    };
                        	    defObj = (Object)multi;
                            }
                        }else{
                            defObj = (Object)defVal;
                        }
                
                        // The default may not be longer than the length. With len 10, "hello
                        // world!" (12 characters) is rejected, and the check runs even when the
                        // default itself was not edited.
                        if( defVal != null && defVal.length() > len ){
                            throw new ServletException( getMessage( "error.field.invalid.default_length" ) );
                        }
                    }
                    break;
            }
            
            //Now set the default value of the property if it's valid
            if(defObj != null){
                // A Date with a blank default text is given no default; otherwise a valid defObj
                // is set on the rebuilt descriptor.
                if( origProp.getType() == 4 && defVal != null && defVal.trim().equals("")){
                    prop.setDefaultValue( null );
                }
                else if(prop.isValidDefaultValue( defObj )){
                    prop.setDefaultValue( defObj );
                }
                else if(!isReq || isRO || (defObj.toString().length() != 0)){
                    throw new ServletException( getMessage( "error.field.invalid.default" ) );
                }
            }
            
            // Prints the bounds and default of rebuilt numeric descriptors to standard output for
            // diagnosis.
            if( prop != null && prop instanceof DSFloatPropDesc ){
                
                System.out.println( "Add DSFloatPropDesc" );
                System.out.println( "min_f=" + ( (DSFloatPropDesc)prop ).getMinValue() );
                System.out.println( "max_f=" + ( (DSFloatPropDesc)prop ).getMaxValue() );
                System.out.println( "def_f=" + ( (DSFloatPropDesc)prop ).getDefaultValue() );
            }
            
            if( prop != null && prop instanceof DSIntegerPropDesc ){
                System.out.println( "Add DSIntegerPropDesc" );
                System.out.println( "min=" + ( (DSIntegerPropDesc)prop ).getMinValue() );
                System.out.println( "max=" + ( (DSIntegerPropDesc)prop ).getMaxValue() );
                System.out.println( "def=" + ( (DSIntegerPropDesc)prop ).getDefaultValue() );
            }
            
            if( prop != null && prop instanceof DSLongIntegerPropDesc ){
                System.out.println( "Add DSLongIntegerPropDesc" );
                System.out.println( "min=" + ( (DSLongIntegerPropDesc)prop ).getMinValue() );
                System.out.println( "max=" + ( (DSLongIntegerPropDesc)prop ).getMaxValue() );
                System.out.println( "def=" + ( (DSLongIntegerPropDesc)prop ).getDefaultValue() );
            }
            
            if( prop != null && prop instanceof DSBigDecimalPropDesc ){
                
                System.out.println( "Add DSBigDecimalPropDesc" );
                System.out.println( "precision=" + ( (DSBigDecimalPropDesc)prop ).getPrecision() );
                System.out.println( "scale=" + ( (DSBigDecimalPropDesc)prop ).getScale() );
                System.out.println( "def=" + ( (DSBigDecimalPropDesc)prop ).getDefaultValue() );
            }
            
            // setModifyProp is keyed by the declaring class name, but setPropDesc is keyed by
            // mObjectType from process. A menu whose only change is a label reaches setPropDesc
            // without setModifyProp, because its descriptor was built under menuLabelsChanged
            // alone.
            if( prop != null ){
                if( isChanged || defValChanged ){
                    browseSession.setModifyProp( className, prop );
                }

                browseSession.setPropDesc( mObjectType, new DSPropDesc[] { prop } );
            }
        }else{
            // Reached only when Label was missing or blank.
            throw new ServletException( getMessage( "error.field.blank", new Object[]{ getMessage( "prop.label.label" ) } ) );
        }
        
        // State 3 is set only after a successful save; any exception above leaves the session
        // state unchanged.
        browseSession.setState( 3 );
    }
}
