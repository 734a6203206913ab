package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * LinkChooser class
 *
 * <pre>
 * Chooser for the locations an object is linked to.
 *
 * The chooser direction is decided from the first link type given:
 * if it is a container link type the chooser picks sources (parents),
 * otherwise it picks destinations (users and groups).
 * All links given to one chooser must go in the same direction.
 *
 * When sources are added, the object's space must match the chosen
 * space, otherwise the move is rejected.
 * </pre>
 */
public class LinkChooser extends Chooser
{

     private static final String[] sourceLinks =
        {
            "containment","workspace","bulletin","event"
        };
    private static final String[] POSSIBLE_CLASSES =
            {
            "User","Group"
    };
 private static final String LINK_DATA_KEY = "link_data_chooser";

    public static String createKey()
    {
       return LINK_DATA_KEY;
    }

   public LinkChooser(DSObject currentObject, String theLinkType,
                      boolean showBranchLocations,
                      String sortByWhat )
                 throws DSException, DSWebException
     {
         // A null object or link type is rejected before init, which would otherwise fail on the
         // split or on getSession.
         if(null == currentObject || null == theLinkType )
         {
             throw new NullPointerException();
         }

        // init must run first: it clears earlier state and sets linkType and direction, which
        // initEntries and getParents read.
        init(currentObject.getSession(), theLinkType,
             showBranchLocations, sortByWhat  );

        initEntries(currentObject);
        setSpace( currentObject.getSpace());

        initAllPossibles( currentObject.getSession(),showBranchLocations,
                          "Title");
        return;
    }

   public LinkChooser(DSObject currentObject, String theLinkType,
                      boolean showBranchLocations,
                      String sortByWhat,
		      List objectsToMove )
                 throws DSException, DSWebException
     {
         if(null == currentObject || null == theLinkType )
         {
             throw new NullPointerException();
         }

        init(currentObject.getSession(), theLinkType,
             showBranchLocations, sortByWhat  );

        // set before initEntries so that it can determine
        // the correct entries.
        // For the multilocation chooser, check for orphans first:
        // orphaned objects get no initial entries.
        multiMoveList = objectsToMove;


        // Only the multi-location chooser checks for orphans; when the first object to move has no
        // parents, the chooser starts with no selected entries.
        if( "Multi".equals(sortByWhat))
        {
	  // Only the first handle in objectsToMove is examined, so an orphan later in the list leaves
	  // the current object's locations preselected.
	  boolean orphansExist = listContainsOrphans( currentObject, objectsToMove );
	  if ( orphansExist )
	  { initEntries( (DSObject) null); }
	  else { initEntries(currentObject); }
	} else { initEntries(currentObject); }

        setSpace( currentObject.getSpace());

        initAllPossibles( currentObject, showBranchLocations,
                          "Title");

        return;
    }

   public LinkChooser(DSSession theSession, String theLinkType,
                      boolean showBranchLocations,
                      String sortByWhat )
                 throws DSException, DSWebException
     {
        init(theSession,theLinkType, showBranchLocations, sortByWhat );

        // A chooser built from a session has no object, so it starts with no current entries.
        initEntries(null);

        setSpace( theSession.getSpace());

        initAllPossibles( theSession, showBranchLocations,
                          "Title");

        return;
    }

   public LinkChooser(DSSession theSession, String theLinkType,
                      boolean showBranchLocations,
                      String sortByWhat,
		      List objectsToMove )
                 throws DSException, DSWebException
     {
        init(theSession, theLinkType, showBranchLocations, sortByWhat  );

        // set before initEntries so that it can determine
        // the correct entries.
        multiMoveList = objectsToMove;

        initEntries(null);

        setSpace( theSession.getSpace());

        initAllPossibles( theSession, showBranchLocations,
                          "Title");

        return;
    }

