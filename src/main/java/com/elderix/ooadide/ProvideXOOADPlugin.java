/*
 * Runs as the Eclipse UI plugin singleton and holds shared plugin state in static fields. The
 * constructor publishes the instance, adds it as the first keyword contributor, loads an optional
 * resource bundle and creates the event manager. setCongifValues loads preferences from
 * pvxconfig.properties, first through the class's resources or the working directory and then from
 * the workspace root. Each entry is split into a UserPrefElement, its default and sometimes its
 * value are written to the preference store, and the list of handled keys is saved for the next
 * load. resourceproperties.properties is parsed the same way into a separate table, and
 * getJarConfigs starts the whole load when its table is still null.
 */
package com.elderix.ooadide;

import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.eventmanager.EventManagerFactory;
import com.elderix.ooadide.preferences.UserPrefElement;
import com.elderix.ooadide.util.ExtensionUtil;
import com.elderix.ooadide.util.PvxUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

public class ProvideXOOADPlugin extends AbstractUIPlugin implements PvxPlugin,IStartup {
	/**
	 * This preference key holds the keys loaded from config files at the last load, each followed
	 * by ";", for example "a;b;".
	 */
	private static final String MANAGED_USER_PREFS = "ManagedUserPrefs";
	private static ProvideXOOADPlugin pvxPlugin; // The singleton instance of this Eclipse plug-in
	private IPath location; // The location in the file system where our save
	// files are stored, obtained when the plugin is loaded.
	private ResourceBundle resourceBundle;
	/**
	 * Holds the entries parsed from the workspace pvxconfig.properties. It stays null until
	 * setCongifValues finds that file present and non-empty.
	 */
	private static Hashtable userConfigs;
	/**
	 * Holds the entries parsed from the pvxconfig.properties found beside the class or in the
	 * working directory. getJarConfigs treats null as "not loaded", so while no usable file
	 * exists, each of its calls runs setCongifValues again.
	 */
	private static Hashtable jarConfigs;
	/**
	 * setCongifValues first stores the raw Properties here and replaces them with parsed elements
	 * only if they are non-empty. An empty file therefore leaves an empty Properties, not null.
	 */
	private static Hashtable userResourceProps;
	public static final String ID = "com.elderix.ooadide"; //$NON-NLS-1$
	private static final String CONFIG_PROPERTIES_FILE = "pvxconfig.properties";
	private static final String USER_PROPERTIES_FILE = "resourceproperties.properties";
	/**
	 * Stays null until the first addDependentPlugin call. Entries are compared with equals, so a
	 * repeat plugin is not added twice.
	 */
	private static ArrayList fDependentPlugins;
	static EventManager evntManger;
	/**
	 * After construction this list always holds this plugin first, because doInit adds it before
	 * anything else can.
	 */
	private static ArrayList fKeywordContributors;

	public ProvideXOOADPlugin() {
		doInit();
	}

