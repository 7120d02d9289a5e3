/*
 * Toolbar button that runs the current view's model: a press builds a Model for the view's
 * document id, runs it, redraws the view and releases the tool.
 */
package vm;

import java.awt.event.MouseEvent;

/********************************************************************************
    Run tool: runs the model of the current view.
********************************************************************************/
class RunTool extends Tool
{
    public RunTool()
    {
        super("run", "run.gif");
    }

    public void mousePressed(MouseEvent e)
    {
        super.mousePressed(e);  // make selected
        ModelInfo    m = myToolbar.view.modelInfo_;
        Model        model = new Model( m.doc.getId() );
        model.handleDoRun();
        myToolbar.view.redraw();
        myToolbar.toolFinished();   // deselect
    }
}
