/*
 * Menu action labelled Import Script... that hands the work to the console editor's importScript
 * method.
 */
package jython;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ImportScriptAction extends AbstractAction {

  JythonConsole console = null;

  public ImportScriptAction(JythonConsole con) {
    super("Import Script...");
    console = con;
  }

  public void actionPerformed(ActionEvent e) {
  	console.editor.importScript();
  }
}
