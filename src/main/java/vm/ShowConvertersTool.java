/*
 * Toolbar button that toggles whether the view's model shows its formulas, swapping its own icon
 * and label to offer the opposite action.
 */
package vm;

import java.awt.event.MouseEvent;

class ShowConvertersTool extends Tool
{
    public ShowConvertersTool()
    {
        super( "showconv", "hidecontool.gif" );
    }

    /**
     * The label names the action a press would take, so it reads "hide formulas" while they are
     * shown.
     */
    public String getLabel(int x, int y)
    {
        return myToolbar.view.modelInfo_.getShowConverters() ? "hide formulas" : "show formulas";
    }

    // toggles display of formulas.
    public void mousePressed(MouseEvent e)
    {
        super.mousePressed(e);
        ModelInfo    m = myToolbar.view.modelInfo_;
        m.setShowConverters( !m.getShowConverters() );

        // set according to new status.
        if( m.getShowConverters() )
            setImageName( "hidecontool.gif" );
        else
            setImageName( "showcontool.gif" );

        m.getDocument().setModify(false);

        // redraw the whole view.
        myToolbar.view.redraw();
        // update tool.
        repaint();
        myToolbar.toolFinished();
    }
}
