/*
 * Stand-in for the host simulator's equation engine (JEngine), which is not available: a token
 * of a formula, given by its source text, position and length.
 */
package JEngine;

public class Token {
	private String src;
	private int pos;
	private int len;

	public Token(String src, int pos, int len) {
		this.src = src;
		this.pos = pos;
		this.len = len;
	}

	public int getPos() {
		return pos;
	}

	public int getLen() {
		return len;
	}

	public String getText() {
		return src.substring(pos, pos + len);
	}

	public String toString() {
		return getText();
	}
}
