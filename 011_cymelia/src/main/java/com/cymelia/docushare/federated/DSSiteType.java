/*
 * Lists the two kinds of site that federation connection details can describe.
 */
package com.cymelia.docushare.federated;

public enum DSSiteType {
	DocuShare,
	MOSS;
}
