package com.elderix.ooadide.builder;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.eventmanager.ResourceManager;
import com.elderix.ooadide.preferences.PreferenceManager;
import com.elderix.ooadide.properties.ProvideXPropertyPage;
import com.elderix.ooadide.util.ExtensionUtil;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.util.RunUtil;
import com.elderix.ooadide.util.StopWatch;
import com.elderix.ooadide.views.PvcOutline;
import com.elderix.ooadide.wizards.NewFromExisting;
import com.elderix.ooadide.wizards.ProvideXNewWizard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class ProvideXBuilder extends IncrementalProjectBuilder{

	public static final String BUILDER_ID = "com.elderix.ooadide.provideXBuilder";
	public static final Path DEFAULT_SRCDIR = new Path("/src");
	public static final Path DEFAULT_DESTDIR = new Path("/compiled");
	public static final String BUILDLOG_NAME = "buildlog.txt";
	public static final String STYLELOG_NAME = "stylelog.txt";
	public static final String PVX_1FILE_COMPLR_PROGRAM = "ide_events.pvx;call_build";
	public static final String ERROR_SCAN_PROGRAM = "ErrorScan.pvx";
	public static final String PVXDATAFILE_SCAN_PROGRAM = "Ecufi.pvs";


	public static final String PVX_CONTEXTMNU_BUILD = "PVX_CONTEXTMNU_BUILD";
	/**
	 * These queues and flags are static, so every builder instance and project shares them.
	 */
	static Vector<IResource> resourcesToMove = new Vector<IResource>();
	static Vector<IResource> resourcesToConvert = new Vector<IResource>();
	static Vector<String> knownPasswords = new Vector<String>();
	static boolean buildError = false;
	static String buildErrorMsg = null;
	private static boolean suppressPasswords = false;
	private static ArrayList<IPvxSaveListener> saveListenerList = new ArrayList<IPvxSaveListener>();
	private static Properties fullBuildProps = null;


	private static boolean buildInProgress = false;
	private static boolean convertingResourcesInProgress = false;

	/**
	 * When set, obtainInputDial returns null instead of opening a dialog after remembered
	 * passwords fail.
	 */
	public static void setSuppressPasswordDialogue(boolean suprs){
		suppressPasswords = suprs;
	}

	public static boolean isSuppressPasswordDialogue(){
		return suppressPasswords;
	}

	/**
	 * Returns true, if the resource is in the source directory, otherwise false
	 * @param resource
	 * @return
	 */
	public static boolean isInSrcDir(IResource resource){
		IContainer     parnt    =   resource.getParent();
		while(parnt != null){
			// getSRCDIR always prefixes "/", so substring(1) turns "/src" into "src". Any ancestor
			// folder with that name counts, at any depth.
			if(parnt.getName().equals(ProvideXBuilder.getSRCDIR(resource.getProject()).toOSString().substring(1))){
				return true;
			}
			parnt = parnt.getParent();
		}
		return false;
	}
	/**
	 * Finds the preferences file (DOM file) for the resource passed in
	 * @param resource
	 * @return
	 */
	public static File findDomFile(IResource resource){
		String prjRelPth =   resource.getProjectRelativePath().toString();
		String domDotPath	=	translatePath(prjRelPth);


		 String domDir = ResourceManager.getDOM_DIRECTORY(resource.getProject());
		 return new File(new Path(domDir + "/" + domDotPath).toOSString());
	}

	public static File findDataDomFile(IResource resource, String fileExt){
		String prjRelPth =   resource.getProjectRelativePath().toString();
		String domDotPath	=	translatePath(prjRelPth);


		 String domDir = ResourceManager.getDOM_DIRECTORY(resource.getProject());
		 return new File(new Path(domDir + "/" + domDotPath + fileExt).toOSString());
	}

	/**
	 * Returns true if this resource is an output directory
	 * @param resource
	 * @return
	 */
	public static boolean isOutputDirectory(IResource resource){

	    Path outDirPath    =   getOutputLinkDIR(resource.getProject());
		if(outDirPath != null){
			IPath resLocation   =   resource.getProjectRelativePath();
			if(resLocation != null){
				String resLocStr = resLocation.toOSString();
				String outPathStr = outDirPath.toOSString();
				if(outPathStr.length() > 1){
					// Case-insensitive match against the project-relative path. The output link
					// property has no leading "/", unlike getSRCDIR.
					return outPathStr.toUpperCase().equals(resLocStr.toUpperCase());
				}
			}
		}
		return false;
	}

	/**
	 * Returns true if this resource is a source directory
	 * @param resource
	 * @return
	 */
	public static boolean isSourceDirectory(IResource resource){

	    Path srcPath    =   getSRCDIR(resource.getProject());
		if(srcPath != null){
			IPath resLocation   =   resource.getProjectRelativePath();
			if(resLocation != null){
				String resLocStr = resLocation.toOSString();
				String srcPathStr = srcPath.toOSString();
				if(srcPathStr.length() > 1){
					// substring(1) drops the "/" that getSRCDIR always prepends.
					return srcPathStr.substring(1).toUpperCase().equals(resLocStr.toUpperCase());
				}
			}
		}
		return false;
	}

	/**
	 * This is the ProvideX delta visitor
	 *
	 */
	class SampleDeltaVisitor implements IResourceDeltaVisitor {
		ConsoleDisplayManager console = null;
		public SampleDeltaVisitor(ConsoleDisplayManager initConsole){
			console = initConsole;
		}
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
		 */
		public boolean visit(IResourceDelta delta) throws CoreException {
			// Once a build is cancelled, returning false stops the visit from descending further.
			if( isCanceled()){
				console.println("", 1);
				console.println(getBuildErrorMsg(), 2);
				return false;
			}
			IResource resource = delta.getResource();
			// A resource that no longer exists is handled only as a removal, and its children are
			// not visited.
			if(!resource.exists()){
				if(delta.getKind() == IResourceDelta.REMOVED){
					handleRemoveResource(resource);
				}
				return false;
			}

			String   rPath     =   resource.getProjectRelativePath().toOSString();

			String   srcDir    =   getSRCDIR(resource.getProject()).toOSString().substring(1);

			switch(delta.getKind()){
				case IResourceDelta.ADDED:
				case IResourceDelta.REPLACED:
					// handle added resource
					if(isInSrcDir(resource)){
						// Marks an import in progress until handleConvertToASCII finishes.
						convertingResourcesInProgress = true;
						if(resource instanceof IFolder){
							createSubDirInDest((IFolder) resource);
						}else{
							checkIsPVXASCII(resource);
						}
					}
					break;
				case IResourceDelta.REMOVED:
					// handle removed resource
					handleRemoveResource(resource);
					break;

				case IResourceDelta.CHANGED:

					// handle changed resource
					checkPVX(resource, console);

					break;
			}
			//return true to continue visiting children.
			if(rPath.equals(srcDir) || isInSrcDir(resource) || rPath.equals("")){
				return true;
			}

			return false;
		}

		private void handleRemoveResource(IResource resource){
			// A removal of a resource still queued for moving is the move done by
			// doMoveResourceToOutput. It leaves the move queue and is queued for conversion
			// instead of being cleared from the DOM and output.
			if(resourcesToMove.contains(resource)){
				resourcesToMove.remove(resource);
				resourcesToConvert.add(resource);
			}else if(isInSrcDir(resource)){
				// Only a resource under the source folder has an output to remove.
				removeResourceFromDom(resource);
				EventManager.confirmJavXIsRunning();
				String srcFilePath 	= resource.getLocation().toOSString();
				String destFilePath =   covertSrcPathToDestAbsolutePath(resource);
				Properties bldProps   =   createArgProperties("REMOVED_RESOURCE_FROM_SRC", resource, srcFilePath, destFilePath);
				IProject project = resource.getProject();
				bldProps.put("PROJECT_LOCATION", project.getLocation().toOSString());

				EventManager.handleEvent(true, "REMOVED_RESOURCE_FROM_SRC", "PREFERENCE_CHANGE", bldProps);

			}
		}
		/**
		 * Removes a resource from the DOM directory
		 * @param resource
		 */
		private void removeResourceFromDom(IResource resource){
			if(resource.getParent() == null){
				return; //do nothing if the deleted resource doesn't have a parent
			}
			if(isInSrcDir(resource)){
				try {
				    String delCompiledDirTarget = convertSrcToDestRelativePath(resource, resource.getProject());
					doDeleteFleOrDir(resource, delCompiledDirTarget);
				} catch (CoreException e) {
					PvxUtil.log(e.getMessage(), e);
				}

				File domFile = findDomFile(resource);
				if(domFile.exists()){
					domFile.delete();
				}
			}
		}
	};

	/**
	 * This method recursively adds a child directory to the list off all children files.
	 * @param listOfAdded
	 * @param childsResource
	 * @throws CoreException
	 */
	private void addChildToList(StringBuffer listOfAdded, IResource childsResource) throws CoreException{
		if(childsResource instanceof IFolder){
			IFolder childFlder = (IFolder)childsResource;
			IResource[] membrs = childFlder.members();
			if(membrs != null){
				int memCnt = membrs.length;
				if(memCnt > 0){
					for(int x = 0; x < memCnt; x++){
						addChildToList(listOfAdded, membrs[x]);
					}
					return;

				}
			}

		}else{
			IPath   childsLocation     =   childsResource.getLocation();
			if(childsLocation != null){
				listOfAdded.append(childsLocation.toOSString());
				// Each path is followed by the separator, so a non-empty list ends with one. Empty
				// folders add nothing.
				listOfAdded.append('\u008A');
			}
		}
	}

	/**
	 * This method cleans up all the compiled files
	 */
	protected void clean(IProgressMonitor monitor) throws CoreException {
		// delete markers set and files created
		monitor.beginTask("Cleaning Compiled directory", 18 );

		cleanProjectCompDirs();
		getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);

		monitor.done();
	}

	/**
	 * Answers the currently running status
	 * @return
	 */
	public static boolean isBuilderRunning(){
		return buildInProgress;
	}
	/**
	 * Answers whether the builder is importing resources into the project
	 * @return
	 */
	public static boolean isConvertingResources(){
		return convertingResourcesInProgress;
	}

	/**
	 * Answers any read property
	 * @param args
	 * @param project
	 * @param key
	 * @return calculated property value
	 */
	public String initializePropertyFromArgsMap(Map args, IProject project, String key){
		if(args.containsKey(key)){
			String value = (String)args.get(key);
			return setPersPropOnRes(project, key, value);
		}
		return null;
	}

	/**
	 * Sets any persistant property in this framework
	 * @param project
	 * @param key
	 * @param value
	 * @return
	 */
	private String setPersPropOnRes(IProject project, String key, String value){
		try {
			project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", key), value);
			return value;
		}catch (CoreException e) {
			e.printStackTrace();
	    }

		return null;
	}

	/**
	 * Returns null: the builder declares no other projects whose deltas it needs.
	 */
	@SuppressWarnings("unchecked")
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
		// No build runs while a project wizard is still setting the project up.
		if(ProvideXNewWizard.isWizardRunning() || NewFromExisting.isWizardRunning()){
			return null;
		}
		EventManager.setMonitor(monitor);
		IProject project = getProject();
		// Clears the cancel flag and message left by an earlier build. isCanceled reads this flag.
		setBuildError(false);
		setBuildErrorMSg("");
		// Work queued by a previous build or visitor is finished before this build starts.
		handleConvertToASCII(project, monitor);

		StopWatch.start();
		EventManager.confirmJavXIsRunning();
		validateProjectBuilder(args, project);
		if(kind == FULL_BUILD){
			// A context-menu build passes its chosen resources in args instead of building the
			// whole source folder.
			if(args.containsKey(PVX_CONTEXTMNU_BUILD)){
				IResource[]       resourcesToBuild          =   (IResource[])args.get(PVX_CONTEXTMNU_BUILD);
				if(resourcesToBuild != null){
					int rCount = resourcesToBuild.length;

					notifyHostFullBuildStart(project, rCount);
					doMultpleResourceBuild(monitor, project, resourcesToBuild);
				}
			}else{
				IFolder fldr = project.getFolder(getSRCDIR(project));
				int rCount = getNumbResourcesInSrcDir(fldr);
				notifyHostFullBuildStart(project, rCount);
				fullBuild(monitor);
			}
			// buildInProgress is set by notifyHostFullBuildStart. The end event is sent only after
			// a start event.
			if(buildInProgress){
				notifyHostFullBuildEnd();
			}
		}else{

		    IResourceDelta delta = getDelta(project);
		    // A null delta means there is no earlier build state, so everything is rebuilt.
		    if(delta == null){
		    	fullBuild(monitor);
		    }else{
		        incrementalBuild(delta, monitor, project);
		    }
		}

		setOutlineView();
		ResourceManager.doUpdateProps();
		StopWatch.stop();
	    ConsoleDisplayManager console   = ConsoleDisplayManager.getDefault();
	    console.println("Build time: " + StopWatch.getElapsedTime(), 1);

		buildInProgress = false;
		EventManager.setMonitor(null);
		return null;
	}
	/**
	 * Sends a message to the host signalling an end of a full build
	 */
	public static void notifyHostFullBuildEnd(){
		Properties props = getFullBuildProps();
		if(props != null){
			EventManager.handleEvent(true, "FULL_BUILD", "FULL_BUILD_END", props);
		}
	}

	/**
	 * Notifies the host a full build has started
	 * @param project
	 * @param rCount
	 */
	public static void notifyHostFullBuildStart(IProject project, int rCount){
		buildInProgress = true;
		Properties props = new Properties();
		props.put("PROJECT_NAME", project.getName());
		props.put("PROJECT_LOCATION", project.getLocation());
		props.put("PROJECT_MEMBER_COUNT", Integer.toString(rCount));
		EventManager.handleEvent(true, "FULL_BUILD", "FULL_BUILD_START", props);
		// Kept so notifyHostFullBuildEnd sends the host the same properties as the start event.
		setFullBuildProps(props);
	}

	/**
	 * Checks if the default primary source and output directories have been defined
	 * and initializes the project properties from the builder arguments
	 * @param args
	 * @param project
	 * @throws CoreException
	 */
	@SuppressWarnings("unchecked")
    private void validateProjectBuilder(Map args, IProject project) throws CoreException{
		// With no builder arguments, project properties are left as they are.
		if(args.isEmpty()){
			return;
		}
		// Initialization happens only while the source link property is unset or empty.
		boolean needToInitializePrj = checkPrjFoldersDefined(project);
		if(needToInitializePrj){
			String linkSrc = initializePropertyFromArgsMap(args, project, "P_PROJECT_SRC_LINK_DIRECTORY");
			// When the source link is the default "src" and no absolute source directory was
			// given, the path is derived from the project. Example: project at C:\ws\P gives
			// C:\ws\P\src.
			if(linkSrc.equals(DEFAULT_SRCDIR.toOSString().substring(1))){
				if(args.containsKey("P_PROJECT_SRC_DIRECTORY")){
					String  val   =   (String) args.get("P_PROJECT_SRC_DIRECTORY");
					if(val == null || val.equals("")){
						IFolder srcDir = project.getFolder(DEFAULT_SRCDIR);
						String srcPath = srcDir.getLocation().toOSString();
						setPersPropOnRes(project, "P_PROJECT_SRC_DIRECTORY", srcPath);
					}
				}
			}else{
				initializePropertyFromArgsMap(args, project, "P_PROJECT_SRC_DIRECTORY");
			}

			String pOutputDir = initializePropertyFromArgsMap(args, project, "P_PROJECT_OUTPUT_LINK_DIRECTORY");
			// Same rule as the source directory, with "compiled" as the default output link
			// folder.
			if(pOutputDir.equals(DEFAULT_DESTDIR.toOSString().substring(1))){
				if(args.containsKey("P_PROJECT_OUTPUT_DIRECTORY")){
					String  val   =   (String) args.get("P_PROJECT_OUTPUT_DIRECTORY");
					if(val == null || val.equals("")){
						IFolder destDir = project.getFolder(DEFAULT_DESTDIR);
						String outputPath = destDir.getLocation().toOSString();
						setPersPropOnRes(project, "P_PROJECT_OUTPUT_DIRECTORY", outputPath);
					}
				}
			}else{
				initializePropertyFromArgsMap(args, project, "P_PROJECT_OUTPUT_DIRECTORY");
			}
		}
	}
	/**
	 * Checks if the default project folders have been declared.
	 * @param project
	 * @return
	 * @throws CoreException
	 */
    private boolean checkPrjFoldersDefined(IProject project) throws CoreException{
		String relativeInputPath = project.getPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_SRC_LINK_DIRECTORY"));
		boolean needToInitializePrj;
		if(relativeInputPath == null ||  relativeInputPath.equals("")){
			needToInitializePrj = true;
		}else{
			needToInitializePrj = false;
		}
		return needToInitializePrj;
	}

	/**
	 * Answers the number of resources for the build process
	 * @param sourceFolder
	 * @return
	 */
	public static int  getNumbResourcesInSrcDir(IFolder sourceFolder){
		return getMemberCount(sourceFolder);
	}
	/**
	 * Answers the count for the number of members for each folder
	 * @param resource
	 * @return
	 */
	private static int  getMemberCount(IResource resource){
		int ctr = 0;
		if(resource instanceof IContainer){
			IContainer folder = (IContainer)resource;
			if(folder.exists()){
				try {
					IResource[] members = folder.members();
					if(members != null){
						int numbMembers = members.length;
						// Counts members at every depth, folders included. A src holding one file
						// and folder a/ with two files gives 2 + 2 = 4.
						ctr += numbMembers;
						for(int x = 0; x < numbMembers; x++){
							ctr += getMemberCount(members[x]);
						}
						return ctr;
					}
				} catch ( CoreException e) {
					PvxUtil.log(e.getMessage(), e);
				}
			}
		}
		return ctr;
	}

	/**
	 * Refreshes the view.
	 */
	private void setOutlineView(){
		// The outline can only be updated on the UI thread. Off it, this re-enters through
		// syncExec, which waits for completion.
		if(Display.getCurrent() == null){
			Display.getDefault().syncExec(new Runnable(){

				public void run() {
					setOutlineView();
				}

			});
			return;
		}
		PvcOutline pvo = getOutlineView();
		if(pvo != null){
			pvo.updateDomList(true, PvcOutline.getEditingFile());
		}
	}

	/**
	 * This is the main method to the builder.  It builds the single resource.
	 * @param resource
	 * @param console
	 * @return
	 */
	public boolean checkPVX(IResource resource,  ConsoleDisplayManager console) {
	     if (resource instanceof IFile && isInSrcDir(resource)) {
		    if(console == null){
		        console = ConsoleDisplayManager.getDefault();
		    }
		    IFile srcFile = (IFile)resource;

		    confirmParentFolders(srcFile);
		    boolean isPvxSrcFile = true;
			// Files already flagged as resources skip the ASCII and extension checks.
			String isResourceProp = PvxUtil.getFileProperty(srcFile, "isResourcePreference");
			boolean isRsrc = Boolean.parseBoolean(isResourceProp);
			isPvxSrcFile =!isRsrc;
			String extension = srcFile.getFileExtension();
		    IPreferenceStore prefStore = PvxUtil.getPrefsStore();
			if(isPvxSrcFile){
				boolean isAscii = checkIsPVXASCII(resource); //verify type of file
				// checkIsPVXASCII can set isResourcePreference, so the flag is read again.
				isResourceProp = PvxUtil.getFileProperty(srcFile, "isResourcePreference");
				isRsrc = Boolean.parseBoolean(isResourceProp);
				isPvxSrcFile =!isRsrc;
				if(isAscii && isPvxSrcFile){
					if(extension != null && !extension.equals("")){
						String isCheckingExtensions = PvxUtil.getFileProperty(srcFile, "isFileExtesionCheck");
						boolean isExtensionChecking = Boolean.parseBoolean(isCheckingExtensions);
						if(isExtensionChecking){
							// Extension filtering applies only when the file's isFileExtesionCheck
							// property is true.
							isPvxSrcFile = ExtensionUtil.isPvxEditorExtension(extension);
						}
					}else{
						// Files without an extension are compiled only when P_BUILD_FILES_NO_EXT
						// is set.
						boolean bldFilesNoExt   =   prefStore.getBoolean("P_BUILD_FILES_NO_EXT");
						if( !bldFilesNoExt){
							isPvxSrcFile = false;
						}
					}
				}
			}


		    IProject project = resource.getProject();
		    String trgFile = convertSrcToDestRelativePath(srcFile, project);

			Path output = new Path(trgFile);
			IFile outputFile = project.getFile(output);
			//This clears out the file for compilation, including ones that convert to and from resources
			if(outputFile.exists()){
				try {
			        outputFile.delete(true, null);
				} catch (CoreException e) {
					PvxUtil.log(e.getMessage(), e);
				}
			}
			//clear out any build errors from previous build
			deleteMarkers(srcFile);

			//This test is here in case the file is marked as a resource
			if(isPvxSrcFile){


			   // Files queued for conversion are not compiled here; handleConvertToASCII handles
			   // them. The method still returns true for them.
			   if(!resourcesToConvert.contains(srcFile)){ //Do not compile resources marked in this list

				   String srcFilePath 	= srcFile.getLocation().toOSString();
				   String destFilePath =   covertSrcPathToDestAbsolutePath(srcFile);

				   String consoleMsg = "Compile Program: " + resource.getFullPath().toOSString();
				   console.println(consoleMsg, 1);
				   createCommandLineAndRunCompiler("BUILDONE", srcFile, srcFilePath, destFilePath);

					handleTestFolders(srcFile);
					informBuiltListeners(srcFile);

			   }
			   // True means a program compile was attempted. buildEachResource uses it to mark the
			   // output as derived.
			   return true;
		    }

		    /**********************************************************************
		     *
		     * This is the logic for files considered to be resources and data files
		     *
		    ***********************************************************************/
		    try {

		    	String isPvxData = PvxUtil.getFileProperty(srcFile, "isPvxDataPreference");
		    	// An empty data flag means the file was never classified, so the header is read to
		    	// set it.
		    	if(isPvxData.equals("")){
		    		checkIsPVXASCII(srcFile);
		    		isPvxData = PvxUtil.getFileProperty(srcFile, "isPvxDataPreference");
		    	}
				String srcFilePath 	= srcFile.getLocation().toOSString();
				String destFilePath =   covertSrcPathToDestAbsolutePath(srcFile);

				String buildType;
			    if(Boolean.parseBoolean(isPvxData)){
			    	boolean buildDataFiles   =   prefStore.getBoolean("P_BUILD_DATAFILES");
				    // Data files are skipped unless P_BUILD_DATAFILES is set. Files with a NOMADS
				    // editor extension are always built.
				    if(!buildDataFiles && (extension == null || !ExtensionUtil.isNomadsEditorExtension(extension)) ){
				    	return false;
				    }
			        boolean exportXML      =   ExtensionUtil.isNomadsEditorExtension(srcFile.getFileExtension());
			        if(exportXML){
			        	buildType = "BUILDTYPE_NOMADSLIB";
			        }else{
			        	buildType = "DATAFILE";
			        }
			    }else{

			        boolean buildResources   =   prefStore.getBoolean("P_BUILD_RESOURCES");
				    if(!buildResources){
				    	return false;
				    }
			    	buildType = "BUILDTYPE_OTHERFILE";
			    }
				createCommandLineAndRunCompiler(buildType, srcFile, srcFilePath, destFilePath);

				String consoleMsg = "Copy Resource: " + resource.getFullPath().toOSString();
				console.println(consoleMsg, 2);
				// The source is also copied into the output, overwriting, after the compiler event
				// has run. IResource.copy never overwrites, so what the event wrote is deleted first.
				outputFile.refreshLocal(IResource.DEPTH_ZERO, null);
				if(outputFile.exists()){
					outputFile.delete(true, null);
				}
				srcFile.copy(outputFile.getFullPath(), true, null);

			    outputFile.refreshLocal(IResource.DEPTH_ZERO, null);
	            if(outputFile.exists()){
	               try {
	                   outputFile.setDerived(true);
	               } catch (CoreException e) {
	                   PvxUtil.log(e.getMessage(), e);
	               }
	            }

				handleTestFolders(srcFile);

			} catch (CoreException e) {
		       PvxUtil.log(e.getMessage(), e);
		    }
	    }else{
			return false;
		}
		return false;
	}
	/**
	 * Tells all regestered save listeners that the file has been built so they can take action,
	 * such as update the adviser
	 * @param file
	 */
	private void informBuiltListeners(IFile file){
		int         count   =   saveListenerList.size();
		if(!saveListenerList.isEmpty()){
			for(int x = 0; x < count; x++){
				saveListenerList.get(x).fileSaved(file);
			}
		}

	}
	/**
	 * Adds an IPvxSaveListener
	 * @param saveListener
	 */
	public static void addSaveListener(IPvxSaveListener saveListener){
		saveListenerList.add(saveListener);
	}
	/**
	 * Removes an IPvxSaveListener
	 * @param saveListener
	 */
	public static void removeSaveListener(IPvxSaveListener saveListener){
		saveListenerList.remove(saveListener);
	}

	/**
	 * This method confirms that the parent
	 * containers, folders, have been added to the OUTPUT folder if they are missing.
	 * This can happen when a folder that is dropped onto the project
	 * contains other folders.
	 * @param srcFile
	 */
	private static void confirmParentFolders(IFile srcFile){
		ArrayList<IContainer> parentsToCreate = new ArrayList<IContainer>();
		IProject project        =   srcFile.getProject();
		Path                srcRootPath     =  ProvideXBuilder.getSRCDIR(project);
		IFolder srcRootFolder    =   project.getFolder(srcRootPath);

		IContainer parent = srcFile.getParent();
		while(parent != null){
			// The folders between the file and the source root are collected nearest-first. They
			// are then created in reverse so parents come before children. For src/a/b/f.pvx the
			// list is [b, a], and a is created first.
			if(parent.equals(srcRootFolder) ){ //don't add, stop
				break;
			}
			parentsToCreate.add(parent);
			parent = parent.getParent();
		}
		Path rootOutput = ProvideXBuilder.getOutputLinkDIR(project);
		IFolder rootFolder       =   project.getFolder(rootOutput);
		if(!rootFolder.exists()){
	        try {
	            rootFolder.create(true, true, null);
	            rootFolder.setDerived(true);
	        } catch (CoreException e) {
	           PvxUtil.log(e.getMessage(), e);
	        }
		}
		if(!parentsToCreate.isEmpty()){
			Object[] parents = new Object[parentsToCreate.size()];
			parents = parentsToCreate.toArray(parents);
			int numbParents = parents.length-1;
			for(int x = numbParents; x > -1; x--){
				syncInOutPutFolder((IContainer)parents[x], project);
			}
		}

	}
	/**
	 * This method synchronizes the INPUT and OUTPUT directories.  Used when folders are first dropped
	 * on the INPUT tree.  Drilling into the directory tree causes the IDE to add new folders to the
	 * input tree.
	 * @param folder
	 * @param project
	 */
	public static void syncInOutPutFolder(final IContainer folder, final IProject project){
		// Folder creation runs on the UI thread, as createSubDirInDest expects.
		if(Display.getCurrent() == null){
			Display.getDefault().syncExec(new Runnable(){

				public void run() {
					syncInOutPutFolder(folder, project);
				}
			});
		}else{
			createSubDirInDest((IFolder)folder);
		}

	}
	/**
	 * This method should be executed inside the UI thread.  Creates a folder in one of the source
	 * folders if they exists at compile time.
	 * @param resource
	 */
	private static void createSubDirInDest(IFolder resource){
		IProject project = resource.getProject();
		String trgFile = convertSrcToDestRelativePath(resource, project);
		// Null means the path could not be mapped into the output tree, so nothing is created.
		if(trgFile == null){
			return;
		}
		Path output = new Path(trgFile);
		IFolder outputFolder    =   project.getFolder(output);
		if(!outputFolder.exists()){
	        try {
	            outputFolder.create(true, true, null);
	            outputFolder.setDerived(true);
	        } catch (CoreException e) {
	            PvxUtil.log(e.getMessage(), e);
	        }
		}
	}

	/**
	 * Creates a command line argument for the ProvideX compiler
	 * @param buildtype	The type of build: BUILDONE, DATAFILE, BUILDTYPE_OTHERFILE
	 * @param srcFile 	The source file path
	 * @param srcFilePath
	 * @param destFilePath
	 */
	private static void createCommandLineAndRunCompiler(String buildtype, IFile srcFile, String srcFilePath, String destFilePath){
		Properties props = createArgProperties(buildtype, srcFile, srcFilePath, destFilePath);
		runPvxCompiler(srcFile, props);
	}

	/**
	 * Creates a properties object with arguments for the builder
	 * @param buildtype
	 * @param srcFile
	 * @param srcFilePath
	 * @param destFilePath
	 * @return
	 */
	private static Properties createArgProperties(String buildtype, IResource srcFile, String srcFilePath,
            String destFilePath) {
        String domDir = ResourceManager.getDOM_DIRECTORY(srcFile.getProject());
		String buildLog = domDir + new Path("/" + BUILDLOG_NAME).toOSString();
		String dotPath = translatePath(srcFile.getProjectRelativePath().toString());
		String domFile = new Path(domDir + "/" + dotPath).toOSString();
		String builderArgumentsFile = new Path(domDir + "/" + "BuildArguments.properties").toOSString();
		String filePassword = PvxUtil.getFileProperty(srcFile, "passwordPreference");
		String ownerCode = PvxUtil.getFileProperty(srcFile, "ownerCodePreference");
		String fileFlags = PvxUtil.getFileProperty(srcFile, "ownerFlagsPreference");
		String isLineNumbsReq = PvxUtil.getFileProperty(srcFile, "isLineNumbersRequiredPreference");
		return buildPropertiesFile(buildtype, srcFilePath, destFilePath, domFile, buildLog,
		        filePassword, builderArgumentsFile, ownerCode, fileFlags, isLineNumbsReq);
    }
