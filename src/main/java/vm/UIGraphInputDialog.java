/*
 * Runs a modal AWT dialog for editing a curve sampled at evenly spaced x values between xmin and
 * xmax. The curve is built from a string of (x,y) pairs or from defaults. One GidData model is
 * shared by the graph and by a scrolling table of row components. The dialog observes that model,
 * so each change moves the table to the changed point and copies the model's limits back. Load and
 * Save use a tab-separated text format, and text fields change the limits or the point count when
 * Enter is pressed. OK builds a string of (x,y) pairs that getResult returns after the dialog
 * closes.
 */
package vm;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**
 * The model in dataArray is replaced when a file is loaded or N changes; each time, the observer
 * registration is moved to the new model and the graph and rows are pointed at it.
 */
public class UIGraphInputDialog extends Dialog implements Observer 
{
	/**
	 * Defaults give 21 points over 0..100 in both axes until arrayInit or loadData replaces them.
	 */
	private int numElements = 21;
	private int xmin = 0;
	private int xmax = 100;
	private int ymin = 0;
	private int ymax = 100;
	private String graphStr = null;
	/**
	 * Stays null unless OK or the Update menu item runs, so after Cancel or closing the window,
	 * getResult returns null.
	 */
	private String result = null;
	/**
	 * The table shows numGraphLines rows starting at point index firstGraphLine; graphLineFocus is
	 * a row offset, so the focused point is firstGraphLine+graphLineFocus.
	 */
	private int numGraphLines=0,firstGraphLine=0,graphLineFocus=0;
	private float xStep;
	private GidData dataArray;
	/**
	 * A fixed pool of 101 reusable row components, added to and removed from the dialog as the
	 * visible row count changes.
	 */
	private GidSingleLine graphLine[];
	private Frame parent;
	/**
	 * A static guard against re-entering repaint while myResize or setSize runs inside it; it is
	 * shared by every instance.
	 */
	private static boolean repaintFlag=false;
	/**
	 * The last size laid out; repaint lays the dialog out again only when the size differs from
	 * this.
	 */
	private static Dimension oldFrameSize = new Dimension();
	private static int frameWidth=600;
	private static int frameHeight=400;
	String retString = null;
	
	/**
	 * The dialog is modal (second super argument), so show() blocks until exitAction disposes it.
	 */
	public UIGraphInputDialog(Frame p,String str)
	{
		super(p,true);
		initGraphInputDialog(p,str);

	}

	private void initGraphInputDialog(Frame p,String str)
	{
		parent = p;
		
        setBackground(Color.white);
		// The data model must exist before the graph and row components are built, because they
		// are constructed with dataArray.
		parseInput(str);
		setFont(new Font("Dialog",Font.BOLD, 11));
		arrayInit(graphStr);
		graphLine = new GidSingleLine[101];
		for (int i = 0; i < 101; i ++)
			graphLine[i] = new GidSingleLine(dataArray,0);
		 
		//{{INIT_CONTROLS
		setLayout(null);
		// Creating the peer here makes getInsets return the real border sizes, which setSize and
		// myResize depend on.
		addNotify();
		setSize(getInsets().left + getInsets().right + frameWidth ,
				getInsets().top + getInsets().bottom + frameHeight);
		xLabel = new Label("x");
		add(xLabel);
		yLabel = new Label("y");
		add(yLabel);
		// The scrollbar value follows the focused point index, set by updateTable; resizeTable
		// replaces this scrollbar each time the layout changes.
		verticalScrollbar1 = new Scrollbar(Scrollbar.VERTICAL,0,numGraphLines,0,numElements-2);
		add(verticalScrollbar1);
		myGraph = new GidGraph(dataArray);
		add(myGraph);
		loadButton = new Button("Load");
		add(loadButton);
		okButton = new Button("OK");
		add(okButton);
		saveButton = new Button("Save");
		add(saveButton);
		cancelButton = new Button("Cancel");
		add(cancelButton);
		numPointsLabel = new Label("N =",Label.RIGHT);
		add(numPointsLabel);
		xminTextField = new TextField(""+xmin);
		add(xminTextField);
		yminTextField = new TextField(""+ymin);
		add(yminTextField);
		xmaxTextField = new TextField(""+xmax);
		add(xmaxTextField);
		ymaxTextField = new TextField(""+ymax);
		add(ymaxTextField);
		numPointsTextField = new TextField(""+numElements);
		add(numPointsTextField);
		
		//}}
        
        myResize(frameWidth,frameHeight);
		
		setTitle("Graph Input Dialog");
		// From here on, every change reported by dataArray reaches update(), which scrolls the
		// table to the changed point.
		dataArray.addObserver(this);
        setResizable(false);
	}
    
