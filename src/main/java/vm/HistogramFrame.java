/*
 * Window that hosts a HistogramPanel built from a model with either a parameter list or a data
 * file, or from neither. Each run overload stores its inputs and starts a thread whose run()
 * builds the panel, lays it out and shows the 600 by 400 frame. main does the same, taking an
 * optional data file from the command line.
 */
package vm;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

public class HistogramFrame extends Frame implements Runnable, WindowListener
{
    private Model model;
    private String dataFile;
    private Vector params;

    public static void
    main (String[] args)
    {
	HistogramFrame hf = new HistogramFrame ();
	hf.model = null;
	hf.dataFile = null;
	if (args.length > 0)
		hf.dataFile = args[0];
	hf.params = null;
	(new Thread (hf)).start ();
    }

    public void
    run (Model m, Vector params)
    {
	model = m;
	this.params = params;
	(new Thread (this)).start();
    }

    public void
    run (Model m, String dataFile)
    {
	model = m;
	this.dataFile = dataFile;
	(new Thread (this)).start();
    }

    public void
    run (boolean test)
    {
	// The flag is not read; all inputs are cleared.
	model = null;
	dataFile = null;
	params = null;
	(new Thread (this)).start();
    }

    public void
    run ()
    {
	hp = new HistogramPanel (model, dataFile, params);
	setLayout (new BorderLayout ());
	add ("Center", hp);
	addWindowListener (this);
	setSize (600, 400);
	show ();
    }

    public HistogramPanel
    getHistogramPanel ()
    {
	// Null until the started thread has built the panel.
	return hp;
    }

    public void
    windowOpened (WindowEvent we)
    {
    }

    /**
     * Closing disposes the frame, so a histogram started from main lets the process end.
     */
    public void
    windowClosing (WindowEvent we)
    {
	dispose ();
    }

    public void
    windowClosed (WindowEvent we)
    {
	setVisible (false);
    }

    public void
    windowActivated (WindowEvent we)
    {
    }

    public void
    windowDeactivated (WindowEvent we)
    {
    }

    public void
    windowIconified (WindowEvent we)
    {
    }

    public void
    windowDeiconified (WindowEvent we)
    {
    }

    public HistogramPanel hp;
}
