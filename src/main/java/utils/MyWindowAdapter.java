package utils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * MyWindowAdapter inherits from java.awt.event.WindowAdapter class. It has an
 * overriden windowClosing method. The frame containing the component emitting
 * windowClosing will be closed without exiting the application.
 * 
 */
public class MyWindowAdapter extends WindowAdapter {

    /**
     * Disposes only the closing window, releasing its resources without exiting the application.
     */
    public void windowClosing(WindowEvent we) {
        we.getWindow().dispose();
    }

}
