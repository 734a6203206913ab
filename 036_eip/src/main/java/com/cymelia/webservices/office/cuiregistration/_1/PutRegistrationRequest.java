package com.cymelia.webservices.office.cuiregistration._1;

/**
 * The request that registers a button on a device.
 */
public class PutRegistrationRequest {

	/**
	 * Null until set; a request holds exactly one registration.
	 */
	private Registration registration;

	public Registration getRegistration() {
		return registration;
	}

	public void setRegistration(Registration registration) {
		this.registration = registration;
	}
}
