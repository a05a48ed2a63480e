/*
 * Offers content assist for the editor's source language: keyword, routine, object and variable
 * completions, plus parameter hints after '('. computeCompletionProposals picks a list either from
 * the trigger character just typed (a GOSUB or GOTO ending, a quote, '?') or from the word before
 * the caret. It filters that list by the word with sortProposal and turns what is left into JFace
 * proposals in makeCompletionProposal. Keyword lists are built lazily from properties tables
 * loaded at class initialization and cached in static arrays, while routine, object and variable
 * names are re-read from the edited file's dom file on each request. Static fields such as
 * curPropTrigger and the caches are shared by every instance, so state from one request carries
 * into the next.
 */
package com.elderix.ooadide.editors;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.PvxPlugin;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.editors.extkeyword.ExtKeywordCategoryEntity;
import com.elderix.ooadide.editors.templates.TemplateEditorUI;
import com.elderix.ooadide.preferences.PreferenceInitializer;
import com.elderix.ooadide.util.PvxElement;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.views.PvcOutline;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * Extends the template processor so that super.computeCompletionProposals yields template
 * proposals through the getTemplates, getContextType, getImage, getRelevance and extractPrefix
 * overrides at the end; those are merged into the keyword list. Only isProposalVisible and
 * paramValidator belong to an instance.
 */
public class MyCompletionProcessor extends TemplateCompletionProcessor implements IContentAssistProcessor {

	/**
	 * Returned by getContextInformationAutoActivationCharacters, so typing '(' asks
	 * computeContextInformation for a parameter hint.
	 */
	private final static char[] STANDARD_CONTEXTINFO_TRIGGERS = new char[] {'('};
	/**
	 * Each character has its own case in the trigger switch of computeCompletionProposals: b/B
	 * ends GOSUB, o/O ends GOTO, the quote opens objects, mnemonics or extension keywords, and '?'
	 * offers PRINT. They are reported only while no list is visible.
	 */
	private final static char[] STANDARD_COMPLET_TRIGGERS = new char[] {'B','b','o','O','\'','?'};
	/**
	 * Static, so every constructor call replaces it for all instances; getPvxEditor returns
	 * whichever editor built the latest processor.
	 */
	private static PvxEditor pvxEditor;
	/**
	 * Selects which dom-file symbol lines getDomRoutines keeps, judged by each line's first
	 * character.
	 */
	private static final int OBJ_RETRIEVE = 1;
	private static final int RTN_RETRIEVE = 2;
	private static final int VARS_RETRIEVE = 3;
	/**
	 * Static and kept between requests; the typing path reads it to decide whether a word holding
	 * a quote is matched against extension keywords.
	 */
	private static int curPropTrigger;
	private static final int RTN_TRIGGER = 1;
	private static final int OBJ_TRIGGER = 2;
	private static final int ALL_DIRS_TRIGGER = 3;
	private static final int MN_TRIGGER = 4;
	private static final int EXT_MN_TRIGGER = 5;

	/**
	 * Set true whenever a list is returned and false when none is; while true, no auto-activation
	 * characters are reported and computeCompletionProposals takes the typing path instead of the
	 * trigger switch.
	 */
	private boolean isProposalVisible ;
	/**
	 * Created on first request by getContextInformationValidator and reused afterwards.
	 */
	PvxParameterListValidator paramValidator;
	/**
	 * Lazily built caches of keyword proposals, sorted by keyword; each stays null until its
	 * getter runs with a non-empty table. getContextForKey searches them directly, so it finds
	 * nothing in a list that has not been built yet.
	 */
	public static PvxCompletionProposal[] directivePropl, mnemPropl, sysVarPropl, sysFuncPropl;
	/**
	 * Key prefix of the format entries in the keyword properties.
	 */
	public static final String FORMAT_KEY = "Format:";

	/**
	 * Registry key for the template icon and also its path inside the plugin, both used by
	 * getImage.
	 */
	private static final String DEFAULT_IMAGE = "$nl$/icons/template.gif";

	static final char[] ContextInformationAutoActivationCharacters = new char[]{' ', '('};
	
	public MyCompletionProcessor(PvxEditor init_pvxEditor) {
		pvxEditor = init_pvxEditor;
	}

	public static PvxEditor getPvxEditor() {
		return pvxEditor;
	}

	/**
	 * Single fixed proposal offered after '?' and after a quote that is the first character of the
	 * document; the trigger character itself is replaced by PRINT.
	 */
	protected static PvxCompletionProposal[] PRINT_PROPOSAL = new PvxCompletionProposal[] {new PvxCompletionProposal("PRINT", "PRINT Display Information", null, null)};

	
	
	/**
	 * Resource names passed to getArgsFromProperties; the keyword-category file is read from each
	 * contributing plugin rather than from this one.
	 */
	public static final String DIRECTIVES_PROPERTIES_FILE = "directives.properties";
	public static final String SYSFUNCTION_PROPERTIES_FILE = "sysfuncs.properties";
	public static final String SYSVARIABLES_PROPERTIES_FILE = "sysvars.properties";
	public static final String MNEMONICS_PROPERTIES_FILE = "mnemonics.properties";
	public static final String KEYWORDSCATS_PROPERTIES_FILE = "keywordcats.properties";
	/**
	 * Loaded once, when the class is first initialized, so the plugin instance must already exist
	 * then. Keys are keywords plus "Format:"-prefixed syntax entries; a keyword's value is shown
	 * after it in the proposal list.
	 */
	public static final Hashtable directives = ProvideXOOADPlugin.getPvxPluginInstance().getArgsFromProperties(MyCompletionProcessor.DIRECTIVES_PROPERTIES_FILE);
	public static final Hashtable sysfunctions = ProvideXOOADPlugin.getPvxPluginInstance().getArgsFromProperties(MyCompletionProcessor.SYSFUNCTION_PROPERTIES_FILE);
	public static final Hashtable sysvariables = ProvideXOOADPlugin.getPvxPluginInstance().getArgsFromProperties(MyCompletionProcessor.SYSVARIABLES_PROPERTIES_FILE);
	public static final Hashtable mnemonics = ProvideXOOADPlugin.getPvxPluginInstance().getArgsFromProperties(MyCompletionProcessor.MNEMONICS_PROPERTIES_FILE);
	/**
	 * Reassigned for each contributing plugin in getExtKeywordCategories, so afterwards it holds
	 * only the last plugin's category table.
	 */
	public static Hashtable keywordsCategories;
	/**
	 * Category entities from all contributing plugins; null means not yet built, and
	 * getExtKeywordCompletionProposals nulls it to force a rebuild.
	 */
	public static ArrayList extKeywordsEntityList;
	/**
	 * Flattened proposals of all extension categories, in category order.
	 */
	static PvxCompletionProposal[] extPvxCompletionProposal;
	/**
	 * Sorted upper-case keyword names, filled as a side effect of the matching proposal getters
	 * and exposed through the getAll methods.
	 */
	public static String[] allDirectives, allSysFunctions, allMnemonics, allSysVariables;

	
		
	
	/**
	 * Tests if a char is an autoactivated start for code completion
	 * @param test_char The char to test
	 * @return true if char is autoactivation char
	 */
	public boolean isAutoStartChar(char test_char) {
		// Reuses the activation list, which is null while a proposal list is visible, so every
		// character tests false then.
		char[] autoChars = getCompletionProposalAutoActivationCharacters();
		if (autoChars == null) return false;
		int len = autoChars.length;
		for (int x=0; x < len; x++) {
			if (test_char == autoChars[x]) return true;
		}
		
		return false;
	}
	
