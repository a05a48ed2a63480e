/*
 * Declares the single refresh callback that view classes implement.
 */
package com.elderix.ooadide.views;

public interface PvxView {

	public abstract void refresh();

}
