package com.elderix.ooadide.codehilite2;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Single line rule that does not fire on a lone '!' at the end of a line
 * or at the end of input.
 */
public class PvxEolRule extends SingleLineRule {

    /**
     * @param startSequence
     * @param endSequence
     * @param token
     */
    public PvxEolRule(String startSequence, String endSequence, IToken token) {
        super(startSequence, endSequence, token);
    }

    /**
     * The flag <code>breaksOnEOF</code> is used both for breaking on end of file and for
     * escape continuing the line; <code>escapeContinuesLine</code> is ignored.
     *
     * @param startSequence
     * @param endSequence
     * @param token
     * @param escapeCharacter
     * @param breaksOnEOF
     * @param escapeContinuesLine
     */
    public PvxEolRule(String startSequence, String endSequence,
            Token token, char escapeCharacter, boolean breaksOnEOF,
            boolean escapeContinuesLine) {
        // The same flag breaksOnEOF is passed for both breaking on end of input and escape
        // continuation; escapeContinuesLine is never read.
        super(startSequence, endSequence,token,escapeCharacter, breaksOnEOF, breaksOnEOF);
    }

    @Override
    public IToken evaluate(ICharacterScanner scanner) {
        // Peeks two characters and undoes both reads before either return, so the superclass
        // starts from the original position.
        int c1 = scanner.read();
        int c2 = scanner.read();

        scanner.unread();
        scanner.unread();

        // Ignore a '!' with nothing after it on the line
        if (c1 == '!' && (c2 == ICharacterScanner.EOF || c2 == '\n'|| c2 == '\r')) {
            return Token.UNDEFINED;
        }

        return super.evaluate(scanner);
    }
}
