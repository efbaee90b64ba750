package oracle.dbtools.rest.metadata.catalog.swagger;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.raptor.query.Bind;

/**
 * Handler class for checking for bind variables
 * The Lexical Analyser (Lexer) is used to break down the SQL into tokens.
 * The Lexer is identifying all :xyz values as an IDENTIFER however you cannot tell if the xyz is an INOUT variable or not from this token
 * This code checks the sequential order of the tokens following the :xyz identifier token
 * 
 * :xyz -> this is IN
 * :xyz <EOL> or ); or ,  -> this is IN
 * :xyz := ( )  -> this is OUT
 * 
 *
 */
@Provides
public class BindExtractorImpl implements BindExtractor{
	

	/**
	 * Extract the useful bits of information parsed in the SQL
	 * 
	 * @param input The SQL to tokenize
	 * @return the binds found
	 */
	@Override
	public List<Bind> getBinds(String input) {
		// Binds are returned in the order their names appear in the input, and a name used twice
		// is added twice.
		List<Bind> binds = new ArrayList<>();
		boolean colonDetected = false;
		int tokenIndex = 0;
		List<LexerToken> tokens = LexerToken.parse(input);
		for (LexerToken token : tokens) {
			// Only the token right after a colon can name a bind; whatever that token is, the flag
			// is cleared, so "::x" gives no bind.
			if (colonDetected) {
				// Numeric names such as :1 are accepted as well as identifiers.
				if ((token.type == Token.IDENTIFIER) || (token.type == Token.DIGITS)) {
					Bind.Mode mode = Bind.Mode.IN;
					if (isImplicitOUT (tokens, tokenIndex)) {
						mode = Bind.Mode.OUT;
					}
					binds.add(new Bind(token.content, "", "", "", "", mode));
				}
				colonDetected = false;
			} else if (":".equals(token.content)) {
				colonDetected = true;
			}
			// Kept in step with the loop so isImplicitOUT can look ahead from the bind name's
			// position.
			tokenIndex += 1;
		}
		return binds;
	}

	
	/**
	 * check to see if this is an OUT variable
	 * :xyz  <EOL> or ; or ,  is IN
	 * :xyx := ( ) is OUT
	 * 
	 * @param tokens the array of Tokens to be checked
	 * @param currentPosition the position of the bind name token in the tokens array
	 * @return true is an Implicit OUT bind variable (one that can be set as the SP runs)
	 */
	private boolean isImplicitOUT (List<LexerToken> tokens, int currentPosition) {
		// Two tokens must follow the name; a bind at or next to the end of the input is always IN.
		boolean withinBounds = currentPosition + 2 < tokens.size();
		if (withinBounds) {
			LexerToken eqCol = tokens.get(currentPosition + 1);
			LexerToken eqEQ = tokens.get(currentPosition + 2);
			// The lexer yields ":=" as separate ":" and "=" tokens, so both must match in order.
			if (eqCol.type == Token.OPERATION && ":".contentEquals(eqCol.content) && 
				eqEQ.type == Token.OPERATION && "=".equals(eqEQ.content)) {
				return true;
			}
		}
		return false;
	}

}
