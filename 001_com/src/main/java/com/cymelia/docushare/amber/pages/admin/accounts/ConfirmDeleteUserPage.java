package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.jmx.display.ClassIconsBean;
import com.cymelia.docushare.amber.pages.common.DSObjectPage;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.ItemListing;
import com.cymelia.docushare.amber.util.PNGImageUtility;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSUser;

import java.text.Collator;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page that confirms deleting a user and first resolves the objects that user owns, either by
 * deleting them or by transferring them to another user.
 */
public abstract class ConfirmDeleteUserPage extends DSObjectPage {

    //***************************************************
    // Public methods
    //***************************************************
    
    /**
     * Page constructor
     */
    public ConfirmDeleteUserPage() {
        super();
        /* A variable to hold a reference to the image. */
        mImageURL = null;
        /* The handle of the User */
        mHandle = null;
        /* the name of the user */
        mUserName = null;
        /* the message to display on the page */
        mMessage = null;
        /* the items */
        mItems = null;
        /* whether there were sources */
        mHasSources = false;
        /* which objects were selected */
        mSelectedHandles = null;
        /* transfer all of the sources to a user */
        mTransferTo = null;
        /* whether the transfer user was selected or not */
        mTransferUserSelected = false;
        /* an array of usernames */
        mUsers = null;
        /* whether to show the list of users or not */
        mShowUsers = false;        
        /* should transfer all items to a user  */
        mTransferAll = false;
        
        // Set per request in process and cleared in cleanup, so getImage works only while a
        // request is being handled.
        mPNGImageUtility = null;
    } //ConfirmDeleteUserPage()

    
    //***************************************************
    // Protected methods
    //***************************************************

