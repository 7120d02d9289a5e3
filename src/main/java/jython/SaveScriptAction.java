/*
 * Menu action that saves the editor's script, through the save-as path when built with saveAs
 * true; an IOException from either path is shown in a message dialog over the editor.
 */
package jython;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class SaveScriptAction extends AbstractAction {

	JythonConsole console = null;
	boolean saveAs;

	public SaveScriptAction(JythonConsole con, boolean saveAs) {
		super(saveAs ? "Save Script As..." : "Save Script");
		console = con;
		this.saveAs = saveAs;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			if (saveAs) console.editor.saveScriptAs();
			else console.editor.saveScript();
		}
		catch (IOException err) {
			JOptionPane.showMessageDialog(console.editor, err.getMessage());
		}
	}
}
