package jython;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PasteAction extends AbstractAction {

	JythonConsole console = null;

	public PasteAction(JythonConsole con) {
		super("Paste");
		console = con;
	}

	public void actionPerformed(ActionEvent e) {
		// The console moves text pasted into the transcript to the end of the input line.
		console.pane.paste();
	}
}
