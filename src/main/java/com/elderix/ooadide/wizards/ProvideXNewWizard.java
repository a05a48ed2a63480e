/*
 * Creates a new ProvideX project when the wizard finishes. performFinish wraps the work in a
 * runnable that, if started off the UI thread, re-enters itself on the display thread through
 * syncExec. It then creates and opens the project and creates or links the output and source
 * folders. Next it writes an INI file, applies password and owner properties, stores the folder
 * paths as persistent properties, scans the source tree, and installs the nature and builder. The
 * static wizardRunning flag is true while that creation runs, and the page must be set by addPages
 * or addTestPage before finishing.
 */
package com.elderix.ooadide.wizards;

import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.properties.ProvideXPropertyPage;
import com.elderix.ooadide.util.PvxUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ProvideXNewWizard extends Wizard implements INewWizard {

	public ProvideXNewWizard() {
		super();
		// Lets the container supply the monitor that performFinish passes into the creation
		// runnable.
		setNeedsProgressMonitor(true);
	}

	public ProvideXNewWizardPageI getPvxWizPage() {
		return page;
	}

	/**
	 * Every value performFinish uses is read from this page.
	 */
	protected ProvideXNewWizardPageI page;

	/**
	 * Stored by init and handed to the page built in addPages.
	 */
	protected ISelection selection;

	public static final String ID = "com.elderix.ooadide.wizards.ProvideXNewWizard";

	@Override
	public void addPages() {
		page = new ProvidexNewWizardPage(selection);
		// The interface hands back the real wizard page, so the wizard depends only on
		// ProvideXNewWizardPageI.
		addPage(page.getWizardPage());
	}

	/**
	 * Replaces the page performFinish reads without registering a wizard page, so creation can run
	 * without addPages.
	 */
	public void addTestPage(ProvideXNewWizardPageI testpage) {
		page = testpage;
	}

	@Override
	public boolean performFinish() {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {

				doCreateProject(monitor);
				// The monitor is null when performFinish runs the operation directly because no
				// container exists.
				if (monitor != null) {
					monitor.done();
				}

			}

			private void doCreateProject(final IProgressMonitor monitor) {
				// No current display means a worker thread, so the whole creation is re-run
				// synchronously on the UI thread and this call returns without doing anything
				// itself.
				if (Display.getCurrent() == null) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							doCreateProject(monitor);
						}
					});
					return;
				}
				// The flag is set before any resource is touched; it is cleared at the end of the
				// try block, or in finally if an exception is thrown.
				wizardRunning = true;
				IProject nwProject = page.getProjectHandle();
				try {
					IPath newPath = page.getLocationPath();
					String projectName = nwProject.getName();
					IWorkspace workspace = ResourcesPlugin.getWorkspace();
					IProjectDescription projDesc = workspace.newProjectDescription(nwProject.getName());
					IPath defaultPath = Platform.getLocation();
					String loc = newPath.toOSString();
					String projLoc;
					// A location other than the workspace root becomes the project location;
					// otherwise the project directory is root plus name, e.g. root /ws and name
					// Foo give /ws/Foo.
					if (!defaultPath.equals(newPath)) {
						projDesc.setLocation(newPath);
						projLoc = newPath.toOSString();
					} else {
						projLoc = loc + "/" + projectName;
					}
					nwProject.create(projDesc, null);
					nwProject.open(monitor);

					boolean useDefaultOutput = page.isUseOutputDefaults();
					IFolder outputDirFolder;
					String outputFolder = page.getOutputFolder();
					String linkOutputDir;
					if (useDefaultOutput) {
						outputDirFolder = createPvxProjectDir(ProvideXBuilder.DEFAULT_DESTDIR.toString(), nwProject);

						// The generated output folder is marked as derived.
						outputDirFolder.setDerived(true);
						linkOutputDir = ProvideXBuilder.DEFAULT_DESTDIR.toString();
						// Drops the first character of the default directory string, the leading
						// separator when that path is absolute, to get a project-relative name.
						linkOutputDir = linkOutputDir.substring(1);
					} else {
						File outputFile = new File(outputFolder);
						String outFldName = outputFile.getName();
						// The link is named after the last segment of the external path, e.g.
						// C:\data\out becomes a project folder named out.
						IFolder link = nwProject.getFolder(outFldName);
						ProvideXNewWizard.linkToExternalFolder(outputFolder, link, nwProject, null);
						linkOutputDir = link.getProjectRelativePath().toOSString();
					}

					IFolder srcFolder;
					boolean useDefaultInput = page.isUseInputDefaults();
					String linkInputDir;
					String inputFolder = page.getInputFolder();
					if (useDefaultInput) {
						srcFolder = createPvxProjectDir(ProvideXBuilder.DEFAULT_SRCDIR.toString(), nwProject);

						linkInputDir = ProvideXBuilder.DEFAULT_SRCDIR.toString();
						linkInputDir = linkInputDir.substring(1);
					} else {
						File inputFile = new File(inputFolder);
						String inFldName = inputFile.getName();
						IFolder link = nwProject.getFolder(inFldName);

						ProvideXNewWizard.linkToExternalFolder(inputFolder, link, nwProject, null);
						linkInputDir = link.getProjectRelativePath().toOSString();
						// With a linked source folder, the scan at makeSureOutputMatchesInput
						// walks the external directory.
						srcFolder = link;
					}
					createPvxIniFile(projLoc, projectName, nwProject, outputFolder);

					setPasswordOnProject(nwProject);

					// These are the page values from before the blanking below, so the persistent
					// properties keep whatever strings the page returned.
					setSrcAndOutputFolders(nwProject, outputFolder, linkOutputDir, inputFolder, linkInputDir);

					nwProject.refreshLocal(IResource.DEPTH_ZERO, monitor);
					makeSureOutputMatchesInput(nwProject, srcFolder);
					// A new description is built here, and the nature and builder are added to it
					// before setDescription applies it.
					projDesc = workspace.newProjectDescription(nwProject.getName());

					PvxUtil.addNature(projDesc);
					// When defaults are used, the builder gets an empty real directory and relies
					// only on the link directory.
					if (useDefaultInput) {
						inputFolder = "";
					}

					if (useDefaultOutput) {
						outputFolder = "";
					}

					PvxUtil.addBuilder(projDesc, ProvideXBuilder.BUILDER_ID, outputFolder, linkOutputDir,
							inputFolder, linkInputDir);
					nwProject.setDescription(projDesc, monitor);
					PvxUtil.addVersionPluginVersion(nwProject);
					// Cleared before the last refresh, so that refresh runs while
					// isWizardRunning() already returns false.
					wizardRunning = false;
					nwProject.refreshLocal(IResource.DEPTH_ZERO, monitor);

				} catch (Exception e) {
					PvxUtil.log(e.getMessage(), e);
				} finally {
					if (wizardRunning) {
						wizardRunning = false;
					}

				}
			}

			// Depth-first: each folder is synced through the builder, then its files are checked
			// and its subfolders are visited the same way.
			private void doSyncFolders(final IProject nwProject, final IFolder srcFolder) {
				try {
					ProvideXBuilder.syncInOutPutFolder(srcFolder, nwProject);
					IResource[] children = srcFolder.members();
					int numbChildren = children.length;
					for (int x = 0; x < numbChildren; x++) {
						IResource res = children[x];
						if (res instanceof IFolder) {
							doSyncFolders(nwProject, (IFolder) res);
						} else {
							ProvideXBuilder.checkIsPVXASCII(res);
						}
					}
				} catch (CoreException e) {
					PvxUtil.log(e.getMessage(), e);
				}

			}

			// Handles only the direct members of the source folder: subfolders go to
			// doSyncFolders, files are checked, and members that no longer exist are skipped.
			private void makeSureOutputMatchesInput(IProject nwProject, IFolder srcFolder) {

				try {
					IResource[] children = srcFolder.members();
					int numbChildren = children.length;
					for (int x = 0; x < numbChildren; x++) {
						IResource res = children[x];
						if (!res.exists()) {
							continue;
						}

						if (res instanceof IFolder) {
							doSyncFolders(nwProject, (IFolder) res);
						} else {
							ProvideXBuilder.checkIsPVXASCII(res);
						}
					}
				} catch (CoreException e) {
					PvxUtil.log(e.getMessage(), e);
				}

			}

			// Stores both the real and the project-relative link directories as persistent
			// properties under the com.elderix.ooadide qualifier.
			public void setSrcAndOutputFolders(IResource project, String outputDir, String outputLinkDir,
					String inputDir, String inputLinkDir) throws CoreException {
				project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_LINK_DIRECTORY"),
						outputLinkDir);
				project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_DIRECTORY"),
						outputDir);
				project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_SRC_DIRECTORY"), inputDir);
				project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_SRC_LINK_DIRECTORY"),
						inputLinkDir);
			}

			// Uses the same UI-thread redirect as doCreateProject; it passes the page's password,
			// flags, owner code and builder along with fixed "false" and empty-string arguments.
			private void setPasswordOnProject(final IProject nwProject) {
				if (Display.getCurrent() == null) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							setPasswordOnProject(nwProject);
						}
					});
					return;
				}
				final String passwordval = page.getProjectPassword();
				final String flagval = page.getProjectOwnerFlags();
				final String ownerval = page.getProjectOwnerCode();
				final String defBuilder = page.getProjectBuilder();
				try {
					ProvideXPropertyPage.doApplyProps(nwProject, ownerval, flagval, passwordval, "false", defBuilder,
							"false", "");
				} catch (CoreException e) {
					PvxUtil.log(e.getMessage(), e);
				}
			}

			private void createPvxIniFile(String projLocation, String projName, IProject project, String compiledDir) {
				// For example, location /ws/Foo and name Foo give /ws/Foo/PVXFoo.INI.
				File iniFile = new File(ProvideXNewWizard.createIniFileName(projLocation, projName).toOSString());
				FileWriter writer = null;

				try {
					// createNewFile returns false when the file already exists, so an existing INI
					// is left as is; a new one gets "[Config]" followed by CR (13) and LF (10).
					if (iniFile.createNewFile() && iniFile.canWrite()) {
						writer = new FileWriter(iniFile);

						writer.write("[Config]");
						writer.write(13);
						writer.write(10);
						writer.close();
					}
				} catch (IOException e) {
					PvxUtil.log(e.getMessage(), e);
				} finally {
					// Closing again in finally covers the case where a write throws before the
					// close in the try block.
					if (writer != null) {
						try {
							writer.close();
						} catch (IOException e) {
							PvxUtil.log(e.getMessage(), e);
						}
					}
				}
			}

			private IFolder createPvxProjectDir(String dir, IProject nwProject) {

				IFolder folder = nwProject.getFolder(new Path(dir));
				try {
					// Forced, local creation; a failure such as an existing folder is logged and
					// the handle is returned anyway.
					folder.create(true, true, null);
				} catch (CoreException e) {
					PvxUtil.log(e.getMessage(), e);
				}
				return folder;
			}

		};

		try {
			// Without a container the operation runs on the calling thread with a null monitor;
			// otherwise it is forked and cannot be cancelled.
			if (getContainer() == null)
				op.run(null);
			else
				getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			PvxUtil.log(e.getMessage(), e);
			// False is returned only when the container's run throws; failures inside creation are
			// caught earlier.
			return false;
		} catch (InvocationTargetException e) {
			PvxUtil.log(e.getMessage(), e);
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc) Method declared on IWorkbenchWizard.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	public static Path createIniFileName(String projLocation, String projName) {
		return new Path(projLocation + "/PVX" + projName + ".INI");
	}

	/**
	 * Static, so the flag is shared by all wizard instances and readable without one.
	 */
	private static boolean wizardRunning = false;

	public static boolean isWizardRunning() {
		return wizardRunning;
	}

	public static void linkToExternalFolder(String externalDir, IFolder folderHandle, IProject project,
			IProgressMonitor monitor) {
		try {
			Path linkTargetPath = new Path(externalDir);
			// An existing handle is left alone and is not re-linked.
			if (!folderHandle.exists()) {
				if (linkTargetPath != null) {
					// ALLOW_MISSING_LOCAL lets the link be created even if the external directory
					// does not exist yet.
					folderHandle.createLink(linkTargetPath, IResource.ALLOW_MISSING_LOCAL, monitor);
				} else {
					IPath path = folderHandle.getFullPath();
					IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

					int numSegments = path.segmentCount();

					if (numSegments > 2 && !root.getFolder(path.removeLastSegments(1)).exists()) {
						// If the direct parent of the path doesn't exist, try
						// to create the
						// necessary directories.

						for (int i = numSegments - 2; i > 0; i--) {
							IFolder folder = root.getFolder(path.removeLastSegments(i));
							if (!folder.exists()) {
								folder.create(false, true, monitor);

							}
						}
					}
					folderHandle.create(false, true, monitor);

				}
			}
		} catch (CoreException e) {
			// Only PATH_OCCUPIED triggers a full-depth refresh of the folder; other
			// CoreExceptions are dropped silently.
			if (e.getStatus().getCode() == IResourceStatus.PATH_OCCUPIED) {
				try {
					// Callers pass no monitor, and a sub-monitor needs one.
					folderHandle.refreshLocal(IResource.DEPTH_INFINITE,
							new SubProgressMonitor(monitor != null ? monitor : new NullProgressMonitor(), 500));
				} catch (CoreException e1) {
					PvxUtil.log(e.getMessage(), e);
				}
			}
		}
	}
}
