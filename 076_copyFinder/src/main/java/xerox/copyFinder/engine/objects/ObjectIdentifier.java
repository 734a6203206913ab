package xerox.copyFinder.engine.objects;

/**
 * Class to handle identifier.
 * Usually, they are Integer but in some cases, they are String...
 * Thus, this class is abstract.
 */
public abstract class ObjectIdentifier 
{    
    /**
     * -1 means no id; isNull checks for it.
     */
    private int objectId = -1;
	private String objectName;
    
	public ObjectIdentifier (ObjectIdentifier objectId)
	{
		// Both the integer id and the name are copied.
		this.objectId = objectId.objectId;
		this.objectName = objectId.objectName;
	}

	public ObjectIdentifier(int objectId)
    {
    	this.objectId = objectId;    	
    }
	
	/**
	 * The integer id stays -1, so isNull is true for a name-only identifier.
	 */
	public ObjectIdentifier(String objectName){
		this.objectName = objectName;	
	}
	
	public ObjectIdentifier()
	{
		objectId = -1;    	
	} 
	
	public void intValue(int objectId)
    {
    	this.objectId = objectId;
    } 
	
	public Integer toInteger(){
		return new Integer(objectId);	
	}    
    
    /**
     * Prints the integer id even when only a name is set.
     */
    public String toString()
    {
        Integer integer = new Integer(objectId);
        return integer.toString(); 
    }
    
    public int intValue()
    {
    	return objectId;
    }
	
	public void setString(String objectName){
		this.objectName = objectName;	
	}
	
	public String getString(){
		return this.objectName;	
	}
    
    public boolean isNull()
    {
    	if (objectId == -1)
    	{
    		return true;
    	}
    	return false;
    }  
}
