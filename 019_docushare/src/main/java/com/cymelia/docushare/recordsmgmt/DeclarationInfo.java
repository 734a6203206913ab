package com.cymelia.docushare.recordsmgmt;

/***
 * This interface describes the operations that are supported by providers
 * of information related to the declaration process.
 */
public interface DeclarationInfo extends ACLAdvice {

    /***
     * Returns the external record id assigned when the new record
     * was created.
     *
     * @return String
     */
    public String getRecordID();

}
