/*
 * A Profile that carries one mail string, fixed at construction and read back through getMail.
 */
package xerox.copyFinder.engine.objects;

public final class NotificationProfile extends Profile {
	private String mail;
	
	public NotificationProfile(String mail) {
		super();
		this.mail = mail;	
	}
	
	public String getMail() {
		return this.mail;	
	}	
}
