package com.cymelia.docushare.recordsmgmt;

import com.cymelia.docushare.DSHandle;

/***
 * This interface describes the operations that are supported by a
 * class which would like to advise a connector about what ACLs to
 * apply to a record object's content.
 */
public interface ACLAdvice {
    /***
     * Returns the handles of the search agents to add to the record
     * content's ACL, if any.
     *
     * @return array of DSHandles
     */
    public DSHandle[] getSearcherHandles();

    /***
     * Returns the handles of the reader agents to add to the record
     * content's ACL, if any.
     *
     * @return array of DSHandles
     */
    public DSHandle[] getReaderHandles();

    /***
     * Returns the handles of the writer agents to add to the record
     * content's ACL, if any.
     *
     * @return array of DSHandles
     */
    public DSHandle[] getWriterHandles();

    /***
     * Returns the handles of the manager agents to add to the record
     * content's ACL, if any.
     *
     * @return array of DSHandles
     */
    public DSHandle[] getManagerHandles();
}
