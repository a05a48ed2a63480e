package com.elderix.ooadide.editors.templates;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.util.PvxUtil;

import java.io.IOException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Template access of the ProvideX editor and wizards. The context type, its ${pvx_...} variable
 * resolvers and the templates come from plugin.xml (extension point
 * org.eclipse.ui.editors.templates), ${date}, ${time} and ${user} from the platform; user
 * changes to the templates are kept in the plug-in's preferences. Each part is made on first use.
 */
public class TemplateEditorUI {

	private static final String CONTEXT_TYPE_ID = "com.elderix.ooadide.editors.templates.pvx"; //$NON-NLS-1$
	private static final String CUSTOM_TEMPLATES_KEY = "com.elderix.ooadide.editors.templates.customtemplates"; //$NON-NLS-1$
	private static TemplateEditorUI fInstance;
	private ContributionContextTypeRegistry fRegistry;
	private ContributionTemplateStore fStore;
	private ImageRegistry fImageRegistry;

	public static synchronized TemplateEditorUI getDefault() {
		if (fInstance == null)
			fInstance = new TemplateEditorUI();
		return fInstance;
	}

	public synchronized TemplateStore getTemplateStore() {
		if (fStore == null) {
			fStore = new ContributionTemplateStore(getContextTypeRegistry(),
					ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore(), CUSTOM_TEMPLATES_KEY);
			try {
				fStore.load();
			} catch (IOException e) {
				// the store stays usable, holding the templates read before the failure
				PvxUtil.log(e.getMessage(), e);
			}
		}
		return fStore;
	}

	public synchronized ContributionContextTypeRegistry getContextTypeRegistry() {
		if (fRegistry == null) {
			fRegistry = new ContributionContextTypeRegistry();
			fRegistry.addContextType(CONTEXT_TYPE_ID);
			// plugin.xml can't register the platform's own resolvers (they fix their type)
			TemplateContextType type = fRegistry.getContextType(CONTEXT_TYPE_ID);
			type.addResolver(new GlobalTemplateVariables.Date());
			type.addResolver(new GlobalTemplateVariables.Time());
			type.addResolver(new GlobalTemplateVariables.User());
		}
		return fRegistry;
	}

	/**
	 * Images are tied to the display, so the registry is made on the UI thread's first call.
	 */
	public synchronized ImageRegistry getImageRegistry() {
		if (fImageRegistry == null)
			fImageRegistry = new ImageRegistry();
		return fImageRegistry;
	}

	/**
	 * The descriptor of an image file in a bundle, e.g. ("com.elderix.ooadide",
	 * "$nl$/icons/template.gif"); null when the bundle or the file is not there.
	 */
	public static ImageDescriptor imageDescriptorFromPlugin(String pluginId, String imageFilePath) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, imageFilePath);
	}
}
