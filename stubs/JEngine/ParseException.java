/*
 * Stand-in for the host simulator's equation engine (JEngine): a formula that does not parse,
 * with the token where parsing failed.
 */
package JEngine;

public class ParseException extends Exception {
	private Token token;

	public ParseException(String msg, Token t) {
		super(msg);
		token = t;
	}

	public Token getToken() {
		return token;
	}
}
