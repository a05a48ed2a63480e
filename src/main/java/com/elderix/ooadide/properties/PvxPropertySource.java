/*
 * Passes the resource to the standard resource property source and adds nothing of its own.
 */
package com.elderix.ooadide.properties;

import org.eclipse.core.resources.IResource;
import org.eclipse.ui.views.properties.ResourcePropertySource;

public class PvxPropertySource extends ResourcePropertySource
{
    public PvxPropertySource(IResource res)
    {
        super(res);
    }
    
    
}
