/*
 * Registers and removes button registrations on a device through RegistrationServiceHelper, which
 * the constructor configures once with address, credentials and the SSL flag. add reads a
 * registration from the given file and puts it on the device. delete lists the device's
 * registrations and removes those whose names end with a button name. Both log errors and report
 * the outcome as a boolean instead of throwing.
 */
package com.cymelia.docushare.eip.util;

import com.cymelia.webservices.office.cuiregistration._1.ListRegistrationsResponse;
import com.cymelia.webservices.office.cuiregistration._1.ListRegistrationsResponseElement;
import com.cymelia.webservices.office.cuiregistration._1.PutRegistrationRequest;
import com.cymelia.webservices.office.cuiregistration._1.Registration;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class RegisterJavaClient {

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");
	private RegistrationServiceHelper serviceHelper = new RegistrationServiceHelper();
	private String filename = null;
	private boolean ssl = false;

	public RegisterJavaClient(String ip, String username, String password, boolean ssl, String filename) throws Exception{
		try {
			this.ssl = ssl;
			this.filename = filename;
			serviceHelper.setDevice(ip);
			serviceHelper.setSecured(ssl);
			serviceHelper.setUser(username);
			serviceHelper.setPassword(password);
		}catch(Exception e) {
			throw new Exception (e);
		}
	}

	public boolean add() throws Exception{
		boolean result = false;
		try{
			// A failed connection is only logged and the method goes on; any later failure lands
			// in the catch below, which returns false.
			if(!serviceHelper.Connect()) {
				logger.error("Error Connectting to device");
			} 
			Registration reg = new Registration();
			reg = RegistrationServiceHelper.ReadRegistrationFromFile(new File(filename));
			new PutRegistrationRequest();
			if (serviceHelper.PutRegistration(reg, filename) != null){
				result = true;
			}
		}catch (Exception e){
			logger.error("Error adding the device: " + e.getMessage());
		}
		return result;
	}

	public boolean delete(String eipButtonName) throws Exception {
		boolean result = false;
		try {
			if(!serviceHelper.Connect()) {
				logger.error("Error Connectting to device");
			}
			ListRegistrationsResponse response = serviceHelper.ListRegistrations();
			List<ListRegistrationsResponseElement> list = response.getElement();
			ListRegistrationsResponseElement[] regList = list.toArray(new ListRegistrationsResponseElement[0]);
			if (regList != null){
				for (ListRegistrationsResponseElement listRegistrationsResponseElement : regList) {
					String name = listRegistrationsResponseElement.getName();
					int checkSum = listRegistrationsResponseElement.getChecksum();
					// Matching is by suffix, so every registration whose name ends with
					// eipButtonName is deleted with its own checksum. result stays true if a later
					// deletion throws.
					if (name.endsWith(eipButtonName)){
						serviceHelper.DeleteRegistration(name, checkSum);
						result = true;
					}
				}
			}
		}catch (Exception e){
			logger.error("Error deleting the device: " + e.getMessage());
		}
		return result;

	}

}
