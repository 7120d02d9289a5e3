package vm;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

// FocusMonitor keeps requesting the focus for a given component, every
// 100 ms, as long as its window is active and the component does not
// own the focus. The background thread starts when the window opens
// and is interrupted, which ends it, when the window closes.

public class FocusMonitor implements Runnable, WindowListener, FocusListener {

    /**
     * A single thread, so it can be started only once.
     */
    private Thread thread = new Thread(this);
    private Component gotFocus; // current owner of focus
    private Component wantFocus; // component that should have the focus
    private boolean active; // someone has activated our window

    public FocusMonitor(Window wind) { wind.addWindowListener (this); }

    public void windowOpened(WindowEvent e) { thread.start(); }
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowClosing(WindowEvent e) {}
    public void windowClosed(WindowEvent e) { thread.interrupt(); }

    public synchronized void windowActivated(WindowEvent e) {
	active = true; notify();
    }
    public synchronized void windowDeactivated(WindowEvent e) { active = false; }

    public synchronized void setFocus(Component c) {
	wantFocus = c;
	if (wantFocus != null) {
	    wantFocus.addFocusListener (this);
	    notify();
	}
    }

    public synchronized void focusGained(FocusEvent e) {
	gotFocus = e.getComponent();
    }

    public synchronized void focusLost(FocusEvent e) {
	gotFocus = null;
	Component lostFocus = e.getComponent();
	// A component that is no longer the wanted one loses the listener at its next focus loss.
	if (lostFocus == wantFocus) // the wanted component lost the focus
	    notify(); // request focus if our window is active
	else
	    lostFocus.removeFocusListener (this);
    }

    public synchronized void run() {
	while (true) {
	    try {
		// The condition is rechecked after every wakeup because notify also comes from unrelated
		// events. wait releases the monitor, so the event handlers can update these fields
		// meanwhile.
		while (!active || wantFocus == null || wantFocus == gotFocus)
		    wait();
		wantFocus.requestFocusInWindow();
		// Uses wait rather than sleep so focusGained can record the new owner. If the focus still
		// has not arrived after the timeout, the loop requests it again.
		wait (100); // give 100 ms to actually get the focus
	    } catch (InterruptedException e) {
	        // An interrupt comes from windowClosed and ends the thread.
	        System.out.println ("FocusMonitor was interrupted");
	        return;
	     }
	}
    }

}
