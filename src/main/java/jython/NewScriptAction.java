/*
 * Menu action that starts a new script in the console's editor through JythonEditor.newScript;
 * console.editor must already be set, as MyJythonPanel does.
 */
package jython;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NewScriptAction
    extends AbstractAction
{
    JythonConsole console = null;

    public NewScriptAction(JythonConsole con)
    {
	super("New Script...");
	console = con;
    }


    public void actionPerformed(ActionEvent ae)
    {

		console.editor.newScript();
    }
}
