package xerox.copyFinder.engine.objects;

import xerox.copyFinder.exceptions.WrapperException;

/**
 * Represents a service wrapper
 * This class contains basic fonctionnalities used by each service wrapper
 */
public abstract class ServiceWrapper{

	/**
	 * This method has to be implemented.
	 * It will be called when the service is run
	 * @throws WrapperException A wrapper exception can be thrown if the
	 * process has failed.
	 * The results must be available to be retrieved by the Thread is needed.
	 * For example, the description of a FoundDocument is set in this method.
	 */
	public abstract void computeQuery() throws WrapperException;
	
	/**
	 * This method has to be implemented.
	 * It allows the wrapper to modify his behavior using the profile
	 * @param profile The profile used to modify the wrapper
	 */
	public abstract void setProfile(Profile profile);
	
	/**
	 * This method has to be implemented.
	 * @return int The range of the wrapper
	 */
	public abstract int getRange();

}
