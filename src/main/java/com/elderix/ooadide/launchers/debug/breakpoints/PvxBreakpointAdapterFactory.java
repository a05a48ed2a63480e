/*
 * Implements IAdapterFactory with both methods returning null, so it declares and supplies no
 * adapters.
 */
package com.elderix.ooadide.launchers.debug.breakpoints;

import org.eclipse.core.runtime.IAdapterFactory;

public class PvxBreakpointAdapterFactory implements IAdapterFactory {
		
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		
		return null;
	}

	public Class[] getAdapterList() {
		
		return null;
	}
}
