package com.elderix.ooadide.javx;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;

/**
 * This is the EmbeddedJavXView interface.
 */
public interface IEmbeddedJavXView {
	// Helper function for a View Part that is created as a Java app
	public String getArgsStr();

	/**
	 * Returns the action bars instance.
	 * 
	 * @return the ViewPart's action bars instance or null if not initialized
	 *         and site is null
	 */
	public IActionBars getActionBars();

	/**
	 * Returns the view site.
	 * <p>
	 * The site can be null if the viewer need not be hooked into the workbench
	 * (e.g. a parameter passed to a method) or if the initialization of the
	 * viewer is not yet complete.
	 * </p>
	 * 
	 * @return the view site, or <code>null</code>
	 */
	public IViewSite getIViewSite();

	/**
	 * Sets the action bars for this view part.
	 * 
	 * @param actionBars
	 *            the action bars.
	 */
	public void setActionBars(IActionBars actionBars);

	/**
	 * Sets the site for this view.
	 * 
	 * @param site
	 *            the view site
	 */
	public void setViewSite(IViewSite site);

	/**
	 * This method is used to signify a status change to connected
	 */
	public void notifyConnected();
}
