/*
 * Places a JythonConsole's console panel and a new JythonEditor side by side in a horizontal split
 * pane. It stores the editor in the console's editor field, where actions such as NewScriptAction
 * reach it. The no-argument constructor builds an empty panel with no console.
 */
package jython;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class MyJythonPanel extends JPanel
{
	
	public MyJythonPanel()
	{
	}
	
	public MyJythonPanel(JythonConsole jythonConsole) 
		throws Exception 
	{
        con = jythonConsole;
        
		// Created with null data, so the editor starts with no script loaded.
		con.editor = new JythonEditor(con, null);
		

		JSplitPane splitPane = 
			new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
			con.getConsolePanel(), 
			con.editor);
		// Extra width is shared equally between console and editor when the panel is resized.
		splitPane.setResizeWeight(0.5);
		splitPane.setOneTouchExpandable(true);
		splitPane.setContinuousLayout(true);

		this.setLayout(new BorderLayout());
		this.add(splitPane, BorderLayout.CENTER);
        
        this.setSize(1000, 800);
		    
		// Starts the divider 400 pixels from the left, giving the console 400 of the panel's
		// 1000-pixel width.
		splitPane.setDividerLocation(400);
		this.setVisible(true);
	}
    
    public void   closeIt()
    {
    }
    
    public void init()
    {
    }

	protected boolean isClosable()
	{
		return true;
	}

	public Dimension getPreferredSize()
	{
	    return new Dimension(1000, 800);
	}

	public void saveMe(BufferedWriter bw)
		throws IOException
	{
	}
    
    public void   undoFinished()
    {
    }
    
    public void   redoFinished()
    {
    }

    private JythonConsole con;

}
