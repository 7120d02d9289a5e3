/*
 * Menu action labelled Clear that wipes the console's document and then writes a single newline
 * styled as input.
 */
package jython;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.text.BadLocationException;

class ClearAction extends AbstractAction {

  JythonConsole console = null;
  
  Action editorAction;

  public ClearAction(JythonConsole con) {
    super("Clear");
    console = con;
  }

  public void actionPerformed(ActionEvent e) {
    try {
      int length = console._document.getLength();
      // Removes from offset 0 over the current length, so all text goes; a BadLocationException is
      // ignored.
      console._document.remove(0,length);
      console.write("\n", "input");
    }
    catch (BadLocationException err) {}
  }
}
