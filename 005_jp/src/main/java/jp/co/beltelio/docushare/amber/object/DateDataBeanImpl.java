/*
 * Holds one calendar event as plain mutable fields: its handle, date and time strings, title and
 * owner details. Setters fill it and getters hand the values on, with nothing checked or
 * converted.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSHandle;

/**
 * One event of a calendar day or week view: its date, times, title and owner.
 */
public class DateDataBeanImpl extends VDFProxyObjectImpl implements DateDataBean {

    private DSHandle handle;
    /**
     * Date and times are kept as strings exactly as set; no format is enforced here.
     */
    private String date;
    private String startTime;
    private String endTime;
    private String title;
    private boolean isOwner;
    private DSHandle ownerHandle;
    private String ownerShortName;

    public DSHandle getHandle() {
        return handle;
    }

    public void setHandle(DSHandle handle) {
        this.handle = handle;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Under JavaBeans naming, getIsOwner exposes a property called isOwner.
     */
    public boolean getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public void setOwnerHandle(DSHandle ownerHandle) {
        this.ownerHandle = ownerHandle;
    }

    public DSHandle getOwnerHandle() {
        return ownerHandle;
    }

    public void setOwnerShortName(String ownerShortName) {
        this.ownerShortName = ownerShortName;
    }

    public String getOwnerShortName() {
        return ownerShortName;
    }

    /**
     * The title of the event.
     */
    public String toExternalForm() {
        // Unlike getTitle, this never returns null: an unset title gives an empty string.
        return (title == null) ? "" : title;
    }
}
