/*
 * Holds the settings for storing documents: server URL, port, location, credentials and a code for
 * which documents to store. Both constructors fill every field; the one without a port uses 80.
 * Each field has its own getter and setter, and none of them checks values.
 */
package xerox.copyFinder.engine.objects;

import java.net.URL;

public final class StoringProfile extends Profile{

	/**
	 * Values meant for documentToStoreType; neither the constructors nor setDocumentToStoreType
	 * check that a given int is one of these three.
	 */
	public static final int SIMILAR = 1;
	public static final int ORIGINAL = 2;
	public static final int BOTH = 3;
	
	private URL server;
	private int port;    
	private String location;
	private String login;
	private String password;
	private int documentToStoreType;

	public StoringProfile(URL server, int port, String location, String login, String password, int documentToStoreType){
		this.server = server;   
		this.port = port;   
		this.location = location;   
		this.login = login;
		this.password = password;
		this.documentToStoreType = documentToStoreType;
	}
	
	/**
	 * Port is fixed at 80, the default HTTP port; setPort can change it afterwards.
	 */
	public StoringProfile(URL server, String location, String login, String password, int documentToStoreType){
		this.server = server;   
		this.port = 80;
		this.location = location;   
		this.login = login;
		this.password = password;
		this.documentToStoreType = documentToStoreType;
	}
	
	public URL getServer(){
		return this.server;
	}
	    
	public int getPort(){
		return this.port;
	}
	    
	public String getLocation(){
		return this.location;
	}
	    
	public String getLogin(){
		return this.login;
	}
	    
	public String getPassword(){
		return this.password;
	}
	
	public void setServer(URL server){
		this.server = server;
	}
	    
	public void setPort(int port){
		this.port = port;
	}
	
	/**
	 * The type of the document to store
	 * There are three possibilities : SIMILAR, ORIGINAL, BOTH
	 * @return int The type of the document to store
	 */
	public int getDocumentToStoreType(){
		return this.documentToStoreType;
	}
	
	public void setLocation(String location){
		this.location = location;
	}
	    
	public void setLogin(String login){
		this.login = login;
	}
	    
	public void setPassword(String password){
		this.password = password;
	}
	
	public void setDocumentToStoreType(int documentToStoreType){
		this.documentToStoreType = documentToStoreType;
	}
    
}
