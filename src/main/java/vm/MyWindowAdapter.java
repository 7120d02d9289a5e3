/*
 * Closes any window it is attached to by disposing it.
 */
package vm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MyWindowAdapter extends WindowAdapter {
    public void windowClosing(WindowEvent we) {
        we.getWindow().dispose();
    }
}
