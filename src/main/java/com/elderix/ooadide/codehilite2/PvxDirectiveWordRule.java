package com.elderix.ooadide.codehilite2;

import com.elderix.ooadide.editors.MyCompletionProcessor;

import org.eclipse.jdt.internal.ui.text.JavaWordDetector;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Syntax highlighting rule for system variables, system functions and directives.
 * Each group gets its own token whose colours are taken from the preferences.
 */
public class PvxDirectiveWordRule extends PvxWordRule {

    static public class DirectiveWordDetector extends JavaWordDetector {
        @Override
        public boolean isWordStart(char c) {
            return super.isWordStart(c);
        }

        @Override
        public boolean isWordPart(char c) {
            // Letters, '_' and '$' always continue a word; everything else is decided as for Java
            // identifiers.
            if (Character.isLetter(c) || c == '_' || c == '$') return true;
            return super.isWordPart(c);
        }

    }

    public PvxDirectiveWordRule() {
        super(new DirectiveWordDetector());
        // All groups share one word map, so a word in several lists keeps the token of the last
        // group added: directives over functions over variables.
        initializeSysVariables();
        initializeSysFunctions();
        initializeDirectives();
    }



    private void initializeSysVariables() {
        Token keyword = ColourTokenFactory.makeColorToken("systemVariablesBold", "systemVariablesItalic", 
                                    						"systemVariablesColor", "systemVariablesBackColor",
                                    						"systemVariablesStrikeThrough", "systemVariablesUnderline");
        String[] sysVariables = MyCompletionProcessor.getAllSysVariables();
        int lenSysVars = sysVariables.length;
        for (int x = 0; x < lenSysVars; x++) {
            // Stored as given; evaluate looks up the uppercased text, so only entries already in
            // upper case can match.
            addWord(sysVariables[x], keyword);
        }
    }

    private void initializeSysFunctions() {
        Token keyword = ColourTokenFactory.makeColorToken("systemFunctionsBold", "systemFunctionsItalic", 
                "systemFunctionsColor", "systemFunctionsBackColor", 
                "systemFunctionsStrike", "systemFunctionsUnderline");

        String[] sysFunctions = MyCompletionProcessor.getAllSysFunctions();
        int lenSysFnc = sysFunctions.length;
        String word;
        for (int x = 0; x < lenSysFnc; x++) {
            word = sysFunctions[x];
            // Parentheses become spaces rather than being removed; replace changes every
            // occurrence, so "F(X)" is stored as "F X ".
            while (word.contains("(")) {
                word = word.replace('(', ' ');
            }
            while (word.contains(")")) {
                word = word.replace(')', ' ');
            }
            addWord(word, keyword);
        }
    }

    private void initializeDirectives() {
        Token keyword = ColourTokenFactory.makeColorToken("directiveBold", "directiveItalic", 
                "directiveColor", "directiveBackColor", "directiveStrike", "directivesUnderline");
        String[] directvs = MyCompletionProcessor.getAllDirectives();
        int len = directvs.length;
        for (int x = 0; x < len; x++) {
            addWord(directvs[x], keyword);
        }
    }

    /**
     * Word matching that only fires when the word is not preceded by a letter, '.', '_'
     * or an object tick, and is followed by whitespace, a delimiter, a brace or the end
     * of input, so that system functions are highlighted even when directly followed
     * by their parameter list.
     */
    @Override
    public IToken evaluate(ICharacterScanner scanner) {
        int c = scanner.read();
        int clmn = scanner.getColumn();
        if (!fDetector.isWordStart((char) c) && clmn != 1
                || fColumn != UNDEFINED && fColumn != scanner.getColumn() - 1) {
            scanner.unread();
            return Token.UNDEFINED;
        }
        // Same left-context check as ExtKeywordRule, but a preceding tick also rejects, so the
        // part after an object tick is never a directive.
        if (clmn > 1) {
            scanner.unread();
            scanner.unread();
            c=(char)scanner.read();

            if(Character.isLetter(c) || (c == '.') || (c == '_') || (c == '\'')) {
                return Token.UNDEFINED;	// we have a letter to our immediate left the rule cannot fire.
            }
            c=(char)scanner.read();	// get to the character we were on to start with.
        }

        fBuffer.setLength(0);
        do {
            fBuffer.append((char) c);
            c = scanner.read();
        } while (c != ICharacterScanner.EOF
                && fDetector.isWordPart((char) c));
        scanner.unread();
        // Unlike ExtKeywordRule, braces end a word and a tick does not; '(' lets a function name
        // match when its arguments follow directly.
        if ((c == ICharacterScanner.EOF)
                || Character.isWhitespace(c)
                || (c == '(')
                || (c == ')')
                || (c == ';')
                || (c == ',')
                || (c == '=')
                || (c == '+')
                || (c == '{')
                || (c == '}')) {
            String key = fBuffer.toString().toUpperCase().trim();
            if (!key.equals("")) {		// only if we have something in here
                IToken token = (IToken) fWords.get(key);
                if (token != null) {
                    return token;
                }
            }
        }

        if (fDefaultToken.isUndefined())
            unreadBuffer(scanner);


        return fDefaultToken;

    }

}
