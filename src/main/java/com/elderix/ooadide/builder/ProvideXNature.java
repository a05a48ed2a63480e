package com.elderix.ooadide.builder;

import java.util.ArrayList;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The ProvideX project nature, com.elderix.ooadide.provideXNature (PvxUtil.addNature,
 * isPvxProject). A project with the nature is built by the ProvideX builder.
 */
public class ProvideXNature implements IProjectNature {

	private static final String BUILDER_ID = "com.elderix.ooadide.provideXBuilder";

	private IProject project;

	/**
	 * Puts the builder first in the build spec when it is not there yet. The project wizards add
	 * it themselves, with its folder arguments, before the nature is configured, so they keep
	 * theirs.
	 */
	public void configure() throws CoreException {
		IProjectDescription desc = project.getDescription();
		ICommand[] commands = desc.getBuildSpec();
		for (int i = 0; i < commands.length; i++) {
			if (commands[i].getBuilderName().equals(BUILDER_ID)) {
				return;
			}
		}
		ICommand command = desc.newCommand();
		command.setBuilderName(BUILDER_ID);
		ICommand[] nc = new ICommand[commands.length + 1];
		System.arraycopy(commands, 0, nc, 1, commands.length);
		nc[0] = command;
		desc.setBuildSpec(nc);
		project.setDescription(desc, null);
	}

	/**
	 * Takes the builder out of the build spec; the other builders keep their order.
	 */
	public void deconfigure() throws CoreException {
		IProjectDescription desc = project.getDescription();
		ICommand[] commands = desc.getBuildSpec();
		ArrayList<ICommand> kept = new ArrayList<ICommand>();
		for (int i = 0; i < commands.length; i++) {
			if (!commands[i].getBuilderName().equals(BUILDER_ID)) {
				kept.add(commands[i]);
			}
		}
		if (kept.size() != commands.length) {
			desc.setBuildSpec(kept.toArray(new ICommand[kept.size()]));
			project.setDescription(desc, null);
		}
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
