package xerox.copyFinder.engine.objects;

/**
 * This class implements services list
 */
public class ServiceList extends List{
	
	/**
	 * Constructor without parameters
	 */
	public ServiceList(){
		super();
	}
	
	/**
	 * Constructor with an instance of List
	 *
	 *@param list The list to copy
	 */
	public ServiceList(List list){
		super(list);
	}
	
	/**
	 * Add a service to the services list
	 *
	 *@param service The service to add
	 */
	public void addService(Service service){
		super.add(service);
	}
	
	/**
	 * Get the service located at index position in the list
	 *
	 *@param index The index position
	 * @return Service
	 */
	public Service getService(int index){
		return (Service)super.get(index);
	}
	
	/**
	 * Get the services list in an array of services
	 * @return Service[] An array containing all services
	 */
	public Service[] documentFounds(){
		// The cast to Service[] depends on the runtime type of the array that values() returns.
		return (Service[])super.values();
	}
	

}
