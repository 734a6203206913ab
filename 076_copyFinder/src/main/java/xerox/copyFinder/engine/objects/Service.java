package xerox.copyFinder.engine.objects;

import java.lang.reflect.Constructor;

import xerox.copyFinder.exceptions.ObjectException;

/**
 * Represents a service 
 * A service has a wrapper, it is the instance of this wrapper
 * which is used during the search phase
 */
public class Service{
	
	/**
	 * Range values a wrapper reports. ServiceThread treats GLOBAL as the case where the wrapper
	 * works on a whole FoundDocumentList, and every other value as working on one FoundDocument.
	 */
	public final static int GLOBAL = 0;
	public final static int ALL = 1;
	public final static int ORIGINAL = 2;
	
	private String serviceClass;
	private Profile profile;
	/**
	 * Never assigned or read, because getRange asks a fresh wrapper instance instead.
	 */
	private int range;

	/**
	 * Constructor of the class
	 * @param serviceClass String that represents the name of the service
	 */
	public Service(String serviceClass){
		this.serviceClass = serviceClass;
		profile = null;
	}
	
	/**
	 * Constructor of the class
	 * @param serviceClass String that represents the name of the service
	 * @param profile The profil needed by the service wrapper
	 */
	public Service(String serviceClass, Profile profile){
		this.serviceClass = serviceClass;
		this.profile = profile;
	}
	
	/**
	 * Returns the name of the service class 
	 * @return String The name of the service wrapper class
	 */
	public String getServiceClass(){
		return serviceClass;
	}
	
	/**
	 * Returns the profile that is used to customize the wrapper
	 * @return Profile The profile 
	 * @see SearchingProfile
	 */
	public Profile getProfile(){
		return profile;
	}
	
	/**
	 * Retrieve the range of the wrapper 
	 * This is used to deduce if this wrapper should work from a FoundDocument or from a FoundDocumentList
	 * @return int The range of the wrapper
	 */
	public int getRange() throws ObjectException{
		try{
			Class wrapperClass = Class.forName(getServiceClass());
			Constructor wrapperConstructor = wrapperClass.getConstructor(new Class[0]);
			ServiceWrapper wrapperObject = (ServiceWrapper)wrapperConstructor.newInstance(new Object[0]);
			return wrapperObject.getRange();
		}catch(Exception e){
			throw new ObjectException(3, getClass().getName(), e.getMessage());
		}
	}
	
}
