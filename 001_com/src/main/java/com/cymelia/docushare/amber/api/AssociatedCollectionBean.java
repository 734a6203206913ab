package com.cymelia.docushare.amber.api;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.AmberAPI;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.object.DSSpace;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSSessionManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * Remote entry point that creates a user's associated collection. Instances are exported over RMI
 * and serve AmberAPI calls.
 */
public class AssociatedCollectionBean extends UnicastRemoteObject implements AmberAPI {
	/**
	 * constructor 1.
	 */
	public AssociatedCollectionBean() throws Exception {
	    // UnicastRemoteObject exports the object while it is being constructed, so construction
	    // throws if the export fails. Both constructors behave the same, and isRemote is not read.
	    super();
	    System.out.println("AssociatedCollectionBean: local constructor called");
	}
	
	/**
	 * constructor 2.
	 */
	public AssociatedCollectionBean(boolean isRemote) throws Exception {
	    super();
	    System.out.println("AssociatedCollectionBean: remote constructor called");
	}
	
	/**
	 * Register this bean with the server runtime and make it available to 
	 * internal Services.
	 */
	public void exportRMI() throws Exception {
	    // An empty Properties is passed, so the address comes only from the locator's own
	    // configuration, not from system properties.
	    ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(new Properties());
	    String rmiURL = serviceLocator.getAddress("AssociatedCollectionBean");
	    // Binds this instance at the looked-up address so other services can reach it.
	    DSConnect.export(rmiURL, this);
	}
	
	/* (non-Javadoc)
	 * @see com.cymelia.docushare.common.AmberAPI#createAssociatedCollection(com.cymelia.docushare.DSCredential, java.lang.String)
	 */
	public DSHandle createAssociatedCollection(DSCredential credential, String springBaseName) 
		throws RemoteException, DSException {
	    
		// Returns null when no server is available, when no session is created, or when no
		// collection is created.
		DSHandle collectionHandle = null;
		DSSession session = null;
		DSServer dsServer = DSSessionManager.getInstance().getDSServer();
		
		if(dsServer!=null) {
		    // The session is built from the caller's credential, so the collection is created with
		    // that caller's identity.
		    session = dsServer.createSession(credential,"Amber-Long-Lived");
		    
		    if (session != null) {
		        try {
		            // The space set here is what the session overload reads back and stores as the
		            // collection's "space" property.
		            session.setSpace(springBaseName);
		            DSObject collection = createAssociatedCollection(session);
		            
		            if (collection == null) {
		                return (null);
		            }
		            // Only the handle goes back to the remote caller, so it is taken before the
		            // session is closed.
		            collectionHandle = collection.getHandle();
		        } finally {
		            session.close();
		        }
		    }
		}

		return (collectionHandle);
	}
	
	/**
	 * @param session
	 * @return DSObject
	 * @throws DSException
	 */
	public DSObject createAssociatedCollection(DSSession session) throws DSException {
		// This overload uses a session the caller already has open, and the caller closes it. It
		// returns null, without an error, when personal collections are disabled, when the system
		// mode is 2, or when Collection is not an enabled class for a named space.
		DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();

	    // Get the personal collection flag from the config info.
	    if (!dsconfig.getPersonalCollection(session)) {
	        return (null);
	    }

	    // Get the system mode.
	    if (session.getSystemMode() == 2) {
	        return (null);
	    }

	    // Get the default space.
    	String space = session.getSpace();
		// A single blank " " stands for the base space. Only a named space goes through the space,
		// class and membership checks below.
		if (space == null) {
		    // If the default space is null then set it to the base space.
		    space = " ";
		}

	    if (!space.equals(" ")) {
	        // Verify the space is valid.
	        DSHandle spaceHandle = session.lookupSpace(space);
	        if (spaceHandle == null) {
	            // An unknown space name is an error, not a null result.
	            throw new DSException(DSException.NO_SUCH_SPACE,
	                    space);
	        }

	        // Verify collections are an enabled class.
	    	boolean collectionEnabled = false;
			DSClass[] enabledClasses = session.getDSClasses(1);
	    	for(int i=0; i<enabledClasses.length; i++) {
	            if (enabledClasses[i].getName().equals("Collection")) {
	                collectionEnabled = true;
	                break;
	            }
	        }
	        if (!collectionEnabled) {
	            return (null);
	        }
	        
	        // Verify the user is a member of the space.
	        DSSpace spaceObject = (DSSpace) session.getObject(spaceHandle,
	        		DSSelectSet.NO_PROPERTIES);

	        DSUser[] spaceMembers = spaceObject.getSpaceMemberList(DSSelectSet.NO_PROPERTIES);
	        boolean userIsMember = false;
	        for (int i = 0; i < spaceMembers.length; i++) {
	            // Membership is matched by comparing each member's handle with the login
	            // principal's handle.
	            if (spaceMembers[i].getHandle().equals(session.getLoginPrincipalHandle())) {
	                userIsMember = true;
	                break;
	            }
	        }
	        if (!userIsMember) {
	            // A user who is not a member gets an error carrying the principal handle's text.
	            throw new DSException(
	                    DSException.USER_IS_NOT_MEMBER_OF_SPACE,
                        session.getLoginPrincipalHandle().toString());
	        }
	    }
    	
    	// Get user object handle so that we can get username for use in the title.
        DSUser user = (DSUser) session.getObject(session.getLoginPrincipalHandle(),
        		new DSSelectSet("username"));

    	// Create the ACL.
        DSAclEntry userAcl = new DSAclEntry(user.getHandle(),
	            127);
	    // The ACL passed to createObject holds only the user's own entry, with permission value
	    // 127.
	    DSAclEntry[] acl = new DSAclEntry[] {userAcl};

	    // Create an empty collection and add it to the given space.
		DSClass collectionClass = session.getDSClass("Collection");
	    // The prototype starts from the class defaults. validateProps then fills required gaps so
	    // createObject gets a complete set.
	    DSProperties collectionProps = collectionClass.createPrototype();
    
	    // Set the space.
		collectionProps.setPropValue("space", space);

	    // Validate properties.
	    validateProps(collectionProps, user, session.getLocale());

	    // Create the collection.
	    DSHandle collectionHandle = session.createObject(collectionProps,
	            "associatedCollection", user, user, acl);

	    // Create an empty object.
	    DSObject collection = session.makeEmptyObject(collectionHandle);
	    return (collection);
	}

