/*
 * Label entry for one menu value of a property, tagged MENU and carrying the menu id that
 * LabelUtility puts into its key.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import java.util.Locale;

class MenuPropLabel extends LabelObject {
	private String mMenuId;

	public MenuPropLabel(String propFullName, Locale locale, String label, String menuId) {
		mType = LabelUtility.MENU;
		mFullName = propFullName;
		mLocale = locale;
		mLabel = label;
		mMenuId = menuId;
	}

	public String getMenuId() {
		return mMenuId;
	}

}