    private void init( DSSession theSession, String theLinkType,
                      boolean showBranchLocations,
                      String sortByWhat )
                 throws DSException, DSWebException
    {
        // Clear the member vars first.
        cleanup();

        // The link type may be a comma list with spaces around the commas, so "containment ,
        // workspace" gives two link types.
        linkType = theLinkType.split("\\s*,\\s*");
        linkTypeList = Arrays.asList(linkType);

        String[] containLinkTypes = null;
        try
        {
           // If the session cannot report container link types, the fixed sourceLinks list is used
           // so the direction can still be decided.
           containLinkTypes = theSession.getContainerLinkTypes();
        } catch (Exception e) { containLinkTypes = sourceLinks; }

        // Only the first link type decides the direction, so every link type passed in is read the
        // same way.
        if(Arrays.asList(containLinkTypes).contains( linkType[0]))
        {
            direction = SOURCE;
        } else { direction = DESTINATION; }

      if( "Multi".equals(sortByWhat))
      {
	  setMultipleLocationChooser(true);
      }
    }

    /**
     *      @return true if the first object in the list has no parents
     *
     */
    private boolean listContainsOrphans( DSObject theProxy, List objList )
                        throws DSException, DSWebException
    {
       // Returns false for an empty list; only the first handle is looked up, and its sources are
       // fetched with no properties just to count them.
       DSSession session = theProxy.getSession();
       Iterator it = objList.iterator();
       if ( it.hasNext() )
       {
         DSHandle workspaceHandle = (DSHandle)it.next();

           // determine if the parent list is orphans
           DSObject tmpObject = session.makeEmptyObject(workspaceHandle);
           DSObjectIterator loopParent =  tmpObject.getSources(linkType,
                       false,
                       DSSelectSet.NO_PROPERTIES);

           if ( loopParent.size() == 0 ) { return true; }
       }
       return false;
    }


    /** Creates entries for the current locations of the object */
    private void initEntries(DSObject parent)
                 throws DSException
    {
        // A null parent leaves currentEntries null, so nothing is preselected.
        if ( parent != null )
        {
          // Entries are built only once; later calls keep the entries already collected.
          if (currentEntries == null)
          {
            currentEntries = new HashMap();

            // In the multi-location chooser the object itself is the one selected entry, not its
            // parents.
            if ( isMultipleLocationChooser() )
            {
                if(null != parent)
                {
                    PossibleEntry pe = new PossibleEntry(parent.getHandle(),
                                                     saveEntryForSort(parent),
                               SELECTED,SELECTED,
                                                     parent.getDSClass().getOriginalClassName());
                    pe.setProps(parent);
                    currentEntries.put(pe.handle, pe);
                }
                return;
            }

            // Every current location is added as SELECTED in both its current and its initial
            // state, keyed by handle so a duplicate location overwrites.
            DSObjectIterator parentList = getParents(parent);
            if(null != parentList)
            {
                while( parentList.hasNext())

                {
		    DSObject locObject = parentList.nextObject();
		    PossibleEntry pe =
                        new PossibleEntry(locObject.getHandle(),
                                          saveEntryForSort(locObject),
                                          SELECTED, SELECTED,
                                          locObject.getDSClass().getOriginalClassName());
		    pe.setProps(locObject);
                       currentEntries.put(pe.handle, pe);
                }

                // The iterator is closed only when the loop ends normally; an exception while
                // reading an entry leaves it open.
                parentList.close();
            }
          }
        }
    }
    /**
     * For sources only the title is fetched; for destinations the user name fields are fetched as
     * well, so user and group entries can be shown.
     */
    private DSObjectIterator getParents(DSObject obj)
            throws DSException
    {
        DSObjectIterator iter = null;

        if ( direction == SOURCE )
        {
          iter = obj.getSources( linkType, false, new DSSelectSet("title") );
        } else
        {
          iter = obj.getDestinations( linkType,1,
                  new DSSelectSet(new String[] {"title", "first_name", "last_name", "username", "domain"}));
        }
        return iter;
    }
    /**
      * this forces the list of entries to be updated to reflect changes
      * made to the parent list due to changes in the parent/child relationship
      */
     public void updateParentsInSelectedList(DSObject obj)
                throws DSException
     {
       // Collects every current parent so that a second pass can deselect entries that are no
       // longer parents.
       Set parentHandles = new HashSet();
       DSHandle h;

       DSObjectIterator parentList  = getParents(obj);
        if(null != parentList)
        {
            while( parentList.hasNext())
            {
              DSObject locObject = parentList.nextObject();
              h = locObject.getHandle();
	      parentHandles.add(h);

		if(null != possibleEntries)
		{
		  // found the entry as a parent so make sure
		  // if it was not originally selected that it gets selected
		  for ( int i = 0; i < possibleEntries.length; i++)
		  {
		       // Only the first matching entry that is not yet selected is changed; entries
		       // already selected are left as they are.
		       if(       possibleEntries[i].handle.equals(h) )
		       {
			 if( possibleEntries[i].initBoxLocation != SELECTED )
			 {
				possibleEntries[i].boxLocation = SELECTED;
				possibleEntries[i].initBoxLocation = SELECTED;
				break;
			 }
		       }
		  }
		}
            }
	    // go through the possible entries, looking for ones that are
	    // selected in our possible list but are not found in our new
	    // parent list.  If we find them then assume that they were
	    // removed.  Update the possible list to reflect this removal.
	    if(null != possibleEntries)
	    {
	      for ( int i = 0; i < possibleEntries.length; i++)
	      {
		// Only entries selected both now and at the start are cleared, so a selection the user
		// made in this chooser and has not yet saved survives.
		if(possibleEntries[i].boxLocation == SELECTED
		   && possibleEntries[i].initBoxLocation == SELECTED)
		{
		   if( !parentHandles.contains(possibleEntries[i].handle) )
		   {
		     possibleEntries[i].boxLocation = POSSIBLE;
		     possibleEntries[i].initBoxLocation = POSSIBLE;
		   }
		}
	      }
	    }
        }
      return ;
     }

