/*
 * Creates a ProvideX project from folders that already exist on disk. performFinish runs an
 * anonymous IRunnableWithProgress in the wizard container. Its doCreateProject first moves itself
 * onto the UI thread. It then links the input folder into the new project, and the output folder
 * unless defaults are chosen, writes an ini file and stores the password and folder properties.
 * Finally it adds the nature and builder and imports an optional properties file. The static
 * wizardRunning flag is true from just before the folders are made until the builder description
 * is set or a step throws. Exceptions in these steps are logged rather than rethrown.
 */
package com.elderix.ooadide.wizards;

import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.eventmanager.DelayedMethodHandler;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.properties.ProvideXPropertyPage;
import com.elderix.ooadide.util.PvxUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that creates a ProvideX project from existing source and output
 * folders, which are linked into the new project.
 * <p>The following items are persisted on the project:
 *<p>For the source folder "P_PROJECT_SRC_DIRECTORY", the actual
 *   path and "P_PROJECT_SRC_LINK_DIRECTORY", the project relative link path.
 *<p>For the destination folder "P_PROJECT_OUTPUT_DIRECTORY", the
 *    actual path and "P_PROJECT_OUTPUT_LINK_DIRECTORY", the project relative
 *    link path.
 */
public class NewFromExisting
        extends Wizard
        implements INewWizard {
    /**
     * Set by addPages and read by every creation step, so it is null until addPages has run.
     */
    private NewProjectFromExistingPage page;
    protected ISelection selection;

    public static final String ID = "com.elderix.ooadide.createfromexisitingwiz";

    /**
     * Static, so it is shared by all instances and readable through isWizardRunning while a
     * project is being created.
     */
    private static boolean wizardRunning = false;

    @Override
    public void addPages() {
        // The page gets whatever init stored, so init must run before addPages for the page to see
        // the workbench selection.
        setNewProjectPage(new NewProjectFromExistingPage(selection));
        addPage(getNewProjectPage());
    }

    @Override
    public boolean performFinish() {
        IRunnableWithProgress op = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
                doCreateProject(monitor);
                monitor.done();
            }

            private void doCreateProject(final IProgressMonitor monitor) {
                // Off the UI thread Display.getCurrent is null. The method then re-runs itself
                // through syncExec and returns, and the worker thread blocks until that UI-thread
                // pass finishes. As a result, all page getters and resource calls run on the UI
                // thread.
                if (Display.getCurrent() == null) {
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            doCreateProject(monitor);
                        }
                    });
                    return;
                }
                wizardRunning = true;
                IProject nwProject = getNewProjectPage().getProjectHandle();
                String linkInputDir;
                IFolder srcFolder;

                try {
                    String projectName = nwProject.getName();
                    String linkOutputDir;
                    boolean useDefaultOutput = getNewProjectPage().useOutputDefaults;
                    String outputFolder = getNewProjectPage().getOutputFolder();
                    // With default output a project folder named by DEFAULT_DESTDIR is created.
                    // Its leading character is cut off to form the project-relative link path: for
                    // example "/bin" would give "bin".
                    if (useDefaultOutput) {
                        createPvxProjectDir(ProvideXBuilder.DEFAULT_DESTDIR.toString(), nwProject);
                        linkOutputDir = ProvideXBuilder.DEFAULT_DESTDIR.toString();
                        linkOutputDir = linkOutputDir.substring(1);
                    }
                    else {
                        // Otherwise the external output folder is linked under its last name
                        // segment: for example "/work/out" becomes project folder "out".
                        File fle = new File(outputFolder);
                        String outFldName = fle.getName();
                        IFolder link = nwProject.getFolder(outFldName);
                        linkToExternalFolder(outputFolder, link, nwProject, null);
                        linkOutputDir = link.getProjectRelativePath().toOSString();
                    }

                    String inputFolder = getNewProjectPage().getInputFolder();
                    File fle = new File(inputFolder);
                    String inFldName = fle.getName();
                    IFolder link = nwProject.getFolder(inFldName);
                    // The input folder is linked the same way. Its handle is kept as srcFolder for
                    // the later output sync.
                    linkToExternalFolder(inputFolder, link, nwProject, null);
                    linkInputDir = link.getProjectRelativePath().toOSString();
                    srcFolder = link;

                    String projLoc = nwProject.getLocation().toOSString();
                    createPvxIniFile(projLoc, projectName, nwProject, outputFolder);
                    // The deep refresh lets the workspace see the files behind the new links
                    // before properties are set and the folder members are walked.
                    nwProject.refreshLocal(IWorkspaceRoot.DEPTH_INFINITE, monitor);
                    setPasswordOnProject(nwProject);
                    setSrcAndOutputFolders(nwProject, outputFolder, linkOutputDir, inputFolder, linkInputDir);
                    nwProject.refreshLocal(IWorkspaceRoot.DEPTH_ZERO, monitor);
                    makeSureOutputMatchesInput(nwProject, srcFolder);

                    IProjectDescription projDesc = nwProject.getDescription();
                    PvxUtil.addNature(projDesc);
                    // The builder gets empty strings for the input folder, and for the output
                    // folder when defaults were used. The link paths carry the project-relative
                    // locations.
                    inputFolder = "";
                    if (useDefaultOutput) {
                        outputFolder = "";
                    }
                    PvxUtil.addBuilder(projDesc, ProvideXBuilder.BUILDER_ID, outputFolder, linkOutputDir, inputFolder, linkInputDir);
                    nwProject.setDescription(projDesc, monitor);
                    // Cleared before the last refresh and the property import, so those steps see
                    // isWizardRunning as false.
                    wizardRunning = false;
                    nwProject.refreshLocal(IWorkspaceRoot.DEPTH_ZERO, monitor);

                    String propsFile = getNewProjectPage().getPropsField();
                    importProperties(projectName, propsFile);
                    PvxUtil.addVersionPluginVersion(nwProject);
                }
                catch (Exception e) {
                    PvxUtil.log(e.getMessage(), e);
                }
                finally {
                    // Resets the flag when a step threw before it could be cleared above.
                    if (wizardRunning) {
                        wizardRunning = false;
                    }
                }

            }


            /**
             * Imports the properties file into the new project, delaying the
             * import while the builder is running.
             *
             * @param projectName
             * @param propsFile
             */
            private synchronized void importProperties(String projectName, String propsFile) {
                // A null or empty properties path means there is nothing to import.
                if (propsFile == null || propsFile.equals("")) {
                    return;
                }

                Properties buildProps = new Properties();
                buildProps.put("IMPORT_EXPORT_FILE", propsFile);
                // The project list is names each ended by ';': here just one, for example "demo;".
                String projects = projectName + ";";
                buildProps.put("PROJECT_LIST", projects);

                // While the builder runs, the same handleEvent call is queued with
                // DelayedMethodHandler, described by its parameter types, to be invoked later.
                // Otherwise the event is handled at once.
                if (ProvideXBuilder.isBuilderRunning()) {
                    Class[] paramsClass = new Class[]{boolean.class, String.class, String.class, buildProps.getClass()};
                    Object[] params = new Object[]{Boolean.valueOf(true), "IMPORT_EXPORT_PROPERTIES", "IMPORT", buildProps};
                    String methodName = "handleEvent";
                    Object subject = EventManager.getInstance();
                    DelayedMethodHandler.addMethodToInvokeLaterList(subject, paramsClass, params, methodName);
                }
                else {
                    EventManager.handleEvent(true, "IMPORT_EXPORT_PROPERTIES", "IMPORT", buildProps);
                }
            }

            /**
             * @param nwProject
             * @param srcFolder
             */
            private void doSyncFolders(IProject nwProject, IFolder srcFolder) {
                try {
                    // The folder itself is synced first. Then each subfolder is handled
                    // recursively, and each file is checked with checkIsPVXASCII.
                    ProvideXBuilder.syncInOutPutFolder(srcFolder, nwProject);
                    IResource[] children = srcFolder.members();
                    int numbChildren = children.length;
                    for (int x = 0; x < numbChildren; x++) {
                        IResource res = children[x];
                        if (res instanceof IFolder) {
                            doSyncFolders(nwProject, (IFolder)res);
                        }
                        else {
                            ProvideXBuilder.checkIsPVXASCII(res);
                        }
                    }
                }
                catch (CoreException e) {
                    PvxUtil.log(e.getMessage(), e);
                }
            }

            /**
             * @param nwProject
             * @param srcFolder
             */
            private void makeSureOutputMatchesInput(IProject nwProject, IFolder srcFolder) {
                try {
                    // Walks only the direct children of the source folder, skipping any that no
                    // longer exist. Subfolders go to doSyncFolders and files are checked directly.
                    IResource[] children = srcFolder.members();
                    int numbChildren = children.length;
                    for (int x = 0; x < numbChildren; x++) {
                        IResource res = children[x];
                        if (res.exists()) {
                            if (res instanceof IFolder) {
                                doSyncFolders(nwProject, (IFolder)res);
                            }
                            else {
                                ProvideXBuilder.checkIsPVXASCII(res);
                            }
                        }
                    }

                }
                catch (CoreException e) {
                    PvxUtil.log(e.getMessage(), e);
                }
            }

            private void linkToExternalFolder(String externalDir,
                                              IFolder folderHandle,
                                              IProject project,
                                              IProgressMonitor monitor){

                try {
                    Path linkTargetPath = new Path (externalDir);
                    // A link is made only when nothing exists at the handle. ALLOW_MISSING_LOCAL
                    // lets the link be created even if the external directory is absent.
                    if (! folderHandle.exists ()) {
                      if (linkTargetPath != null) {
                        folderHandle.createLink (linkTargetPath, IResource.ALLOW_MISSING_LOCAL, monitor);
                      }
                      else {
                          IPath path = folderHandle.getFullPath ();
                          IWorkspaceRoot root = ResourcesPlugin.getWorkspace ().getRoot ();

                        /* If this is a deep path, make sure that its parents exist */
                        int numSegments = path.segmentCount ();
                        if (numSegments > 2 && ! root.getFolder (path.removeLastSegments (1)).exists ()) {
                          /* If the direct parent of the path doesn't exist, try to create the */
                          /* necessary directories. */
                          for (int i = numSegments - 2; i > 0; i--) {
                            IFolder folder = root.getFolder (path.removeLastSegments (i));
                            if (! folder.exists ()) {
                              folder.create (false, true, monitor);
                            }
                          }
                        }
                        folderHandle.create (false, true, monitor);
                      }
                    }
                }
                catch (CoreException e) {
                    // On PATH_OCCUPIED the existing folder is refreshed from disk.
                    if (e.getStatus ().getCode () == IResourceStatus.PATH_OCCUPIED)  {
                      /* Something is already there, refresh the folder */
                      try {
                          // Callers pass no monitor, and a sub-monitor needs one.
                          folderHandle.refreshLocal (IResource.DEPTH_INFINITE,
                                  new SubProgressMonitor (monitor != null ? monitor : new NullProgressMonitor (), 500));
                      }
                      catch (CoreException e1) {
                          PvxUtil.log(e.getMessage(), e);
                      }
                    }
                  }
            }


            /**
             * Stores the src and output directories along with their
             * 'link' information as persistent properties of the project.
             *
             * @param project IResource
             * @param outputDir String
             * @param outputLinkDir String
             * @param inputDir String
             * @param inputLinkDir String
             * @throws CoreException
             *
             */
            public void setSrcAndOutputFolders(final IResource project,
                                               String outputDir,
                                               String outputLinkDir,
                                               String inputDir,
                                               String inputLinkDir) throws CoreException {
                // All four keys use the "com.elderix.ooadide" qualifier. A failure on one throws and
                // leaves the keys after it unset.
                project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_LINK_DIRECTORY"), outputLinkDir);
                project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_DIRECTORY"), outputDir);
                project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_SRC_DIRECTORY"), inputDir);
                project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_SRC_LINK_DIRECTORY"), inputLinkDir);
            }

            /**
             * @param nwProject IProject
             */
            private void setPasswordOnProject(final IProject nwProject) {
                // When called from doCreateProject this is already the UI thread, so the syncExec
                // redirect is skipped.
                if (Display.getCurrent() == null) {
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            setPasswordOnProject(nwProject);
                        }
                    });
                    return;
                }
                String passwordval = getNewProjectPage().getProjectPassword();
                String flagval = getNewProjectPage().getProjectOwnerFlags();
                String ownerval = getNewProjectPage().getProjectOwnerCode();
                String defBuilder = getNewProjectPage().getProjectBuilder();

                try {
                    // Owner code, flags, password and builder come from the page, and the
                    // remaining arguments are the fixed values shown. A failure is only logged,
                    // and project creation continues.
                    ProvideXPropertyPage.doApplyProps(nwProject, ownerval, flagval, passwordval, "false", defBuilder, "false", "");
                }
                catch (CoreException e) {
                    PvxUtil.log(e.getMessage(), e);
                }
            }


            private void createPvxIniFile(String projLocation, String projName, IProject project, String compiledDir) {

                // For example, location "/ws/demo" and name "demo" give "/ws/demo/PVXdemo.INI".
                File iniFile = new File(createIniFileName(projLocation, projName).toOSString());
                FileWriter fios = null;
                try {
                    // createNewFile returns false for an existing file, so an existing ini file is
                    // left untouched. A new one gets "[Config]" followed by CR and LF (13, 10).
                    if (iniFile.createNewFile()) {
                        if (iniFile.canWrite()) {
                            fios = new FileWriter(iniFile);
                            fios.write("[Config]");
                            fios.write(13);
                            fios.write(10);
                            fios.close();
                        }
                    }
                }
                catch (IOException e) {
                    PvxUtil.log(e.getMessage(), e);
                }
                finally {
                    // Closes the writer if a write threw before the explicit close. On the normal
                    // path this is a second close, which has no effect on a closed writer.
                    if (fios != null) {
                        try {
                            fios.close();
                        }
                        catch (IOException e) {
                            PvxUtil.log(e.getMessage(), e);
                        }
                    }

                }
            }


            private IFolder createPvxProjectDir(String dir, IProject nwProject) {
                IFolder flder = nwProject.getFolder(new Path(dir));
                try {
                    // The folder is created only when missing, and errors are logged. The handle
                    // is returned either way.
                    if (! flder.exists()) {
                        flder.create(true, true, null);
                    }
                }
                catch (CoreException e) {
                    PvxUtil.log(e.getMessage(), e);
                }
                return flder;
            }
        };

        try {
            // Runs the operation in a forked, non-cancelable thread, which is why doCreateProject
            // switches back to the UI thread.
            getContainer().run(true, false, op);
        }
        catch (InterruptedException e) {
            PvxUtil.log(e.getMessage(), e);
            return false;
        }
        catch (InvocationTargetException e) {
            PvxUtil.log(e.getMessage(), e);
            return false;
        }

        // Returns true whenever the operation completes, including when creation steps logged
        // failures.
        return true;
    }


    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;
    }


    /**
     * Builds the path of the project's PVX ini file.
     *
     * @param projLocation
     * @param projName
     * @return the ini file path
     */
    public static Path createIniFileName(String projLocation, String projName) {
        return new Path(projLocation + "/PVX" + projName + ".INI");
    }

    /**
     * @return whether the wizard is creating a project
     */
    public static boolean isWizardRunning() {
        // True only while doCreateProject is between setting and clearing the flag.
        return wizardRunning;
    }


    /**
     * @param page the page to set
     */
    public void setNewProjectPage(NewProjectFromExistingPage page) {
        this.page = page;
    }

    /**
     * @return the page
     */
    public NewProjectFromExistingPage getNewProjectPage() {
        return page;
    }
}
