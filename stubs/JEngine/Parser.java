/*
 * Stand-in for the host simulator's equation engine (JEngine), which is not available. It checks
 * that the right-hand side of an equation is an expression of numbers, names, function calls,
 * brackets and the operators + - * / ^ < > <= >= = <>, and lists the names it refers to.
 */
package JEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Parser {
	private static final List<String> RESERVED = Arrays.asList("TIME", "DT", "DTMIN", "DTMAX",
			"DTOUT", "TOLERANCE", "ROOTTOL", "STARTTIME", "STOPTIME", "INIT", "NEXT", "LIMIT",
			"GUESS", "DISPLAY", "RENAME", "ROOTI", "ROOTS", "FLOW");

	private String src;
	private List<Token> tokens = new ArrayList<Token>();
	private int next;
	private List<Token> refs = new ArrayList<Token>();

	private Parser(String src) {
		this.src = src;
	}

	public static boolean reserved(String name) {
		return RESERVED.contains(name.toUpperCase());
	}

	/**
	 * Returns the names the formula refers to, in order, leaving out numbers, operators, function
	 * names and reserved names.
	 */
	public static Token[] parse(String formula) throws ParseException {
		Parser p = new Parser(formula);
		p.scan();
		p.expression();
		if (p.next < p.tokens.size()) p.fail("Unexpected \"" + p.peek() + "\"");
		return p.refs.toArray(new Token[0]);
	}

	private void scan() throws ParseException {
		int i = 0, n = src.length();
		while (i < n) {
			char c = src.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			if (Character.isLetter(c) || c == '_') {
				while (i < n && (Character.isLetterOrDigit(src.charAt(i)) || src.charAt(i) == '_')) i++;
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(src.charAt(i + 1)))) {
				while (i < n && (Character.isDigit(src.charAt(i)) || src.charAt(i) == '.')) i++;
				if (i < n && (src.charAt(i) == 'e' || src.charAt(i) == 'E')) {
					int j = i + 1;
					if (j < n && (src.charAt(j) == '+' || src.charAt(j) == '-')) j++;
					if (j < n && Character.isDigit(src.charAt(j))) {
						i = j;
						while (i < n && Character.isDigit(src.charAt(i))) i++;
					}
				}
			} else if ((c == '<' || c == '>') && i + 1 < n && (src.charAt(i + 1) == '=' || (c == '<' && src.charAt(i + 1) == '>'))) {
				i += 2;
			} else if ("+-*/^()<>=,".indexOf(c) >= 0) {
				i++;
			} else {
				throw new ParseException("Unexpected character '" + c + "'", new Token(src, i, 1));
			}
			tokens.add(new Token(src, start, i - start));
		}
	}

	private String peek() {
		return next < tokens.size() ? tokens.get(next).getText() : "";
	}

	private void fail(String msg) throws ParseException {
		Token t = next < tokens.size() ? tokens.get(next) : new Token(src, src.length(), 0);
		throw new ParseException(msg, t);
	}

	private boolean accept(String... ops) {
		if (Arrays.asList(ops).contains(peek())) {
			next++;
			return true;
		}
		return false;
	}

	private void expression() throws ParseException {
		sum();
		while (accept("<", ">", "<=", ">=", "=", "<>")) sum();
	}

	private void sum() throws ParseException {
		product();
		while (accept("+", "-")) product();
	}

	private void product() throws ParseException {
		unary();
		while (accept("*", "/")) unary();
	}

	private void unary() throws ParseException {
		if (accept("+", "-")) unary();
		else {
			primary();
			if (accept("^")) unary();
		}
	}

	private void primary() throws ParseException {
		if (next >= tokens.size()) fail("Expression expected");
		Token t = tokens.get(next);
		char c = t.getText().charAt(0);
		if (accept("(")) {
			expression();
			if (!accept(")")) fail("\")\" expected");
		} else if (Character.isDigit(c) || c == '.') {
			next++;
		} else if (Character.isLetter(c) || c == '_') {
			next++;
			if (accept("(")) {
				if (!accept(")")) {
					do expression(); while (accept(","));
					if (!accept(")")) fail("\")\" expected");
				}
			} else if (!reserved(t.getText())) {
				refs.add(t);
			}
		} else {
			fail("Unexpected \"" + t.getText() + "\"");
		}
	}
}
