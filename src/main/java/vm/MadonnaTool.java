/*
 * A toolbar tool that, when pressed and a server is connected, sends the SHOW_CMADONNA command
 * with the current document's id, then redraws the view and finishes.
 */
package vm;

import java.awt.event.MouseEvent;

class MadonnaTool extends Tool {

  public MadonnaTool() {
    super ("Madonna", "cmadonna.gif");
  }

  public void mousePressed(MouseEvent e)
  {
    super.mousePressed(e);
    ModelInfo m = myToolbar.view.modelInfo_;
        Madonna app = Madonna.app();
        Flowchart server = app.server;
        if (server != null) {
            server.sendToClient(Flowchart.SHOW_CMADONNA + " " + m.doc.getId());
        } 

    myToolbar.view.redraw();
    myToolbar.toolFinished();
  }

}
