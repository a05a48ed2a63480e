/*
 * Holds the key strings and fixed values that the plug-in's settings code shares, so every class
 * that reads or writes a setting uses one named constant instead of repeating the literal. Many of
 * the P_ constants are keys that PreferenceInitializer registers defaults for in the plug-in's
 * preference store, and PreferenceManager reads and writes by key. The text each constant holds is
 * what gets saved, so changing a value leaves anything already stored under the old text
 * unreachable. When the class loads, a static block fills RESOURCE_PROPERTIES_LIST, and
 * keywordPrefList pairs each editor syntax category's label with its six style keys.
 */
package com.elderix.ooadide.preferences;

import java.util.ArrayList;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {
	/**
	 * Unlike the other constants this field is not final, so any code can reassign it at run time;
	 * the trailing '=' is part of the value and is included in any match against it.
	 */
	public static String LIST_OF_PROPERITES = "~~List_of_Projects_in_File~~=";
	
	public static final String PLUGIN_VERSION = "PLUGIN_VERSION";
	
	/**
	 * BUILD_PROPERTY_FILE_NAME is a complete file name with its extension, while
	 * BUILD_PROPERTY_FILE_PATH below holds only the text "BuildFilePath", not a path.
	 */
	public static final String BUILD_PROPERTY_FILE_NAME = "BuildArguments.properties";
	public static final String BUILD_PROPERTY_FILE_PATH = "BuildFilePath";
	
	public static final String PROPERTY_NOT_SET = "PROPERTY_NOT_SET";
	
	/**
	 * The BUILDTYPE_ values are plain tags: two of them repeat the prefix inside the value
	 * ("BUILDTYPE_NOMADSLIB", "BUILDTYPE_OTHERFILE") and the others do not, so compare against
	 * these constants rather than building the text from a name.
	 */
	public static final String BUILDTYPE_ALL = "BUILDALL";
	public static final String BUILDTYPE_CONVERT = "CONVERT";
	public static final String BUILDTYPE_BUILDONE = "BUILDONE";
	public static final String BUILDTYPE_SOURCE_FORMAT = "SOURCEFORMAT";
	public static final String BUILDTYPE_NOMADSLIB = "BUILDTYPE_NOMADSLIB";
	public static final String BUILDTYPE_DATAFILE = "DATAFILE";
	public static final String BUILDTYPE_OTHERFILE = "BUILDTYPE_OTHERFILE";
	
	/**
	 * These key strings often differ from the constant names, for example
	 * PROPERTY_FILE_KEY_DOMFILE is "DomDir" and PROPERTY_FILE_KEY_OWNERCODE is "OWNER". String
	 * comparison is case sensitive, so "Buildlog" and "BUILDLOG" would be different keys.
	 */
	public static final String PROPERTY_FILE_KEY_BUILDTYPE = "BUILDTYPE";
	public static final String PROPERTY_FILE_KEY_DOMFILE = "DomDir";
	public static final String PROPERTY_FILE_KEY_SRCFILE = "SourceFile";
	public static final String PROPERTY_FILE_KEY_DEST = "Destination";
	public static final String PROPERTY_FILE_KEY_BUILDLOG = "Buildlog";
	public static final String PROPERTY_FILE_KEY_PASSWORD = "PROPERTY_FILE_KEY_PASSWORD";
	public static final String PROPERTY_FILE_KEY_OWNERCODE = "OWNER";
	public static final String PROPERTY_FILE_KEY_FLAGS = "FLAGS";
	public static final String PROPERTY_FILE_KEY_ERRORSCANNER = "ERRORSCANPRG";
	
	/**
	 * PreferenceInitializer sets no default for these five keys, so reading one as a string before
	 * anything is stored returns the store's built-in empty string.
	 */
	public static final String P_OUTPUT_FILE_NAME = "P_OUTPUT_FILE_NAME";
	public static final String P_PROJECT_OUTPUT_LINK_DIRECTORY = "P_PROJECT_OUTPUT_LINK_DIRECTORY";
	public static final String P_PROJECT_SRC_LINK_DIRECTORY = "P_PROJECT_SRC_LINK_DIRECTORY";
	public static final String P_PROJECT_SRC_DIRECTORY = "P_PROJECT_SRC_DIRECTORY";
	public static final String P_PROJECT_OUTPUT_DIRECTORY = "P_PROJECT_OUTPUT_DIRECTORY";

	public static final String P_PATH = "pathPreference";

	public static final String P_PASSWORD = "passwordPreference";

	public static final String P_ISRESOURCE = "isResourcePreference";

	public static final String P_ISLINE_NUMBS_REQUIRED = "isLineNumbersRequiredPreference";

	public static final String P_ISPVXDATA = "isPvxDataPreference";
	/**
	 * P_ISPVXDATA and P_XML_EXPORT also have no default in PreferenceInitializer, so they read as
	 * false until a value is stored.
	 */
	public static final String P_XML_EXPORT = "P_XML_EXPORT";

	public static final String P_OWNERCODE = "ownerCodePreference";
	public static final String P_OWNERCODEFLAGS = "ownerFlagsPreference";
	/**
	 * P_TESTFOLDER_LIST gets no default in PreferenceInitializer and reads as an empty string
	 * until it is set.
	 */
	public static final String P_TESTFOLDER_LIST  = "P_TESTFOLDER_LIST";
	
	/**
	 * PreferenceInitializer defaults these three to true, true and false respectively.
	 */
	public static final String P_BUILD_RESOURCES = "P_BUILD_RESOURCES";
	public static final String P_BUILD_DATAFILES = "P_BUILD_DATAFILES";
	public static final String P_BUILD_FILES_NO_EXT = "P_BUILD_FILES_NO_EXT";
	
	/**
	 * Unlike the P_EDITOR_ style keys further down, each of these values is exactly its own
	 * constant name, such as "_BOLD", and begins with an underscore.
	 */
	public static final String _UNDERLINE = "_UNDERLINE";
	public static final String _STRIKETHROUGH = "_STRIKETHROUGH";
	public static final String _BACKCOLOR = "_BACKCOLOR";
	public static final String _COLOR = "_COLOR";
	public static final String _ITALIC = "_ITALIC";
	public static final String _BOLD = "_BOLD";
	public static final String _IS_SET = "_IS_SET";
	
	/**
	 * Final only fixes the reference: the list itself is a mutable ArrayList, so any code can add
	 * or remove entries, and the change is visible to every user of the class.
	 */
	public static final ArrayList<String> RESOURCE_PROPERTIES_LIST = new ArrayList<>();
	
	static {
		// Runs once, when the class is first loaded; ArrayList keeps insertion order, so code that
		// walks the list sees the keys in the order they are added here.
		RESOURCE_PROPERTIES_LIST.add(P_OUTPUT_FILE_NAME);
		RESOURCE_PROPERTIES_LIST.add(P_PASSWORD);
		RESOURCE_PROPERTIES_LIST.add(P_ISRESOURCE);
		RESOURCE_PROPERTIES_LIST.add(P_ISLINE_NUMBS_REQUIRED);
		RESOURCE_PROPERTIES_LIST.add(P_ISPVXDATA);
		RESOURCE_PROPERTIES_LIST.add(P_OWNERCODE);
		RESOURCE_PROPERTIES_LIST.add(P_OWNERCODEFLAGS);
		RESOURCE_PROPERTIES_LIST.add(P_ISLINE_NUMBS_REQUIRED);
		RESOURCE_PROPERTIES_LIST.add(P_BUILD_RESOURCES);
		RESOURCE_PROPERTIES_LIST.add(P_BUILD_DATAFILES);
		RESOURCE_PROPERTIES_LIST.add(P_BUILD_FILES_NO_EXT);
	}
	
	/**
	 * Defaults to false in PreferenceInitializer.
	 */
	public static final String IS_ADD_EXT_TO_ALL = "IS_ADD_EXT_TO_ALL";

	/**
	 * PreferenceInitializer defaults these import keys to false, "LBL", false and "pvt,pvxsrc".
	 * P_DEBUG_PVX_MODE gets no default and reads as false until it is set.
	 */
	public static final String P_IMPORT_STRIP_LINE_NO = "P_IMPORT_STRIP_LINE_NO";
	public static final String P_IMPORT_STRIP_LINE_LABEL_PREFIX = "P_IMPORT_STRIP_LINE_LABEL_PREFIX";
	public static final String P_IMPORT_STRIP_LINE_USE_ORIG_NO = "P_IMPORT_STRIP_LINE_USE_ORIG_NO";
	public static final String P_DEFAULT_IMPORT_SRCFILE_EXTENSION = "P_DEFAULT_IMPORT_SRCFILE_EXTENSION";
	public static final String P_DEBUG_PVX_MODE = "P_DEBUG_PVX_MODE";

	/**
	 * These values start with "_NOMADS_" and use mixed case, unlike most keys here; no defaults
	 * are registered for them.
	 */
	public static final String U_NOMADS_ALTEXE = "_NOMADS_AltExe";
	public static final String U_NOMADS_ALTINI = "_NOMADS_AltIni";
	public static final String U_NOMADS_EXTIMAGEDIR = "_NOMADS_ExtImageDir";
	
	
	/**
	 * P_DOSTYLECHECK holds the same text as P_BOOLEAN, and P_CODECHECKER the same as P_STRING, so
	 * each pair reads and writes one stored value. P_CHOICE has no default.
	 */
	public static final String P_DOSTYLECHECK = "booleanPreference";
	public static final String P_CHOICE = "choicePreference";
	public static final String P_CODECHECKER = "stringPreference";
	/**
	 * Defaults to true in PreferenceInitializer.
	 */
	public static final String P_ISCHECKING_FILE_EXTIONS = "isFileExtesionCheck";

	public static final String STYLE_NONE = "NONE";
	public static final String STYLE_BOLD = "BOLD";
	public static final String STYLE_ITALIC = "ITALIC";

	/**
	 * Defaults are false, true, false and true in order; code folding is also forced to false on
	 * every default initialization, so a user's earlier choice does not survive it.
	 */
	public static final String P_EDITOR_CODE_FOLDING = "CODE_FOLDING";
	public static final String P_EDITOR_SMART_INDENT = "SMART_INDENT";
	public static final String P_EDITOR_SMART_PASTE = "SMART_PASTE";
	public static final String P_EDITOR_SMART_BRACES = "SMART_BRACES";
	
	/**
	 * These are human-readable labels containing spaces, not store keys; each one is passed as the
	 * first argument of one keywordPrefList entry.
	 */
	public static final String P_EDITOR_DIRECTIVE_LABEL = "Directives";
	public static final String P_EDITOR_COMMENT_LABEL = "Comments";
	public static final String P_EDITOR_LINELABEL_LABEL = "Line Labels";
	public static final String P_EDITOR_LITERALS_LABEL = "Literals";
	public static final String P_EDITOR_MNEMONICS_LABEL = "Mnemonics";
	public static final String P_EDITOR_OPERATORS_LABEL = "Operators";
	public static final String P_EDITOR_SYSTEM_FUNCTIONS_LABEL = "System Functions";
	public static final String P_EDITOR_SYSTEM_VARIABLES_LABEL = "System Variables";
	
	/**
	 * Each syntax category has six keys: colour, background colour, bold, italic, strikethrough
	 * and underline. The stored texts follow no single pattern (for example "directiveBold" beside
	 * "directivesUnderline"), so always use these constants rather than building a key from the
	 * category name.
	 */
	public static final String P_EDITOR_COMMENTS_COLOR = "commentsColor";
	public static final String P_EDITOR_COMMENTS_BACKCOLOR = "commentsBackColor";
	public static final String P_EDITOR_COMMENTS_BOLD = "commentsBold";
	public static final String P_EDITOR_COMMENTS_ITALIC = "commentsItalic";
	public static final String P_EDITOR_COMMENTS_STRIKETHROUGH = "commentsStrike";
	public static final String P_EDITOR_COMMENTS_UNDERLINE = "commentsUnderline";

	public static final String P_EDITOR_DIRECTIVES_COLOR = "directiveColor";
	public static final String P_EDITOR_DIRECTIVES_BACKCOLOR = "directiveBackColor";
	public static final String P_EDITOR_DIRECTIVES_BOLD = "directiveBold";
	public static final String P_EDITOR_DIRECTIVES_ITALIC = "directiveItalic";
	public static final String P_EDITOR_DIRECTIVES_STRIKETHROUGH = "directiveStrike";
	public static final String P_EDITOR_DIRECTIVES_UNDERLINE = "directivesUnderline";

	public static final String P_EDITOR_LINELABELS_COLOR = "lineLabelsColor";
	public static final String P_EDITOR_LINELABELS_BACKCOLOR = "lineLabelsBackColor";
	public static final String P_EDITOR_LINELABELS_BOLD = "lineLabelsBold";
	public static final String P_EDITOR_LINELABELS_ITALIC = "lineLabelsItalic";
	/**
	 * The stored texts are used exactly as written; changing one, even to match its neighbours,
	 * leaves any value saved under the old text unreachable.
	 */
	public static final String P_EDITOR_LINELABELS_STRIKETHROUGH = "lineLablesStrike";
	public static final String P_EDITOR_LINELABELS_UNDERLINE = "lineLabelsUnderline";

	public static final String P_EDITOR_LITERALS_BACKCOLOR = "literalsBackColor";
	public static final String P_EDITOR_LITERALS_COLOR = "literalsColor";
	public static final String P_EDITOR_LITERALS_BOLD = "literalsBold";
	public static final String P_EDITOR_LITERALS_ITALIC = "literalsItalic";
	public static final String P_EDITOR_LITERALS_STRIKETHROUGH = "literalsStrike";
	public static final String P_EDITOR_LITERALS_UNDERLINE = "literalsUnderline";

	public static final String P_EDITOR_MNEMONICS_COLOR = "mnemonicsColor";
	public static final String P_EDITOR_MNEMONICS_BACKCOLOR = "mnemonicsBackColor";
	public static final String P_EDITOR_MNEMONICS_BOLD = "mnemonicsBold";
	public static final String P_EDITOR_MNEMONICS_ITALIC = "mnemonicsItalic";
	public static final String P_EDITOR_MNEMONICS_STRIKETHROUGH = "mnemonicsStrike";
	public static final String P_EDITOR_MNEMONICS_UNDERLINE = "menmonicsUnderline";

	public static final String P_EDITOR_OPERATORS_COLOR = "operatorsColor";
	public static final String P_EDITOR_OPERATORS_BACKCOLOR = "operatorsBackColor";
	public static final String P_EDITOR_OPERATORS_BOLD = "operatorsBold";
	public static final String P_EDITOR_OPERATORS_ITALIC = "operatorsItalic";
	public static final String P_EDITOR_OPERATORS_STRIKETHROUGH = "operatorsStrike";
	public static final String P_EDITOR_OPERATORS_UNDERLINE = "operatorsUnderline";

	public static final String P_EDITOR_SYSFUNCTIONS_COLOR = "systemFunctionsColor";
	public static final String P_EDITOR_SYSFUNCTIONS_BACKCOLOR = "systemFunctionsBackColor";
	public static final String P_EDITOR_SYSFUNCTIONS_BOLD = "systemFunctionsBold";
	public static final String P_EDITOR_SYSFUNCTIONS_ITALIC = "systemFunctionsItalic";
	public static final String P_EDITOR_SYSFUNCTIONS_STRIKETHROUGH = "systemFunctionsStrike";
	public static final String P_EDITOR_SYSFUNCTIONS_UNDERLINE = "systemFunctionsUnderline";
	
	public static final String P_EDITOR_SYSVARIABLES_COLOR = "systemVariablesColor";
	public static final String P_EDITOR_SYSVARIABLES_BACKCOLOR = "systemVariablesBackColor";
	public static final String P_EDITOR_SYSVARIABLES_BOLD = "systemVariablesBold";
	public static final String P_EDITOR_SYSVARIABLES_ITALIC = "systemVariablesItalic";
	/**
	 * This strikethrough key ends in "StrikeThrough" while the other categories end in "Strike",
	 * so no single suffix matches every strikethrough key.
	 */
	public static final String P_EDITOR_SYSVARIABLES_STRIKETHROUGH = "systemVariablesStrikeThrough";
	public static final String P_EDITOR_SYSVARIABLES_UNDERLINE = "systemVariablesUnderline";

	/**
	 * Holds one entry per syntax category, in the order comments, directives, line labels,
	 * literals, mnemonics, operators, system functions and system variables. Each constructor call
	 * passes the label followed by the background colour, colour, italic, bold, strikethrough and
	 * underline keys; the background key comes before the foreground key, so a new entry must keep
	 * this argument order. The array reference is final, but its elements can still be replaced.
	 */
	public static final EditorSyntaxColorPref keywordPrefList[] = new EditorSyntaxColorPref[] {
			new EditorSyntaxColorPref(P_EDITOR_COMMENT_LABEL, PreferenceConstants.P_EDITOR_COMMENTS_BACKCOLOR,
					PreferenceConstants.P_EDITOR_COMMENTS_COLOR, PreferenceConstants.P_EDITOR_COMMENTS_ITALIC,
					PreferenceConstants.P_EDITOR_COMMENTS_BOLD, PreferenceConstants.P_EDITOR_COMMENTS_STRIKETHROUGH,
					PreferenceConstants.P_EDITOR_COMMENTS_UNDERLINE ),
			new EditorSyntaxColorPref(P_EDITOR_DIRECTIVE_LABEL, PreferenceConstants.P_EDITOR_DIRECTIVES_BACKCOLOR,
					PreferenceConstants.P_EDITOR_DIRECTIVES_COLOR, PreferenceConstants.P_EDITOR_DIRECTIVES_ITALIC,
					PreferenceConstants.P_EDITOR_DIRECTIVES_BOLD, PreferenceConstants.P_EDITOR_DIRECTIVES_STRIKETHROUGH,
					PreferenceConstants.P_EDITOR_DIRECTIVES_UNDERLINE ),
			new EditorSyntaxColorPref(P_EDITOR_LINELABEL_LABEL, PreferenceConstants.P_EDITOR_LINELABELS_BACKCOLOR,
					PreferenceConstants.P_EDITOR_LINELABELS_COLOR, PreferenceConstants.P_EDITOR_LINELABELS_ITALIC,
					PreferenceConstants.P_EDITOR_LINELABELS_BOLD, PreferenceConstants.P_EDITOR_LINELABELS_STRIKETHROUGH,
					PreferenceConstants.P_EDITOR_LINELABELS_UNDERLINE ),
			new EditorSyntaxColorPref(P_EDITOR_LITERALS_LABEL, PreferenceConstants.P_EDITOR_LITERALS_BACKCOLOR,
					PreferenceConstants.P_EDITOR_LITERALS_COLOR, PreferenceConstants.P_EDITOR_LITERALS_ITALIC,
					PreferenceConstants.P_EDITOR_LITERALS_BOLD, PreferenceConstants.P_EDITOR_LITERALS_STRIKETHROUGH,
					PreferenceConstants.P_EDITOR_LITERALS_UNDERLINE ),
			new EditorSyntaxColorPref(P_EDITOR_MNEMONICS_LABEL, PreferenceConstants.P_EDITOR_MNEMONICS_BACKCOLOR,
					PreferenceConstants.P_EDITOR_MNEMONICS_COLOR, PreferenceConstants.P_EDITOR_MNEMONICS_ITALIC,
					PreferenceConstants.P_EDITOR_MNEMONICS_BOLD, PreferenceConstants.P_EDITOR_MNEMONICS_STRIKETHROUGH,
					PreferenceConstants.P_EDITOR_MNEMONICS_UNDERLINE ),
			new EditorSyntaxColorPref(P_EDITOR_OPERATORS_LABEL, PreferenceConstants.P_EDITOR_OPERATORS_BACKCOLOR,
					PreferenceConstants.P_EDITOR_OPERATORS_COLOR, PreferenceConstants.P_EDITOR_OPERATORS_ITALIC,
					PreferenceConstants.P_EDITOR_OPERATORS_BOLD, PreferenceConstants.P_EDITOR_OPERATORS_STRIKETHROUGH,
					PreferenceConstants.P_EDITOR_OPERATORS_UNDERLINE ),
			new EditorSyntaxColorPref(P_EDITOR_SYSTEM_FUNCTIONS_LABEL, PreferenceConstants.P_EDITOR_SYSFUNCTIONS_BACKCOLOR,
					PreferenceConstants.P_EDITOR_SYSFUNCTIONS_COLOR, PreferenceConstants.P_EDITOR_SYSFUNCTIONS_ITALIC,
					PreferenceConstants.P_EDITOR_SYSFUNCTIONS_BOLD, PreferenceConstants.P_EDITOR_SYSFUNCTIONS_STRIKETHROUGH,
					PreferenceConstants.P_EDITOR_SYSFUNCTIONS_UNDERLINE ),
			new EditorSyntaxColorPref(P_EDITOR_SYSTEM_VARIABLES_LABEL, PreferenceConstants.P_EDITOR_SYSVARIABLES_BACKCOLOR,
					PreferenceConstants.P_EDITOR_SYSVARIABLES_COLOR, PreferenceConstants.P_EDITOR_SYSVARIABLES_ITALIC,
					PreferenceConstants.P_EDITOR_SYSVARIABLES_BOLD, PreferenceConstants.P_EDITOR_SYSVARIABLES_STRIKETHROUGH,
					PreferenceConstants.P_EDITOR_SYSVARIABLES_UNDERLINE )
	};

	/**
	 * Shares "booleanPreference" with P_DOSTYLECHECK; PreferenceInitializer defaults it to false.
	 */
	public static final String P_BOOLEAN = "booleanPreference";

	/**
	 * P_5D is set to false, as both default and current value, each time defaults are initialized.
	 * PreferenceInitializer registers no defaults for P_COOL_BAR, P_SHOW_BORDERS or P_MAX_WINDOWS.
	 */
	public static final String P_5D = "P_5D";
	public static final String P_COOL_BAR ="P_COOL_BAR";
	public static final String P_INTERNAL_DIALOGUES = "P_EXTERNAL_DIALOGUES";
	public static final String P_SHOW_BORDERS = "P_SHOW_BORDERS";
	public static final String P_MAX_WINDOWS = "P_MAX_WINDOWS";

	/**
	 * Shares "stringPreference" with P_CODECHECKER; its default is the empty string.
	 */
	public static final String P_STRING = "stringPreference";
}
