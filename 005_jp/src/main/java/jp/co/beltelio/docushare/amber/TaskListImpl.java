/*
 * Lists the routing tasks addressed to the logged-in user as strings for paging, and counts them,
 * through one DSRouting object that both methods create on first use and then share.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.routing.DSRouting;
import com.cymelia.docushare.routing.TaskBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFUser;

public class TaskListImpl extends PagedListImpl implements PagedList
{
    public static final String PAGED_OBJECT_KEY = "com.cymelia.docushare.task";

	DSRouting dsrouting = null;

    public TaskListImpl() {
    }

    public ArrayList getList(Map map)
        throws DSWebException, DSException
    {
		VDFArrayList handleArrayList = new VDFArrayList();

		VDFSession session = (VDFSession)map.get("VDFSession");
		// fromIndex and toIndex are read from the map, with 1 and 20 passed as the defaults.
		int fromIndex = getIntegerArgument("fromIndex", map, 1);
		int toIndex = getIntegerArgument("toIndex", map, 20);

		if (dsrouting == null) {
			dsrouting = new DSRouting();
		}
		if (dsrouting == null) {
			// error!
			return handleArrayList;
		}
		DSSession dssession = session.getDSSession();
		// The principal's handle, as a string, names the recipient whose tasks are fetched.
		DSHandle userHandle = dssession.getLoginPrincipalHandle();

		// subject and uri of each task.
		String aset[] = {"subject", "uri"};
		ArrayList myBeans;
		try {
			// The lower bound is shifted by one before the call: with the defaults, tasks are
			// requested from 2 to 20. Any exception here gives an empty list.
			myBeans = dsrouting.getTaskBeanForRecipient(userHandle.toString(), aset, fromIndex+1, toIndex);
		} catch (Exception e) {
			return handleArrayList;
		}
		if (myBeans == null) {
			return handleArrayList; // bad...
		}
		Iterator iterTask = myBeans.iterator();
		while (iterTask.hasNext()) {
			TaskBean aBean = (TaskBean)iterTask.next();
			String uri = aBean.getUri();
			String description = aBean.getSubject();
			// Each entry joins uri and subject with a newline, so uri u and subject s give u, a
			// newline, then s.
			String task = uri + "\n" + description;
			handleArrayList.add(task);
		}
        return handleArrayList;
    }

    public int getTotalCount(DSPagedObjectBean bean, Map map)
        throws DSWebException, DSException
    {
	int total = 0;
        VDFSession session = (VDFSession)map.get("VDFSession");
	session.getDSSession();
	VDFUser user = session.loginUser();

	if (dsrouting == null) {
		dsrouting = new DSRouting();
	}
	// With no logged-in user, or when the count call throws, the total is 0.
	if (dsrouting == null || user == null) {
		return 0;
	}

	try {
		total = dsrouting.getTaskBeanForRecipientCount(user.handle());
	} catch (Exception e) {
		return 0;
	}
        return total;
    }

    public int getIncrement()
    {
        return 5;
    }

    public String getKey()
    {
        return PAGED_OBJECT_KEY;
    }

    public ArrayList getPrefixList()
    {
        return null;
    }

}
