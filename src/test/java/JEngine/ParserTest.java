package JEngine;

import static org.junit.Assert.*;

import org.junit.Test;

public class ParserTest {
	static String refs(String formula) throws ParseException {
		String s = "";
		for (Token t : Parser.parse(formula)) s += t + "@" + t.getPos() + " ";
		return s.trim();
	}

	@Test
	public void listsTheNamesAFormulaRefersTo() throws Exception {
		assertEquals("a@0 b@10 a@13", refs("a*2 + sin(b)/a"));
		assertEquals("k@7", refs("2.5e-3*k"));
		assertEquals("birth_rate@5", refs("TIME*birth_rate"));
		assertEquals("", refs("max(1, -2^3) >= 0.5"));
		assertTrue(Parser.reserved("stoptime") && !Parser.reserved("stock"));
	}

	@Test
	public void rejectsWhatIsNoExpressionWhereItFails() {
		String[] bad = {"?", "", "a+", "(a", "a)", "f(a,)", "a b"};
		int[] at = {0, 0, 2, 2, 1, 4, 2};
		for (int i = 0; i < bad.length; i++) {
			try {
				Parser.parse(bad[i]);
				fail(bad[i]);
			} catch (ParseException e) {
				assertEquals(bad[i], at[i], e.getToken().getPos());
			}
		}
	}
}