    /**
     * This abstract method marshalls the requests and performs the
     * associated action. If it is initial (non-postback) request, we
     * simply retrieve a set of objects, based on the contents of a
     * select list. The <code>process</code> method is defined in
     * order to isolate the action code from the page generation
     * code.
     * 
     * @param aRequest - The <code>HttpServletRequest</code> object.
     * @param aResponse - The <code>HttpServletResponse</code> object.
     * @throws ServletException
     * @throws RedirectionException
     */
    @Override
    protected void process( HttpServletRequest aRequest,
	            HttpServletResponse aResponse )
	    throws ServletException, RedirectionException {

        // retrieve the class icons
        IConfigurable config = getIConfigurable("classicons", 2);

        ClassIconsBean classIcons = null;

        DSSelectSet selectSet = null;
        DSObjectIterator iterator = null;
        DSObject dsObject = null;
        DSHandle dsHandle = null;
       
        // first get the handle passed into the page
        mHandle = mRequest.getParameter("handle");
        
        try {
        // The icon configuration and the target object are loaded before any action, so a bad
        // handle redirects before anything changes.
        classIcons = (ClassIconsBean)config.getConfig("123");
        dsObject = mDSSession.getObject(new DSHandle(mHandle), new DSSelectSet());
        mPNGImageUtility = new PNGImageUtility(mDSSession, mAmberUtility.getVDFManager(), mRequest);
        mIsInternal = isInternalDomain(dsObject);
        mIsSystem = isSystemObject(dsObject);
        } catch (Exception ex) {
            throw redirect(ex);
        }

        // "HasSources" marks a post from the owned-object list; without it the page only lists
        // what the user owns.
        if (mRequest.getParameter("HasSources") != null) {
            try {
                String action = mRequest.getParameter("ResolveAction");
                mLogger.debug("action = "+action);
                selectSet = DSSelectSet.ALL_PROPERTIES;
                DSHandle handle = null;
                DSUser dsUser = null;

                dsHandle = new DSHandle(mHandle);
                // The owned objects are fetched without properties because only their handles are
                // needed to choose and act.
                dsUser = (DSUser)mDSSession.getObject(dsHandle, DSSelectSet.NO_PROPERTIES);
                
                // retrieve the enumeration
                iterator = dsUser.getOwnedObjects( DSSelectSet.NO_PROPERTIES );
                // A null "ResolveAction" throws in the equals call below and redirects through the
                // generic catch.
                ArrayList deleteThese = new ArrayList();
                // delete the selected or all owned objects
                if (action.equals("MenuDeleteSelected") || action.equals("MenuDeleteAll")) {
                    boolean deleteAll = action.equals("MenuDeleteAll");
                    // Loops by the iterator's size and calls next each time, so the count must
                    // match what the iterator returns.
                    for (int x=0; x<iterator.size(); x++) {
                        handle = ((DSObject)iterator.next()).getHandle();
                        // The user's own handle can appear among its owned objects and is skipped
                        // so the user is never deleted here.
                        if (!handle.toExternalForm().equals(mHandle)) {
                            if (deleteAll || mRequest.getParameter(handle.toString()+"_checkbox") != null)
                                deleteThese.add(handle);
                        }
                    }
                    // deleteObjects is called only when something is selected, so an empty
                    // selection changes nothing.
                    if (deleteThese.size() > 0)
                        mDSSession.deleteObjects((DSHandle[])deleteThese.toArray(new DSHandle[deleteThese.size()]), DSSelectSet.NO_PROPERTIES, false);
                    // otherwise transfer ownership of the selected or all owned objects
                } else if (action.equals("MenuTransferSelected") || action.equals("MenuTransferAll")) {
                    mTransferAll = action.equals("MenuTransferAll");
                    mTransferTo = mRequest.getParameter("TransferTo");
                    // The first post has no "TransferTo", so it only shows the user picker; a
                    // later post with the chosen user does the transfer.
                    mTransferUserSelected = (mTransferTo != null);
                    mLogger.debug("mTransferUserSelected = "+mTransferUserSelected);
                    // if it hasn't been selected yet, then retrieve all the users
                    // and display them for selection, but don't transfer yet.
                    if (!mTransferUserSelected) {
                        mShowUsers = true;
                        DSObjectIterator users = mDSSession.instances("User", selectSet);
                        ArrayList filteredUsers = new ArrayList();
                        for (; users.hasNext(); ) {
                            dsUser = (DSUser)users.next();
                            // The picker leaves out the user being deleted and the principal
                            // returned by getDomainPrincipal(1).
                            if (!dsUser.getHandle().toExternalForm().equals(mHandle) && !dsUser.getHandle().equals(mDSSession.getDomainPrincipal(1)))
                                filteredUsers.add(transformMember(dsUser));
                        }
                        // Names are sorted with a collator for the page locale, so ordering
                        // follows local rules rather than raw character codes.
                        Collections.sort(filteredUsers, new ConfirmDeleteUserPage.UserGroupComparator(mLocale));
                        mUsers = (Attribute[])filteredUsers.toArray(
                            new Attribute[filteredUsers.size()]);
                    }
                    // collect the selected sources, and transfer them
                    // to the user if one was selected
                    ArrayList selectedSources = new ArrayList();
                    ArrayList selectedHandles = new ArrayList();
                    DSObject theObject = null;
                    // This second pass reads the same iterator again after the first branch's
                    // choices, to collect the objects to transfer.
                    for (int x=0; x<iterator.size(); x++) {
                        theObject = (DSObject)iterator.next();
                        handle = theObject.getHandle();
                        if (!handle.toExternalForm().equals(mHandle)) {
                            mLogger.debug("param = "+mRequest.getParameter(handle.toString()+"_checkbox"));
                            if (mTransferAll || mRequest.getParameter(handle.toString()+"_checkbox") != null) {
                                selectedSources.add(theObject);
                                selectedHandles.add(handle.toString());
                            }
                        }
                    }
                    if (!mTransferUserSelected) {
                        mSelectedHandles = (String[])selectedHandles.toArray(new String[selectedHandles.size()]);
                        // Returns before the listing at the end, so the picker page keeps the
                        // selected handles and no items are listed.
                        return;
                    } else {
                        handle = new DSHandle(mTransferTo);
                        mLogger.debug("transferring sources to: "+handle.toString());
                        dsUser = (DSUser)mDSSession.getObject(handle, selectSet);
                        DSObject[] transferObject = { dsUser };
                        // Documents are reassigned together with these linked objects; other
                        // objects only have their "owner" link replaced.
                        String[] links = {"version", "rendition", "draftContainment"};
                        for (int x=0; x<selectedSources.size(); x++) {
                            DSObject source = (DSObject)selectedSources.get(x);
                            if (source instanceof DSDocument)
                                source.setOwner(dsUser, links, true);
                            else
                                source.replaceDestinations("owner", transferObject);
                        }
                        mLogger.debug("done!");
                    }
                }
            } catch (DSException e) {
                DSException ex = e;
                // Error code 1520 gets a localised message before redirecting; other codes keep
                // their own text.
                if ( ex.getErrorCode() == 1520 ) {
                    ex = new DSException(ex.getErrorCode(), getMessage(ex.getErrorCode()));
                }
                throw redirect(ex);
            } catch (Exception ex) {
                throw redirect(ex);
            }
        } 
        
        // Runs on first display and after a delete or a completed transfer, so the list shows what
        // the user still owns.
        try {
            selectSet = DSSelectSet.ALL_PROPERTIES;
            dsHandle = new DSHandle(mHandle);
            // get the user
            DSUser dsUser = (DSUser)mDSSession.getObject(dsHandle, selectSet);

            // retrieve the enumeration
            iterator = dsUser.getOwnedObjects( selectSet );

            // mHasSources is true only when an item other than the user itself remains.
            if (iterator.size() > 0) {
                ArrayList theItems = createItemListing(iterator, classIcons);
                if (theItems.size() > 0) {
                    mHasSources = true;
                    mItems = (ItemListing[])theItems.toArray(new ItemListing[theItems.size()]);
                }
            }
            
            // grab the name out
            Attribute attribute = transformMember(dsUser);
            mUserName = (String)attribute.getValue();
            // set the image
            mImageURL = "images/"+classIcons.retrieveIcon("User");
        }
        catch (Exception ex) {
            // Trouble gettin the users, so redirect.
            throw redirect(ex);
        }            
        
    } //process()
    