	/**
	 * Takes one of two paths. When no list is visible and the previous character is a trigger, the
	 * switch decides from a fixed window of text before the caret. Otherwise the word back to the
	 * last whitespace selects and filters a list. Each branch sets insrtPoint and replaceChars,
	 * the region a chosen proposal replaces; a null list hides assist and clears the visible flag.
	 */
	@SuppressWarnings("unqualified-field-access")
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
			int documentOffset) {
		ICompletionProposal[] result = null; 
		PvxCompletionProposal[] targetProposal = null; int insrtPoint; int replaceChars;
		
		IDocument docu = viewer.getDocument();
		// Defaults insert at the caret and replace nothing.
		String sortBy; insrtPoint = documentOffset; replaceChars = 0;
		boolean isAutoSrt;
		try {
			 char chrToStart; 
			 // At offset 0 there is no previous character, so the trigger switch is never entered.
			 if (documentOffset > 0) {
				 chrToStart = docu.getChar(documentOffset -1);
				 isAutoSrt = isAutoStartChar(chrToStart);
			 } else {
				 chrToStart = ' ';
				 isAutoSrt = false;
			 }
			 if (!isProposalVisible() && (isAutoSrt)) {
				 switch (chrToStart) {
				 case '\'':
					 //	See if we're in a _OBJ'
					 if (documentOffset > 6) {
						 // Needs seven characters so that one can precede "_OBJ'". Example: "
						 // _OBJ'" with the caret at 7 reads "_OBJ'" from 2 and a space at 1, and
						 // object members are inserted at the caret after the quote.
						 String objName = docu.get(documentOffset -5, 5);
						 char chrPrior = docu.getChar(documentOffset -6);
						 if (objName.toUpperCase().startsWith("_OBJ'") && isWhitespace(chrPrior)) {
							 PvxElement[] doms = getDomRoutines(OBJ_RETRIEVE);
							 targetProposal = createDomProposals(doms);
							 insrtPoint = documentOffset; replaceChars = 0;
							 break;
						 }
						 //	See if we're in a "'" char of a mnemonic value  
						 {
							 // A quote after whitespace or a comma starts a mnemonic; the mnemonic
							 // proposals carry their own leading quote, so the typed quote one
							 // character before the caret is replaced. Example: "X,'" offers
							 // mnemonics that replace the final quote.
							 String mnem = docu.get(documentOffset -2, 2);
							 chrPrior = mnem.charAt(0);
							 if (Character.isWhitespace(chrPrior) || chrPrior == ',') {
								 targetProposal = getMnemonicCompletionProposals();
								 insrtPoint = documentOffset -1; replaceChars = 1;
								 break;
							 }
						 }
						 //	Otherwise set up to get appropriate keyword list
						 targetProposal = getExtKeywordCompletionProposals();
						 // Otherwise every extension keyword whose display string starts with a
						 // quote is offered, replacing the typed quote, and the trigger is
						 // remembered so later typing keeps matching extension keywords.
						 targetProposal = sortProposal("'", targetProposal);
						 insrtPoint = documentOffset -1; replaceChars = 1;
						 curPropTrigger = EXT_MN_TRIGGER;
						 break;
					 } else {
						 // Short documents cannot hold "_OBJ'", so only the mnemonic test applies;
						 // a quote as the very first character (offset 1) offers PRINT, and any
						 // other case leaves no list.
						 if (documentOffset > 1) {
							 String mnem = docu.get(documentOffset -2, 2);
							 char chrPrior = mnem.charAt(0);
							 if (Character.isWhitespace(chrPrior) || chrPrior == ',') {
								 targetProposal = getMnemonicCompletionProposals();
								 insrtPoint = documentOffset -1; replaceChars = 1;
								 break;
							 }
						 } else {
							 targetProposal = PRINT_PROPOSAL;
							 insrtPoint = documentOffset -1; replaceChars = 1;
							 break;							
						 }
					 }
					break;
				 case '?':
					 // The '?' itself is replaced by PRINT.
					 targetProposal = PRINT_PROPOSAL;
					 insrtPoint = documentOffset -1; replaceChars = 1;
					break;
				 case 'b':
				 case 'B':
					 //	See if we're in a Bgosub command
					 if (documentOffset > 6) {
						 // The trigger is the final B already typed, so the six characters before
						 // the caret must be a whitespace character followed by GOSUB in any case.
						 // Example: " gosub" with the caret at 7 matches, and routines are
						 // inserted at the caret; they are built with a leading space, giving
						 // "gosub NAME".
						 String word = docu.get(documentOffset -6, 6);
						 char chrPrior = word.charAt(0);
						 if ((word.substring(1).toUpperCase()).equals("GOSUB") && Character.isWhitespace(chrPrior)) {
							 PvxElement[] rtns = getDomRoutines(RTN_RETRIEVE);
							 targetProposal = createDomProposals(rtns);
							 insrtPoint = documentOffset; replaceChars = 0;
							 break;
						 }
					 }
					 break;
				 case 'o':
				 case 'O':
					 //	See if we're in a ogoto command
					 if (documentOffset > 5) {
						 // Same test for GOTO with a five-character window. Example: " GOTO" with
						 // the caret at 6 reads " GOTO" starting at 1.
						 String word = docu.get(documentOffset -5, 5);
						 char chrPrior = word.charAt(0);
						 if (word.substring(1).toUpperCase().equals("GOTO") && Character.isWhitespace(chrPrior)) {
							 PvxElement[] rtns = getDomRoutines(RTN_RETRIEVE);
							 targetProposal = createDomProposals(rtns);
							 insrtPoint = documentOffset; replaceChars = 0;
							 break;
						 }
					 }
					 break;
					 
				 default:
					 curPropTrigger = 0;
					 break;
				 }
			 } else {
				 if (documentOffset > 0) {
					 sortBy = null;
					 // Walks back to the nearest whitespace or the document start; the whitespace
					 // itself is included and trimmed afterwards. Example: "A = LE" with the caret
					 // at 6 stops at the space at 3, giving " LE" and then "LE".
					 for (int x= documentOffset -1; x > -1; x--) {
						 chrToStart = docu.getChar(x);
						 if (Character.isWhitespace(chrToStart) || x==0) {
							 sortBy = docu.get(x, documentOffset - x);
							 break;
						 }
					 }
					 if (sortBy != null) {
						 sortBy = sortBy.trim();
						 String upperSortBy = sortBy.toUpperCase();
						 String keyForSort;
						 // Only the text after "_OBJ'" filters and is replaced. Example: "_OBJ'Na"
						 // gives key "Na"; insertion starts two characters before the caret and
						 // two are replaced.
						 if (upperSortBy.startsWith("_OBJ'")) {
							 keyForSort = sortBy.substring("_OBJ'".length());
							 PvxElement[] doms = getDomRoutines(OBJ_RETRIEVE);
							 targetProposal = createDomProposals(doms);
							 insrtPoint = documentOffset - sortBy.length();
							 insrtPoint = insrtPoint + "_OBJ'".length();
							 replaceChars = sortBy.length() -("_OBJ'".length());
						 } else {
							 // The word was cut at whitespace, so this only matches text written
							 // directly after GOTO, such as the caret just behind "GOTO". The key
							 // gets a leading space because routine elements are built with one: a
							 // bare "GOTO" yields key " ", inserted at the caret with nothing
							 // replaced.
							 if (upperSortBy.startsWith("GOTO")) {
								 keyForSort = " " + sortBy.substring("GOTO".length());
								 PvxElement[] doms = getDomRoutines(RTN_RETRIEVE);
								 targetProposal = createDomProposals(doms);
								 insrtPoint = documentOffset - sortBy.length();
								 insrtPoint = insrtPoint + "GOTO".length();
								 replaceChars = sortBy.length() -("GOTO".length());
							 } else {
								 // Same handling for GOSUB, five characters long.
								 if (upperSortBy.startsWith("GOSUB")) {
									 keyForSort = " " + sortBy.substring("GOSUB".length());
									 PvxElement[] doms = getDomRoutines(RTN_RETRIEVE);
									 targetProposal = createDomProposals(doms);
									 insrtPoint = documentOffset - sortBy.length();
									 insrtPoint = insrtPoint + "GOSUB".length();
									 replaceChars = sortBy.length() -("GOSUB".length());
								 } else {
									 // A word starting with a quote is matched against mnemonics,
									 // quote included, and the whole word is replaced. Example:
									 // "'B" keeps mnemonics whose display starts with "'b" in any
									 // case and replaces two characters.
									 if (upperSortBy.startsWith("'")) {
										 targetProposal = getMnemonicCompletionProposals();
										 keyForSort = sortBy;
										 insrtPoint = documentOffset - sortBy.length();
										 replaceChars = sortBy.length();
									 } else {
										 // curPropTrigger is static and is set by the auto path
										 // when the extension keyword list was opened from a
										 // quote. It is cleared by the auto path's default case and
										 // overwritten by getMnemonicCompletionProposals.
										 if (curPropTrigger == EXT_MN_TRIGGER) {
											 //	Reduce the sortBy to the value after the last '
											 int indxOfTriger = sortBy.lastIndexOf('\'');
											 // sortBy was trimmed above and a leading quote is
											 // handled by the branch before, so the index is -1 or
											 // past the start. Example: "X'AB" is reduced to
											 // "'AB", the quote included, which matches the
											 // extension keywords sorted by "'" in the auto path.
											 if (indxOfTriger > 0) {
												 sortBy = sortBy.substring(indxOfTriger);
												 keyForSort = sortBy;
												 targetProposal = getExtKeywordCompletionProposals();
												 insrtPoint = documentOffset - sortBy.length();
												 replaceChars = sortBy.length();
											 } else {
												 keyForSort = sortBy;
												 ICompletionProposal[] templates = super.computeCompletionProposals(viewer,  documentOffset);
												 targetProposal = getAllCompletionProposals(templates);
												 insrtPoint = documentOffset - sortBy.length();
												 replaceChars = sortBy.length();
											 }
										 } else {
											 keyForSort = sortBy;
											 // Template proposals come from the base class, which
											 // uses the extractPrefix, getContextType,
											 // getTemplates and getRelevance overrides; they are
											 // merged with every keyword list and then filtered by
											 // the whole word.
											 ICompletionProposal[] templates = super.computeCompletionProposals(viewer,  documentOffset);
											 targetProposal = getAllCompletionProposals(templates);
											 insrtPoint = documentOffset - sortBy.length();
											 replaceChars = sortBy.length();
										 }
									 }
								 }
							 }
						 }
						 // sortProposal returns null when nothing matches, which hides the popup
						 // below.
						 targetProposal = sortProposal(keyForSort, targetProposal);
					 } else {
						 ICompletionProposal[] templates = super.computeCompletionProposals(viewer,  documentOffset);
						 targetProposal = getAllCompletionProposals(templates);
						 targetProposal = sortProposal(sortBy, targetProposal);
						 insrtPoint = documentOffset; replaceChars = 0;						
					 }
				 } else {
					 // At the document start there is no word, so the whole combined list is
					 // offered unfiltered.
					 ICompletionProposal[] templates = super.computeCompletionProposals(viewer,  documentOffset);
					 targetProposal = getAllCompletionProposals(templates);
					 insrtPoint = documentOffset; replaceChars = 0;						
				 }
			 }
			 // Clearing the flag here makes the trigger characters active again for the next
			 // keystroke.
			 if (targetProposal == null) {
				 setProposalVisible(false); return null;
			 }
			 setProposalVisible(true);
			 result = makeCompletionProposal(targetProposal, insrtPoint,
					replaceChars);
		} catch (BadLocationException e) {
			 // On a bad offset the error is logged and null is returned, leaving the visible flag
			 // as it was.
			 PvxUtil.log (e.getMessage(), e);
		}
		
		return result;

	}

	/**
	 * Keeps, in their original order, the proposals whose display string starts with the key,
	 * ignoring case. A null list stays null; a null or empty key returns the list as given.
	 * Example: key "Ab" keeps "ABC text" and "abd" and drops "XAB".
	 */
	private PvxCompletionProposal[] sortProposal(String sortBy,
			PvxCompletionProposal[] unsortedProposal) {
		if (unsortedProposal == null) return null;
		if (sortBy == null || sortBy.equals("")) return unsortedProposal;
		PvxCompletionProposal[] sortedProposal = null;
		String prop;
		sortBy = sortBy.toLowerCase();
		ArrayList<PvxCompletionProposal> listProps = new ArrayList<PvxCompletionProposal>();
		int numbProps = unsortedProposal.length;
		for (int x= 0; x < numbProps; x++) {
			prop = unsortedProposal[x].getDisplayString().toLowerCase();
			if (prop.startsWith(sortBy)) {
				listProps.add(unsortedProposal[x]);
			}
		}
		// Returns null rather than an empty array when nothing matches, which the caller treats as
		// no list.
		if (!listProps.isEmpty()) {
			sortedProposal = new PvxCompletionProposal[listProps.size()];
			sortedProposal = listProps.toArray(sortedProposal);		
		}
		
		return sortedProposal;
	}

	/**
	 * Builds one JFace proposal per entry, all replacing the same region of replaceChars
	 * characters from insrtPoint. The caller never passes null. The cursor ends after the inserted
	 * text, or just after its first '(' so arguments can be typed at once.
	 */
	private ICompletionProposal[] makeCompletionProposal(

			PvxCompletionProposal[] targetProposal,

			int insrtPoint,

			int replaceChars) {

			int lenTarg = targetProposal.length;
			ICompletionProposal[] result = new ICompletionProposal[lenTarg];

			for (int i= 0; i < lenTarg; i++) {
				PvxCompletionProposal completePropsl = targetProposal[i];
				String proposal = completePropsl.getTargetProposal();

				IContextInformation contxtInfo = completePropsl.getContextInformation();
				String additionalProposalInfo;
				int cursorPosition = proposal.length();
				if (contxtInfo == null) {
					additionalProposalInfo = "";
				} else {
					additionalProposalInfo = contxtInfo.getContextDisplayString();
					String params = contxtInfo.getInformationDisplayString().toString().trim();
					// A keyword whose parameter text is parenthesised gets "( )" appended.
					// Example: "ABC" with information "(X, Y)" becomes "ABC( )", and the cursor
					// lands at 4 from the start of the inserted text, right after '('.
					if (proposal.indexOf('(') == -1 && params.startsWith("(") && params.contains(")")) {
						proposal += "( )";
					}
				}
				
				int indxOfBrc = proposal.indexOf('(');
				if (indxOfBrc > -1) {
					
					cursorPosition = indxOfBrc + 1;
				}
				String displayString = completePropsl.getDisplayString();
				Image ctxImage = completePropsl.getCtxImage();
				result[i] = new CompletionProposal(proposal, insrtPoint, replaceChars,
						cursorPosition, ctxImage, displayString, contxtInfo, additionalProposalInfo);
			}

			return result;

			}
		
		/**
		 * Turns dom elements into proposals; null or empty input gives null. A name holding
		 * "(...)" is shortened to the name plus "()" and its argument list becomes the context
		 * information. Example: "CALC(A,B)" becomes "CALC()" with argument text "A,B". A ')'
		 * before the '(' leaves the name whole.
		 */
		@SuppressWarnings("unqualified-field-access")
		private static PvxCompletionProposal[] createDomProposals(PvxElement[] doms) {
			if (doms == null) return null;
			int numbDoms = doms.length;
			if (numbDoms < 1) return null;
			PvxCompletionProposal[] retVal = new PvxCompletionProposal[numbDoms];
			String curName, argList;
			int indxOpnBrc, indxCloseBrc;
			for (int x= 0; x < numbDoms; x++) {
				IContextInformation contextInformation = null;
				PvxElement curElement = doms[x];
				Image ctxImage = curElement.getImage();
				curName = curElement.getName();
				indxOpnBrc = curName.indexOf('(');
				if (indxOpnBrc > -1) {
					indxCloseBrc = curName.indexOf(')');
					if (indxCloseBrc > indxOpnBrc) {
						argList = curName.substring(indxOpnBrc+1,indxCloseBrc);
						contextInformation = new PvxContextInformation(ctxImage, "", argList);
						curName = curName.substring(0, indxOpnBrc) + "()";
					}
				}
				retVal[x] = new PvxCompletionProposal(curName, curName, contextInformation, ctxImage);
			}
			
			return retVal;
		}

		private static PvxCompletionProposal[] getPrgVariablesCompletionProposals() {
			return null;
		}


		/**
		 * Finds the dom file for the file currently edited in the outline, skips to the
		 * "[DOM_INFO]" line and reads each later line, keeping those whose first character fits
		 * callType. Returns null when there is no edited file, no dom file, no such section or no
		 * match. An IOException is logged and whatever was collected is returned; the reader is
		 * closed in every case.
		 */
		private static PvxElement[] getDomRoutines(int callType) {
			
			ArrayList<PvxElement> routines = new ArrayList<PvxElement>();
			IFile file = PvcOutline.getEditingFile();
			if (file == null) return null;	
			File domFile = ProvideXBuilder.findDomFile(file);
			if (domFile == null || !domFile.exists()) return null;
			BufferedReader routineReader = null;
			try {
				routineReader = new BufferedReader(new FileReader(domFile));
				String line;
				line = routineReader.readLine();
				while ((line != null) && (!line.equals("[DOM_INFO]"))) {
					line = routineReader.readLine();
				}
				if (line != null) {
					line = routineReader.readLine();
					while (line != null) {
						if (!line.equals("")) {
							{
								int idxOfLineSep = line.indexOf('~');
								// Text from the first '~' on is dropped, unless the line starts
								// with '~'. Example: "=COUNT~7" becomes "=COUNT".
								if (idxOfLineSep > 0) {
									line = line.substring(0, idxOfLineSep);
								}
							}
							// Empty lines were skipped above, so charAt(0) always has a character.
							char sybmolType = line.charAt(0);
							switch (callType) {
							// Routines are lines whose first character is none of . ' = @ >; they
							// get a leading space so they fit the key the typing path builds for
							// GOTO and GOSUB, and insertion right after those words leaves a
							// space.
							case RTN_RETRIEVE:
								switch (sybmolType) {
								case '.':
								case '\'':
								case '=':
								case '@':
								case '>':
									break;
		
									
								default:
									routines.add(new PvxElement(" " + line, file, false));
									break;
								}
								break;
							
							// Object members are lines starting with ', > or @, passed to
							// PvxElement with that character still in front.
							case OBJ_RETRIEVE:
								switch (sybmolType) {
								case '\'':
								case '>':
								case '@':
									routines.add(new PvxElement(line, file, false));
									break;
									
								default:
									break;
								}
								break;
								
							// Program variables are lines starting with '=', used by
							// getAllCompletionProposals.
							case VARS_RETRIEVE:
								switch (sybmolType) {
								case '=':
									routines.add(new PvxElement(line, file, false));
									break;
									
								default:
									break;
								}
								break;
								
							default:
								break;
							}
						}
						line = routineReader.readLine();
					}
				}
			} catch (IOException e) {
				PvxUtil.log (e.getMessage(), e);
			} finally {
				if (routineReader != null) {
					try {
						routineReader.close();
					} catch (IOException e) {
						PvxUtil.log (e.getMessage(), e);
					}
				}				
			}
			PvxElement[] rVal;
			if (routines.size() > 0) {
				rVal = new PvxElement[routines.size()];
				rVal = routines.toArray(rVal);
				return rVal;
			}
			
			return null;
		}

		/**
		 * Null while a list is visible, so typing a trigger character then does not run the
		 * trigger switch again.
		 */
		public char[] getCompletionProposalAutoActivationCharacters() {
			if (isProposalVisible()) return null;
			return STANDARD_COMPLET_TRIGGERS;
		}
		

	public char[] getContextInformationAutoActivationCharacters() {
		return STANDARD_CONTEXTINFO_TRIGGERS;
	}

	/**
	 * Concatenates directives, system functions, system variables, program variables from the dom
	 * file, templates and extension keywords in that fixed order; sortProposal keeps it, so
	 * filtered results stay grouped the same way. Program variables and templates are rebuilt on
	 * every call, the keyword parts come from caches, and the parts that may be null count as
	 * empty.
	 */
	public static PvxCompletionProposal[] getAllCompletionProposals(ICompletionProposal[] templates) {
		PvxCompletionProposal[] directives = getDirectiveCompletionProposals();
		int lenDirs = directives.length;
		PvxCompletionProposal[] sysfuncs = getSysFuncCompletionProposals();
		int lenFncs = sysfuncs.length;
		PvxCompletionProposal[] sysVars = getSysVarsCompletionProposals();
		int lenVars = sysVars.length;
		PvxElement[] doms = getDomRoutines(VARS_RETRIEVE);
		PvxCompletionProposal[] allPrgVars = createDomProposals(doms);
		int lenPrgVars;
		if (allPrgVars == null) {
			lenPrgVars = 0;
		} else {
			lenPrgVars = allPrgVars.length;
		}
		int templatesLen;
		if (templates == null) {
			templatesLen = 0;
		} else {
			templatesLen = templates.length;
		}
		PvxCompletionProposal[] allExtKeywords = getExtKeywordCompletionProposals();
		int allExtKeywordsLen;
		if (allExtKeywords == null) {
			allExtKeywordsLen = 0;
		} else {
			allExtKeywordsLen = allExtKeywords.length;
		}
		// The array is sized to the exact total, and destPos advances past each part even when it
		// is empty, so later parts land at the right index.
		int lenAll = lenDirs + lenFncs + lenVars + lenPrgVars + templatesLen + allExtKeywordsLen;
		int destPos = 0;
		PvxCompletionProposal[] retVal = new PvxCompletionProposal[lenAll];
		System.arraycopy(directives, 0, retVal, destPos, lenDirs);
		destPos = destPos + lenDirs;
		System.arraycopy(sysfuncs, 0, retVal, destPos, lenFncs);
		destPos = destPos + lenFncs;
		System.arraycopy(sysVars, 0, retVal, destPos, lenVars);
		destPos = destPos + lenVars;
		if (lenPrgVars > 0) {
			System. arraycopy(allPrgVars, 0, retVal, destPos, lenPrgVars);
		}
		destPos = destPos + lenPrgVars;
		if (templatesLen > 0) {
			PvxCompletionProposal[] pvxTemplts = convertTemplates(templates);
			System.arraycopy(pvxTemplts, 0, retVal, destPos, templatesLen);
		}
		destPos = destPos + templatesLen;
		if (allExtKeywordsLen > 0) {
			System.arraycopy(allExtKeywords, 0, retVal, destPos, allExtKeywordsLen);
		}
		
		return retVal;

	}

	

	/**
	 * Copies each template proposal's display string, context information and image; the text to
	 * insert is its additional-info string, which makeCompletionProposal later inserts as plain
	 * text.
	 */
	private static PvxCompletionProposal[] convertTemplates(ICompletionProposal[] templates) {
		int len = templates.length;
		PvxCompletionProposal[] retVal = new PvxCompletionProposal[len];
		for (int x= 0; x < len; x++) {
			String targetProposal = templates[x].getAdditionalProposalInfo();
			String displayString = templates[x].getDisplayString();
			IContextInformation contextInformation = templates[x].getContextInformation();
			Image ctxImage = templates[x].getImage();
			retVal[x] = new PvxCompletionProposal(targetProposal, displayString, contextInformation, ctxImage);
		}
		
		return retVal;
	}

	/**
	 * While isPluginAdded() reports true both caches are dropped and rebuilt on every call.
	 * Otherwise they are built only while both are null, so once the category list exists the
	 * flattened array is not rebuilt and may stay null when no category has proposals. Categories
	 * with null or empty proposal arrays are skipped.
	 */
	public static PvxCompletionProposal[] getExtKeywordCompletionProposals() {
		if (ProvideXOOADPlugin.isPluginAdded()) {
			//	Reset the extension keyword arrays
			extPvxCompletionProposal = null;
			extKeywordsEntityList = null;
		}
		if (extPvxCompletionProposal == null && extKeywordsEntityList==null) {
			if (extKeywordsEntityList == null) {
				extKeywordsEntityList = getExtKeywordCategories();
			}
			if (extKeywordsEntityList.size() > 0) {
				ArrayList<PvxCompletionProposal[]> propsList = new  ArrayList<PvxCompletionProposal[]>();
				int sz = extKeywordsEntityList.size();
				int retValSize = 0;
				for (int i=0; i < sz; i++) {
					ExtKeywordCategoryEntity aKeyCategory = (ExtKeywordCategoryEntity) extKeywordsEntityList.get(i);
					PvxCompletionProposal[] aProposal = aKeyCategory.getPvxCompletionProposals();
					if (aProposal !=null && aProposal.length >0) {
						propsList.add(aProposal);
						retValSize+=aProposal.length;
					}
				}
				if (retValSize > 0) {
					extPvxCompletionProposal = new PvxCompletionProposal[retValSize];
					int destPos = 0;
					PvxCompletionProposal[] pvxCompletionProposals ;
					for (int i=0;i < propsList.size();i++) {
						pvxCompletionProposals = propsList.get(i);
						// Copies each category's array in list order; destPos is the running total
						// of the earlier categories.
						System.arraycopy(pvxCompletionProposals, 0, extPvxCompletionProposal, destPos, pvxCompletionProposals.length);
						destPos+=pvxCompletionProposals.length;
					}
					
				}
			}
		}
		return extPvxCompletionProposal;
	}

	/**
	 * Builds the category list once from every contributing plugin's keywordcats file. Each entry
	 * maps a category name to a ';'-separated value: a path, then optionally an image path and
	 * style tokens for setExtKeycategoryPreferences. Example: "kw.properties;icons/kw.gif;true"
	 * gives a bold category with an icon. Entities follow Hashtable key order, which is
	 * unspecified, and the list stays null when no plugin contributes.
	 */
	public static ArrayList getExtKeywordCategories() {
		if (extKeywordsEntityList == null) { 
			ArrayList keywordContributors = ProvideXOOADPlugin.getPluginsContributingKeywords();
			if (keywordContributors != null) {
				PvxPlugin aPlugin;
				int cntrbCount = keywordContributors.size();
				for (int i=0; i < cntrbCount; i++ ) {
					aPlugin = (PvxPlugin)keywordContributors.get(i);
					keywordsCategories = aPlugin.getArgsFromProperties(KEYWORDSCATS_PROPERTIES_FILE);
					Enumeration extKeys = keywordsCategories.keys();
					String nxtKey;
					if (extKeywordsEntityList == null) {
						extKeywordsEntityList = new ArrayList<ExtKeywordCategoryEntity>();
					}
					while (extKeys.hasMoreElements()) {
						nxtKey = (String) extKeys.nextElement();
						String nxtValue = (String)keywordsCategories.get(nxtKey);
						StringTokenizer toke = new StringTokenizer(nxtValue , ";");
						// A value must hold at least one token; an empty value makes nextToken
						// throw NoSuchElementException.
						String path = toke.nextToken();
						String imgPath;
						Image img = null;
						if (toke.hasMoreTokens()) {
							imgPath = toke.nextToken();
							img = PvxUtil.getImage(aPlugin.getPluginId(), imgPath);
							// Style preferences are seeded only when an image token is present,
							// since the style tokens follow it.
							setExtKeycategoryPreferences (nxtKey, toke, aPlugin);
						}
						ExtKeywordCategoryEntity aKeyCategory = new ExtKeywordCategoryEntity(nxtKey, path, img, aPlugin);
						extKeywordsEntityList.add(aKeyCategory);
					}
				}	
			}
		}
		return extKeywordsEntityList;
		
	}
	
	
	/**
	 * Missing trailing tokens keep the defaults: black text, white background and all flags false.
	 * Defaults are registered on every call that has at least the bold token; without it nothing is
	 * stored. Values are written only the first time, tracked by "_IS_SET", so later user changes
	 * are not overwritten.
	 */
	private static void setExtKeycategoryPreferences(String extName, StringTokenizer toke, PvxPlugin aPlugin) {
		boolean isBold=false,  isItalic=false, isUnderLine, isStrike;
		RGB color, bgColor;
		color = new RGB(0,0,0);
		bgColor = PreferenceInitializer.WHITE;
		isUnderLine = false;
		isStrike = false;
		String curTok;
		// Tokens are read in the fixed order bold, italic, text colour, background colour,
		// underline, strikethrough; each one is read only when all earlier ones exist.
		if (toke.hasMoreTokens()) {
			curTok = toke.nextToken();
			isBold = Boolean.parseBoolean(curTok);
			if (toke.hasMoreTokens()) {
				curTok = toke.nextToken();
				isItalic = Boolean.parseBoolean(curTok);
				if (toke.hasMoreTokens()) {
					curTok = toke.nextToken();
					color = getColor(curTok);
					if (toke.hasMoreTokens()) {
						curTok = toke.nextToken();
						bgColor = getColor(curTok);
						if (toke.hasMoreTokens()) {
							curTok = toke.nextToken();
							isUnderLine = Boolean.parseBoolean(curTok);
							if (toke.hasMoreTokens()) {
								curTok = toke.nextToken();
								isStrike = Boolean.parseBoolean(curTok);
							}
						}
					}
				}
			}
			
			//Set up the style preferences immediately
			IPreferenceStore store = aPlugin.getPreferenceStore();
			// Keys are the category name plus a suffix. Example: category "Db" gives "Db_BOLD",
			// "Db_COLOR" and so on.
			store.setDefault(extName + "_BOLD", isBold);
			store.setDefault(extName + "_ITALIC", isItalic);
			PreferenceConverter.setDefault(store, extName + "_COLOR", color);
			PreferenceConverter.setDefault(store, extName + "_BACKCOLOR", bgColor);
			store.setDefault(extName + "_STRIKETHROUGH", isStrike);
			store.setDefault(extName + "_UNDERLINE", isUnderLine);	
			// An unset boolean reads false, so the first run for a category copies the parsed
			// style into the current values.
			boolean curValueSet = store.getBoolean(extName + "_IS_SET");
			if (!curValueSet) {
				store.setValue(extName + "_IS_SET", true);
				store.setValue(extName + "_BOLD", isBold);
				store.setValue(extName + "_ITALIC", isItalic);
				PreferenceConverter.setValue(store, extName + "_COLOR", color);
				PreferenceConverter.setValue(store, extName + "_BACKCOLOR", bgColor);
				store.setValue(extName + "_STRIKETHROUGH", isStrike);
				store.setValue(extName + "_UNDERLINE", isUnderLine);	
			}
		}
	}
	
	
	/**
	 * Parses "r-g-b" in decimal. Example: "10-20-30" gives RGB(10, 20, 30). Fewer than three parts
	 * returns null, extra parts are ignored, and a non-number throws NumberFormatException.
	 */
	private static RGB getColor(String clr) {
		StringTokenizer clrToke = new StringTokenizer(clr, "-");
		int r,g,b;
		String curTok;
		if (clrToke.hasMoreTokens()) {
			curTok = clrToke.nextToken();
			r = Integer.parseInt(curTok);
			if (clrToke.hasMoreTokens()) {
				curTok = clrToke.nextToken();
				g = Integer.parseInt(curTok);
				if (clrToke.hasMoreTokens()) {
					curTok = clrToke.nextToken();
					b = Integer.parseInt(curTok);
					return new RGB(r,g,b);
				}
			}
		}
		
		return null;
	}

	/**
	 * Built once: the table's keys, trimmed, upper-cased and without "Format:" entries, are
	 * sorted, and each becomes a proposal whose display adds the table's description and whose
	 * context information is the "Format:" entry. An empty table leaves the cache null, so the
	 * next call tries again.
	 */
	public static PvxCompletionProposal[] getDirectiveCompletionProposals() {
		if (directivePropl == null) {
			Enumeration dirs = directives.keys();
			ArrayList alldirs = getKeywordKeys(dirs);
			if (alldirs.size() > 0) {
				Image ctxImage = JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.field_public_obj.gif");
				Collections.sort(alldirs);
				allDirectives = new String[alldirs.size()];
				allDirectives = (String[]) alldirs.toArray(allDirectives);									
				int numbDirs = allDirectives.length;
				directivePropl = new PvxCompletionProposal[numbDirs];
				for (int x= 0; x < numbDirs; x++) {
					String targetProposal = allDirectives[x];
					String displayString;
					// The lookup uses the trimmed, upper-cased key, so a description is found only
					// when the table key was already in that form; otherwise the bare keyword is
					// shown.
					if (directives.containsKey(targetProposal)) {
						displayString = targetProposal + " " + directives.get(targetProposal).toString();
					} else {
						displayString = targetProposal;
					}
					String infoString = getContextInfo(directives, targetProposal);
					IContextInformation contextInformation = new PvxContextInformation(ctxImage, targetProposal ,infoString);
					directivePropl[x] = new PvxCompletionProposal(targetProposal, displayString, contextInformation, ctxImage);
				}

			}
		}
		return directivePropl;
	}

	/**
	 * Example: keyword "ABC" reads the value of "Format:ABC"; a missing entry gives an empty
	 * string.
	 */
	public static String getContextInfo(Hashtable keywords,
			String targetProposal) {
		String key = FORMAT_KEY + targetProposal;
		if (keywords.containsKey(key)) return keywords.get(key).toString();
		return "";
	}

	/**
	 * Same construction as getDirectiveCompletionProposals over the system-function table;
	 * getContextForKey looks names up in it with "( )" appended.
	 */
	public static PvxCompletionProposal[] getSysFuncCompletionProposals() {
		if (sysFuncPropl == null) {
			Enumeration dirs = sysfunctions.keys();
			ArrayList alldirs = getKeywordKeys(dirs);
			if (alldirs.size() > 0) {
				Image ctxImage = JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.field_protected_obj.gif");
				Collections.sort(alldirs);
				allSysFunctions = new String[alldirs.size()];
				allSysFunctions = (String[]) alldirs.toArray(allSysFunctions);									
				int numbDirs = allSysFunctions.length;
				sysFuncPropl = new PvxCompletionProposal[numbDirs];
				for (int x= 0; x < numbDirs; x++) {
					String targetProposal = allSysFunctions[x];
					String displayString;
					if (sysfunctions.containsKey(targetProposal)) {
						displayString = targetProposal + " " + sysfunctions.get(targetProposal).toString();
					} else {
						displayString = targetProposal;
					}
					String infoString = getContextInfo(sysfunctions, targetProposal);
					IContextInformation contextInformation = new PvxContextInformation(ctxImage, targetProposal ,infoString);
					sysFuncPropl[x] = new PvxCompletionProposal(targetProposal, displayString, contextInformation, ctxImage);
				}
			}
		}
		return sysFuncPropl;		
	}

	/**
	 * The trigger is recorded on every call, cached or not, including the call getAllMnemonics
	 * makes before the name array exists.
	 */
	public static PvxCompletionProposal[] getMnemonicCompletionProposals() {
		curPropTrigger = MN_TRIGGER;
		if (mnemPropl == null) {
			Enumeration dirs = mnemonics.keys();
			ArrayList alldirs = getKeywordKeys(dirs);
			if (alldirs.size() > 0) {
				Image ctxImage = JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.field_private_obj.gif");
				Collections.sort(alldirs);
				allMnemonics = new String[alldirs.size()];
				allMnemonics = (String[]) alldirs.toArray(allMnemonics);									
				int numbDirs = allMnemonics.length;
				mnemPropl = new PvxCompletionProposal[numbDirs];
				for (int x= 0; x < numbDirs; x++) {
					String targetProposal = allMnemonics[x];
					String displayString;
					if (mnemonics.containsKey(targetProposal)) {
						displayString = targetProposal + " " + mnemonics.get(targetProposal).toString();
					} else {
						// Upper-casing turned keys such as 'Bn' into 'BN', so for these three the
						// description is read back under the mixed-case key.
						if (targetProposal.equals("'BN'") && mnemonics.containsKey("'Bn'")) {
							displayString = targetProposal + " " + mnemonics.get("'Bn'").toString();
						} else {
							if (targetProposal.equals("'CN'") && mnemonics.containsKey("'Cn'")) {
								displayString = targetProposal + " " + mnemonics.get("'Cn'").toString();
							} else {
								if (targetProposal.equals("'FN'") && mnemonics.containsKey("'Fn'")) {
									displayString = targetProposal + " " + mnemonics.get("'Fn'").toString();
								} else {
									displayString = targetProposal;
								}
							}
						}
					}
					String infoString = getContextInfo(mnemonics, targetProposal);
					IContextInformation contextInformation = new PvxContextInformation(ctxImage, targetProposal ,infoString);
					mnemPropl[x] = new PvxCompletionProposal(targetProposal, displayString, contextInformation, ctxImage);
				}
			}
		}
		return mnemPropl;
	}

	/**
	 * Returns the trimmed, upper-cased keys, dropping those that start with "FORMAT:" in any case.
	 * Keys that differ only in case stay as separate entries.
	 */
	public static ArrayList getKeywordKeys(Enumeration dirs) {
		ArrayList alldirs = new ArrayList();
		String nxtKeyword;
		while (dirs.hasMoreElements()) {
			nxtKeyword = dirs.nextElement().toString().trim().toUpperCase();
			if (!nxtKeyword.startsWith(FORMAT_KEY.toUpperCase())) {
				alldirs.add(nxtKeyword);
			}
		}
		return alldirs;
	}

	/**
	 * Same construction as getDirectiveCompletionProposals over the system-variable table, with
	 * its own image.
	 */
	public static PvxCompletionProposal[] getSysVarsCompletionProposals() {
		if (sysVarPropl == null) {
			Enumeration dirs = sysvariables.keys();
			ArrayList alldirs = getKeywordKeys(dirs);
			if (alldirs.size() > 0) {
				Image ctxImage = JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.field_default_obj.gif");
				Collections.sort(alldirs);
				allSysVariables = new String[alldirs.size()];
				allSysVariables = (String[]) alldirs.toArray(allSysVariables);									
				int numbDirs = allSysVariables.length;
				sysVarPropl = new PvxCompletionProposal[numbDirs];
				for (int x= 0; x < numbDirs; x++) {
					String targetProposal = allSysVariables[x];
					String displayString;
					if (sysvariables.containsKey(targetProposal)) {
						displayString = targetProposal + " " + sysvariables.get(targetProposal).toString();
					} else {
						displayString = targetProposal;
					}
					String infoString = getContextInfo(sysvariables, targetProposal);
					IContextInformation contextInformation = new PvxContextInformation(ctxImage, targetProposal ,infoString);
					sysVarPropl[x] = new PvxCompletionProposal(targetProposal, displayString, contextInformation, ctxImage);
				}
			}
		}
		return sysVarPropl;	
	}

	/**
	 * Each getAll method builds its proposal cache on first use to fill the name array; it still
	 * returns null when the table has no keywords.
	 */
	public static String[] getAllMnemonics() {
		if (allMnemonics == null) {
			getMnemonicCompletionProposals();
		}
		return allMnemonics;
	}

	public static String[] getAllSysVariables() {
		if (allSysVariables == null) {
			getSysVarsCompletionProposals();
		}
		return allSysVariables;
	}

	public static String[] getAllSysFunctions() {
		if (allSysFunctions == null) {
			getSysFuncCompletionProposals();
		}
		return allSysFunctions;
	}
	public static String[] getAllDirectives() {
		if (allDirectives == null) {
			getDirectiveCompletionProposals();
		}
		return allDirectives;
	}

	/**
	 * Created lazily and reused for every later hint.
	 */
	public IContextInformationValidator getContextInformationValidator() {
		if (paramValidator == null) paramValidator = new PvxParameterListValidator();
		return paramValidator;
	}
	
	/**
	 * Runs when the character before the caret is '('. It collects the word directly before the
	 * '(' back to whitespace or one of = ( ) , ; and looks it up with getContextForKey. Example:
	 * "X=ABC(" with the caret at 6 scans from 4 down to the '=' at 1, giving "ABC". Offsets below
	 * 3 give nothing; at offset 0 the read fails and is logged.
	 */
	@SuppressWarnings("unqualified-field-access")
	public IContextInformation[] computeContextInformation(ITextViewer viewer,
			int documentOffset) {

		IContextInformation result = null;
		IDocument docu = viewer.getDocument();
		try {
			 char chrToStart = docu.getChar(documentOffset-1); 
			 switch (chrToStart) {
			 case '(':
				 if (documentOffset < 3) break;
				 documentOffset = documentOffset-2;
				 StringBuffer lastWord = new StringBuffer();
				 // Stops before index 0, so a character at the document start never becomes part
				 // of the word.
				 for (int x = documentOffset;x > 0;x--) {
					char prevChar = docu.getChar(x);
					if (this.isWhitespace(prevChar) || prevChar == '=' || prevChar == '(' || prevChar == ')' || prevChar == ',' || prevChar == ';') {
						 break;
					}
					lastWord.insert(0, prevChar);
				}
				 if (lastWord.length() > 0) {
					 result = getContextForKey(lastWord.toString());
				 } 
			 // The '(' case falls through to here, which only breaks.
			 default:
				 break;
			 } 
		} catch (BadLocationException e) {
			 PvxUtil.log (e.getMessage(), e);
		}

		if (result == null) return null;
		return new IContextInformation[]{result};
	}

	/**
	 * Tries directives, mnemonics, system variables, system functions (keyed with "( )" appended)
	 * and extension keywords, stopping at the first table that holds the upper-cased key. Results
	 * come from the cached proposal arrays, so a table hit whose array is not built yet yields
	 * null without trying the rest. Extension keywords use the key as given, and the last matching
	 * category wins.
	 */
	@SuppressWarnings("unqualified-field-access")
	public static final IContextInformation getContextForKey(String key) {
		String upperKey = key.trim().toUpperCase();
		IContextInformation retVal = null;
		if (directives.containsKey(upperKey)) {
			retVal = findProposal(upperKey, directivePropl);	//	Try directive
		} else {
		if (mnemonics.containsKey(upperKey)) {
			retVal = findProposal(upperKey, mnemPropl);			//	Try mnemonic
		} else {
		if (sysvariables.containsKey(upperKey)) {
			retVal = findProposal(upperKey, sysVarPropl);		//	Try system variables
		} else {
		if (sysfunctions.containsKey(upperKey + "( )")) {
			retVal = findProposal(upperKey + "( )", sysFuncPropl);		//	Try system functions
		} else {
		if (extKeywordsEntityList != null && !extKeywordsEntityList.isEmpty()) {
			//Try extension keywords
			int sz = extKeywordsEntityList.size();
			for (int i=0; i < sz; i++) {
			  ExtKeywordCategoryEntity aCat = (ExtKeywordCategoryEntity) extKeywordsEntityList.get(i);
			  Hashtable aExtKeywords = aCat.getKeywordsHashtable();
			  if (aExtKeywords.containsKey(key)) {
				  retVal = findProposal(key, aCat.getPvxCompletionProposals());
			  }
			}
		}
		}
		}
		}
		}
		
		return retVal;
	}

	/**
	 * Returns the context information of the first proposal whose trimmed insertion text equals
	 * the key, ignoring case; null when none matches or the array is null.
	 */
	private static IContextInformation findProposal(String key, PvxCompletionProposal[] proposals) {
		if (proposals == null) return null;
		String propStr;
		int numbProps = proposals.length;
		for (int x=0; x < numbProps; x++) {
			propStr = proposals[x].getTargetProposal().trim();
			if (propStr.equalsIgnoreCase(key)) {
				return proposals[x].getContextInformation();
			}
		}
		return null;
	}

	/**
	 * True for any character Character.isWhitespace accepts, and for space, tab, newline and
	 * carriage return.
	 */
	public boolean isWhitespace(char c) {
		if (!Character.isWhitespace(c)) {
			if (c != ' ' && c != '\t' && c != '\n' && c != '\r') return false;
		}
		return true;
	}

	/**
	 * Null means there is no error message to show.
	 */
	public String getErrorMessage() {
		return null;
	}

	/**
	 * Set by computeCompletionProposals and read by the activation-character and trigger logic.
	 */
	public void setProposalVisible(boolean isProposalVisible) {
		this.isProposalVisible = isProposalVisible;
	}

	public boolean isProposalVisible() {
		return isProposalVisible;
	}

	/**
	 * Extracts the insertion prefix in front of the given offset; the prefix
	 * may contain '<' and Java identifier characters.
	 * 
	 * @param viewer
	 *            the viewer
	 * @param offset
	 *            the offset within the document for which completions should
	 *            be computed
	 * @return the insertion prefix
	 */
	protected String extractPrefix(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		int i = offset;
		// An offset past the end yields an empty prefix. Example: "x <ab" with the caret at 5
		// walks back over b, a and < and stops at the space, giving "<ab".
		if (i > document.getLength())
			return ""; //$NON-NLS-1$
	
		try {
			while (i > 0) {
				char ch = document.getChar(i - 1);
				if (ch != '<' && !Character.isJavaIdentifierPart(ch))
					break;
				i--;
			}
	
			return document.get(i, offset - i);
		} catch (BadLocationException e) {
			return ""; //$NON-NLS-1$
		}
	}

   	/**
	 * Ranks a template higher when its name starts with the given prefix
	 * (a leading '<' of the prefix is ignored).
	 *
	 * @param template
	 * 			the template which should be considered for insertion
	 * @param prefix
	 * 			the prefix which should match
	 * @return 90 if the template name starts with the prefix, otherwise 0
	 */
	protected int getRelevance(Template template, String prefix) {
		if(prefix.startsWith("<")) {
			prefix = prefix.substring(1);
		}
		// The comparison is case-sensitive. Example: prefix "<fo" against a template named "for"
		// gives 90, against "For" gives 0.
		return template.getName().startsWith(prefix) ? 90 : 0;
	}

	protected TemplateContextType getContextType(ITextViewer viewer, IRegion region) {
		// Every region gets the same fixed context type, whatever the caret position.
		return TemplateEditorUI.getDefault().getContextTypeRegistry().getContextType("com.elderix.ooadide.editors.templates.pvx"); //$NON-NLS-1$
	}

	protected Image getImage(Template template) {
		ImageRegistry registry = TemplateEditorUI.getDefault().getImageRegistry();
		// The image is created once and cached in the registry under its path; later calls reuse
		// it.
		Image image = registry.get(DEFAULT_IMAGE);
		
		if (image == null) {
			ImageDescriptor desc = TemplateEditorUI.imageDescriptorFromPlugin("com.elderix.ooadide", DEFAULT_IMAGE);  //$NON-NLS-1$
			registry.put(DEFAULT_IMAGE, desc);
			image = registry.get(DEFAULT_IMAGE);
		}
		
		return image;
	}

	protected Template[] getTemplates(String contextTypeId) {
		// The context type id is ignored; every template in the store is returned.
		return TemplateEditorUI.getDefault().getTemplateStore().getTemplates();
	}

}
