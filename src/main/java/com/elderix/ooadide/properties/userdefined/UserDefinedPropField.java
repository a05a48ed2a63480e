package com.elderix.ooadide.properties.userdefined;

import com.elderix.ooadide.preferences.UserPrefElement;

import org.eclipse.swt.widgets.Widget;

/**
 * Pairs a user defined resource property with the widget that edits it on the property page: a
 * Button check box for a boolean property, a Text for a string one.
 */
public class UserDefinedPropField {
	private final UserPrefElement userElemnt;
	private final Widget widget;

	public UserDefinedPropField(UserPrefElement initUserElemnt, Widget initWidget) {
		userElemnt = initUserElemnt;
		widget = initWidget;
	}

	public UserPrefElement getUserElemnt() {
		return userElemnt;
	}

	public Widget getWidget() {
		return widget;
	}
}
