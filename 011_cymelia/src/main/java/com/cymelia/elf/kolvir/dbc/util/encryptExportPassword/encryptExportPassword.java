/*
 * Prints the Base64 encoding of the single argument's UTF-8 bytes between > and <, or prints a
 * usage line and exits with -1 unless exactly one argument is given.
 */
package com.cymelia.elf.kolvir.dbc.util.encryptExportPassword;

import java.nio.charset.Charset;
import java.util.Base64;

/*
 * Test Base64 encoding the export password
 * 
 */
public class encryptExportPassword {

	/*
	 * run our tests
	 */
	private void runTest( String[] args ) {
		if( args.length != 1 ) {
			System.out.println("usage: encryptExportPassword <password in the clear>");
			System.exit(-1);
		}
		
		byte[] bytesEncoded =
				Base64.getEncoder().encode(args[0].getBytes(Charset.forName("UTF-8")));
		// Base64 output is plain ASCII, so reading it back as UTF-8 yields the same characters.
		String encodedPassword = new String(bytesEncoded,Charset.forName("UTF-8"));
		System.out.println("Password >" + encodedPassword + "<");
	}
	
	/*
	 * entry point
	 */
	public static void main(String[] args) {
		encryptExportPassword t = new encryptExportPassword();
		t.runTest(args);
		System.exit(0);
	}
}
