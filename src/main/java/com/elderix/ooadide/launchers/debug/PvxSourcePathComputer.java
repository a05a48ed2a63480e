/*
 * Gives a launch one source container: its project's folder named by ProvideXBuilder.getSRCDIR.
 * The flag passed to FolderSourceContainer is false, so subfolders are not searched.
 */
package com.elderix.ooadide.launchers.debug;

import com.elderix.ooadide.builder.ProvideXBuilder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.debug.core.sourcelookup.containers.FolderSourceContainer;

/**
 * The default source of a ProvideX launch: the source folder of its project, which the output
 * directory the program runs in mirrors.
 */
public class PvxSourcePathComputer implements ISourcePathComputerDelegate {

	public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException {
		String projectName = configuration.getAttribute("ATTR_PROJECT_NAME", "");
		// Without a project name there is no folder to offer, so the launch gets no source
		// containers.
		if (projectName.length() == 0) {
			return new ISourceContainer[0];
		}
		// A handle is returned even for a name that has no project, and the folder's existence is
		// not checked here.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		return new ISourceContainer[] { new FolderSourceContainer(project.getFolder(ProvideXBuilder.getSRCDIR(project)), false) };
	}
}
