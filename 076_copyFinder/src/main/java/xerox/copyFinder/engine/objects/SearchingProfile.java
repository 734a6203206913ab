/*
 * Holds the connection settings a searching service reads: server URL, port, location, login,
 * password and workspace. Constructors differ in which of these they take and what they put in the
 * rest. getFullAddress joins server, port and location into one address string.
 */
package xerox.copyFinder.engine.objects;

import java.net.URL;

public class SearchingProfile extends Profile{

	private URL server;
	private int port;    
	private String location;
	private String login;
	private String password;
	private String workSpace;

	/**
	 * Leaves server null, port 0 and every String field null, so getFullAddress fails until
	 * setServer is called.
	 */
	public SearchingProfile(){
		this.server = null;   
		this.port = 0;  
	}

	/**
	 * Takes workSpace before location; both are Strings, so swapping them at a call site still
	 * compiles.
	 */
	public SearchingProfile(URL server, int port, String workSpace, String location, String login, String password){
		this.server = server;   
		this.port = port;   
		this.workSpace = workSpace;  
		this.location = location;   
		this.login = login;
		this.password = password;
	}
	
	public SearchingProfile(URL server, int port, String location, String login, String password){
		this.server = server;   
		this.port = port;
		this.location = location;   
		this.login = login;
		this.password = password;
		this.workSpace="";
	}
	
	/**
	 * Fills login, password and workSpace with empty strings rather than null.
	 */
	public SearchingProfile(URL server, int port, String location){
		this.server = server;   
		this.port = port;
		this.location = location;   
		this.login = "";
		this.password = "";
		this.workSpace="";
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
	
	public String getWorkSpace(){
		return this.workSpace;
	}
	
	/**
	 * Appends the server URL text, a colon, the port, a slash and location, so port 8080 and
	 * location "docs" give "<server>:8080/docs". A null server throws NullPointerException, and a
	 * null location appends the text "null".
	 */
	public String getFullAddress(){
		StringBuffer fullAdress = new StringBuffer(this.server.toString());
		fullAdress.append(":");
		fullAdress.append(this.port);
		fullAdress.append("/");
		fullAdress.append(this.location);
		return fullAdress.toString();
	}
	
	public void setServer(URL server){
		this.server = server;
	}
	    
	public void setPort(int port){
		this.port = port;
	}
	    
	public void setLocation(String location){
		this.location = location;
	}
	    
	public void setLogin(String login){
		this.login = login;
	}

	public void setWorkSpace(String workSpace){
		this.workSpace = workSpace;
	}
	
	public void setPassword(String password){
		this.password = password;
	}
    
}
