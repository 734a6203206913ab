/*
 * Holds a property key and a flag for showing exception detail.
 */
package com.cymelia.docushare.shadow.features;

public interface ExceptionDetail {

    public static final String EXCEPTION_DETAIL =  "com.cymelia.docushare.shadow.exceptionDetail";

    public boolean showExceptionDetail();
}