     /* Returns the set of handles that must not be offered, to prevent
      * illegal links from being created */
    @Override
    protected Set getExcludeSet( DSObject selectedObject )
        throws DSException
    {
        HashSet excludes = new HashSet();
            DSHandle handle = null;
            if ( null!= selectedObject )
            {  handle = selectedObject.getHandle(); }

            // For membership the object cannot be a member of itself, and the principal returned
            // by getDomainPrincipal(1) is never offered.
            if ( linkTypeList.contains("membership") )
            {
                if ( handle != null )
            excludes.add(handle);
        if(null != selectedObject )
        {
            excludes.add(
          selectedObject.getSession().getDomainPrincipal( 1));}
            }
            else if ( linkTypeList.contains("bulletin") )
            {
        if ( handle != null )
             // add myself so that I dont add myself as a
             // bulletin
             { excludes.add(handle); }
            }
            else if ( linkTypeList.contains("subscriber") )
            {
        if(null != selectedObject )
        {
            excludes.add(
          selectedObject.getSession().getDomainPrincipal( 1));
        }
            }
            return excludes;
    }

    @Override
    protected Set getExcludeSet( DSSession theSession )
        throws DSException
    {
        HashSet excludes = new HashSet();

        // Without an object only the principal is excluded, since there is no handle of its own to
        // exclude.
        if ( linkTypeList.contains("membership")
	             || linkTypeList.contains("subscriber") )
        {
            excludes.add(
         theSession.getDomainPrincipal( 1));
        }

        return excludes;
    }

    /**
     *      set the current list of people who can do the
     *      feature.
     */
    @Override
    public String[] setWhoCanDo ( DSSession theSession, String theFeatureCode )
         throws DSException
    {
         // The levels are stored as well as returned, so later reads of userLevels see this
         // result.
         userLevels = theSession.whoCanDo(theFeatureCode);
         return userLevels;
    }

    @Override
    public String[] setWhoCanDo( DSSession theSession,
                                DSObject theObject)
         throws DSException
    {
       return null;
    }

    @Override
    public String[] setWhoCanDo( DSSession theSession,
                                DSClass theClass)
         throws DSException
    {
        return null;
    }

