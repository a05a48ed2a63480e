/*
 * Creates a workspace project with the settings the plugin reads, and later undoes the workspace
 * change it makes. create points the plugin's executable preference at a local file, turns
 * workspace auto-building off, then creates, opens and fills the project. delete removes it and
 * turns auto-building back on, so callers use the two as a pair, usually with delete in a finally
 * block.
 */
package com.elderix.ooadide.tests;

import com.elderix.ooadide.ProvideXOOADPlugin;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * A ProvideX project as the new-project wizard leaves it (src and compiled folders, their
 * settings, the nature), with the ProvideX stand-in as executable and auto-building off until
 * {@link #delete(IProject)}.
 */
public class PvxProjects {
	public static IProject create(String name) throws CoreException {
		ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore().setValue("pathPreference",
				new File("stubs/pvx/pvx").getAbsolutePath());
		IWorkspaceDescription wsDesc = ResourcesPlugin.getWorkspace().getDescription();
		// With auto-building off, a build runs only when a test asks for one, as with
		// project.build.
		wsDesc.setAutoBuilding(false);
		ResourcesPlugin.getWorkspace().setDescription(wsDesc);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		project.getFolder("src").create(true, true, null);
		project.getFolder("compiled").create(true, true, null);
		// The three settings are persistent properties under the plugin's qualifier; the output
		// directory is left empty.
		project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_SRC_LINK_DIRECTORY"), "src");
		project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_LINK_DIRECTORY"), "compiled");
		project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_DIRECTORY"), "");
		IProjectDescription desc = project.getDescription();
		// Replaces any existing natures with this single one; only setDescription applies it to
		// the project.
		desc.setNatureIds(new String[] { "com.elderix.ooadide.provideXNature" });
		project.setDescription(desc, null);
		return project;
	}

	/** Deletes the project and turns auto-building on again. */
	public static void delete(IProject project) throws CoreException {
		// With force set to true, resources out of sync with the file system are deleted too.
		project.delete(true, null);
		IWorkspaceDescription wsDesc = ResourcesPlugin.getWorkspace().getDescription();
		wsDesc.setAutoBuilding(true);
		ResourcesPlugin.getWorkspace().setDescription(wsDesc);
	}
}
