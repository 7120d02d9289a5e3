/*
 * Menu action that lets the user pick a script file and runs its contents in the console as a
 * command set. Reading is left to JythonConsole.loadFile, and nothing runs when it returns null.
 */
package jython;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

class LoadScriptAction
    extends AbstractAction
{
    JythonConsole console = null;

    static String  scriptDir = System.getProperty("user.home");

    public LoadScriptAction(JythonConsole con)
    {
	super("Load Script...");
	console = con;
    }


    public void actionPerformed(ActionEvent ae)
    {
		File file = JythonConsole.getScriptFile();	    
	    String data = this.console.loadFile(file);
        
	    if(data != null)
	    {
		    console.executeCommandSet(data);
	    }
    }
}