    /**
     * Builds one listing row per owned object, skipping the user itself; a missing author shows as
     * "" and a missing size as "-".
     */
    private ArrayList createItemListing(DSObjectIterator iterator, ClassIconsBean classIcons)
    throws DSException {
//      get the number formatter for the locale
        NumberFormat numFormatter = NumberFormat.getInstance(mLocale);
        // Sizes are formatted with the locale's grouping; for example 1234567 shows as 1,234,567
        // in an English locale.
        numFormatter.setMaximumFractionDigits(1);
        ArrayList theItems = new ArrayList();
        DSObject theObject = null;
        for (int x=0; x<iterator.size(); x++) {
            theObject = (DSObject)iterator.next();
            String handle = theObject.getHandle().toString();
            // skip the user object itself
            if (!handle.equals(mHandle)) {
                String title = theObject.getTitle();
                String image = "images/"+classIcons.retrieveIcon(theObject.getHandle().getClassName());
//              get the author of the object
                Object value = theObject.get("author");
                String author = null;
                if (value != null)
                    author = value.toString();
                else
                    author = "";
                String date = GenericUtil.dateToString(theObject.getCreateDate(), mLocale);
//              get the size of the object
                value = theObject.get("size");
                String size = null;
                if (value != null) {
                    // Size is parsed as a whole number, so a non-numeric value throws
                    // NumberFormatException to the caller.
                    long fileSize = Long.parseLong(value.toString());
                    size = numFormatter.format(fileSize);
                } else {
                    size = "-";
                }
                // add it to the array
                theItems.add( new ItemListing(handle, title, image, author, date, size) );
            }
        }
        return theItems;
    }

    /**
     * Valid only after process has created the utility; outside a request it is null.
     */
    protected String getImage(String img) {
        return mPNGImageUtility.getImage(img);
    }

    /**
     * Cleans up after the super-class's <code>doPost()</code> method
     * invokes <code>process()</code> and generates the markup
     * document.
     */
    @Override
    protected void cleanup() {

        // Allow the super-class to clean up first.
        super.cleanup();

        /* the message to display on the page */
        mMessage = null;
        /* the name of the user */
        mUserName = null;
        /* The handle of the User */
        mHandle = null;
        /* whether there where sources */
        mHasSources = false;
        /* the items */
        mItems = null;
        /* the list of selected handles */
        mSelectedHandles = null;
        /* the user to whom the objects will be transferred to */
        mTransferTo = null;
        /* whether the transfer user was selected or not */
        mTransferUserSelected = false;
        /* an array of user names */
        mUsers = null;
        /* whether to show users or not */
        mShowUsers = false;
        /* should transfer all items to a user  */
        mTransferAll = false;

        mPNGImageUtility = null;
    } //cleanup()

    
    //***************************************************
    // Protected data
    //***************************************************
    
    /* A variable to store a reference to the image. */
    protected String mImageURL;
        
    /* the handle of the user */
    protected String mHandle;
    
    /* the user name */
    protected String mUserName;
    
    /* the message to display after completing operations */
    protected String mMessage;
    
    /* whether the user has any sources or not */
    protected boolean mHasSources;
    
    /* the sources */
    protected ItemListing[] mItems;
    
    /* which objects were selected */
    protected String[] mSelectedHandles;
    
    /* transfer all of the sources to a user */
    protected String mTransferTo;
    
    /* whether the transfer user was selected or not */
    protected boolean mTransferUserSelected;
    
    /* an array of usernames */
    protected Attribute[] mUsers;
    
    /* whether to show users or not */
    protected boolean mShowUsers;
    
    /* should transfer all items to a user  */
    protected boolean mTransferAll;
    
    /* png image utility */
    private PNGImageUtility mPNGImageUtility;
    
    /**
     * Orders user attributes by their String values with a locale collator.
     */
    public class UserGroupComparator implements Comparator {
//      collator for the given locale
        private Collator collator;
//      constructor
        public UserGroupComparator( Locale locale ){
            collator = Collator.getInstance(locale);
        }
//      comparator method
        @Override
        public int compare( Object o1, Object o2 ) {
            Attribute a1 = (Attribute)o1;
            Attribute a2 = (Attribute)o2;
            String s1 = (String)a1.getValue();
            String s2 = (String)a2.getValue();

            int result = 0;
//          do the compare
            try {
                // If comparison throws, the pair is treated as equal, so sorting goes on instead
                // of failing.
                result = collator.compare(s1, s2);
            } catch (Exception ex) {
//              treat as equal
            }
            return result;
        }
    } //class UserGroupComparator
    
}
