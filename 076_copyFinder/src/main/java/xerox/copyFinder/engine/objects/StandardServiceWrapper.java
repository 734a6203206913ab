package xerox.copyFinder.engine.objects;

/**
 * This abstract class extends ServiceWrapper
 * @see ServiceWrapper
 */
public abstract class StandardServiceWrapper extends ServiceWrapper{
	
	/**
	 * This method has to be implemented.
	 * It will be called when the service will be used
	 * @param serviceClass The service class name
	 * @param document The document
	 */
	public abstract void init(String serviceClass, FoundDocument document);
	
}