	/**
	 * Set the title and assign default values to required properties
	 * that have no value.
	 */
	private void validateProps(DSProperties props, DSUser user, Locale locale) throws DSException {
		// The title is set before the loop, so the loop only gives it a default if the message
		// lookup yields null.
		DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
	    
		//Set title to the user's name
	    String userName = user.getUserName();
	    String title = dsconfig.getMessage("associated_collection_title", new Object[] {userName}, locale);
	    props.setPropValue("title", title);

	    // Assign a default value to attributes that are required and that do not
	    // have a value.
	    String[] propKeys = props.getPropNames();
    
	    for ( int i=0; i< propKeys.length; i++) {
	        DSPropDesc propDesc = props.getPropDesc( propKeys[ i ] );
	        Object value = props.getPropValue( propKeys[ i ] );

	        // If the value has the value null and is required then assign
	        // it a value.
	        if ( value == null && propDesc.isRequired ()) {
	            switch ( propDesc.getType() ) {
	                // Any type not listed below gets a single blank string.
	                default:
	                    props.setPropValue(propKeys[ i ], " ");
	                    break;

	                // A required integer defaults to the descriptor's minimum, e.g. a range of
	                // 5..100 gives 5.
	                case 1: // integer
	                    int intMin = ((DSIntegerPropDesc)propDesc).getMinValue();
	                    Integer intMinInteger = null;
	                    
	                    try {
	                		intMinInteger = new Integer(intMin);
	                	}
	                	catch (Exception e) {
	                	    intMinInteger = new Integer(0);
	                	}
	                    
	                	props.setPropValue(propKeys[ i ], intMinInteger);
	                    break;

	                case 23: // long integer
	                    long longMin = ((DSLongIntegerPropDesc)propDesc).getMinValue();
	                    Long longMinLong = null;
	                    
	                    try {
	                        longMinLong = new Long(longMin);
	                    }
	                    catch (Exception e) {
	                        longMinLong = new Long(0);
	                    }
	                    
	                    props.setPropValue(propKeys[ i ], longMinLong);
	                    break;

	                case 2: // float
	                    float floatMin = ((DSFloatPropDesc)propDesc).getMinValue();
	                    Float floatMinFloat = null;
                    
	                    try {
	                		floatMinFloat = new Float(floatMin);
	                    }
	                    catch (Exception e) {
	                		floatMinFloat = new Float(1.0);
	                    }
                    
	                    props.setPropValue(propKeys[ i ], floatMinFloat);
	                    break;
	                    
	                case 22: // big decimal
	                    // Big decimal uses 0 regardless of any range in the descriptor.
	                    BigDecimal bigDecimalMinBigDecimal= new BigDecimal(0);
	                    props.setPropValue(propKeys[ i ], bigDecimalMinBigDecimal);
	                    break;
	                    
	                case 3: // boolean
	                    props.setPropValue(propKeys[ i ], Boolean.FALSE);
	                    break;

	                case 4: // date
	                    // A date defaults to the time of validation.
	                    props.setPropValue(propKeys[ i ], new Date());
	                    break;

	                case 20: // menu
	                    DSMenuPropDesc mpropDesc = (DSMenuPropDesc)propDesc;

	                    // Get the first menu item if one exists.
                    	String[] menuItems = mpropDesc.getMenuItems();
                    	// A menu with no items gets an empty string, not a blank.
                    	String menuItem = "";
                    	if (menuItems != null && menuItems.length > 0) {
                    	    menuItem = menuItems[0];
                    	}
                    	props.setPropValue(propKeys[ i ], menuItem);
	                    break;

	            }
	        }
	    }

	}

}