    public ArrayList getRemove(DSSession theSession)
       throws DSException
    {
        // collect the handles of all originally selected
        // entries that have been deselected
        DSHandle h = null;
        ArrayList removeThese = new ArrayList();

        // An entry is removed when it started SELECTED and its current state differs; entries that
        // started POSSIBLE are never removed here.
        for ( int i = 0; i < possibleEntries.length; i++)
        {
            if( (possibleEntries[i].boxLocation !=
                          possibleEntries[i].initBoxLocation  )
                &&
                     (possibleEntries[i].initBoxLocation != POSSIBLE ))
            {
                h = possibleEntries[i].handle;
                removeThese.add(h);
            }
        }
	return removeThese;
    }

    /** Adds and removes links of the specified type for the entries
	    whose selection has changed */
    public void update(DSSession theSession, DSObject dsBase, String theLinkType)
            throws DSWebException, DSException
    {
        if ( theLinkType == null)
        {
            throw new NullPointerException();
        }

        // One LegalEntry for each link type, in the given order; each entry collects its own add
        // and remove lists.
        List<LegalEntry> legalEntryList = initLegalEntries(theSession, theLinkType);

          if ( possibleEntries != null)
          {
            for ( int i = 0; i < possibleEntries.length; i++)
            {
              String classname = possibleEntries[i].handle.getClassName();
              for ( LegalEntry data : legalEntryList)
              {
                // Each changed entry goes to the first link type whose legal classes contain its
                // class; draftContainment is skipped once containment is among the link types.
                if ((data.getLegalClasses().contains(classname)
                    && (!data.linkType.equals("draftContainment") || !containmentExist)))
                {
		  // Unchanged entries stop the search at their first matching link type, so they are never
		  // passed to a later one.
		  if( possibleEntries[i].boxLocation == possibleEntries[i].initBoxLocation )
		  {
		    break;
		  }
                    // if the element location has changed
                    // from SELECTED->POSSIBLE or POSSIBLE->SELECTED
                    // either add the object or remove the object

                if(possibleEntries[i].initBoxLocation == POSSIBLE)
                {//add this location
                    DSHandle possibleHandleToAdd = possibleEntries[i].handle;

                    // a bulletin is never linked to itself
                    if(!theSession.isTypeOf(dsBase.getHandle().getClassName(),
                                          "Bulletin") ||
                                          !dsBase.getHandle().equals(possibleHandleToAdd))
                    {
                        data.addObject(theSession.makeEmptyObject(possibleEntries[i].handle));
                    }
                  } else {
                    data.removeObject(theSession.makeEmptyObject(possibleEntries[i].handle));
                  }
		  break;
                }
              }
            }

            //for each LegalEntry object
            for (LegalEntry data : legalEntryList)
            {
              // For sources with both additions and removals, one replaceSources call swaps the
              // parents rather than adding and removing separately.
              if( data.getAddList().size() > 0 && data.getRemoveList().size() > 0 && direction == SOURCE)
              {
                //  do a replace
                DSHandle[] addHandleList = new DSHandle[data.getAddList().size()];
                List addList = data.getAddList();
                for ( int i = 0; i < addList.size(); ++i )
                {
                  addHandleList[i] = ((DSObject)addList.get(i)).getHandle();
                }


                DSHandle[] removeHandleList = new DSHandle[data.getRemoveList().size()];
                List removeList = data.getRemoveList();
                for ( int i = 0; i < removeList.size(); ++i )
                {
                  removeHandleList[i] = ((DSObject)removeList.get(i)).getHandle();
                }

                String childSpace = dsBase.getSpace();
                boolean sameParentChildSpace =
                           (childSpace == null) ? (chosenSpace == " ")
                                   : (childSpace.equals(chosenSpace));
                if (!sameParentChildSpace)
                {
                  throw new DSException(new DSWebInfoException("illegal_space_move"));
                }

                 dsBase.getSession().replaceSources(dsBase.getHandle(), removeHandleList, addHandleList, data.linkType);
              }
              else
              {
                if( data.getAddList().size() > 0 )
                {
                  try
                  {
                    if (direction == SOURCE)
                    {
                      addSources(theSession, dsBase,
                              (DSObject[]) data.getAddList().toArray( new DSObject[data.getAddList().size()] )
                               ,data.linkType);
                    }
                    else
                    {
                      dsBase.addDestinations(data.linkType, (DSObject[]) data.getAddList().toArray( new DSObject[data.getAddList().size()] ));
                    }
                  }
                  catch(DSException d)
                  {
                    // an already existing link is ignored
                    if( d.errorCode != 1519 )
                    {
                      throw new DSException(d.errorCode,d.detail==null? d:d.detail );
                    }
                  }
                  catch(Exception ex) {
                    throw new DSException(ex);
                  }
                }

                if(data.getRemoveList().size() > 0)
                {
                  try
                  {
                     if (direction == SOURCE)
                     {
                       dsBase.removeSources(data.linkType, (DSObject[]) data.getRemoveList().toArray( new DSObject[data.getRemoveList().size()]));
                     }
                     else
                     {
                       dsBase.removeDestinations(data.linkType, (DSObject[]) data.getRemoveList().toArray( new DSObject[data.getRemoveList().size()]));
                     }
                  }
                  catch(DSException f)
                  {
                    // these error codes are ignored, anything else is rethrown
                    if(f.errorCode != 1519 && f.errorCode != 1533)
                    {
                       throw new DSException(f.errorCode,f.detail==null? f:f.detail );
                    }
                  }
                  catch(Exception ex) {
                    throw new DSException(ex);
                  }
                }
              }
            }
        }
    }