	/**
	 * The constructor ends here. The instance is published before it registers itself as a
	 * keyword contributor. Because it adds itself, no editor is reopened. A missing resource
	 * bundle leaves getResourceBundle() returning null.
	 */
	public void doInit() {
		pvxPlugin = this;
		addKeywordContributor(pvxPlugin);
		new ExtensionUtil();
		try {
			resourceBundle = ResourceBundle.getBundle("com.elderix.ooadide.editors.PvxPluginResources");
		} catch (MissingResourceException e) {
			resourceBundle = null;
		}
		EventManagerFactory.makeEventManager();
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	
	public void getLocOfPvxPlugin() {
		// Off the UI thread, the method first runs itself synchronously on the display thread. The
		// calling thread then carries on and assigns location as well.
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					ProvideXOOADPlugin.this.getLocOfPvxPlugin();
				}
			});
		}
		location = getStateLocation();
	}

	public void addDependentPlugin(PvxPlugin aPlugin) {
		
		// A connected host is shut down before the new plugin's keywords and registration are
		// added.
		if (EventManager.hostIsConnected()) {
			EventManager.shutDownHost();
		}
		addKeywordContributor(aPlugin);
		if (fDependentPlugins == null) {
			fDependentPlugins = new ArrayList();
		}
		// addKeywordContributor has already run for this plugin, so the keyword list is updated
		// even when the plugin is already dependent.
		if (!fDependentPlugins.contains(aPlugin)) {
			fDependentPlugins.add(aPlugin);
		}

	}

	private void addKeywordContributor(PvxPlugin aPlugin) {
		if (fKeywordContributors == null) {
			fKeywordContributors = new ArrayList();
		}
		if (!fKeywordContributors.contains(aPlugin)) {
			// The flag is raised only for a contributor not already in the list, and the next
			// isPluginAdded call clears it.
			setPluginAdded(true);
			fKeywordContributors.add(aPlugin);
			if (aPlugin != this) {
				PvxEditor.closeAndReOpenCurrent();
			}
		}
	}

	public static ArrayList getPluginsContributingKeywords() {
		// Returns the shared list itself, so callers see later additions.
		return fKeywordContributors;
	}

	public static ProvideXOOADPlugin getPvxPluginInstance() {
		return pvxPlugin;
	}

	/**
	 * Return the working location of this plugin inside the given project
	 *
	 * @return the working location path, or "" if there is none
	 */
	public final static String getPvxDOMPath(final IProject project) {
		// A null working location gives "", so callers must treat the empty string as "no
		// location".
		if (project.getWorkingLocation(ID) != null) {
			return project.getWorkingLocation(ID).toOSString();
		}
		return "";
	}

	/**
	 * Return the path to the directory containing Provide X helper scripts
	 *
	 * @return Provide X helper path
	 */

	public String getPvxHelperPath() {
		try {
			// Resolves the bundle entry to a platform path. Only on PvxUtil.OS_WINDOWS is
			// the leading slash removed, e.g. "/a/pvxhelpers/" becomes "a/pvxhelpers/".
			URL urlPvxDir = getBundle().getEntry("/pvxhelpers");
			URL pvxdir = Platform.resolve(urlPvxDir);
			String pluginPath = pvxdir.getPath();
			if (pluginPath != null && pluginPath.length() > 1
					&& pluginPath.startsWith("/")) {
				// drop the leading slash for this operating system
				if (PvxUtil.getOperatingSystem() == PvxUtil.OS_WINDOWS) {
					pluginPath = pluginPath.substring(1);
				}
			}
			return pluginPath;

		} catch (IOException e) {
			// If the bundle entry cannot be resolved, the error is logged and the empty string is
			// returned.
			PvxUtil.log(e.getMessage(), e);
			return "";
		}

	}

	/**
	 * Get the identifier of this plugin, the symbolic name of its bundle.
	 *
	 * @return identifier of the currently loaded Provide X plugin
	 */

	public String getPluginId() {
		// Reads through the static instance, which doInit sets to the most recently constructed
		// plugin.
		return pvxPlugin.getBundle().getSymbolicName();
	}

	public static void log(IStatus status) {
		// Requires a constructed instance, because getPvxPluginInstance returns null before one
		// exists.
		getPvxPluginInstance().getLog().log(status);
	}

	/**
	 * Returns the active workbench page
	 * <p>
	 *
	 * @return active workbench page
	 */
	public static IWorkbenchPage getActivePage() {
		return getPvxPluginInstance().internalGetActivePage();
	}

	public IWorkbenchPage internalGetActivePage() {
		IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}
		return getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
	
	
	public final Hashtable getArgsFromPropertiesInWorkspace(String propfile) {
		InputStream propertyStream = null;
		Properties properties = new Properties();
		try {
			final IPath path= ResourcesPlugin.getWorkspace().getRoot().getLocation();

			// The name is appended to the workspace root: root "/ws" and "pvxconfig.properties"
			// give "/ws/pvxconfig.properties".
			Path pathsecond = new Path(path.toOSString()+"/"+propfile);

			File fle =new File(pathsecond.toOSString());

			// A missing file returns null, which setCongifValues treats as "no workspace
			// configuration".
			if (!fle.exists()){
				return null;
			}			
			propertyStream = new FileInputStream(fle);
			if (propertyStream == null) {
				File prps = new File(propfile);
				propertyStream = new FileInputStream(prps);
			}

			if (propertyStream == null) {
				return null;
			}

			properties.load(propertyStream);
		} catch (IOException e) {
			// On a read error the failure is logged, and whatever was loaded, perhaps nothing, is
			// returned rather than null.
			PvxUtil.log(e.getMessage(), e);
		} finally {
			if (propertyStream != null) {
				try {
					propertyStream.close();
				} catch (IOException e) {
					PvxUtil.log(e.getMessage(), e);
				}
			}
		}
		return properties;
	}
	public final Hashtable getArgsFromProperties(String propfile) {
		InputStream propertyStream = null;
		Properties properties = new Properties();
		try {
			// Class.getResourceAsStream resolves a name with no leading slash against this class's
			// package, so "pvxconfig.properties" is looked up as
			// com/elderix/ooadide/pvxconfig.properties.
			propertyStream = getClass().getResourceAsStream(propfile);
			if (propertyStream == null) {
				File prps = new File(propfile);
				// As a fallback the name is read relative to the process working directory. If
				// that file is absent, FileInputStream throws FileNotFoundException, which is
				// logged, and an empty Properties is returned.
				propertyStream = new FileInputStream(prps);
			}

			if (propertyStream == null) {
				return null;
			}

			properties.load(propertyStream);
		} catch (IOException e) {
			PvxUtil.log(e.getMessage(), e);
		} finally {
			if (propertyStream != null) {
				try {
					propertyStream.close();
				} catch (IOException e) {
					PvxUtil.log(e.getMessage(), e);
				}
			}
		}
		return properties;
	}

	public String getDocument(String fileName) {
		InputStream docFileStream = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		StringBuffer buffer = new StringBuffer();
		try {
			docFileStream = getClass().getResourceAsStream(fileName);
			// A resource that is not found yields "", the same result as an empty resource.
			if (docFileStream == null) {
				return "";
			}
			if (docFileStream != null) {
				isr = new InputStreamReader(docFileStream);
				reader = new BufferedReader(isr);
				while (reader.ready()) {
					// Each line read gets a trailing newline, so lines "a" and "b" become
					// "a\nb\n".
					buffer.append(reader.readLine());
					buffer.append("\n");
				}
			}
		} catch (IOException e) {
			PvxUtil.log(e.getMessage(), e);
		} finally {
			if (docFileStream != null) {
				try {
					docFileStream.close();
				} catch (IOException e) {
					PvxUtil.log(e.getMessage(), e);
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					PvxUtil.log(e.getMessage(), e);
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					PvxUtil.log(e.getMessage(), e);
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Collects "key;" for every entry accepted during one setCongifValues run. That run then saves
	 * it under MANAGED_USER_PREFS.
	 */
	StringBuffer keysInPropFile = new StringBuffer();
	/**
	 * A tokenizer over the previously saved key list. tokenizerContains uses it up as it searches.
	 */
	StringTokenizer mngPrefTokens = null;

	/**
	 * The tokenizer is built from the previous managed list before the new list is stored. Jar
	 * config runs before workspace config, so for a shared key the workspace entry's default and
	 * value are applied last.
	 */
	public void setCongifValues() {
		// Cleared so the saved list covers only this run, not earlier ones.
		keysInPropFile.setLength(0);
		IPreferenceStore store = getPreferenceStore();
		String managedUserPrefs = store.getString(MANAGED_USER_PREFS);
		if (managedUserPrefs != null) {
			mngPrefTokens = new StringTokenizer(managedUserPrefs, ";");
		}
//look in configfile first
		Hashtable configs = getPvxPluginInstance().getArgsFromProperties(
				CONFIG_PROPERTIES_FILE);
		if (configs != null && !configs.isEmpty()) {
			jarConfigs = getPrefsForFromProperties(configs);
		}
		//Now find the pvxconfig.properties file in the workspace
		Hashtable userconfigs = getArgsFromPropertiesInWorkspace(CONFIG_PROPERTIES_FILE);
		if (userconfigs != null && !userconfigs.isEmpty()) {
			userConfigs = getPrefsForFromProperties(userconfigs);
		}
		// Keys from the jar file come first, then keys from the workspace file, and a shared key
		// appears twice. For example, jar x and workspace x and y give "x;x;y;", with order inside
		// each file set by Hashtable enumeration.
		store.setValue(MANAGED_USER_PREFS, keysInPropFile.toString());
		userResourceProps = getArgsFromProperties(USER_PROPERTIES_FILE);
		if (userResourceProps != null && !userResourceProps.isEmpty()) {
			userResourceProps = getUserResourceProperties(userResourceProps);
		}

	}

	/**
	 * Each value is "type,resourceType,default,enable,displayName[,position]".
	 * "String,text,abc,true,Name,3" gives resource type "TEXT", default "abc", position 3 and an
	 * empty current value. Values with fewer than five fields are skipped, and StringTokenizer
	 * drops empty fields, so "a,,b" counts as two. Input that is null or empty returns null.
	 */
	public Hashtable getUserResourceProperties(Hashtable configs) {
		Hashtable userProp = null;
		if (configs != null && !configs.isEmpty()) {
			Enumeration keys = configs.keys();
			userProp = new Hashtable();
			while (keys.hasMoreElements()) {
				String configKey = keys.nextElement().toString();
				String value = configs.get(configKey).toString().trim();
				StringTokenizer toke = new StringTokenizer(value, ",");
				if (toke.countTokens() > 4) {
					String dataTypeText = toke.nextToken();
					int dataType = PvxUtil.getDataTypeForPref(dataTypeText);
					int posOnPage = 0;

					String typeOfResource = toke.nextToken().toUpperCase();
					String currentValue = "";
					String defaultValue = toke.nextToken();
					String enableField = toke.nextToken();
					String displayName = toke.nextToken();
					if (toke.hasMoreTokens()) {
						String strPosOnPage = toke.nextToken();
						if (PvxUtil.isNumericArg(strPosOnPage)) {
							// A position that is not numeric leaves the position at 0.
							posOnPage = Integer.parseInt(strPosOnPage);
						}
					}
					UserPrefElement elemt = new UserPrefElement(configKey,
							dataType, currentValue, defaultValue, enableField,
							typeOfResource, displayName, posOnPage);

					userProp.put(configKey, elemt);
				}
			}

		}
		return userProp;
	}

	/**
	 * Each value is "type,override,current,default,enable,page,displayName[,position]", and at
	 * least seven fields are required. For example, "String,true,cur,def,true,Page1,Label,2" gives
	 * an override of true and position 2. The default is always registered. Whether the current
	 * value is written then depends on the store, the override flag and the saved key list, and
	 * commitUserPrefToStore makes its own check as well.
	 */
	public Hashtable getPrefsForFromProperties(Hashtable configs) {
		IPreferenceStore store = getPreferenceStore();
		Hashtable userPrefs = null;
		if (configs != null && !configs.isEmpty()) {

			Enumeration keys = configs.keys();

			userPrefs = new Hashtable();
			while (keys.hasMoreElements()) {
				String configKey = keys.nextElement().toString();
				String value = configs.get(configKey).toString().trim();
				StringTokenizer toke = new StringTokenizer(value, ",");
				if (toke.countTokens() > 6) {

					boolean overRideStoreValue = false;

					String dataTypeText = toke.nextToken();
					int dataType = PvxUtil.getDataTypeForPref(dataTypeText);
					// Boolean.parseBoolean ignores case, and any text other than "true" counts as
					// false.
					overRideStoreValue = Boolean.parseBoolean(toke.nextToken());

					String currentValue = toke.nextToken();
					String defaultValue = toke.nextToken();
					String enableField = toke.nextToken();
					String pageToAdd = toke.nextToken();
					String displayName = toke.nextToken();
					int posOnPage = 0;
					if (toke.hasMoreTokens()) {
						String strPosOnPage = toke.nextToken();
						if (PvxUtil.isNumericArg(strPosOnPage)) {
							posOnPage = Integer.parseInt(strPosOnPage);
						}
					}
					UserPrefElement elemt = new UserPrefElement(configKey,
							dataType, currentValue, defaultValue, enableField,
							pageToAdd, displayName, posOnPage);

					userPrefs.put(configKey, elemt);

					commitDefaultUserPrefToStore(store, configKey, dataType,
							currentValue, defaultValue);
					// If the store already knows the key, the value is written only when the
					// override flag is set.
					if (store.contains(configKey)) {
						if (overRideStoreValue == true) {

							commitUserPrefToStore(store, configKey, dataType,
									currentValue, defaultValue);
						}

					} else {

						// A key not in the store but named in the last saved list also needs the
						// override flag. Any other key is written without checking the flag.
						if (mngPrefTokens != null
								&& tokenizerContains(mngPrefTokens, configKey)) {
							if (overRideStoreValue == true) {

								commitUserPrefToStore(store, configKey,
										dataType, currentValue, defaultValue);
							}
						} else {
							commitUserPrefToStore(store, configKey, dataType,
									currentValue, defaultValue);
						}
					}

					// Only entries with enough fields reach this line, so skipped entries stay out
					// of the saved key list.
					keysInPropFile.append(configKey + ";");

				}

			}

		}
		return userPrefs;
	}

	private boolean tokenizerContains(StringTokenizer mngPrefTokens,
			String configKey) {
		// The shared tokenizer is not reset, so each search resumes after the previous one. If the
		// list is "a;b" and b is checked first, a later check for a returns false.
		while (mngPrefTokens.hasMoreTokens()) {
			String prefKey = mngPrefTokens.nextToken();
			if (prefKey.equals(configKey)) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Directory and file defaults are trimmed, and a boolean default is parsed. Unknown type codes
	 * register no default.
	 */
	private void commitDefaultUserPrefToStore(IPreferenceStore store,
			String configKey, int dataType, String currentValue,
			String defaultValue) {
		switch (dataType) {
			case PvxUtil.STRING_DATA:
				store.setDefault(configKey, defaultValue);
				break;
			case PvxUtil.BOOLEAN_DATA:
				boolean bDef = Boolean.parseBoolean(defaultValue);
				store.setDefault(configKey, bDef);
				break;

			case PvxUtil.LIST_DATA:
				store.setDefault(configKey, defaultValue);
				break;

			case PvxUtil.DIRECTORY_DATA:
				store.setDefault(configKey, defaultValue.trim());
				break;
			case PvxUtil.FILE_DATA:
				store.setDefault(configKey, defaultValue.trim());
				break;
			case PvxUtil.RADIOGROUP_DATA:
				store.setDefault(configKey, defaultValue);
				break;
			default:
				break;
		}

	}

	/**
	 * The current value is stored only when it equals the default just registered. For example,
	 * default "abc" with current "xyz" writes nothing. For directories and files the default was
	 * trimmed, so a current value of " 5" never matches "5".
	 */
	private void commitUserPrefToStore(IPreferenceStore store,
			String configKey, int dataType, String currentValue,
			String defaultValue) {
		switch (dataType) {

			case PvxUtil.STRING_DATA:
				if (store.getDefaultString(configKey).equals(currentValue)) {
					store.setValue(configKey, currentValue);
				}
				break;
			case PvxUtil.BOOLEAN_DATA:
				// Both sides are parsed without regard to case: default "true" and current "TRUE"
				// match, so the value is written.
				boolean bCur = Boolean.parseBoolean(currentValue);
				if (store.getDefaultBoolean(configKey) == bCur) {
					store.setValue(configKey, bCur);
				}
				break;
			case PvxUtil.LIST_DATA:

				if (store.getDefaultString(configKey).equals(currentValue)) {
					store.setValue(configKey, currentValue);
				}

				break;
			case PvxUtil.DIRECTORY_DATA:
				if (store.getDefaultString(configKey).equals(currentValue)) {
					store.setValue(configKey, currentValue);
				}
				break;
			case PvxUtil.FILE_DATA:
				if (store.getDefaultString(configKey).equals(currentValue)) {
					store.setValue(configKey, currentValue);
				}
				break;
			case PvxUtil.RADIOGROUP_DATA:
				if (store.getDefaultString(configKey).equals(currentValue)) {
					store.setValue(configKey, currentValue);
				}
				break;
			default:
				break;
		}

	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The event manager is stopped first. Pending preference changes are then written before
		// super.stop runs.
		EventManager.bye();
		IPreferenceStore prefStore = getPreferenceStore();
		if (prefStore.needsSaving() && prefStore instanceof ScopedPreferenceStore) {
			((ScopedPreferenceStore) prefStore).save();
		}
		super.stop(context);
	}

	// Loads the configuration values on first use
	public static final Hashtable getJarConfigs() {
		if (jarConfigs == null) {
			getPvxPluginInstance().setCongifValues();
		}
		return jarConfigs;
	}

	public static final Hashtable getUserConfigs() {
		// Nothing is loaded here. The result is null until setCongifValues has run and found a
		// non-empty workspace file.
		return userConfigs;
	}

	public static final Hashtable getUserResourceProps() {
		// Same as getUserConfigs: no load is started here, so the result is null before
		// setCongifValues runs.
		return userResourceProps;
	}

	public static File getFileInPlugin(IPath path) {
		try {
			// The path is resolved against the bundle root entry, so "icons/a.gif" names that file
			// inside the plugin. An IOException returns null.
			URL installURL = new URL(getDefault().getBundle()
					.getEntry("/"), path.toString());
			URL localURL = Platform.asLocalURL(installURL);
			return new File(localURL.getFile());
		} catch (IOException ioe) {

			return null;
		}
	}

	public static Plugin getDefault() {
		// Returns the same singleton as getPvxPluginInstance, typed as Plugin.
		return getPvxPluginInstance();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
	}

	public static ArrayList getDependentPluginList() {
		// Null until a dependent plugin has been added.
		return fDependentPlugins;
	}

	/**
	 * Set by addKeywordContributor and cleared by isPluginAdded.
	 */
	private static boolean fPluginAdded;

	private void setPluginAdded(boolean fPluginAdded) {
		ProvideXOOADPlugin.fPluginAdded = fPluginAdded;
	}

	public static boolean isPluginAdded() {
		// Reading the flag also clears it: after one addition the first call returns true and the
		// next returns false.
		boolean retVal = fPluginAdded;
		if (retVal) {
			fPluginAdded = false;
		}
		return retVal;
	}


}