    /**
     * With a string, only the first and last x values and all the y values are used. Example:
     * "(0,1)(50,3)(100,2)" gives 6 tokens and count 3, so xmin=0, xmax=100, ymin=1, ymax=3,
     * numElements=3, and point j takes the y of pair j.
     */
    private void arrayInit(String input)
	{
		if (input == null)
		{
			xStep = (xmax-xmin)/(numElements-1);
			dataArray = new GidData(numElements,xmin,xmax,ymin,ymax);
			dataArray.setPoint(numElements-1,ymax);
		}
		else
		{
			// Parentheses, commas and spaces are all separators, so each pair yields exactly two
			// tokens, and a lone trailing token is dropped by the halving.
			StringTokenizer tokenizer = new StringTokenizer(input,"(), ");
			int count = tokenizer.countTokens()/2;
			float xstart = 0,xend = 100;
			String token;
			float ymn,ymx;
			float temp[] = new float[count];
			token = tokenizer.nextToken();
			xstart = (new Float(token)).floatValue();
			token = tokenizer.nextToken();
			ymx = ymn = temp[0] = (new Float(token)).floatValue();
			for (int j = 1; j < count; j ++)
			{
				token = tokenizer.nextToken();
				// Each middle x is read only to move the tokenizer on; xend ends up holding the x
				// of the last pair.
				xend = (new Float(token)).floatValue();
				token = tokenizer.nextToken();
				temp[j] = (new Float(token)).floatValue();
				if (ymn > temp[j])
					ymn = temp[j];
				if (ymx < temp[j])
					ymx = temp[j];
			}
			// The int casts truncate, so an extremum of 2.7 becomes a limit of 2.
			xmin = (int)xstart;
			xmax = (int)xend;
			ymin = (int)ymn;
			ymax = (int)ymx;
			numElements = count;
			xStep = (xmax-xmin)/(numElements-1);
			
			dataArray = new GidData(numElements,xmin,xmax,ymin,ymax);
			for (int j = 0; j < numElements; j++)
				dataArray.setPoint(j,temp[j]);
		}
				
	}

