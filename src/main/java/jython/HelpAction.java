/*
 * Opens a read-only help window whose text depends on which Help menu item fired. The event's
 * action command, which for a menu item defaults to its label, is matched ignoring case against
 * four topics. The matching branch appends lines to one string, and a fresh HelpFrame shows that
 * string with the command as its title.
 */
package jython;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

class HelpAction extends AbstractAction {
    JythonConsole console;

    public HelpAction(JythonConsole con){ console = con; };
    /**
     * Menu action events arrive on the Swing event dispatch thread, so the frame below is created
     * and shown on that thread.
     */
    public void actionPerformed(ActionEvent ae) {
	String title = "Help: ";
	String str = "";
	// Because each Help item carries its own label as command, one action class serves all of them
	// and the label doubles as the window title.
	String command = ae.getActionCommand();
        title = command;
        // Key bindings of the console: history stepping, caret movement, deletion and clipboard
        // keys, one per line.
        if (command.equalsIgnoreCase("console keys")){
	    str += "down arrow -> display next command in history\n";
	    str += "up arrow -> display previous command in history\n";
	    str += "escape -> exit from waiting for input mode.\n";
	    str += "delete -> delete previous character\n";
	    str += "<control>n -> display next command in history\n";
	    str += "<control>p -> display previous command in history\n";
	    str += "<control>f -> move caret right one character.\n";
	    str += "<control>b -> move caret left one character\n";
 	    str += "<control>a -> move caret to the beginning of the line\n";
	    str += "<control>e -> move caret to the end of the line\n";
	    str += "<control>d -> delete character to right of cursor\n";
	    str += "<control>x -> cut selected text\n";
	    str += "<control>c -> copy selected text\n";
	    str += "<control>v -> paste\n";
        } else if (command.equalsIgnoreCase("math")) {
           str += "abs(x) \tAbsolute value \t\n";
           str += "acos(x) \tArccosine\n";
           str += "asin(x) \tArcsine\n";
           str += "atan(x) \tArctangent\n";
           str += "ceil(x) \tCeiling (round up) \n";
           str += "complex(a, b=0) \tReturn a + b * 1j\n";
           str += "cos(x) \tCosine \t\n";
           str += "divmod(a, b) \tReturn (a / b, a % b)\n";
           str += "exp(x) \tReturn ex \t\n";
           str += "float(x) \tConvert to floating-point\n";
           str += "floor(x) \tFloor (round down) \t\n";
           str += "int(x) \tConvert to integer (round toward 0)\n";
           str += "log(x) \tNatural logarithm (base e) \t\n";
           str += "log10(x) \tCommon logarithm (base 10)\n";
           str += "pow(x, y) \tReturn xy \t\n";
           str += "round(x) \tRound (nearest integer)\n";
           str += "sin(x) \tSine \t\n";
           str += "sqrt(x) \tSquare root\n";
           str += "tan(x) \tTangent \t\n";
           str += "pi \tThe constant pi\n";
        } else if (command.equalsIgnoreCase("madonna")) {
            str += "addMultipleFitToCurveFitInfo(varName, datasetName, weight)\n";
            str += "addSingleFitToCurveFitInfo(fitVariable, toDataset)\n";
            str += "addParamToCurveFitInfo(paramName, minValue, maxValue, guess1, guess2)\n";
            str += "countParameters() - return the number of parameters in the model.\n";
            str += "createVectorDataset (datasetName, xarray, yarray)\n"; 
            str += "defineCurveFit(tolerance)\n"; 
            str += "doBatchRuns(nruns, mode, cbr)\n";
            str += "doCurveFit()\n";
            str += "doRun() - run the model\n";
            str += "findParameter(name) - return the index of the named parameter.\n";
            str += "getData() - get an array of \n";
            str += "getGraphWindowTitle() - return the current graph window title.\n";
            str += "getParameter(index) - return the value of the parameter at index.\n";
            str += "getVector(which)\n";
            str += "importVectorDataset(path, name)\n";
            str += "lockWindow(lock) - lock or unlock the current graph window.\n";
            str += "parameterName(index) - return the name of the parameter at index.\n";
            str += "plotVariable(name) - plot the variable\n";
            str += "postError(msg) - display an error dialog with msg\n";
            str += "setEquations(equations) - replace the equations.\n";
            str += "setGraphTitle(title) - set the current graph window title.\n";
            str += "setParameter(index, value) - set parameter at index to value.\n";
            str += "viewNotes() - display the notes window\n";          
        } else if (command.equalsIgnoreCase("jython console")) {
            str += "File menu ----------------\n";
            str += "New Script... - create a new script in the editor\n";
            str += "Open Script... - open a script in the editor\n";
            str += "Load Script... - load a script into the console\n";
            str += "Save Script - save the current editor script\n";
            str += "Save Script As... - save the current editor script to a new file.\n";
            str += "Edit History - edit the console history\n";
            str += "Edit menu -----------------\n";
            str += "Cut - cut selected text to the clipboard\n";
            str += "Copy - copy selected text to the clipboard\n";
            str += "Paste - paste clipboard to current position\n";
            str += "Help menu -----------------\n";
            str += "jython console\n";
            str += "math\n";
            str += "madonna\n";
            str += "console keys\n";
        }
	// If no topic matched, str is still empty, so the window opens with the item's label as title
	// but no text.
	HelpFrame hf = new HelpFrame(title, str);
	// Each click builds a new frame; JFrame's default close only hides a window, so disposing
	// releases it instead of keeping every closed help frame alive.
	hf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	hf.setVisible(true);
    }
}
