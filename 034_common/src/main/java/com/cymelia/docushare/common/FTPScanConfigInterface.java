/*
 * Marks FTP scan configurations as a ScanConfigInterface subtype adding no members.
 */
package com.cymelia.docushare.common;

public interface FTPScanConfigInterface extends ScanConfigInterface
{
}
