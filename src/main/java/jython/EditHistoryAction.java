/*
 * Starts a new editor script, then fills it with all text currently shown in the console.
 */
package jython;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EditHistoryAction extends AbstractAction {

  JythonConsole _console = null;

  public EditHistoryAction(JythonConsole con) {
    super("Edit History");
    _console = con;
  }

  public void actionPerformed(ActionEvent e) {
    _console.editor.newScript();
    _console.editor.setData(_console.getText());
  }
}