    /** Adds the parents to the child, if the child's space matches
        the chosen space; otherwise the move is rejected */
    private void addSources(DSSession theSession,DSObject child,
                DSObject[] parentList, String theLinkType)
                throws DSException,Exception
    {
        try
        {
            // A child with no space matches only when the chosen space is the " " stored for null.
            // This is an identity check, so it is true only when chosenSpace is that stored
            // literal.
            String childSpace = child.getSpace();
            boolean sameParentChildSpace =
                       (childSpace == null) ? (chosenSpace == " ")
                               : (childSpace.equals(chosenSpace));
            if (!sameParentChildSpace)
            {
                // A space mismatch raises an exception before any link is added.
                throw new DSWebInfoException("illegal_space_move");
            }

            child.addSources(theLinkType,parentList);

        } catch (DSException f)
        {
             // these error codes are ignored, anything else is rethrown
             if(f.errorCode != 1519
                && f.errorCode != 1533)
             {
             throw new DSException(f.errorCode,f.detail==null? f:f.detail );
             }
        } //catch
    }   //end addSources

    private List<LegalEntry> initLegalEntries(DSSession session, String linkType) throws DSException
    {
      List<LegalEntry> legalEntryList = new ArrayList<LegalEntry>();
      // The link type string is split the same way as in init, so this list can differ from
      // linkType only when a different string is passed in.
      String linkTypeArray[] = linkType.split("\\s*,\\s*");
      String[] legalClasses = null;

      for(int j = 0; j < linkTypeArray.length; ++ j)
      {
        if (direction == SOURCE)
        {
          // The legal class list is fetched per link type and per direction; addObject and
          // removeObject later match entries against it by class name.
          legalClasses = session.getLegalSourceClasses(linkTypeArray[j]);
        }
        else
        {
          legalClasses = session.getLegalDestinationClasses( linkTypeArray[j] );
        }
        List legalClassList = Arrays.asList(legalClasses);
        LegalEntry entry = new LegalEntry(linkTypeArray[j], legalClassList);

        // containmentExist is only ever set to true and never reset, so once containment is seen
        // draftContainment entries stay skipped for later updates too.
        if (linkTypeArray[j].equals("containment"))
        {
          containmentExist = true;
        }

        legalEntryList.add(entry);
      }

      return legalEntryList;
    }

    String sourceClassNames[] = null;
    String destinationClassNames[] = null;