	/**
	 * Reads a header line of five integers (xmin xmax ymin ymax n), then one "x y" line per point.
	 * The dialog's fields and model change only after the whole file has parsed, so any error
	 * leaves the current data as it was.
	 */
	private void loadData()
	{
		int xmx,ymx,ymn,xmn,nel;
		float xStp;
		int asteriskIdx=0;
		GidData newData;

		openFileDialog = new FileDialog(parent,"Open",FileDialog.LOAD);
		openFileDialog.setLocation(100,100);
		openFileDialog.setFile("data.gid");
		openFileDialog.show();
		String fileName = openFileDialog.getFile();
		if (fileName == null)
			return;
		// A chosen name that begins with '*' is treated as no choice and nothing is loaded.
		asteriskIdx = fileName.indexOf('*');
		if (asteriskIdx == 0)
			return;
		if (asteriskIdx > 0)
			fileName = fileName.substring(0,asteriskIdx-1);

		DataInputStream gdInputStream;
		try
		{
			gdInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(openFileDialog.getDirectory(), fileName)),256));
		}
		catch (FileNotFoundException e)
		{
			new UIAlertDialog(parent,"Source file "+fileName+" not found",null).show();
			return;
		}

		try
		{

			StringTokenizer tt = new StringTokenizer(gdInputStream.readLine());
			// A header with fewer than five tokens goes down the illegal-format path; tokens
			// beyond the fifth are ignored.
			if (tt.countTokens() < 5)
				throw (new NumberFormatException());
			xmn = (new Integer(tt.nextToken())).intValue();
			xmx = (new Integer(tt.nextToken())).intValue();
			ymn = (new Integer(tt.nextToken())).intValue();
			ymx = (new Integer(tt.nextToken())).intValue();
			nel = (new Integer(tt.nextToken())).intValue();
		}
		catch (NumberFormatException e)
		{
			new UIAlertDialog(parent,"Illegal format of "+fileName,null).show();
			return;
		}
		catch (IOException e)
		{
			new UIAlertDialog(parent,"Error reading "+fileName,null).show();
			return;
		}
		
		// The step is computed in float.
		xStp = ((float)(xmx-xmn))/(nel-1);
		newData = new GidData(nel,xmn,xmx,ymn,ymx);

		try
		{
		for(String tempString=gdInputStream.readLine();tempString!=null;tempString=gdInputStream.readLine())
		{
			StringTokenizer tt = new StringTokenizer(tempString);
			if (tt.countTokens() < 2)
				throw (new NumberFormatException());

			// Example: with xmn=0, xmx=100 and nel=21, xStp is 5, so the line "37.4 8" gives
			// round(7.48)=7 and y=8 goes to point 7.
			float x = (new Float(tt.nextToken())).floatValue();
			float y = (new Float(tt.nextToken())).floatValue();
			// Each line is placed by its x, not by its order in the file. Indices the file does not
			// mention keep whatever the new GidData holds.
			newData.setPoint(Math.round((x-xmn)/xStp),y);
		}
		}
		catch (NumberFormatException e)
		{
			new UIAlertDialog(parent,"Illegal format of "+fileName,null).show();
			return;
		}
		catch (IOException e)
		{
			new UIAlertDialog(parent,"Error reading "+fileName,null).show();
			return;
		}

		// The new limits are committed only here, after every line has been read without error.
		xmax  = xmx;
		ymax  = ymx;
		xmin  = xmn;
		ymin  = ymn;
		xStep = xStp;
		numElements = nel;
		// The old model stops notifying this dialog before it is replaced; the new one is observed
		// only after resizeTable has rebuilt the rows on it.
		dataArray.deleteObserver(this);

		dataArray = newData;
		myGraph.changeArray(dataArray);
		resizeTable();

		dataArray.addObserver(this);
		return;
	}
    /**
     * Writes the header in the same order loadData reads it, then one tab-separated "x y" line
     * with CRLF ending for each point whose checked flag is set. Because loadData places lines by
     * their x, a saved file reloads those points at the same indices.
     */
    private void saveData()
	{
		int asteriskIdx=0;

		saveFileDialog = new FileDialog(parent,"Save",FileDialog.SAVE);
		saveFileDialog.setLocation(100,100);
		saveFileDialog.setFile("data.gid");
		saveFileDialog.show();
		String fileName = saveFileDialog.getFile();
		if (fileName == null)
			return;
		asteriskIdx = fileName.indexOf('*');
		if (asteriskIdx == 0)
			return;
		if (asteriskIdx > 0)
			fileName = fileName.substring(0,asteriskIdx-1);

		DataOutputStream gdOutputStream;
		try
		{
			gdOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(saveFileDialog.getDirectory(), fileName)),512));
		}
		catch (IOException e)
		{
			new UIAlertDialog(parent,"Error opening "+fileName,null).show();
			return;
		}
		try
		{
			gdOutputStream.writeBytes(xmin+"\t"+xmax+"\t"+ymin+"\t"+ymax+"\t"+numElements+"\r\n");
			for (int i = 0; i < numElements; i ++)
				if (dataArray.points[i].checked)
					gdOutputStream.writeBytes(dataArray.points[i].x+"\t"+dataArray.points[i].y+"\r\n");
			gdOutputStream.flush();
			gdOutputStream.close();
		}
		catch (IOException e)
		{
			// After a write error, the stream is still closed and any failure from that close is
			// ignored before the alert is shown.
			try { gdOutputStream.close(); } catch (IOException x) {}
			new UIAlertDialog(parent,"Error writing "+fileName,null).show();
			return;
		}
	}


	/**
	 * A fixed pixel layout: a 47 px strip on the left holds the y-limit fields, a 152 px column on
	 * the right holds the table and buttons, and the graph fills the space between. For a width of
	 * 600 with zero insets, the graph is 600-152-47 = 401 px wide.
	 */
	private void myResize(int width,int height) 
	{
		int top;
		int bottom;
		int left;
		int right;
		int hbt;
		int wr;
		top = getInsets().top;
		bottom = getInsets().bottom;
		left = getInsets().left;
		right = getInsets().right;
        wr = width - right;
		xLabel.setBounds(wr-129,top,30,20);
        yLabel.setBounds(wr-72,top,30,20);
        hbt = height - bottom - top;
		ymaxTextField.setBounds(2+left,top+3,45,18);
		yminTextField.setBounds(2+left,hbt-54,45,18);
		xminTextField.setBounds(45+left,hbt-23,45,18);
		xmaxTextField.setBounds(width - right - 152 - 45,hbt-23,45,18);
		// The N label and field are centred under the graph. With left 0 and wr 600, the centre is
		// (0+600+45-152)/2 = 246, so the label starts at 208 and the field at 238.
		numPointsLabel.setBounds((left+width-right+45-152)/2-38,hbt-23,30,18);
		numPointsTextField.setBounds((left+width-right+45-152)/2-8,hbt-23,45,18);
        myGraph.setBounds(left+47,top+5,width-left-right-152-47,hbt-top-10-20);
        loadButton.setBounds(wr-142,hbt-60,63,24);
        saveButton.setBounds(wr-71,hbt-60,63,24);
		okButton.setBounds(wr-71,hbt-30,63,24);
        cancelButton.setBounds(wr-142,hbt-30,63,24);
		resizeTable();
	}

