/*
 * Wraps a device's listed registrations in one list, created empty; getElement returns that live
 * list, which callers add to.
 */
package com.cymelia.webservices.office.cuiregistration._1;

import java.util.ArrayList;
import java.util.List;

/**
 * The registrations a device lists.
 */
public class ListRegistrationsResponse {

	private final List<ListRegistrationsResponseElement> element = new ArrayList<ListRegistrationsResponseElement>();

	public List<ListRegistrationsResponseElement> getElement() {
		return element;
	}
}
