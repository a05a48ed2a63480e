/*
 * Holds the plugin's shared string constants: a debug model identifier, keys named ATTR_ for
 * client connection, program and launcher settings, a placeholder value for the INI file
 * attribute, and an applet name. There is no behaviour, and every member is public static final,
 * so callers read the values by class name without creating an instance.
 */
package com.elderix.ooadide;

public class Constants {
	public static final String ID_PVX_DEBUG_MODEL = "com.elderix.ooadide.debug.pvx"; //$NON-NLS-1$

	public static final String ATTR_CLIENT_HOST_ADDR = "ATTR_HOST_ADDR"; //$NON-NLS-1$
	public static final String ATTR_CLIENT_DEFAULTHOST = "ATTR_DEFAULT_HOST"; //$NON-NLS-1$
	public static final String ATTR_CLIENT_HOST_PORT = "ATTR_HOST_PORT"; //$NON-NLS-1$
	public static final String ATTR_CLIENT_APPSERVER = "ATTR_APPSERVER";
	public static final String ATTR_CLIENT_EMBED_ONAPPLET = "ATTR_EMBED_ONAPPLET"; //$NON-NLS-1$
	public static final String ATTR_CLIENT_SSL = "ATTR_CLIENT_SSL";
	public static final String ATTR_CLIENT_FORCE_LOGIN = "ATTR_CLIENT_FORCE_LOGIN";
	public static final String ATTR_PROJECT_NAME = "ATTR_PROJECT_NAME";

	public static final String ATTR_PROGRAM_NAME = "ATTR_PROGRAM_NAME";
	public static final String ATTR_PROGRAM_ARGS = "ATTR_PROGRAM_ARGS";
	public static final String ATTR_PROGRAM_INI_FILE = "ATTR_PROGRAM_INI_FILE";
	public static final String ATTR_WINDOW_STATE = "ATTR_WINDOW_STATE";
	public static final String ATTR_DEBUG_HOST = "ATTR_DEBUG_HOST";
	public static final String ATTR_DEBUG_CLIENT = "ATTR_DEBUG_CLIENT";
	/**
	 * This holds a value rather than a key: the bracketed text stands for the INI file setting
	 * when no file is named.
	 */
	public static final String ATTR_PROGRAM_INI_FILE_DEFAULT_VALUE = "[Project Default]";

	public static final String JavXAppletName = "NetworkClientApplet";
	public static final String ATTR_LAUNCHER_PVX_EXE = "ATTR_LAUNCHER_PVX_EXE";
	public static final String ATTR_LAUNCHER_WORKING_DIR = "ATTR_LAUNCHER_WORKING_DIR";
}
