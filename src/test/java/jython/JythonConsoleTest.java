package jython;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JSplitPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import vm.HostSocket;

/**
 * Opens the console of document 1 through the host command and types into it.
 */
public class JythonConsoleTest {
	static HostSocket h;
	static JythonFrame frame;
	static JTextPane pane;

	@BeforeClass
	public static void open() throws Exception {
		h = HostSocket.start();
		h.send("CreateFlowchart 1");
		h.send("ShowJythonConsole 1");
		for (Frame f : Frame.getFrames()) if (f instanceof JythonFrame) frame = (JythonFrame)f;
		pane = (JTextPane)((JScrollPane)find(frame.getContentPane()).getLeftComponent()).getViewport().getView();
	}

	static JSplitPane find(Container c) {
		for (Component k : c.getComponents()) {
			Component s = k instanceof JSplitPane ? k : k instanceof Container ? find((Container)k) : null;
			if (s != null) return (JSplitPane)s;
		}
		return null;
	}

	/** Types line and Enter; returns the new transcript once it ends with until. */
	static String run(final String line, String until) throws Exception {
		final int start = pane.getDocument().getLength() - input().length();
		SwingUtilities.invokeAndWait(() -> {
			pane.setCaretPosition(pane.getDocument().getLength());
			pane.replaceSelection(line);
			key("ENTER");
		});
		String text = "";
		for (int i = 0; i < 1000 && !text.endsWith(until); i++, Thread.sleep(20))
			text = pane.getText().substring(start);
		return text;
	}

	static String run(String line) throws Exception {
		return run(line, ">>> ");
	}

	static void key(String stroke) {
		pane.getActionMap().get(pane.getInputMap().get(KeyStroke.getKeyStroke(stroke))).actionPerformed(null);
	}

	/** The text typed after the last prompt. */
	static String input() {
		String t = pane.getText();
		return t.substring(t.lastIndexOf(">>> ") + 4);
	}

	@Test
	public void runsLinesAndTracebacks() throws Exception {
		assertTrue(frame.isVisible());
		assertEquals(3, frame.getJMenuBar().getMenuCount());
		assertEquals("print 2+3\n5\n>>> ", run("print 2+3"));
		String err = run("1/0");
		assertTrue(err, err.contains("Traceback") && err.contains("ZeroDivisionError"));
		assertEquals("print sqrt(16)\n4.0\n>>> ", run("print sqrt(16)"));
		assertEquals("s = raw_input('name? ')\nname? ", run("s = raw_input('name? ')", "name? "));
		run("bob");
		assertEquals("print s\nbob\n>>> ", run("print s"));
	}

	@Test
	public void madonnaCallsReachTheHost() throws Exception {
		run("setParameter(0, 1.5)");
		assertNotNull(h.waitFor("SetParameter 1 0 1.5", 5000));
		h.answer("CountParameters", "4");
		assertEquals("print countParameters()\n4\n>>> ", run("print countParameters()"));
	}

	@Test
	public void historyRecall() throws Exception {
		run("x = 6");
		run("print x * 7");
		SwingUtilities.invokeAndWait(() -> {
			key("UP");
			key("ctrl P");
			assertEquals("x = 6", input());
			key("DOWN");
			assertEquals("print x * 7", input());
			key("ctrl N");
			assertEquals("", input());
			key("ctrl P");
		});
		assertEquals("print x * 7\n42\n>>> ", run(""));
	}
}
