package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Iterator;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * This class holds lists of the various kinds of objects
 * that turn up directly in the top level (root) of the repository.
 * There is no class that naturally serves to contain these five categories of object
 * yet we need a way to get them to JavaScript at the same time and order them in a meaningful way.
 * This class is for Collections, Workspaces, Wikis, Weblogs, and Other.
 */


public class VDFRoot {

    /**
     * Each root object lands in exactly one of these five lists, so the lists never overlap and
     * together hold every root object once.
     */
    private VDFArrayList collectionArray = new VDFArrayList();
    private VDFArrayList workspaceArray = new VDFArrayList();
    private VDFArrayList wikiArray = new VDFArrayList();
    private VDFArrayList weblogArray = new VDFArrayList();
    private VDFArrayList otherArray = new VDFArrayList();

    public VDFRoot(VDFRequest request)  throws DSWebException, DSException {

        // The order of each list follows the iteration order of root_objects(), since objects are
        // only appended.
        VDFArrayList rootArray = request.root_objects();

        Iterator rootObjectsIterator = rootArray.iterator();
        
        while(rootObjectsIterator.hasNext()) {
          VDFIteratorObject curVDFIteratorObject = (VDFIteratorObject)rootObjectsIterator.next();
          VDFObject curVDFObject = (VDFObject)curVDFIteratorObject.getEnclosedObject();
          // Matching is exact and case-sensitive on classname(); any other name, including a
          // differently cased one, goes to the other list.
          String curClassName = curVDFObject.classname();
          
          if (curClassName.equals("Collection")) {
            this.collectionArray.add(curVDFObject); }
          else if (curClassName.equals("Workspace")) {
            this.workspaceArray.add(curVDFObject); }
          else if (curClassName.equals("Wiki")) {
            this.wikiArray.add(curVDFObject); }
          else if (curClassName.equals("Weblog")) {
            this.weblogArray.add(curVDFObject); }
          else {
            this.otherArray.add(curVDFObject); }          
        }
        
    } // constructor
    
    /**
     * The getters hand out the live lists, so a caller that adds or removes items changes this
     * object's state.
     */
    public VDFArrayList getRootCollectionArray() {

        return this.collectionArray;
    }

    public VDFArrayList getRootWorkspaceArray() {

        return this.workspaceArray;
    }

    public VDFArrayList getRootWikiArray() {

        return this.wikiArray;
    }

    public VDFArrayList getRootWebLogArray() {

        return this.weblogArray;
    }

    public VDFArrayList getRootOtherArray() {

        return this.otherArray;
    }
    
} // VDFRoot
