package com.cymelia.docushare.event;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.List;

/**
 *<br><div class="gengrl_purpose"><b>Purpose:</b></div>
 *<blockquote>DSSubscribedBatch holds both event batch and subscriptions related to each batch.<br/><b>Note:</b><br/>This is a proprietary interface and is subject to change without notice.
 */
@SuppressWarnings("serial")
public class DSSubscribedBatch implements Serializable {
	
	private DSEventBatch batch;
	private List<DSHandle> subscriptions;
	
	/**
	 * The list is kept by reference, so later changes the caller makes to it show through
	 * getApplicableSubscriptions.
	 */
	public DSSubscribedBatch(DSEventBatch batch, List<DSHandle> subscriptions) {
		this.batch = batch;
		this.subscriptions = subscriptions;
	}
	
	public DSEventBatch getBatch() {
		return batch;
	}
	
	public List<DSHandle> getApplicableSubscriptions() {
		return subscriptions;
	}

}
