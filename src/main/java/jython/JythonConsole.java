package jython;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.text.StyleConstants;

import org.python.core.PyException;
import org.python.core.PySystemState;
import org.python.util.InteractiveInterpreter;

import vm.Model;

/**
 * Interactive Jython console of one document. Text before inputStart is the transcript and cannot
 * be edited; the line after it is the input. Python runs on one worker thread per console, and its
 * output reaches the pane through the event thread.
 */
public class JythonConsole
{
	JythonEditor editor;
	MyJythonPanel jythonPanel;
	JythonFrame frame;
	JTextPane pane;
	DefaultStyledDocument _document;
	int inputStart;
	Vector<String> history = new Vector<String>();
	int histPos;
	InteractiveInterpreter interp;
	ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "JythonConsole");
		t.setDaemon(true);
		return t;
	});
	/** Lines typed while a script waits in raw_input(); "" stands for end of input (Esc). */
	LinkedBlockingQueue<String> typed = new LinkedBlockingQueue<String>();
	volatile boolean reading;

	/**
	 * Builds the frame on the event thread, then starts the interpreter on the worker thread.
	 */
	public void run(final int docId) {
		Runnable ui = () -> {
			try {
				frame = new JythonFrame();
				frame.setTitle("Jython Console " + docId);
				frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosed(WindowEvent we) { worker.shutdownNow(); }
				});
				jythonPanel = new MyJythonPanel(this);
				frame.setJMenuBar(new ConsoleMenubar(this));
				frame.getContentPane().add(jythonPanel);
				frame.pack();
				write(">>> ", "input");
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
		try {
			if (SwingUtilities.isEventDispatchThread()) ui.run();
			else SwingUtilities.invokeAndWait(ui);
		} catch (Exception e) {
			e.printStackTrace();
		}
		worker.execute(() -> {
			try {
				PySystemState.initialize();
				interp = new InteractiveInterpreter(null, new PySystemState());
				interp.setOut(new Out("output"));
				interp.setErr(new Out("error"));
				interp.setIn(new In());
				interp.set("m", new Model(docId));
				// the madonna functions call the server-mode method of the document's Model
				interp.exec("from math import *\n"
					+ "for _n in 'countParameters findParameter parameterName getParameter setParameter"
					+ " getGraphWindowTitle getData plotVariable postError setEquations setGraphTitle"
					+ " lockWindow importVectorDataset viewNotes doBatchRuns'.split():\n"
					+ "    globals()[_n] = getattr(m, _n + 'Ser')\n"
					+ "doRun = m.handleDoRun\n");
			} catch (Throwable t) {
				write(t + "\n", "error");
			}
		});
	}

	public JythonFrame getJythonFrame() {
		return frame;
	}

	public MyJythonPanel getJythonPanel() {
		return jythonPanel;
	}

	/**
	 * Builds the console pane: styles, the guard on the transcript and the console keys.
	 */
	Component getConsolePanel() {
		_document = new DefaultStyledDocument();
		StyleConstants.setForeground(_document.addStyle("input", null), Color.black);
		StyleConstants.setForeground(_document.addStyle("output", null), Color.blue);
		StyleConstants.setForeground(_document.addStyle("error", null), Color.red);
		_document.setDocumentFilter(new DocumentFilter() {
			public void remove(FilterBypass fb, int off, int len) throws BadLocationException {
				if (off == 0 && len == _document.getLength()) inputStart = 0;	// Clear
				else if (off < inputStart) { len -= inputStart - off; off = inputStart; }
				if (len > 0) super.remove(fb, off, len);
			}
			public void replace(FilterBypass fb, int off, int len, String text, AttributeSet a)
				throws BadLocationException {
				if (off < inputStart) {
					off = _document.getLength();
					len = 0;
					pane.setCaretPosition(off);
				}
				super.replace(fb, off, len, text, _document.getStyle("input"));
			}
		});
		pane = new JTextPane(_document);
		pane.setFont(new Font("Monospaced", Font.PLAIN, 12));
		InputMap im = pane.getInputMap();
		String[] keys = {"ctrl F", DefaultEditorKit.forwardAction, "ctrl B", DefaultEditorKit.backwardAction,
			"ctrl E", DefaultEditorKit.endAction, "ctrl D", DefaultEditorKit.deleteNextCharAction,
			"DELETE", DefaultEditorKit.deletePrevCharAction, "ctrl X", DefaultEditorKit.cutAction,
			"ctrl C", DefaultEditorKit.copyAction, "ctrl V", DefaultEditorKit.pasteAction,
			"ENTER", "enter", "UP", "up", "ctrl P", "up", "DOWN", "down", "ctrl N", "down",
			"ctrl A", "home", "ESCAPE", "escape"};
		for (int i = 0; i < keys.length; i += 2) {
			im.put(KeyStroke.getKeyStroke(keys[i]), keys[i + 1]);
		}
		for (final String n : new String[] {"enter", "up", "down", "home", "escape"}) {
			pane.getActionMap().put(n, new AbstractAction(n) {
				public void actionPerformed(ActionEvent e) { key(n); }
			});
		}
		return new JScrollPane(pane);
	}

	private void key(String name) {
		int end = _document.getLength();
		if (name.equals("home")) {
			pane.setCaretPosition(inputStart);
		} else if (name.equals("escape")) {
			if (reading) typed.offer("");
		} else if (name.equals("enter")) {
			String line = getText().substring(inputStart);
			inputStart = end;
			write("\n", "input");
			pane.setCaretPosition(inputStart);
			if (reading) typed.offer(line + "\n");
			else push(line, false);
		} else if (!history.isEmpty()) {
			histPos = Math.max(0, Math.min(history.size(), histPos + (name.equals("up") ? -1 : 1)));
			try {
				_document.replace(inputStart, end - inputStart,
					histPos < history.size() ? history.get(histPos) : "", null);
			} catch (BadLocationException e) {}
		}
	}

	/**
	 * Records the line in the history and runs it on the worker as typed at the prompt; echo
	 * writes the line into the transcript first.
	 */
	private void push(final String line, final boolean echo) {
		if (line.trim().length() > 0) history.add(line);
		histPos = history.size();
		worker.execute(() -> {
			if (echo) write(line + "\n", "input");
			boolean more = false;
			try {
				if (interp.buffer.length() > 0) interp.buffer.append("\n");
				interp.buffer.append(line);
				more = interp.runsource(interp.buffer.toString());
				if (!more) interp.resetbuffer();
			} catch (Throwable t) {
				write(t + "\n", "error");
			}
			write(more ? "... " : ">>> ", "input");
		});
	}

	/**
	 * Inserts text with the named style ("input", "output" or "error") at the end of the
	 * transcript, before any text being typed. Any thread may call it.
	 */
	public void write(final String text, final String style) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> write(text, style));
			return;
		}
		try {
			_document.insertString(inputStart, text, _document.getStyle(style));
			inputStart += text.length();
		} catch (BadLocationException e) {}
	}

	public Action getAction(String name) {
		return pane.getActionMap().get(name);
	}

	public String getText() {
		try {
			return _document.getText(0, _document.getLength());
		} catch (BadLocationException e) {
			return "";
		}
	}

	/**
	 * Runs a block of code as a whole, like a script; returns at once.
	 */
	public void exec(final String code) {
		worker.execute(() -> {
			write("\n", "input");
			try {
				interp.exec(code);
			} catch (PyException e) {
				interp.showexception(e);
			} catch (Throwable t) {
				write(t + "\n", "error");
			}
			write(">>> ", "input");
		});
	}

	/**
	 * Feeds the lines to the console one by one as if typed.
	 */
	public void executeCommandSet(String lines) {
		for (String line : lines.split("\r?\n|\r", -1)) {
			push(line, true);
		}
	}

	public static File getScriptFile() {
		if (JythonEditor.fileChooser == null) {
			JythonEditor.fileChooser = new JFileChooser(LoadScriptAction.scriptDir);
			JythonEditor.fileChooser.addChoosableFileFilter(new ExampleFileFilter(new String[] {"py"}, "Python scripts"));
		}
		if (JythonEditor.fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return null;
		return JythonEditor.fileChooser.getSelectedFile();
	}

	public String loadFile(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Standard input of the scripts: blocks for a line typed in the console.
	 */
	class In extends Reader {
		String buf = "";

		public int read(char[] c, int off, int len) throws IOException {
			try {
				reading = buf.isEmpty();
				if (reading) buf = typed.take();
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			} finally {
				reading = false;
			}
			if (buf.isEmpty()) return -1;
			int n = Math.min(len, buf.length());
			buf.getChars(0, n, c, off);
			buf = buf.substring(n);
			return n;
		}

		public void close() {}
	}

	/** Standard output or error of the scripts, written in the given style. */
	class Out extends Writer {
		String style;

		Out(String style) {
			this.style = style;
		}

		public void write(char[] c, int off, int len) {
			JythonConsole.this.write(new String(c, off, len), style);
		}

		public void flush() {}

		public void close() {}
	}
}
