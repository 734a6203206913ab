package xerox.copyFinder.engine.objects;

/**
 * This class implements service threads list
 */
public class ServiceThreadList extends List{
	
	/**
	 * Constructor without parameters
	 */
	public ServiceThreadList(){
		super();
	}
	
	/**
	 * Constructor with an instance of List
	 *
	 *@param list The list to copy
	 */
	public ServiceThreadList(List list){
		super(list);
	}
	
	/**
	 * Add a service thread to the thread list
	 *
	 *@param thread The thread to add
	 */
	public void addServiceThread(ServiceThread thread){
		super.add(thread);
	}
	
	/**
	 * Get the service thread located at index position in the list
	 *
	 *@param index The index position
	 */
	public ServiceThread getServiceThread(int index){
		return (ServiceThread)super.get(index);
	}
	
	/**
	 * Get the service threads list in an array of service threads
	 */
	public ServiceThread[] serviceThreads(){
		// The cast to ServiceThread[] depends on the runtime type of the array that values()
		// returns.
		return (ServiceThread[])super.values();
	}
	

}
