/*
 * All tests share one console frame and interpreter, opened once in open(), so Python names,
 * history and the host link carry over from test to test. run types a line on the event thread and
 * then polls the transcript for the expected ending. dialogWith polls for the modal dialogs that
 * the editor opens.
 */
package jython;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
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
		// The console pane is the view of the scroll pane on the left of the frame's split pane;
		// the editor sits on its right.
		pane = (JTextPane)((JScrollPane)find(frame.getContentPane()).getLeftComponent()).getViewport().getView();
	}

	static JSplitPane find(Container c) {
		return find(c, JSplitPane.class);
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			Object s = type.isInstance(k) ? k : k instanceof Container ? find((Container)k, type) : null;
			if (s != null) return type.cast(s);
		}
		return null;
	}

	/** Waits for a shown dialog that holds a component of the given type and returns that component. */
	static <T> T dialogWith(Class<T> type) throws Exception {
		// Tries up to 250 times, 20 ms apart, for about five seconds; on timeout it returns null
		// so that the caller's assert fails.
		for (int i = 0; i < 250; i++, Thread.sleep(20))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && find(((JDialog)w).getContentPane(), type) != null)
					return find(((JDialog)w).getContentPane(), type);
		return null;
	}

	/** Types line and Enter; returns the new transcript once it ends with until. */
	static String run(final String line, String until) throws Exception {
		// start is where the text after the last ">>> " begins, so the returned transcript opens
		// with the echoed input, e.g. "print 2+3\n5\n>>> ".
		final int start = pane.getDocument().getLength() - input().length();
		SwingUtilities.invokeAndWait(() -> {
			pane.setCaretPosition(pane.getDocument().getLength());
			pane.replaceSelection(line);
			key("ENTER");
		});
		String text = "";
		// Polls for about 20 seconds and returns whatever has arrived if until never shows, so a
		// failed assert prints the partial transcript.
		for (int i = 0; i < 1000 && !text.endsWith(until); i++, Thread.sleep(20))
			text = pane.getText().substring(start);
		return text;
	}

	static String run(String line) throws Exception {
		return run(line, ">>> ");
	}

	static void key(String stroke) {
		// Fires the action bound to the keystroke with a null event; the console's own actions
		// ignore the event.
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
		// raw_input prints no ">>> ", so the wait ends on its prompt. The next line typed, bob,
		// goes to the waiting script as input, not as code.
		assertEquals("s = raw_input('name? ')\nname? ", run("s = raw_input('name? ')", "name? "));
		run("bob");
		assertEquals("print s\nbob\n>>> ", run("print s"));
	}

	@Test
	public void madonnaCallsReachTheHost() throws Exception {
		run("setParameter(0, 1.5)");
		// The call must reach the host as a SetParameter command within five seconds.
		assertNotNull(h.waitFor("SetParameter 1 0 1.5", 5000));
		// The reply is set up before the call is made, so countParameters gets 4 back.
		h.answer("CountParameters", "4");
		assertEquals("print countParameters()\n4\n>>> ", run("print countParameters()"));
	}

	@Test
	public void historyRecall() throws Exception {
		run("x = 6");
		run("print x * 7");
		// History ends with x = 6 and print x * 7. UP then ctrl P steps back two lines, DOWN goes
		// forward one, ctrl N moves past the end to an empty line, and ctrl P returns to print x *
		// 7.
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

	@Test
	public void scriptsKeepTheirLinesAndEmptyNames() throws Exception {
		StringWriter out = new StringWriter();
		BufferedWriter bw = new BufferedWriter(out);
		// Both scripts share one stream and must load back in order, keeping an empty name and a
		// blank line inside the text.
		new JythonScript("", "x = 6\nprint x").saveMe(bw);
		new JythonScript("my script", "print 1\n\nprint 2").saveMe(bw);
		bw.close();
		BufferedReader br = new BufferedReader(new StringReader(out.toString()));
		JythonScript a = JythonScript.loadMe(br), b = JythonScript.loadMe(br);
		assertEquals("", a.name);
		assertEquals("x = 6\nprint x", a.text);
		assertEquals("my script", b.name);
		assertEquals("print 1\n\nprint 2", b.text);
	}

	@Test
	public void editorDialogs() throws Exception {
		final JythonEditor ed = (JythonEditor)find(frame.getContentPane()).getRightComponent();
		// a modified script asks before New, and the question is shown above the buttons
		SwingUtilities.invokeAndWait(() -> ed.setDirty(true));
		// invokeLater is used because newScript shows a modal dialog that would block
		// invokeAndWait.
		SwingUtilities.invokeLater(() -> ed.newScript());
		JLabel question = dialogWith(JLabel.class);
		assertTrue(question.getText().contains("Do you want to save"));
		assertTrue(question.isShowing() && question.getHeight() > 0);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(question).dispose());
		// Closing the question brings up a second dialog holding a text field, which is closed
		// too.
		Window named = SwingUtilities.getWindowAncestor(dialogWith(JTextField.class));
		SwingUtilities.invokeAndWait(() -> named.dispose());

		// every script in a long list can be scrolled to
		for (int i = 0; i < 30; i++) ed.scriptListModel.addElement(new JythonScript("s" + i));
		SwingUtilities.invokeLater(() -> ed.scriptsButton.doClick());
		JList list = dialogWith(JList.class);
		Rectangle last = list.getCellBounds(29, 29);
		// The list must be at least as tall as the bottom of its 30th cell.
		assertTrue(list.getHeight() + " < " + (last.y + last.height), list.getHeight() >= last.y + last.height);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(list).dispose());
		ed.scriptListModel.clear();

		// a failed save is reported
		SwingUtilities.invokeAndWait(() -> {
			ed.setData("print 1");
			ed.setDirty(true);
		});
		SwingUtilities.invokeLater(() -> ed.saveButton.doClick());
		final JFileChooser fc = dialogWith(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			// A file in a folder that does not exist makes the save fail, and the message shown
			// must name that folder.
			fc.setSelectedFile(new File("/no such folder/x.py"));
			fc.approveSelection();
		});
		final JOptionPane error = dialogWith(JOptionPane.class);
		assertNotNull("no error shown", error);
		assertTrue(String.valueOf(error.getMessage()), String.valueOf(error.getMessage()).contains("no such folder"));
		SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
	}
}
