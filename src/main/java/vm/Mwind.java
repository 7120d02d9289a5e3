/*
 * Base frame for the application's windows, holding a document, a window type and a damaged flag.
 * It listens to its own focus events so that gaining focus makes it the current model window on
 * the flowchart menu bar.
 */
package vm;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JFrame;

public class Mwind extends JFrame implements WindowFocusListener {
    protected Document doc;
    public int type;

    public Mwind() {
        super();
        this.addWindowFocusListener(this);
    }

    private boolean isDamaged = false;

    /**
     * Empty default; getToolbar likewise returns null.
     */
    public void updateTitle() {
    }

    public Toolbar getToolbar() {
        return null;
    }

    public void selectAll() {
    }

    public boolean getDamaged() {
        return isDamaged;
    }

    public void setDamaged(boolean onoff) {
        isDamaged = onoff;
    }

    public void shape(Rectangle r) {
        setBounds(r.x, r.y, r.width, r.height);
    }

    public void windowGainedFocus(WindowEvent we) {
        // Skipped when the app has no flowchart server or menu bar yet.
        Flowchart server = Madonna.app().server;
        if (server != null && server.flowchartMenuBar != null) {
            server.flowchartMenuBar.setCurModelWindow((ModelWindow)this);
        }
    }

    public void windowLostFocus(WindowEvent we) {
    }
}
