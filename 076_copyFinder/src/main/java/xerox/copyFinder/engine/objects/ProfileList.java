package xerox.copyFinder.engine.objects;

/**
 * Class that contains a list of profiles
 * 
 */

public class ProfileList extends List {
    
    /** Constructor */
    public ProfileList() {
    }

    /**
     * Builds this list from an existing List through the List constructor.
     */
    public ProfileList(List list) {
        super(list);
    }
    
    /** Get the element at index */
    public Profile getProfile(int index) {
        return (Profile) super.get(index);
    }
    
    /** Get the array */
    public Profile[] profiles() {
        // The cast works only if values() really returns a Profile[] array; otherwise a
        // ClassCastException is thrown.
        return (Profile[]) super.values();
    }
}
