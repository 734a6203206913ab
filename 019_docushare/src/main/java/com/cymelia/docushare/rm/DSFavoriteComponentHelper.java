package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;

/**
 * Stateless class that allows access to reading, writing and
 * removing information about favorite DSRMComponentIDs.
 * <p>
 * A DSFavoriteComponentHelper represents harness to help read,
 * save and remove user information from the ds_rm_favorite
 * property of the current user.  
 */
public class DSFavoriteComponentHelper
{
  private DSObject thisObject;

  /**
   * Constructor 
   * @param currentUser the current DocuShare user object.
   */
  public DSFavoriteComponentHelper (DSUser currentUser) {
    thisObject = currentUser;
  }
  
  /**
   * Get the stored DSFavoriteComponent(s) for the current user.
   * Each stored entry has the form "len_componentID_label", where 'len' is the
   * length of the component id.
   * @return Array of DSFavoriteComponent(s).
   */
  public DSFavoriteComponent[] getFavorites () throws DSException {
    // The property may come back as null, a single String or a String[], and each case is handled
    // below.
    Object instanceProp = thisObject.get ("ds_rm_favorite"); 
    
    if (instanceProp==null) {
      return new DSFavoriteComponent[0];
    } else {
      String[] favoriteStrings = null;
      if (instanceProp instanceof String[]) {
        favoriteStrings = (String[]) instanceProp;
        if (favoriteStrings.length == 0) {
          return new DSFavoriteComponent[0];
        }
      } else {
        // Any value other than a String[] is cast to String, so a value of another type throws
        // ClassCastException.
        favoriteStrings = new String[] {(String)instanceProp};
      }
      
      DSFavoriteComponent[] favorites = new DSFavoriteComponent[favoriteStrings.length];
      for (int i=0; i<favoriteStrings.length; i++) {
        int indexOfUnderbar = favoriteStrings[i].indexOf ("_");
        // The leading number gives the length of the component ID, so a label that contains '_' is
        // still split correctly. For example "3_a^b_My_Label" has length 3, ID "a^b" and label
        // "My_Label". A missing '_' or a non-numeric prefix throws a runtime exception.
        int length = Integer.parseInt (favoriteStrings[i].substring (0, indexOfUnderbar));
        int indexOfSecondUnderbar = indexOfUnderbar+1+length;
        // The ID is cut by its length, not at the next '_', so IDs that contain underscores come
        // back intact.
        String fpcString = favoriteStrings[i].substring ((indexOfUnderbar+1), indexOfSecondUnderbar);
        String label = favoriteStrings[i].substring (indexOfSecondUnderbar+1);
        
        DSRMComponentID componentID = new DSRMComponentID (fpcString);
        
        DSFavoriteComponent fc = new DSFavoriteComponent (label, componentID);
      
        favorites[i] = fc;
      }
      
      return favorites;
    }
  }

  /**
   * Add a Favorite component to the ds_rm_favorite property.
   * @param favorite Instance of DSFavoriteComponent to add.
   * @throws DSException Error occurred while calling back to the server.
   */
  public void addFavoriteComponent (DSFavoriteComponent favorite) throws DSException {
    DSFavoriteComponent[] currentFavorites = getFavorites ();
      
    String newFavoritesString = favoriteToString (favorite);
    
    // Favorites are appended without a check for duplicates, so adding the same favorite twice
    // stores it twice.
    if (currentFavorites == null || currentFavorites.length == 0) {
      // 10 is the property type code this property is created with; the remove path below creates
      // it again with the same code.
      thisObject.addInstanceProperty ("ds_rm_favorite", 10, new String[] {newFavoritesString}, null, null);
      thisObject.save (); 
    } else {
      String[] newFavoriteStrings = new String[currentFavorites.length + 1]; 
      for (int i=0; i<currentFavorites.length; i++) {
        newFavoriteStrings[i] = favoriteToString (currentFavorites[i]);
      }
      newFavoriteStrings[currentFavorites.length] = newFavoritesString;
      
      // With exactly one stored entry, the property is removed, saved and added again instead of
      // being set. A failure between the two saves leaves the user with no favorites.
      if (currentFavorites.length == 1) {
        thisObject.removeInstanceProperty ("ds_rm_favorite");
        thisObject.save ();
        thisObject.addInstanceProperty ("ds_rm_favorite", 10, newFavoriteStrings, null, null);
      } else {
        thisObject.set ("ds_rm_favorite", newFavoriteStrings);
      }
      thisObject.save ();
    }
  }
  
  
  /**
   * Encodes a DSFavoriteComponent as "len_componentID_label", where 'len' is the
   * length of the component id.
   * @param favorite The DSFavoriteComponent to encode.
   * @return The encoded String.
   */
  private String favoriteToString (DSFavoriteComponent favorite) {
    // Prefixing the ID length makes the encoding reversible by getFavorites(). For example ID
    // "a^b" with label "X" gives "3_a^b_X".
    return Integer.toString(favorite.getComponentID ().toString ().length()) + "_" +
           favorite.getComponentID ().toString () + "_" + favorite.getLabel ();
  }

  /**
   * Remove a DSFavoriteComponent from the ds_rm_favorite property for the
   * given DSUser.
   * @param favorite DSFavoriteComponent to remove.
   * @throws DSException an error occurs or the DSFavoriteComponent doesn't exist.
   */
  public void removeFavorite (DSFavoriteComponent favorite) throws DSException {
    DSFavoriteComponent[] currentFavorites = getFavorites ();
    
    if (currentFavorites == null || currentFavorites.length == 0) {
      throw new DSException (DSException.NOT_FOUND, "Cannot remove favorite because it is not there to remove");
    } else {
      
      ArrayList newFavoriteStrings = new ArrayList ();
      boolean foundIt = false;
      for (int i=0; i<currentFavorites.length; i++) {
        // Every entry equal to the given favorite is dropped, so stored duplicates are all removed
        // in one call.
        if (favorite.equals (currentFavorites[i])) {
          foundIt = true;
        } else {
          newFavoriteStrings.add (favoriteToString (currentFavorites[i]));
        }
      }
      
      if (foundIt == false) {
        throw new DSException (DSException.NOT_FOUND, "Cannot remove favorite because it is not there 2 remove");
      } else {
        String[] favoriteStringArray = (String[]) newFavoriteStrings.toArray (new String[newFavoriteStrings.size ()]);
        // When no entries are left, the property is removed rather than set to an empty array.
        // getFavorites() returns an empty array either way.
        if (favoriteStringArray.length == 0) {
          thisObject.removeInstanceProperty ("ds_rm_favorite");
          thisObject.save ();
        } else {
          thisObject.set ("ds_rm_favorite", favoriteStringArray);
          thisObject.save ();
        }
      }
    }
  }
}
