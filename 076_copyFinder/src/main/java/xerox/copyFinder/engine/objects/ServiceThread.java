package xerox.copyFinder.engine.objects;

import java.lang.reflect.Constructor;

import xerox.copyFinder.exceptions.ObjectException;
import xerox.copyFinder.utils.Messages;

/**
 * This class implements a thread for using a service wrapper. 
 * @see ServiceWrapper
 */
public final class ServiceThread extends Thread implements ThreadInterface{
	
	private Builder builder;
	private Service service;
	/**
	 * Only set by loadDynamicallyWrapper, so it is null before run starts.
	 */
	private ServiceWrapper wrapperObject;
	/**
	 * Only one of foundDocument and foundDocumentList is set, depending on the constructor, and
	 * the other stays null.
	 */
	private FoundDocument foundDocument;
	private FoundDocumentList foundDocumentList;
	private int status;
	
	/**
	 * Constructor
	 * @param builder The builder using this thread
	 * @param foundDocument The found document to apply the service on
	 * @param service The service that a ServiceWrapper is going to use
	 */
	public ServiceThread(Builder builder, FoundDocument foundDocument, Service service){
		this.status = THREAD_NOT_STARTED;
		this.builder = builder;
		this.foundDocument = foundDocument;
		this.service = service;
	}
	
	/**
	 * Constructor
	 * @param builder The builder using this thread
	 * @param foundDocumentList The found document list to apply the service on
	 * @param service The service that a ServiceWrapper is going to use
	 */
	public ServiceThread(Builder builder, FoundDocumentList foundDocumentList, Service service){
		this.status = THREAD_NOT_STARTED;
		this.builder = builder;
		this.foundDocumentList = foundDocumentList;
		this.service = service;
	}


	/**
	 * This is the main method of the thread. 
	 * It loads the ServiceWrapper then runs its query
	 */
	public void run(){
		try{
			status = THREAD_INPROGRESS;
			loadDynamicallyWrapper();
			wrapperObject.computeQuery();
			status = THREAD_COMPLETE;
		}catch(Exception e){
			builder.setException(e);
			status = THREAD_ERROR;
		}
	}

	/**
	 * Get the result of the ServiceWrapper
	 * @return FoundDocument
	 */
	public FoundDocument getResult(){
		return foundDocument;
	}

	/**
	 * This method returns the status of the thread
	 * @return int the status of the build
	 *@see ThreadInterface
	 */
	public int getStatus(){
		return status;
	}
	
	/**
	 * This method sets the status of the thread
	 * @param status The status of the thread
	 *@see ThreadInterface
	 */
	public void setStatus(int status){
		this.status = status;
	}

	/**
	 * This method allows to load dynamically the wrapper
	 * @throws ObjectException An exception can be thrown
	 */
	private void loadDynamicallyWrapper() throws ObjectException{
		try{
			Class wrapperClass = Class.forName(service.getServiceClass());
			Constructor wrapperConstructor = wrapperClass.getConstructor(new Class[0]);
			if(service.getRange()==Service.GLOBAL){
				GlobalServiceWrapper globalWrapperObject = (GlobalServiceWrapper)wrapperConstructor.newInstance(new Object[0]);
				globalWrapperObject.init(service.getServiceClass(),foundDocumentList);
				wrapperObject = (ServiceWrapper)globalWrapperObject;
			}else{
				StandardServiceWrapper standardWrapperObject = (StandardServiceWrapper)wrapperConstructor.newInstance(new Object[0]);
				standardWrapperObject.init(service.getServiceClass(),foundDocument);
				wrapperObject = (ServiceWrapper)standardWrapperObject;
			}
			// The profile is set only after init, so a wrapper cannot rely on it during init.
			if(service.getProfile()!=null)
				wrapperObject.setProfile(service.getProfile());
		}catch(Exception e){
			e.printStackTrace();
			throw new ObjectException(3, "ServiceThread", Messages.WRAPPER_DOES_NOT_EXIST);
		}
	}

	
}