/**
 * Recomputes how many rows fit, keeps the window and focus inside the data, rebuilds the
 * scrollbar, adds or removes row components, positions them, refreshes the limit fields, and ends
 * with updateTable. Both myResize and the code that swaps the model rely on this.
 */
private void resizeTable()
	{
        int top = getInsets().top;
        int bottom = getInsets().bottom;
        int left = getInsets().left;
        int right = getInsets().right;
        int wr = getSize().width-right;
        int hbt = getSize().height-bottom;
        int oldNumGraphLines = numGraphLines;
        // Each table row takes 23 px, and 85 px are reserved for the header and buttons.
        numGraphLines = (hbt-top-85) / 23;
		if (numGraphLines < 0)
			numGraphLines = 0;
		if (numGraphLines > numElements)
			numGraphLines = numElements;
		if (graphLineFocus > numGraphLines-1)
		{
			firstGraphLine -= graphLineFocus - numGraphLines + 1;
			graphLineFocus = numGraphLines - 1;
		}
		// These checks keep the window inside 0..numElements; the lower clamp wins when there are
		// fewer points than rows.
		if (firstGraphLine + numGraphLines > numElements)
			firstGraphLine = numElements - numGraphLines;
		if (firstGraphLine < 0)
			firstGraphLine = 0;
		verticalScrollbar1.setBlockIncrement(numGraphLines);		
		// The scrollbar is replaced by a new one that keeps the old value and uses the new row
		// count as its visible amount; it is added back only when not all points fit.
		remove(verticalScrollbar1);
        verticalScrollbar1 = new Scrollbar(Scrollbar.VERTICAL,verticalScrollbar1.getValue(),numGraphLines,0,numElements-2);        
		verticalScrollbar1.setBounds(wr-20,top+20,15,22*numGraphLines+2);
		if (numGraphLines < numElements)
	        add(verticalScrollbar1);
		if (oldNumGraphLines > numGraphLines) // #Lines removed
		{
        	for(int i = numGraphLines; i < oldNumGraphLines; i++)
        	{
				remove(graphLine[i]);
        	}
		}
		else
		if (oldNumGraphLines < numGraphLines) // #Lines added
		{
			// The loop starts one row before the old count, so the last existing row is added
			// again; when the old count is 0, the clamp makes it start at index 0 rather than -1.
			if (oldNumGraphLines < 1)
				oldNumGraphLines = 1;
			for(int i = oldNumGraphLines-1; i < numGraphLines; i++)
				add(graphLine[i]);
		}

		for(int i = 0; i < numGraphLines; i++)
       	{
           	// Rows are 24 px tall on a 23 px pitch, so neighbouring rows overlap by one pixel.
           	graphLine[i].setBounds(wr-142, top+20+23*i, 117, 24);
       	}
		// The limit and N fields are rewritten from the fields because loadData and changeNum
		// change those values.
		xminTextField.setText(""+xmin);
		xmaxTextField.setText(""+xmax);
		ymaxTextField.setText(""+ymax);
		yminTextField.setText(""+ymin);
		numPointsTextField.setText(""+numElements);
		updateTable();
	}

	/**
	 * Centres the dialog at its default size using the rectangle from the application's getCenter,
	 * then blocks in the modal show.
	 */
	public void show() 
	{
		Rectangle bounds = Madonna.app().getCenter(frameWidth,frameHeight);
		setBounds(bounds.x,bounds.y,bounds.width,bounds.height);
		super.show();
	}

    /**
     * Refreshes the visible rows from the model each time, but lays out again only when the size
     * has changed. The dialog is kept at least 110 px of content high and 400 px plus insets wide;
     * for example, with zero insets a 350x300 size is enlarged to 400x300.
     */
    public void repaint()
    {
        for(int i = 0; i < numGraphLines; i++)
        {
			if (i+firstGraphLine < numElements)
	           	graphLine[i].setData(dataArray,i+firstGraphLine);
        }
		
        int h = getSize().height;
        int w = getSize().width;
        if (oldFrameSize.width == w && oldFrameSize.height == h || repaintFlag)
        	return;
        repaintFlag = true;
        oldFrameSize = new Dimension(w, h);
        int top = getInsets().top;
        int bottom = getInsets().bottom;
        int left = getInsets().left;
        int right = getInsets().right;
        boolean tooSmall = false;
        if (h - 2*top - bottom < 110)
        {
        	tooSmall = true;
        	h = 2*top + bottom + 110;
        }
        if (w < left + right + 400)
        {
        	tooSmall = true;
        	w = left + right + 400;
        }
        myResize(w,h);
        if (tooSmall)
           	setSize(w,h);

		super.repaint();

        // Reset only after super.repaint, so repaint calls triggered by myResize or setSize return
        // early instead of recursing.
        repaintFlag = false;
	}

	public boolean handleEvent(Event evt)
	{
		// Closing the window behaves like Cancel: result is left unchanged.
		if (evt.id == Event.WINDOW_DESTROY) 
		{
			exitAction();
			return true;
		}

		// Scrollbar events reuse the same navigation as the arrow and page keys and mark the table
		// as the active element.
		if (evt.target instanceof Scrollbar)
		{
			activeEl = AEL_table;
			switch (evt.id)
			{
                case Event.SCROLL_LINE_UP:       lineUp();
                                        return true;
                case Event.SCROLL_LINE_DOWN:     lineDown();
                                        return true;
                case Event.SCROLL_PAGE_UP:  pageUp();
                                        return true;
                case Event.SCROLL_PAGE_DOWN:  pageDown();
                                        return true;
                case Event.SCROLL_ABSOLUTE:           
                		// For absolute scrolling, the event argument carries the new scrollbar
                		// value, which is the index of the point to focus.
                		int value = (new Integer(evt.arg.toString())).intValue();
                		absolute(value);
                        return true;
            }
		}
		return super.handleEvent(evt);
	}

    /**
     * Moves the focus down one row; past the bottom row, it scrolls by one instead. Example: 21
     * points, 13 rows, first=8, focus=12 gives focus 12 and first 9, clamped back to 8, so the
     * focus stays on point 20.
     */
    private void lineDown()
    {
       	if (++graphLineFocus >= numGraphLines)
        {
        	graphLineFocus = numGraphLines-1;
           	if (++firstGraphLine > numElements - numGraphLines)
           		firstGraphLine = numElements - numGraphLines;
        }
        activeEl = AEL_table;
        updateTable();
    }

    /**
     * Mirror of lineDown: it moves the focus up and scrolls only once the top row is passed, never
     * below index 0.
     */
    private void lineUp()
    {
        if (--graphLineFocus < 0)
        {
        	graphLineFocus = 0;
           	if (--firstGraphLine < 0)
           		firstGraphLine = 0;
        }
        activeEl = AEL_table;
        updateTable();
    }

    private void pageDown()
    {
        // Near the end this jumps to the last page and moves the focus by the leftover.
        if (firstGraphLine > numElements - 2*numGraphLines)
        {
        	// Example: 21 points, 13 rows, first=0, focus=2: since 0 > -5, focus becomes 2+26+0-21
        	// = 7 and first becomes 8, moving the focus from point 2 to point 15.
        	graphLineFocus += 2*numGraphLines + firstGraphLine - numElements;
           	if (graphLineFocus >= numGraphLines)
           		graphLineFocus = numGraphLines-1;
           	firstGraphLine = numElements - numGraphLines;
        }
        else
		{
        	firstGraphLine += numGraphLines;
		}
        
        activeEl = AEL_table;
        updateTable();
    }

    private void pageUp()
    {
        // Near the start this jumps to the first page and moves the focus up by the shortfall.
        if (firstGraphLine < numGraphLines)
        {
			// Example: 13 rows, first=5, focus=10: focus becomes 10+5-13 = 2 and first becomes 0,
			// moving the focus from point 15 to point 2.
			graphLineFocus += firstGraphLine - numGraphLines;
           	if (graphLineFocus < 0)
           		graphLineFocus = 0;
           	firstGraphLine = 0;
		}
        else
        	firstGraphLine -= numGraphLines;
        activeEl = AEL_table;
        updateTable();
    }

    /**
     * Shows point index value with focus on it. If it lies outside the window, the window is
     * re-centred on it, or pinned to the first or last page.
     */
    private void absolute(int value)
    {
    	// Example: 21 points, 13 rows, first=0, value=15: since 15 >= 12 and 15 >= 21-6, first
    	// becomes 8 and the focus row becomes 7.
    	if (value < firstGraphLine)
    		firstGraphLine = ((value - numGraphLines/2) < 0) ?	0 : (value - numGraphLines/2);		    		
    	else
    	if (value >= firstGraphLine + numGraphLines-1)
    		firstGraphLine = (value >= numElements - numGraphLines/2) ?
    				numElements - numGraphLines : (value - numGraphLines/2);
		graphLineFocus = value - firstGraphLine;
		updateTable();
    }

	/**
	 * Called by the model when it notifies observers. The rescaleX and rescaleY calls made from
	 * changeActiv reach the dialog through here, which is how the limit fields get their new
	 * values.
	 */
	public void update(Observable obs,Object obj)
	{
		absolute(dataArray.changedPoint);
		xmin = dataArray.xmin;
		xmax = dataArray.xmax;
		ymin = dataArray.ymin;
		ymax = dataArray.ymax;
	}
    
    /**
     * Loads each visible row with point firstGraphLine+i, gives keyboard focus to the focused
     * row's y field only when the table is the active element, and sets the scrollbar to the
     * focused point index.
     */
    private void updateTable()
    {
    	if (graphLineFocus < 0)
    		graphLineFocus = 0;
    	if (graphLineFocus > numGraphLines)
    		graphLineFocus = numGraphLines-1;
       	for(int i = 0; i < numGraphLines; i++)
       	{
           graphLine[i].setData(dataArray,i+firstGraphLine);
       	}
       	if (activeEl == AEL_table)
       		graphLine[graphLineFocus].yTextField.requestFocusInWindow();
       	verticalScrollbar1.setValue(firstGraphLine+graphLineFocus);
    }
        
	/**
	 * These codes set the Tab order: table, Load, Save, OK, Cancel, ymax, ymin, xmin, N, xmax. Tab
	 * counts up and Shift+Tab counts down, each wrapping at the ends.
	 */
	private final int AEL_table = 0;
	private final int AEL_load = 1;
	private final int AEL_save = 2;
	private final int AEL_ok = 3;
	private final int AEL_cancel = 4;
	private final int AEL_ymax = 5;
	private final int AEL_ymin = 6;
	private final int AEL_xmin = 7;
	private final int AEL_nel = 8;
	private final int AEL_xmax = 9;
	private int activeEl = AEL_table;
        
	//{{DECLARE_CONTROLS
	private FileDialog openFileDialog;
	private FileDialog 		saveFileDialog;
	private Scrollbar 		verticalScrollbar1;
	private Label 			xLabel;
	private Label 			yLabel;
	private Label 			setLabel;
	private Label 			numPointsLabel;
	private TextField 		xminTextField;
	private TextField 		xmaxTextField;
	private TextField 		yminTextField;
	private TextField 		ymaxTextField;
	private TextField 		numPointsTextField;
	private GidGraph 		myGraph;			
	private Button 			loadButton;
	private Button 			okButton;
	private Button 			saveButton;
	private Button 			cancelButton;
	private MenuBar 		mainMenuBar;
	private Menu 			fileMenu;
	//}}

    private void changeActiv(Event evt,boolean enter)
    {
    	// With enter false, this only moves keyboard focus to the element named by activeEl; a
    	// limit field also has its typed text replaced by the current value. With enter true,
    	// buttons run their action and the fields parse and apply their text.
    	int number;
    	String s;
    	switch (activeEl)
    	{
			case AEL_table:graphLine[graphLineFocus].yTextField.requestFocusInWindow();
	    					break;
    		case AEL_load: if (enter)
    	    				loadData();
    	    			else
    	    				loadButton.requestFocusInWindow();
    					break;
    		case AEL_save: if (enter)
    	    				saveData();
    	    			else
    	    				saveButton.requestFocusInWindow();
    					break;
    		case AEL_ok: if (enter)
    	    				updateAction();
    	    			else
    	    				okButton.requestFocusInWindow();
    					break;
    		case AEL_cancel: if (enter)
    	    				exitAction();
    	    			else
    	    				cancelButton.requestFocusInWindow();
    					break;
    		// A new ymax is applied only if it is an integer above ymin and different from the
    		// current value, capped at 999999. For example, "2000000" with ymin 0 gives
    		// rescaleY(0,999999). Text that is not a number is ignored.
    		case AEL_ymax:
    					if (enter)
    					{
    					    s = ymaxTextField.getText();
    					    try
    					    {
    						Integer ymx = new Integer(s);
    						number = ymx.intValue();
    						if ((number > ymin) && (number != ymax))
    						{
    						    if (number > 999999)
    							number = 999999;
    						    dataArray.rescaleY(ymin,number);
    						}
    					    } catch (Exception exc)
    					    {
		
    					    }
    					}
    					ymaxTextField.setText(""+ymax);
    					ymaxTextField.requestFocusInWindow();
    					return;
    		// A new ymin must be below ymax and different from the current value; it is floored at
    		// -99999.
    		case AEL_ymin:
    					if (enter)
    					{
    					    s = yminTextField.getText();
    					    try
    					    {
    						Integer ymi = new Integer(s);
    						number = ymi.intValue();
    						if ((number < ymax) && (number != ymin))
    						{
    						    if (number < -99999)
    							number = -99999;
    						    dataArray.rescaleY(number,ymax);
    						}
    					    } catch (Exception exc)
    					    {
		
    					    }
    					}
    					yminTextField.requestFocusInWindow();
    					yminTextField.setText(""+ymin);
    					return;
    		// A new xmin must be below xmax and different from the current value; it is floored at
    		// -99999 and applied by rescaleX.
    		case AEL_xmin:
							if (enter)
    					{
    					    s = xminTextField.getText();
    					    try
    					    {
    						Integer xmi = new Integer(s);
    						number = xmi.intValue();
    						if ((number < xmax) && (number != xmin))
    						{
    						    if (number < -99999)
    							number = -99999;
    						    dataArray.rescaleX(number,xmax);
    						}
    					    } catch (Exception exc)
    					    {
		
    					    }
    					}
    					xminTextField.requestFocusInWindow();
    					xminTextField.setText(""+xmin);
    					return;
    		// A new point count is accepted only between 6 and 1001 and only if it differs from
    		// the current count; changeNum then rebuilds the model.
    		case AEL_nel:
    					if (enter)
    					{
    					    s = numPointsTextField.getText();
    					    try
    					    {
    						Integer nele = new Integer(s);
    						number = nele.intValue();
    						if ((number != numElements) && (number >= 6) && (number <= 1001))
    						{
    						    changeNum(number);
    						}
    					    } catch (Exception exc)
    					    {
    					    }
    					}
    					numPointsTextField.requestFocusInWindow();
    					numPointsTextField.setText(""+numElements);
    					return;
    		// A new xmax must be above xmin and different from the current value; it is capped at
    		// 999999.
    		case AEL_xmax:
							if (enter)
    					{
    					    s = xmaxTextField.getText();
    					    try
    					    {
    						Integer xma = new Integer(s);
    						number = xma.intValue();
    						if ((number > xmin) && (number != xmax))
    						{
    						    if (number > 999999)
    							number = 999999;
    						    dataArray.rescaleX(xmin,number);
    						}
    					    } catch (Exception exc)
    					    {
		
    					    }
    					}
    					xmaxTextField.requestFocusInWindow();
    					xmaxTextField.setText(""+xmax);
    					return;
    	}
    		
    }
   
    private void changeNum(int num)
    {
		// Keeps the limits and copies values by index, not by x. The first y is always kept,
		// checked middle points are copied, and the old last y moves to the new last index.
		// Example: going from 21 to 11 points copies checked points 1..9, and point 10 takes old
		// point 20's y.
		GidData newData = new GidData(num,xmin,xmax,ymin,ymax);
		newData.setPoint(0,dataArray.points[0].y);
		if (num < numElements)
		{
	    	for (int j = 1; j < num - 1; j ++)
	    		if (dataArray.points[j].checked)
	    			newData.setPoint(j,dataArray.points[j].y);
		newData.setPoint(num-1,dataArray.points[numElements-1].y);
		}
		else
		{
	    	for (int j = 1; j < numElements; j ++)
	    		if (dataArray.points[j].checked)
	    			newData.setPoint(j,dataArray.points[j].y);
		newData.setPoint(num-1,dataArray.points[numElements-1].y);
		}
		// The step is float division.
		xStep = ((float)(xmax-xmin))/(num-1);
		numElements = num;
		// The same observer hand-over as in loadData, so only the current model notifies the
		// dialog.
		dataArray.deleteObserver(this);
		dataArray = newData;
		myGraph.changeArray(dataArray);
		resizeTable();
		dataArray.addObserver(this);
    }

    public boolean keyDown(Event e,int key)
    {
    	// Shift+Tab steps activeEl backwards, wrapping from the table to xmax.
    	if (e.shiftDown())
    		if ((key == Event.TAB))
    		{
    			activeEl--;
    			if (activeEl < 0)
    				activeEl = AEL_xmax;
    			changeActiv(e,false);
    			return true;
    		}
    	switch(key)
    	{
    		case Event.TAB:		++activeEl;
    							if (activeEl > AEL_xmax)
    								activeEl = AEL_table;
    							changeActiv(e,false);
    							return true;
    		case Event.ENTER:	// return pressed
    		// Enter in a limit or N field first selects that field and then commits its text.
    		// Enter elsewhere commits whatever activeEl names, such as running a button's action.
    		if (e.target instanceof TextField)
    		{
    			Object obj = e.target;
    					if (obj.equals(ymaxTextField))
    						activeEl = AEL_ymax;
    					else
    					if (obj.equals(yminTextField))
    						activeEl = AEL_ymin;
    					else
    					if (obj.equals(xminTextField))
    						activeEl = AEL_xmin;
    					else
    					if (obj.equals(xmaxTextField))
    						activeEl = AEL_xmax;
    					else
    					if (obj.equals(numPointsTextField))
    						activeEl = AEL_nel;
    		}
					changeActiv(e,true);
							
					return true;

    		case Event.ESCAPE:	// escape pressed
    		// Escape in a field selects it but calls changeActiv without commit, which discards
    		// the typed text by restoring the current value.
    		if (e.target instanceof TextField)
    		{
    			Object obj = e.target;
    					if (obj.equals(ymaxTextField))
    						activeEl = AEL_ymax;
    					else
    					if (obj.equals(yminTextField))
    						activeEl = AEL_ymin;
    					else
    					if (obj.equals(xminTextField))
    						activeEl = AEL_xmin;
    					else
    					if (obj.equals(xmaxTextField))
    						activeEl = AEL_xmax;
    					else
    					if (obj.equals(numPointsTextField))
    						activeEl = AEL_nel;
    		}
    						changeActiv(e,false);
    						return true;
	    	case Event.DOWN:	lineDown();
    							return true;
    		case Event.UP:		lineUp();
    							return true;
    		case Event.PGUP:	pageUp();
    							return true;
    		case Event.PGDN:	pageDown();
    							return true;
    	}
		// Any other key returns false so the focused component still receives it.
		return false;
	}

    private void parseInput(String instr)
    {
        // A null argument leaves graphStr null, which makes arrayInit build the default curve.
        graphStr = null;
        if (instr != null)
            graphStr = instr;
    }

    private boolean updateAction()
	// OK button or Update menu item has been chosen - put the list of xy-pairs into
	// the result variable and return 
	{
        // Writes every point, checked or not, as "(x,y)" after a leading space. Since parentheses,
        // commas and spaces are the separators in arrayInit, passing this string to a new dialog
        // rebuilds the same limits and y values.
        String str = " ";
        for(int j = 0; j < numElements; j++)
        		str = str.concat("("+dataArray.points[j].x+","+dataArray.points[j].y+")");
        result = str;
        exitAction();
		return true;
	}

    private boolean exitAction()
    {
        // The owner frame is enabled again before dispose ends the modal show.
        parent.setEnabled(true);
        dispose();
        return true;
    }
    
	public String getResult()
	{
		// Read this after show() returns; it is null when the dialog was cancelled or closed.
		return result;
	}

	public boolean action(Event evt, Object arg)
	{
		// Menu items and buttons are matched by their label text, ignoring case.
		if (evt.target instanceof MenuItem)
		{
			String namePart = (String)arg;
			if (namePart.equalsIgnoreCase("Load Data") )
			{
				loadData();
				return true;
			}
			else
			if (namePart.equalsIgnoreCase("Save Data") )
			{
				saveData();
				return true;
			}
			else
			if (namePart.equalsIgnoreCase("Exit") )
			{
				exitAction();
				return true;
			}
			if (namePart.equalsIgnoreCase("Update") )
			{
				updateAction();
				return true;
			}
		}
		
		// Button labels map to the same actions as the Enter key: Load, Save, OK commits, and
		// Cancel closes without a result.
		if (evt.target instanceof Button)
		{
			String namePart = (String)arg;
			if (namePart.equalsIgnoreCase("Load") )
			{
				loadData();
				return true;
			}
			else
			if (namePart.equalsIgnoreCase("Save") )
			{
				saveData();
				return true;
			}
			else
			if (namePart.equalsIgnoreCase("OK") )
			{
				updateAction();
				
				return true;
			}
			else
			if (namePart.equalsIgnoreCase("Cancel") )
			{
				exitAction();
				return true;
			}
		}
		return super.action(evt,arg);
	}
}
