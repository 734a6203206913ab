package com.cymelia.webservices.office.cuiregistration._1;

/**
 * One registration listed by a device: its name and the checksum the device needs to delete it.
 */
public class ListRegistrationsResponseElement {

	private String name;
	/**
	 * 0 when the device gave no Checksum; DeleteRegistration sends back the value as listed.
	 */
	private int checksum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getChecksum() {
		return checksum;
	}

	public void setChecksum(int checksum) {
		this.checksum = checksum;
	}
}