/**
 * Converts delimeters in filename
 * @param projectRelativePath
 * @return
 */
	public static final String translatePath(String projectRelativePath){
		// Flattens a project-relative path into one DOM file name: "src/lib/x.pvx" becomes
		// "src.lib.x.pvx".
		return projectRelativePath.replaceAll("/", ".");
	}

	/**
	 * Creates a new property object with arguments
	 * @param buildType
	 * @param srcFilePath
	 * @param destFilePath
	 * @param domFile
	 * @param buildLog
	 * @param filePassword
	 * @param builderArgumentsFile
	 * @param ownerCode
	 * @param fileFlags
	 * @param isLineNumbsReq
	 * @return
	 */
    private static Properties buildPropertiesFile(String buildType, String srcFilePath, String destFilePath, String domFile, String buildLog, String filePassword,
            String builderArgumentsFile, String ownerCode, String fileFlags, String isLineNumbsReq) {
        Properties buildProps = new Properties();
		buildProps.put("BUILDTYPE", buildType);
		buildProps.put("SourceFile", srcFilePath);
		buildProps.put("Destination", destFilePath);
		buildProps.put("DomDir", domFile);
		buildProps.put("Buildlog", buildLog);
		buildProps.put("isLineNumbersRequiredPreference", isLineNumbsReq);
		// Empty password, owner and flag values are left out of the properties entirely.
		if(!filePassword.equals("")){
			buildProps.put("PROPERTY_FILE_KEY_PASSWORD", filePassword);
		}
		if(!ownerCode.equals("")){
			buildProps.put("OWNER", ownerCode);
		}
		if(!fileFlags.equals("")){
			buildProps.put("FLAGS", fileFlags);
		}
		buildProps.put("BuildFilePath", builderArgumentsFile);
		String errorScanner;
		// Data and NOMADS builds use the data-file scanner; every other build type uses ErrorScan.
		if(buildType.equals("DATAFILE") || buildType.equals("BUILDTYPE_NOMADSLIB")){
			errorScanner = ProvideXOOADPlugin.getPvxPluginInstance().getPvxHelperPath() + PVXDATAFILE_SCAN_PROGRAM;
		}else{
			errorScanner = ProvideXOOADPlugin.getPvxPluginInstance().getPvxHelperPath() + ERROR_SCAN_PROGRAM;
		}
		buildProps.put("ERRORSCANPRG", new Path(errorScanner).toOSString());
        return buildProps;
    }

    /**
	* Stores all the properties for the builder in a file for use by the compiler
	* @param buildprops
	* @return
	*/
	private static boolean writePropertiesToFile(Properties buildprops){
		FileOutputStream				fos         = null;
		try {
			fos = new FileOutputStream(
					buildprops.getProperty("BuildFilePath"));
			buildprops.store(fos, "ProvideX Builder Properties File");
		}
		catch (IOException e) {
		    PvxUtil.log(e.getMessage(), e);
			return false;
		}finally{
		    if(fos != null){
		        try {
                    fos.close();
                } catch (IOException e) {
                    PvxUtil.log(e.getMessage(), e);
                }

		    }
		}
		return true;
	}

	/**
	 * This will determine the location of the output file
	 * @param inputResource
	 * @return
	 */
	public static String covertSrcPathToDestAbsolutePath(IResource inputResource, IProject project) {
		String relativeOutputPath   =   convertSrcToDestRelativePath(inputResource, project);
		Path outputPath             =   ProvideXBuilder.getDESTDIR(project);
		String outputStr            =   outputPath.toOSString();

		// relativeOutputPath starts with the output link folder name, and getDESTDIR is already
		// that folder's absolute path. The first segment is dropped, so "compiled\lib\x.pvx"
		// becomes DESTDIR + "\lib\x.pvx".
		int indxSep = relativeOutputPath.indexOf(File.separatorChar);
		if(indxSep > -1){
			relativeOutputPath = relativeOutputPath.substring(indxSep + 1);
		}

		return new Path(outputStr + '/' + relativeOutputPath).toOSString();
	}
	/**
	 * This will determine the location of the output file
	 * @param inputResource
	 * @return
	 */
	public String covertSrcPathToDestAbsolutePath(IResource inputResource) {
		IProject project = getProject();
		return covertSrcPathToDestAbsolutePath(inputResource, project);
	}
	/**
	 * This will determine the location of the output file
	 * @param inputResource
	 * @return
	 */
	public static String convertSrcToDestRelativePath(IResource inputResource, IProject project) {

	    String input = inputResource.getProjectRelativePath().toOSString(); //the path to the source file
		if(input == null || input.equals("")){
			return null;
		}

		Path link = getOutputLinkDIR(project);
		Path relSrcFolder = getSRCDIR(project);

		// The output link folder is created on demand. A failed create is ignored here and shows
		// up only as the null return below.
		IResource linkFolder = project.findMember(link);
		if(linkFolder == null){
		    IFolder outputfldr = project.getFolder(link);
		    try {
                outputfldr.create(true, true, null);
                linkFolder = project.findMember(link);
            } catch (CoreException e) {
            }
            if(linkFolder == null){
    			WorkbenchPlugin.log("Link folder is null");
    			return null;

            }
		}

        // For the source folder "/src" this gives "src/" (or "src\" on Windows) once the leading
        // separator is stripped. The trailing separator keeps "srcx" folders from matching.
        String searchTarget = new Path(relSrcFolder.toOSString() + "/").toOSString();

	    // Strip a leading separator so the folder matches the project relative path
	    if(searchTarget.startsWith("/") || searchTarget.startsWith("\\")){
	        searchTarget = searchTarget.substring(1);
	    }

	    // Everything after the first occurrence of the source folder is kept. For example,
	    // "src\lib\x.pvx" becomes "lib\x.pvx".
	    int indxOfSrc = input.indexOf(searchTarget);
		if(indxOfSrc > -1){
		    input = input.substring(indxOfSrc + searchTarget.length());

	        if(inputResource instanceof IFile){
	            String outputFileName = PvxUtil.getFileProperty(inputResource, "P_OUTPUT_FILE_NAME");
	            // P_OUTPUT_FILE_NAME replaces only the last segment. "lib/x.pvx" with the name
	            // "y.pvx" becomes "lib/y.pvx".
	            if(outputFileName == null || outputFileName.equals(inputResource.getName()) || outputFileName.trim().equals("")) { //it uses its original path
	                ;
	            }else{
	                input    =   PvxUtil.replaceAll(input, "\\", "/");
	                int indxDlm = input.lastIndexOf('/');
	                // A file directly in the source root has no "/" left, so the whole path
	                // becomes the configured name.
	                if(indxDlm > 0){
	                    String oldPath = input.substring(0, indxDlm+1);
	                    input = oldPath + outputFileName;
	                }else{
	                    input = outputFileName.trim();
	                }
	            }
	        }
	        String dest = linkFolder.getProjectRelativePath().toString() + "/" + input;
			dest = new Path(dest).toOSString();
			return dest;
		}else{
			WorkbenchPlugin.log("Can't find source directory: " + relSrcFolder.toOSString());
			return null;
		}
	}
	/**
	 * Deletes all compiler markers from the resource
	 * @param file
	 */
	private static void deleteMarkers(IFile file) {
		try {
			file.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		}
		catch (CoreException e) {
		    PvxUtil.log(e.getMessage(), e);
		}
	}
	/**
	 * Makes a call to generate formatted code
	 * @param srcFile
	 * @param destFilePath
	 */
	public final static  void generateFormattedSourceFile(IFile srcFile,
			String destFilePath){

		String srcFilePath 		= srcFile.getLocation().toOSString();

		String domDir = ResourceManager.getDOM_DIRECTORY(srcFile.getProject());
		String buildLog = domDir + new Path("/" + BUILDLOG_NAME).toOSString();

		String builderArgumentsFile = new Path(domDir + "/" + "BuildArguments.properties").toOSString();
		String filePassword = PvxUtil.getFileProperty(srcFile, "passwordPreference");
		String isLineNumbsReq = PvxUtil.getFileProperty(srcFile, "isLineNumbersRequiredPreference");
		String dotPath = translatePath(srcFile.getProjectRelativePath().toString());
		String domFile = new Path(domDir + "/" + dotPath).toOSString();
		// In this call destFilePath fills the SourceFile slot and the source file fills
		// Destination, the reverse of createArgProperties.
		Properties buildProps = buildPropertiesFile("BUILDTYPE_STRIPLINES_PREP", destFilePath, srcFilePath, domFile, buildLog, filePassword,
				 builderArgumentsFile, "", "", isLineNumbsReq);

		writePropertiesToFile(buildProps);

		RunUtil.runProgram("INCREMENTAL_BUILD", getPvxBuilderProgram(), " -hd ", RunUtil.getPathToIni(srcFile.getProject()),
								new String[] {buildProps.getProperty("BuildFilePath").toString()}, true, buildProps);
	 }

	/**
	 * This method explicitly runs the provideX compiler
	 * @param srcFile
	 * @param buildProps
	 */

	private static synchronized void runPvxCompiler(IFile srcFile, Properties buildProps){
		try{
			Process prc;

			Vector msgs = new Vector();
			checkCodeStyle(srcFile, msgs);
		    RunUtil.getPathToIni(srcFile.getProject());

			String pvxExePath = new Path(PvxUtil.getPvxPath(srcFile)).toOSString();
			String builderPrg = getPvxBuilderProgram();
			String prg = '\"' + pvxExePath + "\" -hd " + '\"'+ builderPrg+ '\"';
			String compilerCommand = prg + " -arg " + '\"' + buildProps.getProperty("BuildFilePath") + '\"';

			String defExePath = PvxUtil.getDefaultPvxPath();
			String evntName;
			if(defExePath != null && defExePath != ""){
				defExePath =   new Path(defExePath).toOSString();
			}else{
				defExePath = pvxExePath;
			}

			if(pvxExePath.toUpperCase().equals(defExePath.toUpperCase())){
				evntName = "INCREMENTAL_BUILD";
			}else{
				buildProps.put("BUILDER_EXE", pvxExePath);
				evntName = "INCREMENTAL_BUILD_ALT_EXE";
			}
			// The event manager gets the first chance to run the compile. The compiler process is
			// started here only when the event was not handled.
			boolean handled = EventManager.handleEvent(true, evntName, compilerCommand, buildProps);
			int exitVal = 0;
			String isAResource = PvxUtil.getFileProperty(srcFile, "isResourcePreference");
			boolean isResourceFile = Boolean.parseBoolean(isAResource);
			// Resource files stop after the event is sent. No process is run and no log is
			// scanned.
			if(isResourceFile){
				return;
			}
			if(!handled){
				writePropertiesToFile(buildProps);
				prc = Runtime.getRuntime().exec(org.eclipse.debug.core.DebugPlugin.parseArguments(compilerCommand));
				exitVal = prc.waitFor();
			}

			// A handled event leaves exitVal at 0, so the build log is still scanned in that case.
			if(exitVal == 0){
			 	String buildLog = buildProps.getProperty("Buildlog");
			    File errorLog = new File(buildLog);

			    if(errorLog.exists()){
					PvxProblem.scanPvxErrorLogFile(errorLog, srcFile, msgs);
					PvxProblem.markAllProblemFiles(msgs.elements());
					// The log is deleted after scanning so the next compile does not re-report
					// these problems.
					errorLog.delete();
			    }
			}else{
				ConsoleDisplayManager console   = ConsoleDisplayManager.getDefault();
				console.println("ProvideX error building " + srcFile.getName(), 4);
			}
		 }catch(Exception e){
		     PvxUtil.log(e.getMessage(), e);
		}
		 return;
    }

	/**
	 * Checks for missing folders for the test resources
	 * @param srcFile
	 */
	private static boolean confirmParentTestFolders(IResource srcFile, IFolder testFolder, String outDirPath){
		ArrayList<IContainer> parentsToCreate = new ArrayList<IContainer>();
		IProject project        =   srcFile.getProject();
		Path                srcRootPath     =  ProvideXBuilder.getSRCDIR(project);
		IFolder srcRootFolder    =   project.getFolder(srcRootPath);

		String srcRoot = srcRootFolder.getFullPath().toPortableString();

		IContainer parent = srcFile.getParent();
		while(parent != null){
			// The same walk as confirmParentFolders. Here the mirrored folders are created under
			// the test folder instead of the output folder.
			if(parent.equals(srcRootFolder) ){ //don't add, stop
				break;
			}
			parentsToCreate.add(parent);
			parent = parent.getParent();
		}

		// Returns false when the test folder is missing, and also when any folder create fails.
		if(!testFolder.exists()){
			PvxUtil.log("Test folder does not exist", null);
			return false;
		}
		if(!parentsToCreate.isEmpty()){
			int x;
			int numbParents = parentsToCreate.size()-1;
			for(x = numbParents; x > -1; x--){
					IContainer folder =   parentsToCreate.get(x);
					String trgFile = folder.getFullPath().toPortableString();
					// srcRoot is removed from the folder path. For example, "/P/src/lib" becomes
					// "/lib", which is appended to the test folder path.
					trgFile = trgFile.replaceFirst(srcRoot, "");
					IPath           locationOfTarget     =   testFolder.getFullPath();

					String outputFile = locationOfTarget + trgFile;
					Path output = new Path(outputFile);

					if(folder.getType() == IResource.FOLDER){
						IContainer rootContainer = ResourcesPlugin.getWorkspace().getRoot();
						IFolder outputFolder    =   rootContainer.getFolder(output);
						if(!outputFolder.exists()){
					        try {
					            outputFolder.create(true, true, null);
					        } catch (CoreException e) {
					            IStatus status  =   e.getStatus();
					            if(status != null && status.getMessage() != null){
					               PvxUtil.log(status.getMessage(), e);
					            }else{
					                PvxUtil.log(e.getMessage(), e);
					            }
					            return false;
					        }
						}
					}
			}
			return true;
		}
		return true;
	}

	/**
	 * This method handles test process for unit tests.
	 * There can be any number of test folders in a project, possibly outside the project
	 * in the form of a link.
	 * Build the file and move a copy to the test directory
	 * @param srcFile Resource to copy to test directory
	 */
	private static void handleTestFolders(IFile srcFile){
			IProject            project     =   srcFile.getProject();

            String outDirPath = null;
            try {
                outDirPath = project.getPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_LINK_DIRECTORY"));
            } catch (CoreException e1) {
                return;
            }
            IResource outputDir = project.findMember(outDirPath);
            if(outputDir == null){ //output directory could be a link
                return;
            }

			QualifiedName key = new QualifiedName("com.elderix.ooadide", "P_TESTFOLDER_LIST");
			try {
				String testFolders = outputDir.getPersistentProperty(key);
				if(testFolders != null && !testFolders.trim().equals("")){
					// P_TESTFOLDER_LIST holds ";"-separated workspace paths, each optionally
					// followed by "=..." which is dropped. "/P/tests=x;/Q/t" yields "/P/tests" and
					// "/Q/t".
					StringTokenizer testFoldersToke = new StringTokenizer(testFolders, ";");
					IContainer rootContainer = ResourcesPlugin.getWorkspace().getRoot();
					while(testFoldersToke.hasMoreTokens()){
						String nxt  =   testFoldersToke.nextToken();
					    int indxOflinkDlm = nxt.indexOf("=");
					    if(indxOflinkDlm > 0){
					        nxt = nxt.substring(0, indxOflinkDlm);
					    }
                        IResource testFolder = rootContainer.findMember(nxt); //needs to accept soft links

                        if(testFolder != null){

    						ConsoleDisplayManager console   = ConsoleDisplayManager.getDefault();

    						boolean hasTestDirectory = confirmParentTestFolders(srcFile, (IFolder)testFolder, outDirPath);
    						if(hasTestDirectory){
		                        IPath           testFolderPath     =   testFolder.getFullPath();

								String outputFile = convertSrcToDestRelativePath(srcFile, project);
								// The output link prefix is swapped for the test folder, so
								// "compiled/lib/x.pvx" becomes "/P/tests/lib/x.pvx".
								String destFile =   outputFile.replaceFirst(outDirPath, testFolderPath.toPortableString());

		                        Path theDestination = new Path(destFile);

								if(theDestination != null){
								    IResource targetDest = rootContainer.findMember(theDestination);
								    if(targetDest != null && targetDest.exists()){
		                                // IResource.copy fails when the destination exists, so the
		                                // old copy is deleted first.
		                                targetDest.delete(true, null);
		                                targetDest.refreshLocal(IResource.DEPTH_ONE, null);
								    }

									Path outputPath = new Path(outputFile);
									// The compiler writes outside the workspace API, so the output
									// is refreshed before it can be found.
									outputDir.refreshLocal(IResource.DEPTH_INFINITE, null);
									IResource srcForCopy = project.findMember(outputPath);
									if(srcForCopy != null && srcForCopy.exists()){
		                                srcForCopy.copy(theDestination, true, null);

										testFolder.refreshLocal(IResource.DEPTH_ONE, null);
										console.println("Copy Resource to: " + theDestination.toOSString() , 2);
									}else{
									    console.println("Failed could not copy Resource to: " + theDestination.toOSString() , 4);
									}
								}
							}else{
							    console.println("Failed could not copy Resource: " + srcFile.getName() + " to " + testFolder.getFullPath(), 4);
							}
						}
		    		}
				}
			} catch (CoreException e) {
				PvxUtil.log(e);
			}

		}
	/**
	 * Erases the contents of the DOM and DEST directories
	 */
	private void cleanProjectCompDirs() {
	    IProject            project     =   getProject();
	    Path destPath = getDESTDIR(project);
	    if(destPath == null){
	    	return;
	    }
		String        destDir             =   destPath.toOSString();
		String        domDir             =   ProvideXOOADPlugin.getPvxDOMPath(project);
		clearDirectory(destDir);
		clearDirectory(domDir);
	}
	/**
	 * Clears all contents of a given directory
	 * @param destDir
	 */
	private void clearDirectory(String destDir){
		File dirToDelete = new File(destDir);
		if(dirToDelete.isDirectory()){
			// Files are deleted recursively, but the subdirectories themselves are kept.
			File[] dirContents = dirToDelete.listFiles();
			if(dirContents != null){
				int len = dirContents.length;
				for(int x = 0; x < len; x++){
					if(dirContents[x].isFile()){
						dirContents[x].delete();
					}else{
						clearDirectory(dirContents[x].getAbsolutePath());
					}
				}
				return;
			}
		}
	}

	/**
	 * Full namespace build method
	 * @param monitor
	 * @throws CoreException
	 */
	protected void fullBuild(final IProgressMonitor monitor) throws CoreException {
	    // A missing source folder ends the full build before anything is cleaned.
	    IProject project = getProject();
		IFolder sourceFolder = project.getFolder(getSRCDIR(project));
		if(!sourceFolder.exists()){
			return;
		}
		IResource[] resources = sourceFolder.members();

		// The output and DOM directories are emptied before every full build.
		cleanProjectCompDirs();

		doMultpleResourceBuild(monitor, project, resources);
	}

	private void doMultpleResourceBuild(IProgressMonitor monitor, IProject project,
            IResource[] resources) throws CoreException {
        // This is the loop to build all resources
	    ConsoleDisplayManager console = ConsoleDisplayManager.getDefault();
		// The console is cleared, so only this build's messages remain.
		console.clear();
		console.println("", 1);
		console.println("Builder running", 1);
		console.println("", 1);

		int numbRes = resources.length;
		monitor.beginTask("Building project" + project.getName(), numbRes);
		for(int x = 0; x < numbRes; x++){
		    buildEachResource(resources[x], console, monitor);
		    monitor.setTaskName("Building" + resources[x].getName());
		    monitor.worked(x/2);
		    // A user cancel on the monitor sets the build error flag. The isCanceled check right
		    // after then ends the loop.
		    if(monitor.isCanceled()){
		        terminatePvxBuilds();
		    }


		    if( isCanceled()){
		        console.println("", 1);
		        console.println(getBuildErrorMsg(), 2);
		        monitor.done();
		        return;
		    }
		}
		// Conversions queued while files were checked are processed after all resources are built.
		handleConvertToASCII(project, monitor);
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		monitor.done();

		if( isCanceled()){
		    console.println("", 1);
		    console.println(getBuildErrorMsg(), 2);
		    monitor.done();
		    return;
		}
		console.println("", 1);
		console.println("Build done", 1);
    }
	/**
	 * Builds a resource, usually a file, but can be a directory
	 * @param resource to build
	 * @param console
	 * @param monitor
	 */
	private void buildEachResource(IResource resource, ConsoleDisplayManager console, IProgressMonitor monitor) {
        if(!resource.exists()){
			return;
		}
		if(resource instanceof IContainer){
			// Containers outside the source tree are skipped with all their children.
			if(!isInSrcDir(resource)){
				return;
			}
		    IContainer flder = (IContainer)resource;
		    if(flder.exists()){
	            try {
	                IResource[] children = flder.members();
	                int numbChildren = children.length;
	                monitor.subTask("Building Folder:" + flder.getName());
	                for( int x = 0; x < numbChildren; x++){
	                   buildEachResource(children[x], console, monitor);
	                   monitor.worked(x);
	                   if(monitor.isCanceled()){
	                       terminatePvxBuilds();
	                   }
	                   if( isCanceled()){
	                       console.println("", 1);
	                       console.println(getBuildErrorMsg(), 2);
	                       monitor.done();
	                       return;
	                   }
	                }
                    return;
	            } catch (CoreException e) {
	                PvxUtil.log(e.getMessage(), e);
	                return;
	            }
		    }
		}else{
	        boolean buildSuccess = checkPVX(resource, console);
			// Output produced by a program compile is marked derived.
			if(buildSuccess){

			    IFile srcFile = (IFile)resource;
				IProject project = resource.getProject();
				String trgFile = convertSrcToDestRelativePath(srcFile, project);
				Path output = new Path(trgFile);

				IFile outputFile;
                try {
                    outputFile = project.getFile(output);
                    outputFile.refreshLocal(IResource.DEPTH_ZERO, null);
    				if(outputFile.exists()){
    				    try {
                            outputFile.setDerived(true);
                        } catch (CoreException e2) {
                            PvxUtil.log(e2.getMessage(), e2);
                        }
                    }
                } catch (Exception e1) {
                    PvxUtil.log(e1.getMessage(), e1);
                }
			}
		}
    }

	/**
	 * This should happen when a user cancels a build, this will try to stop all processes
	 * about to compile or are in the queue
	 */
	public static void terminatePvxBuilds(){
	    setBuildError(true);
	    setBuildErrorMSg("Build Cancelled");
		// Also clears the event manager's blocks so queued compiles do not keep waiting.
		EventManager.clearAllBlocks();
	}
	/**
	 * This method builds the individual files upon a save event
	 * @param delta
	 * @param monitor
	 * @param project
	 * @throws CoreException
	 */
	protected void incrementalBuild(IResourceDelta delta,
			IProgressMonitor monitor, IProject project) throws CoreException {

		monitor.beginTask("Running ProvideX Compiler", IProgressMonitor.UNKNOWN);

		IResourceDelta[] affected = delta.getAffectedChildren();
		int len = affected.length;
		Path srcDir     =   ProvideXBuilder.getSRCDIR(project);
		IResource srcFolder = project.findMember(srcDir);
		boolean inSrcDir = false;
		for(int x = 0; x < len; x++){
			IResource res = affected[x].getResource();
			// Only the source folder's direct children are checked for a move started by this
			// builder.
			if(res.equals(srcFolder)){
				IResourceDelta[] children = affected[x].getAffectedChildren();
				int numbChildren = children.length;
				for(int cldCtr = 0; cldCtr < numbChildren; cldCtr++){
					int flags = children[cldCtr].getFlags();
					// A child whose flags are exactly MOVED_TO and which is queued for moving
					// means the change came from a conversion move. The whole incremental build is
					// skipped.
					if(flags == IResourceDelta.MOVED_TO && resourcesToMove.contains(children[cldCtr].getResource())){
						return;//don't continue incremental build, file was swtiched to Pvx or resource
					}
				}
				inSrcDir = true;
			}else if(isInSrcDir(res)){
				inSrcDir = true;
			}
			// One changed resource inside the source tree is enough to run the visitor over the
			// whole delta.
			if(inSrcDir){
				break;
			}
		}
		if(inSrcDir){
			ConsoleDisplayManager console = ConsoleDisplayManager.getDefault();
			console.println("" , 1);
			console.println("Builder running", 1);
			console.println("" , 1);
			delta.accept(new SampleDeltaVisitor(console));
			getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);


			// Moves and conversions queued by the visitor are carried out after the visit, not
			// during it.
			handleConvertToASCII(project, monitor);
			if( isCanceled()){
				console.println("", 1);
				console.println("Build failed", 2);
				console.println(getBuildErrorMsg(), 2);
				monitor.done();
				return;
			}
			console.println("", 1);
			console.println("Build done", 1);
		}

		monitor.done();

	}
	public void  handleConvertToASCII(IProject project, IProgressMonitor monitor) throws CoreException{

		// Queued moves run before conversions, because conversion reads the moved copy in the
		// output folder.
		if(!resourcesToMove.isEmpty()){
			int numbElms = resourcesToMove.size();
			for(int x = 0; x < numbElms; x++){
			    if(!monitor.isCanceled()){
			        doMoveResourceToOutput(resourcesToMove.get(x));
			    }else{
			        // On cancel the remaining count is reported. Both queues are cleared so
			        // nothing half-processed is converted later.
			        int toGo = numbElms - x;
			        PvxUtil.showWarningDialogue("Warning", toGo + " programs have not been converted");
			        terminatePvxBuilds();
			        resourcesToConvert.clear();
			        resourcesToMove.clear();
			        break;
			    }
			}
			getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
		}

		if(!resourcesToConvert.isEmpty()){
			int numbElms = resourcesToConvert.size();
			Properties bldProps = new Properties();
			bldProps.put("PROJECT_MEMBER_COUNT", numbElms + "");
			bldProps.put("PROJECT_NAME", project.getName());
			// Conversion is bracketed by IMPORTING_START and IMPORTING_END events carrying the
			// same properties.
			EventManager.handleEvent(true, "ADDING_RESOURCES_TO_SRC", "IMPORTING_START", bldProps);
			for(int x = 0; x < numbElms; x++){
			    if(!isCanceled()){
			        doConvertResource(resourcesToConvert.get(x));
			    }else{
			        break;
			    }
			}
			EventManager.handleEvent(true, "ADDING_RESOURCES_TO_SRC", "IMPORTING_END", bldProps);
			getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
			resourcesToConvert.clear();
		}
		// The flag set by the delta visitor for added source files is cleared here. The move queue
		// is always empty after this method.
		convertingResourcesInProgress = false;
		resourcesToMove.clear();
	}
	/**
	 * By now, the file has been changed to a resource that exists in the INPUT directory. Next
	 * step is to copy and/or convert it to either a ProvideX program or just resource.
	 *
	 * @param resource
	 */
	public void doConvertResource(IResource resource) {
		IFile srcFile = (IFile)resource;
		IProject project = resource.getProject();
		if(srcFile.getLocation() == null){
		    PvxUtil.log("srcFile.getLocation() = null", null);
		    return;
		}
		String srcFilePath = srcFile.getLocation().toOSString();
	    try {

	        // without a password the file is marked as a resource
	        String filePassword = getPrgPassword(resource);
	        // A null password means conversion is not done. The file is moved back from the output
	        // folder and flagged as a resource.
	        if(filePassword == null){
	            undoMoveResourceToOutput(resource);
	            resource.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "isResourcePreference"), "true");
	            PvxUtil.writeToConsole(resource.getName() + " has been marked as a resource.");
	        }else{
	            ConsoleDisplayManager console   = ConsoleDisplayManager.getDefault();
	            console.println("Converting: " + srcFilePath, 1);
	            File file = new File(srcFilePath);
	            // After the move the original source path is empty. An empty file is created there
	            // so the workspace has an IFile to attach properties to and the compiler has a
	            // target.
	            file.createNewFile();
	            project.refreshLocal(IResource.DEPTH_INFINITE, null);
	            IFile newPrgSrcFile = project.getFile(srcFile.getProjectRelativePath());

	            ProvideXPropertyPage.doApplyProps(newPrgSrcFile,"", "", filePassword, "false", null, "false", file.getName());
	            String destFilePath =   covertSrcPathToDestAbsolutePath(srcFile);
				String extension = newPrgSrcFile.getFileExtension();
	            if(extension != null && !ExtensionUtil.isPvxEditorExtension(extension)){
	            	promptAddExtension(extension);
	            }
	            // Source and destination are passed crosswise here. The copy already moved to the
	            // output folder is the compiler input, and the now-empty file at the original
	            // source path is the target.
	            createCommandLineAndRunCompiler("CONVERT", newPrgSrcFile, destFilePath,	srcFilePath);
	        }
	    }catch (Exception e) {
	        PvxUtil.log(e.getMessage(), e);
	    }
	}
	/**
	 * If the user did not put in the extensions within the plugin, a message is written
	 * to the console reminding them that the IDE should know about the extension.
	 * @param extension
	 */
	private void promptAddExtension(String extension){
		String srcFileExt = PvxUtil.getPrefsStore().getString("P_DEFAULT_IMPORT_SRCFILE_EXTENSION");
		if(srcFileExt == null || srcFileExt.trim().equals("")){
			String title = "Add Extension";
			String msg="The file extension \"." + extension + "\" is not associated with the ProvideX Editor.\n"+
				"See Preferences->General->Editors->File Associations \n" +
				"to edit files with this extension.";
			PvxUtil.writeToConsole(title + '\n' + msg);
		}
	}
	/**
	 * Check to see if there is a password on the converting file
	 * @param resource
	 * @return
	 */
	public String getPrgPassword(IResource resource){

		String rVal = null;
		InputStream in = null;
		IFile file = (IFile)resource;
		try{

			String pathToSrcFile;
			// Once moved, the source no longer exists, so the header is read from the compiled
			// location. If that is missing too, queryForPassword gets null and returns "".
			if(!file.exists()){ //need to check compiled program
				String newFileName = covertSrcPathToDestAbsolutePath(file);
				pathToSrcFile = new Path(newFileName).toOSString();
				File compiledFile = new File(pathToSrcFile);

				if(compiledFile.exists()){
					in = new FileInputStream(compiledFile);
				}
			}else{
				in = file.getContents();
				pathToSrcFile = file.getLocation().toOSString();
			}
			rVal = queryForPassword(in, file, pathToSrcFile);
		}catch (Exception e) {
			PvxUtil.log(e.getMessage(), e);
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					PvxUtil.log(e.getMessage(), e);
				}
			}
		}
		return rVal;
	}
	/**
	 * Checks the header of the file for a password, then asks the user for one
	 * @param in
	 * @param file
	 * @param pathToSrcFile
	 * @return
	 * @throws IOException
	 */
    public static String queryForPassword(InputStream in, IFile file, String pathToSrcFile) throws IOException {
        String rVal =   "";
        boolean bSuppressProgramPassword = Boolean.parseBoolean(PreferenceManager.getBoolean("_SuppressProgramPassword"));
        // When the suppression preference is set, null is returned. doConvertResource treats null
        // as "mark as resource".
        if(bSuppressProgramPassword){
        	rVal = null;
        }else if(in != null){
			byte[] data = new byte[100];

			int bytesRead = in.read(data, 0, data.length);
			// More than 90 bytes must be read so that index 89 exists. Shorter files are treated
			// as needing no password.
			if(bytesRead > 90){
				String header = new String(data, 0, 4);

				if (header.equals("[Pvx") || header.equals("[Sbb")) {
					// When bit 0 of byte 89 is set on a "[Pvx" or "[Sbb" header, the user is asked
					// for a password. Otherwise the empty string is returned.
					if ((data[89] & 1) != 0) {
						String title="Enter Password";
						String message="The program: " + file.getName() +
							" is password protected, please enter password for conversion";
						rVal = obtainInputDial(title, message, pathToSrcFile);
					}
				}
			}
		}
        return rVal;
    }

	static class DialShower implements Runnable{
		public String rVal = "";
		public String title;
		public String message;
		private String srcFile;
		public DialShower(String initTitle, String initMessage, String initSrcFile){
			title = initTitle;
			message = initMessage;
			srcFile = initSrcFile;
		}
		public void run() {
			Shell shell = ProvideXOOADPlugin.getPvxPluginInstance().getWorkbench().getActiveWorkbenchWindow().getShell();
			PvxPasswordInputDialogue inDial = new PvxPasswordInputDialogue(shell, title, message, knownPasswords,null, srcFile);
			inDial.open();
			rVal = inDial.getValue();
			// A password the user entered is remembered for later files. A cancelled dialog (null)
			// is not remembered.
			if(rVal != null && !knownPasswords.contains(rVal)){
				knownPasswords.add(rVal);
			}
		}
	}
	private static String obtainInputDial(String title, String message, String srcFile){
		// Remembered passwords are tried against the file first. The dialog opens only when none
		// of them is valid.
		if(!knownPasswords.isEmpty()){
			int count = knownPasswords.size();
			for( int x = 0; x < count; x++ ){
				String aPassword = knownPasswords.get(x);
				boolean isValidPass = PvxPasswordInputDialogue.isPasswordValid(aPassword, srcFile);
				if(isValidPass){
					return aPassword;
				}
			}
		}
		// With the dialog suppressed, a file that no remembered password opens yields null.
		if(isSuppressPasswordDialogue()){
			return null;
		}
		DialShower dial = new DialShower(title, message, srcFile);
		// The dialog needs the UI thread. syncExec blocks until run() has set rVal, so reading it
		// afterwards is ordered.
		if(Display.getCurrent() == null){
			Display.getDefault().syncExec(dial);
			return dial.rVal;
		}else{
			dial.run();
			return dial.rVal;
		}
	}
	/**
	 * This method sends the file to the style checker
	 * @param srcFile
	 * @param msgs
	 */
	public static void checkCodeStyle(IFile srcFile, Vector msgs){
		// The style check runs only when enabled. The command comes from a preference, with the
		// source and log paths appended.
		boolean isCheckStyle =   PvxUtil.getPrefsStore().getBoolean("booleanPreference");
		if(isCheckStyle){
		    Process prc = null;

		    String srcFilePath;
		    try{
		        srcFilePath 		= srcFile.getLocation().toOSString();
		        srcFile.getProject().getLocation().toOSString();

		        String domDir = ResourceManager.getDOM_DIRECTORY(srcFile.getProject());
		        String styleLog = new Path(domDir + "/" + STYLELOG_NAME).toOSString();

		        String codeCkr = PvxUtil.getPrefsStore().getString("stringPreference");
		        codeCkr = codeCkr + " -ARG " + '\"' + srcFilePath + '\"' + "  " + '\"' + styleLog + '\"';

		        prc = Runtime.getRuntime().exec(org.eclipse.debug.core.DebugPlugin.parseArguments(codeCkr));
		        // Waits for the checker to finish before its log is scanned.
		        prc.waitFor();

		        File warningLog = new File(styleLog);
		        StyleWarning.scanWarningLog(warningLog, srcFile, msgs);
		    } catch (Exception e) {
                PvxUtil.log(e.getMessage(), e);
            }
		}
	}

	/**
	 * Moves a file from the contents section of the project into the new destination and deletes
	 * the resource from the project.
	 * @param resource
	 * @throws CoreException
	 */
	private void doMoveResourceToOutput(final IResource resource) throws CoreException{
		// Workspace moves here run on the UI thread. Off it, the call re-enters itself through
		// syncExec and returns.
		if(Display.getCurrent() == null){
			Display.getDefault().syncExec(new Runnable(){

				public void run() {
					try {
						doMoveResourceToOutput(resource);
					} catch (CoreException e) {
					    PvxUtil.log(e.getMessage(), e);
					}
				}

			});
			return;
		}
		if(!resource.exists()){
			return;
		}
		IProject project = resource.getProject();
		String delCompiledDirTarget = convertSrcToDestRelativePath(resource, resource.getProject());

		// Any earlier output at the target is deleted first, because the move does not replace an
		// existing resource.
		doDeleteFleOrDir(resource, delCompiledDirTarget);

		String projName =   project.getName();
		String nwPath = "/" + projName + "/" + convertSrcToDestRelativePath(resource, project);
		Path targetMovePath   =   new Path(nwPath);
		// Moving the file out of the source tree produces a REMOVED delta. handleRemoveResource
		// recognises it through resourcesToMove.
		resource.move(targetMovePath, true, null);
		resource.refreshLocal(IResource.DEPTH_ONE, null);
	}

	private void undoMoveResourceToOutput(final IResource resource) throws CoreException{
		if(Display.getCurrent() == null){
			Display.getDefault().syncExec(new Runnable(){

				public void run() {
					try {
						undoMoveResourceToOutput(resource);
					} catch (CoreException e) {
					    PvxUtil.log(e.getMessage(), e);
					}
				}

			});
			return;
		}
		IProject project = resource.getProject();
		if(resource.exists()){
			// The empty placeholder at the source path is deleted, then the output copy is moved
			// back in its place.
			resource.delete(true, null);
		}
		String outputPath =   convertSrcToDestRelativePath(resource, project);
		IResource toCopy    =   project.findMember(new Path(outputPath));
		if(toCopy != null){
			IPath trgPath = resource.getFullPath();
			toCopy.move(trgPath, true, null);
			resource.refreshLocal(IResource.DEPTH_ONE, null);
		}
	}

	/**
	 * @return
	 */
	static String getPvxBuilderProgram() {
		return ProvideXOOADPlugin.getPvxPluginInstance().getPvxHelperPath() + PVX_1FILE_COMPLR_PROGRAM;
	}
	/**
	 * @return
	 */
	private PvcOutline getOutlineView(){

		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(activeWorkbenchWindow != null){
			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if(activePage != null){
				IViewPart outline = activePage.findView(PvcOutline.ID);
				if(outline != null && outline instanceof PvcOutline){
					return (PvcOutline)outline;
				}
			}
		}
		return null;
	}
	/**
	 * Returns absolute path, appended at the prefix
	 * @param project
	 * @return
	 */
	public static Path getAbsoluteSRCDIR(IProject project){
		String rVal = null;
		try{
			// Always has a "/" prefix. A stored path that does not exist is replaced by the
			// default under the project location and saved.
			rVal = "/" + project.getPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_SRC_DIRECTORY"));
			File fle = new File(rVal);
			if(!fle.exists()){
				rVal = getDefaultRawSrcDir(project);
				project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_SRC_DIRECTORY"), rVal);
			}

		}catch (CoreException e) {
			PvxUtil.log(e.getMessage(), e);
	    }
		return new Path(rVal);
	}

	/**
	 * Gets the location for this directory
	 * @param project
	 * @return
	 */
	public static String	getDefaultRawSrcDir(IProject project){
		String prjLocation = project.getLocation().toOSString();
		Path relSrcDir = getSRCDIR(project);
		return new Path(prjLocation + "/" + relSrcDir).toOSString();
	}



	/**
	 * Returns in relative form the source directory for the given project.
	 * Returns / prepened on the string.
	 * @param project
	 * @return projects relative path
	 */
	public static Path getSRCDIR(IProject project){

		if(project == null){
			return null;
		}
		String rVal = null;
		try{
			// The result always starts with "/" followed by the stored link folder name.
			rVal = "/" + project.getPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_SRC_LINK_DIRECTORY"));
		}catch (CoreException e) {
			PvxUtil.log(e.getMessage(), e);
	    }
		return new Path(rVal);
	}


	/**
	 * Returns in relative form the output link directory for the given project.
	 *
	 * @param project
	 * @return
	 */
	public static Path getOutputLinkDIR(IProject project){
		// The stored property replaces this default whenever the read succeeds. The path has no
		// leading "/".
		String rVal = DEFAULT_DESTDIR.toOSString();
		try{
			rVal =  project.getPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_LINK_DIRECTORY"));
		}catch (CoreException e) {
			PvxUtil.log(e.getMessage(), e);
	    }
		return new Path(rVal);
	}
	/**
	 * Returns the absolute value for the output directory
	 * @param project
	 * @return path absolute path
	 */
	public static Path getDESTDIR(IProject project){
		String rVal = null;
		try{
			rVal = project.getPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_DIRECTORY"));
			// An unset output path, or a stored one that no longer exists, is replaced by project
			// location + output link folder and saved.
			if(rVal == null || !new File(rVal).exists()){
				rVal = getDefaultRawOutputDir(project);
				project.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "P_PROJECT_OUTPUT_DIRECTORY"), rVal);
			}
		}catch (CoreException e) {
			PvxUtil.log(e.getMessage(), e);
		}
		if(rVal == null){
			return null;
		}
		return new Path(rVal);
	}

	public static String getDefaultRawOutputDir(IProject project){
		String prjLocation = project.getLocation().toOSString();
		Path relOutputDir = getOutputLinkDIR(project);
		return new Path(prjLocation + '/' + relOutputDir).toOSString();
	}



    private void doDeleteFleOrDir(IResource resource, String delTarget) throws CoreException{
        if(resource.getType() == IResource.FOLDER){
		    IFolder flder = getProject().getFolder(delTarget);
		    if(flder.exists()){
		        flder.delete(true, false, null);
		    }
	    }else if(resource.getType() == IResource.FILE){
	        IFile file = getProject().getFile(delTarget);
            if(file.exists()){
                file.delete(true, false, null);
            }
	    }

    }


	/**
	 * Return true if the file has been marked a PVX ascii source file
	 */
	public static boolean checkIsPVXASCII(IResource resource) {
		boolean				isAsciiFile = false;
		if(resource instanceof IFile){

			IFile addition = (IFile)resource;

			try{
			    String line = readFileHeader(addition);
				// A first line starting with "[Pvx" or "[Sbb" marks a ProvideX-format file. Any
				// other first line, or an empty file, is treated as ASCII source.
				if(line != null && ( line.startsWith("[Pvx") || line.startsWith("[Sbb") )){
					if(line.startsWith("[Pvxprg]") || line.startsWith("[Sbbprg]")){
						String isResource = PvxUtil.getFileProperty(resource, "isResourcePreference");
						boolean isResourceFile = Boolean.parseBoolean(isResource);
						if(isResourceFile){
							return isAsciiFile;
						}
						// Program-format files are queued for both move and conversion and report
						// false, so checkPVX does not compile them now.
						resourcesToMove.add(resource);
						resourcesToConvert.add(resource);
						return false;
					}else if(isPvxDataFile(line)){
						// Data files are flagged as resource and data, and the password is asked
						// for at once. A missing password is stored as "" so the property is never
						// null.
						resource.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "isResourcePreference"), "true");
						resource.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "isPvxDataPreference"), "true");
						String title="Enter Password";
						String message="The data file: " + resource.getName() +
							" is password protected, please enter password for conversion";

						String pathToDataFile = resource.getLocation().toOSString();

						String pass4Dfle 	= obtainInputDial(title, message, pathToDataFile);
						QualifiedName qkey   =       new QualifiedName("com.elderix.ooadide", "passwordPreference");
						if(pass4Dfle == null){
							pass4Dfle	=	"";
						}
						resource.setPersistentProperty(qkey, pass4Dfle);
						return isAsciiFile;

					}else if (isPvxOtherFile(line)){
						resource.setPersistentProperty(new QualifiedName("com.elderix.ooadide", "isResourcePreference"), "true");
						return isAsciiFile;
					}
				}else{
					isAsciiFile = true;
					// File extension added to all BIN files

					String isAddExtToAll = PvxUtil.getFileProperty(resource, "IS_ADD_EXT_TO_ALL");
					boolean addToUnknown = Boolean.parseBoolean(isAddExtToAll);
					// Even ASCII files are queued for conversion when IS_ADD_EXT_TO_ALL is set and
					// they have no extension. The method still returns true for them.
					if(addToUnknown && resource.getFileExtension() == null){
						resourcesToMove.add(resource);
						resourcesToConvert.add(resource);
					}
				}
			} catch (Exception e) {
				PvxUtil.log(e.getMessage(), e);
			}

		}
		return isAsciiFile;
	}
	/**
	 * This method reads the first line of the file to determine if it starts with
	 * [Pvx or [Sbb, the indicators of the file being a ProvideX program in Ascii format
	 * @param addition
	 * @return
	 */
	public static String readFileHeader(IFile addition) {
	    String line=null;
		BufferedReader bin = null;
		InputStream         in = null;
		InputStreamReader   rin = null;
	    try {
			in = addition.getContents();
			rin = new InputStreamReader(in);
			bin = new BufferedReader(rin);
			// Only the first line is read, decoded with the platform default charset. Null comes
			// back for an empty file or a read failure.
			line = bin.readLine();
		} catch (Exception e) {
			PvxUtil.log(e.getMessage(), e);
		}finally{
			 try {
			    	if(in != null){
			    		in.close();
			    	}
			    	if(rin != null){
			    		rin.close();
			    	}
			    	if(bin != null){
			    		bin.close();
			    	}
			 }catch (IOException e) {
				 PvxUtil.log(e.getMessage(), e);
			 }
		}
		return line;
	}
	/**
	 * Returns true if the program was a data file stored in the Pvx format
	 * @param line
	 * @return
	 */
	public static boolean isPvxDataFile(String line) {
	    return line.startsWith("[Pvxkey]") || line.startsWith("[Pvxind]") || line.startsWith("[Pvxky2]") ? true : false;
	}
	/**
	 * Returns true if the program was a non-data file stored in the Pvx format
	 * @param line
	 * @return
	 */
	public static boolean isPvxOtherFile(String line) {
	    return (line.startsWith("[Pvxapr]") || line.startsWith("[Pvxdev]") || line.startsWith("[Pvxlnk]") ||line.startsWith("[Pvxvdf]")) ? true : false;
	}
	/**
	 * Returns the build error status which will stop the build at an prmature time
	 * @return
	 */
	public static boolean isCanceled() {
        return buildError;
    }
	/**
	 * Sets the build error status which will stop the build at an premature time
	 */
    public static void setBuildError(boolean status) {
        ProvideXBuilder.buildError = status;
    }
    /**
     * Returns the build error message which will indicate the reason the build was cancelled
     * @return
     */
    public static String getBuildErrorMsg() {
    	if(buildErrorMsg == null){
    		buildErrorMsg = "";
    	}
        return buildErrorMsg;
    }
    /**
     * Sets the build error message which indicates the reason for the cancelled build
     */
    public static void setBuildErrorMSg(String msg) {
        ProvideXBuilder.buildErrorMsg = msg;
    }
    public static void addToKnownPassword(String pass){
    	knownPasswords.add(pass);
    }

	@Override
	protected void startupOnInitialize() {
		// Known passwords are static, so they are seeded only once. The seeds are the empty
		// password, "password", and the preference value.
		if(knownPasswords.isEmpty()){
			knownPasswords.add("");//defaults
			knownPasswords.add("password");//defaults
			IPreferenceStore store = ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();

			String passwordval = store.getString("passwordPreference");
			if(!knownPasswords.contains(passwordval)){
				knownPasswords.add(passwordval);
			}
		}
		super.startupOnInitialize();
	}
	/**
	 * Sets any information required for the furture notification of the build event
	 * @param props
	 */
	private static void setFullBuildProps(Properties props){
		fullBuildProps = props;
	}
	/**
	 * Returns any information required for the furture notification of the build event
	 */
	private static Properties  getFullBuildProps(){
		return fullBuildProps;
	}
}