    @Override
    protected String[] getPossibleClasses( DSSession theSession )
         throws DSException
    {
        Set sourceNames = new HashSet();
        Set destinationNames = new HashSet();
        // collect the legal classes of all link types
        for ( int j = 0; j < linkTypeList.size(); j++)
        {
           String[] legalSourceClasses = null;
           if ( direction == SOURCE)
           {
              // This is a source chooser so get legal classes for each
              // link type
              legalSourceClasses = theSession.getLegalContainerSourceClasses(
                                    (String)linkTypeList.get(j),
                                    2 );
              if(null != legalSourceClasses)
              {
                for ( int i = 0; i < legalSourceClasses.length; i++ )
                {
                   sourceNames.add(legalSourceClasses[i]);
                }
              }
           } else // direction == Destination
           {
              // This is a destination chooser so get legal classes for each
              // link type
              String[] legalDestClasses = theSession.getLegalDestinationClasses(
                                    (String)linkTypeList.get(j) );
              if(null != legalDestClasses)
              {
                for ( int i = 0; i < legalDestClasses.length; i++ )
                {
                   destinationNames.add(legalDestClasses[i]);
                }
              }
           }
        }

        if(direction == SOURCE)
        {
           String sourceClassNames[] =
           (String []) sourceNames.toArray(new String[sourceNames.size()]);
           return sourceClassNames;
        } else { //(direction == DESTINATION)
            /**
             * Once a display class is chosen, only the matching
             * classes are returned: users, groups or both.
             */
            if (displayClass.length() > 0 )
            {
            if(displayClass.equals(CLASS_USERS))
            { return new String[] {"User"};}
            else if ( displayClass.equals(CLASS_BOTH) )
            { return POSSIBLE_CLASSES; }
            else {return new String[] {"Group"}; }
        }
        String destinationClassNames[] =
           (String []) destinationNames.toArray(new String[destinationNames.size()]);
           return destinationClassNames;
        }
    }
    @Override
    protected String[] getPossibleClasses( ) throws DSException
    {
        // Without a session a source chooser offers no classes, while a destination chooser offers
        // User and Group.
        if(direction == SOURCE)
        {
            String tmpArray[] = new String[0];
           return tmpArray;
        } //(direction == DESTINATION)
       return  POSSIBLE_CLASSES;
   }

    protected boolean isMultipleLocationChooser()
    {
        return multipleChooser;
    }
    protected void setMultipleLocationChooser( boolean isMulti )
    {
        multipleChooser = isMulti;
    }

   /**
     * decides if the writable check should be done:
     * true for source choosers and for associatedCollection links.
     */
    @Override
    protected boolean doCheckWritable( )
    {
        // Writability is checked for all parent choosers and for associatedCollection, but for no
        // other destination link type.
        if ( direction == SOURCE || linkTypeList.contains("associatedCollection"))
        {
            return true;
        }

        return false;
    }
    @Override
    protected DSSelectSet getSelectSet()
    {
        if (direction == SOURCE)
        { return TITLE; }

        return USER;
    }



  // Member variables
  private String linkType[];
  private List linkTypeList = null;
  private int direction;
  private boolean multipleChooser = false;
  private List multiMoveList = null;

  private String chosenSpace = null;
  private boolean containmentExist = false;

  public static final int SOURCE = 0;
  public static final int DESTINATION=1;



    public String[] getLinkType()
    {
        return linkType;
    }

    /*
        Sets the current space; null is stored as " ".
        The current space is set from the object you are choosing for
    */
    public void setSpace(String s)
    {
        // A null space is stored as " " so that addSources can compare against it.
        if ( s == null )
            s = " ";
        chosenSpace = s;
    }
    public String getSpace()
    {
        return chosenSpace;
    }

    class LegalEntry
    {
      private List legalClasses;
      private List addList = new ArrayList();
      private List removeList = new ArrayList();
      public String linkType;

      public LegalEntry(String linkType, List legalClasses)
      {
        this.linkType = linkType;
        this.legalClasses = legalClasses;
      }

      public List getLegalClasses()
      {
        return legalClasses;
      }

      public void addObject(DSObject obj)
      {
        addList.add(obj);
      }

      public void removeObject(DSObject obj)
      {
        removeList.add(obj);
      }

      public List getAddList()
      {
        return addList;
      }

      public List getRemoveList()
      {
        return removeList;
      }
    }
}
