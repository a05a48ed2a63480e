/*
 * AWT panel that holds the embedded JavX view it sits in; the GUI manager checks whether an
 * applet's parent is this panel and, if so, gets the view to set its tab title.
 */
package com.elderix.ooadide.javx.rcp;

import com.elderix.ooadide.views.rcp.RcpEmbedJavXView;

import java.awt.Panel;

public class RcpSwtViewPanel extends Panel {

	private RcpEmbedJavXView view;

	public RcpSwtViewPanel(RcpEmbedJavXView embedJavXView) {
		setView(embedJavXView);
	}

	/**************************************************************************
	 * @param view
	 *            The view to set.
	 **************************************************************************/
	void setView(RcpEmbedJavXView view) {
		// Package-private, so outside this package the view is fixed by the constructor.
		this.view = view;
	}

	/**************************************************************************
	 * @return The view.
	 **************************************************************************/
	public RcpEmbedJavXView getView() {
		return view;
	}


}
