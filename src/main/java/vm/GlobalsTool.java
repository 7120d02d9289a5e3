/*
 * Toolbar tool that opens the modal globals dialog on press. Once the dialog closes, it marks the
 * document unmodified and redraws the view.
 */
package vm;

import java.awt.event.MouseEvent;

class GlobalsTool extends Tool
{
    public GlobalsTool()
    {
	super("globals", "globals.gif");
    }

    public void mousePressed(MouseEvent e)
    {
	super.mousePressed(e);
	ModelInfo m = myToolbar.view.modelInfo_;

	GlobalsDialog gd = new GlobalsDialog(m.getModelWindow());
	gd.show();
	m.getDocument().setModify(false);
	myToolbar.view.redraw();
	myToolbar.toolFinished();
    }
}
