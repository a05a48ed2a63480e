/*
 * Checks that setting and then clearing the ProvideX nature edits the project's build spec. While
 * the nature is set, the ProvideX builder is put in front of a builder that was already there;
 * clearing the nature removes only the ProvideX builder. Autobuild is switched off for the test
 * and the saved setting is restored in finally.
 */
package com.elderix.ooadide.builder;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;

public class ProvideXNatureTest {

	/**
	 * A project given the ProvideX nature is built by the ProvideX builder, first in the build
	 * spec, and loses only that builder with the nature.
	 */
	@Test
	public void theNatureAddsTheBuilderFirstAndRemovesIt() throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription wsDesc = workspace.getDescription();
		// The workspace's autobuild setting is saved for the finally block and switched off, so
		// changing the description starts no automatic build.
		boolean autoBuild = wsDesc.isAutoBuilding();
		wsDesc.setAutoBuilding(false);
		workspace.setDescription(wsDesc);
		IProject project = workspace.getRoot().getProject("NatureTest");
		try {
			project.create(null);
			project.open(null);
			IProjectDescription desc = project.getDescription();
			ICommand other = desc.newCommand();
			other.setBuilderName("org.example.other");
			// The one foreign builder lets the test see that the ProvideX builder goes first and
			// that the other builder survives removal.
			desc.setBuildSpec(new ICommand[] { other });
			desc.setNatureIds(new String[] { "com.elderix.ooadide.provideXNature" });
			project.setDescription(desc, null);
			assertEquals("com.elderix.ooadide.provideXBuilder", project.getDescription().getBuildSpec()[0].getBuilderName());
			assertEquals(2, project.getDescription().getBuildSpec().length);

			desc = project.getDescription();
			desc.setNatureIds(new String[0]);
			project.setDescription(desc, null);
			// After the nature is cleared, only the foreign builder is left.
			assertEquals(1, project.getDescription().getBuildSpec().length);
			assertEquals("org.example.other", project.getDescription().getBuildSpec()[0].getBuilderName());
		} finally {
			project.delete(true, null);
			wsDesc.setAutoBuilding(autoBuild);
			workspace.setDescription(wsDesc);
		}
	}
}
