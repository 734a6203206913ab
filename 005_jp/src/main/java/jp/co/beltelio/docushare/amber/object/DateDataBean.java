/*
 * Declares a proxy bean for a dated entry: its handle, the date, start and end times and title
 * held as strings, and the owner's handle, short name and an is-owner flag.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSHandle;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface DateDataBean extends VDFProxyObject{

    public DSHandle getHandle();
    public void setHandle(DSHandle handle);

    public String getDate();
    public void setDate(String date);

    public String getStartTime();
    public void setStartTime(String startTime);

    public String getEndTime();
    public void setEndTime(String endTime);

    public String getTitle();
    public void setTitle(String title);

    public boolean getIsOwner();
    public void setIsOwner(boolean aBoolean);

    public void setOwnerHandle(DSHandle oid);
    public DSHandle getOwnerHandle();

    public void setOwnerShortName(String shortName);
    public String getOwnerShortName();

    /**
     * Redeclared so implementations may throw DSWebException.
     */
    @Override
    public String toExternalForm() throws DSWebException;
}
