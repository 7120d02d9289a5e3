/*
 * Draws a histogram of a vector of Double values and keeps its bins, counts and summary labels in
 * step with the data, bin count, size and colors. Each data setter, the bin scrollbar, setNumBins
 * and every resize lead into recalc. recalc rescans min and max, rebuilds equal-width bins,
 * tallies the values, rewrites the bin-count, N and mean labels, and requests repaints of the
 * west, south and canvas panels. Those panels receive this panel in their constructors, and its
 * public fields are the state they share. Passing three nulls to the constructor shows a row of
 * test buttons and a text field instead of the data panel.
 */
package vm;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.StringTokenizer;
import java.util.Vector;

public class HistogramPanel extends Panel implements ActionListener, AdjustmentListener,
ColorNotifier
{

  //////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  //////////////////////////////////////////////////////////////

  public HistogramPanel (Model model, String dataFile, Vector params)
  {
    Debug.log("Creating histogram panel.");

    boolean debug = false;
      
    // Test mode is chosen only when model, data file and params are all null; any non-null
    // argument selects the data panel instead.
    if (model == null && params == null && dataFile == null) {
	debug = true;
    }

    // init colors
    colors.addElement(Color.red);
    // Eight colors in all, in this fixed order, fill the public colors list.
    colors.addElement(Color.yellow);
    colors.addElement(Color.gray);
    colors.addElement(Color.blue);
    colors.addElement(Color.pink);
    colors.addElement(Color.cyan);
    colors.addElement(Color.magenta);
    colors.addElement(Color.orange);

    // Field initializers have already run, so every panel and control added below exists before
    // the constructor body starts.
    setLayout (new BorderLayout());
    add ("North", northPanel);

    // create histCanvas and add it to graphPanel
    graphPanel.setBackground(histBackground);
    graphPanel.setLayout (new BorderLayout());
    graphPanel.add ("West", westPanel);
    graphPanel.add ("Center", histCanvas);
    graphPanel.add ("South", southPanel);

    histCanvas.setBackground(histBackground);
    add ("Center", graphPanel);

    // create control panel at bottom and add it to BorderLayout
    controlPanel.setLayout (new BorderLayout());
    // The scrollbar sits above the labels and the data panel; each move reaches
    // adjustmentValueChanged, which resets the bin count.
    controlPanel.add ("North", binSB);
    binSB.addAdjustmentListener(this);

    if (debug) {
      debugPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

      debugPanel.add(updateButton);
      updateButton.addActionListener(this);

      debugPanel.add(testButton);
      testButton.addActionListener(this);

      debugPanel.add(clearButton);
      clearButton.addActionListener(this);

      debugPanel.add(dataField);
      dataField.setColumns(40);

      controlPanel.add ("South", debugPanel);
    }
    else {

      // Params take precedence over the data file; with neither, the data panel is added
      // unconfigured.
      if (params != null) {
	  dataPanel.setParams(params);
      }
      else if (dataFile != null) {
	  dataPanel.setDataFile(dataFile);
      }

      controlPanel.add ("South", dataPanel);
    }

    // add infoBar the controlPanel
    infoPanel.setLayout(new GridLayout(1,3));
    // Three equal cells from left to right: bin count, item count, mean; recalc fills them.
    infoPanel.add(numBinsLabel);
    infoPanel.add(numItemsLabel);
    infoPanel.add(meanLabel);

    controlPanel.add ("Center", infoPanel);

    // add controlPanel to BorderLayout
    add ("South", controlPanel);

    setBackground(histBackground);

    // No recalc runs here; the first one comes from a data or bin setter, or from setSize or
    // setBounds when a layout manager sizes the panel.
    invalidate(); 
  }

  public void setGrid (boolean on)
  {
    // Work happens only on a real change; the west panel is recalculated as well as repainted,
    // while the canvas is only repainted.
    if (gridOn != on) {
      gridOn = on;
      westPanel.recalc();
      westPanel.invalidate();
      westPanel.repaint();
      histCanvas.invalidate();
      histCanvas.repaint();
    }
  }

  public void setMultiColor (boolean on)
  {
    if (multiColor != on) {
      multiColor = on;
      histCanvas.invalidate();
      histCanvas.repaint();
    }
  }

  public void colorNotifierWindowClosing ()
  {
    // Drops northPanel's cwc reference and unticks its color button, so the toggle matches the
    // closed window.
    northPanel.cwc = null;
    northPanel.colorButton.setState (false);
  }

  // method allows explicit setting of all histogram colors
  public void colorNotifierSetColors (Color background, Color foreground,
				      Color textColor, Color gridColor)
  {
    // All four colors are stored in the public fields first; then the background goes to every
    // container and label, labels also get the text color, and dataPanel gets all four.
    histBackground = background;
    histForeground = foreground;
    histTextColor = textColor;
    histGridColor = gridColor;

    setBackground(background);

    histCanvas.setBackground(background);
    histCanvas.repaint();

    northPanel.setBackground(background);

    southPanel.setBackground(background);
    southPanel.invalidate();
    southPanel.repaint();

    westPanel.setBackground(background);
    westPanel.repaint();

    controlPanel.setBackground(background);
    controlPanel.repaint();

    dataPanel.setColors(background, foreground, textColor, gridColor);

    numBinsLabel.setBackground(background);
    numBinsLabel.setForeground(textColor);

    numItemsLabel.setBackground(background);
    numItemsLabel.setForeground(textColor);

    meanLabel.setBackground(background);
    meanLabel.setForeground(textColor);

    debugPanel.setBackground(background);
    debugPanel.repaint();

    infoPanel.setBackground(background);
    infoPanel.repaint();

    invalidate();
    repaint();
  }

  /**
   * Each of the four resize overrides calls recalc after the superclass has stored the new size,
   * so bins and labels are rebuilt whenever the panel is moved or resized.
   */
  public void setSize (int width, int height)
  {
    super.setSize(width, height);
    recalc();
  }

  public void setSize (Dimension d)
  {
    super.setSize(d);
    recalc();
  }

  public void setBounds (int x, int y, int w, int h)
  {
    super.setBounds(x, y, w, h);
    recalc();
  }

  public void setBounds (Rectangle r)
  {
    super.setBounds(r);
    recalc();
  }

  public void setTitle (String title)
  {
    northPanel.titleLabel.setText(title);
  }

  public void setNumBins (int numBins)
  {
    // Scrollbar values lie from 2 to 19; recalc rebuilds the bins at once.
    this.numBins = numBins;
    recalc();
  }

  ///////////////////////////////////////////////////////////////
  //
  // access methods for setting the displayed data
  //
  ///////////////////////////////////////////////////////////////

  public void setDisplayData (Vector inData)
  {
    displayData = inData;

    recalc();
  }

  // 2nd signature for setting data using space-delimited string
  // instead of a data vector;
  public void setDisplayData (String text)
  {
    // Splits on whitespace; each token goes through new Double, so a non-numeric token throws
    // NumberFormatException before displayData is replaced.
    Vector vec = new Vector();
    StringTokenizer st = new StringTokenizer(text);
    // convert into numbers
    while (st.hasMoreTokens()) {
      vec.addElement(new Double(st.nextToken()));
    }
    setDisplayData(vec);
  }

  public void setDisplayData (MtColumn col) 
  {
    Vector vec = new Vector();
      
    // Copies only the first numValues entries of valArray, boxing each one as a Double because
    // recalc and findMinMax cast every element to Double.
    for (int i = 0; i < col.numValues; i++) {
	vec.addElement(new Double(col.valArray[i]));
    }
      
    setDisplayData(vec);
  }

  public void setDisplayParams (double textHeight, double topValue)
  {
    this.textHeight = textHeight;
    this.topValue = topValue;
    // Only stored and repainted, with no rebinning, since neither value enters recalc.
    histCanvas.invalidate();
    histCanvas.repaint();
  }

  /**
   * Rebuilds numBins equal-width bins over the data's range, counts each value into a bin and
   * refreshes the summary labels and drawing panels.
   */
  private void recalc ()
  {
    // min and max come from the whole data set, so the first bin starts at the smallest value and
    // the last bin ends at the largest.
    findMinMax();

    // build bins
    bins = new Vector(numBins);
    // Example: data from 0 to 10 with 10 bins gives intervalSize 1.0 and bins [0,1], [1,2] ...
    // [9,10].
    intervalSize = (max - min) / numBins;
    double bottom = min;
    for (int i = 0; i < numBins; i++) {
      double binMax = bottom + intervalSize;

      // special case for last bin
      if (i == numBins-1) {
        // Pinning the last bin's top to max stops rounding in the repeated additions from leaving
        // the largest value above every bin, where findBin would return null.
        binMax = max;
      }

      bins.addElement(new Bin(bottom, binMax));
      bottom += intervalSize;
    }

    // tally values
    maxBinCount = 0;

    double sum = 0.0;
    double mean = 0.0;

    // With null data the labels are blanked, and the panels are still repainted below.
    if (displayData != null) {

        for (int k = 0; k < displayData.size(); k++) {
            double value = ((Double) displayData.elementAt(k)).doubleValue();

            Bin bin = findBin(value);

            // A value no bin accepts, such as NaN, stays out of the counts but is still added to
            // sum and counted in the mean's divisor.
            if (bin != null) {
                bin.count++;
                // maxBinCount ends as the count of the fullest bin; it is reset to 0 on every
                // recalc.
                maxBinCount = Math.max(maxBinCount, bin.count);
            }
		
            sum += value;
        }

	// An empty vector makes this 0/0, which is NaN and is printed as "NaN".
	mean = sum / displayData.size();

        numBinsLabel.setText("Number of Bins = " + numBins);
        numItemsLabel.setText("N = "+ displayData.size());

	String meanStr = "" + mean;

	// truncate to 4 dec places: align decimal point and the next 4 digits
	// and display them. A mean in exponent form, such as 1.2345678E7, is shown whole, since
	// cutting it would drop the exponent.
	if (meanStr.indexOf(".") > 0 && meanStr.indexOf("E") < 0) {
	    
	    int dotIdx = meanStr.indexOf(".");
	    
	    // Example: mean 3.14159265 has dotIdx 1 and length 10 > 6, so it becomes "3.1415"; digits
	    // are cut, not rounded, and "2.5" stays as it is.
	    if (meanStr.length() > dotIdx + 5) { 
	
		meanStr = meanStr.substring(0, dotIdx + 5);
	    }
	}

	meanLabel.setText("Mean = " + meanStr);
    }

    else {

	numBinsLabel.setText("");
        numItemsLabel.setText("");
	meanLabel.setText("");
    }

    // Repaints are requested only after the bins, counts and labels are final.
    westPanel.recalc();
    westPanel.invalidate();
    westPanel.repaint();

    southPanel.invalidate();
    southPanel.repaint();

    histCanvas.invalidate();
    histCanvas.repaint();
  }

  /**
   * Scans the bins from low to high and returns the first whose max is at least value, so a value
   * on a boundary lands in the lower bin: 1.0 goes into [0,1], not [1,2]. It returns null when
   * value is above every bin's max or is NaN.
   */
  private Bin findBin (double value)
  {
    // could do a binary search here but the numbers of bins
    // will be relatively small so a simple sequential search will work

    for (int i = 0; i < bins.size(); i++) {
      Bin bin = (Bin)bins.elementAt(i);
      if (value <= bin.max) return bin;
    }

    return null;
  }

  //////////////////////////////////////////////////////////////
  //
  // Instance methods
  //
  //////////////////////////////////////////////////////////////

  public void findMinMax ()
  {
    // Starting from the infinities lets the first value replace both; with null or empty data they
    // stay at +infinity and -infinity.
    min = Double.POSITIVE_INFINITY;
    max = Double.NEGATIVE_INFINITY;

    // find min and max values
    if (displayData != null) {

        for (int i = 0; i < displayData.size(); i++) {
            double val = ((Double) displayData.elementAt(i)).doubleValue();
            if (val > max) max = val;
            if (val < min) min = val;
        }

    }
  }

  //////////////////////////////////////////////////////////////
  //
  // Event handlers
  //
  //////////////////////////////////////////////////////////////

  public void actionPerformed (ActionEvent e)
  {
    // Update parses the field as space-separated numbers, Clear nulls the data so recalc blanks
    // the labels, and Test reads the field as a count n and shows the values 0 to n-1, so 5 gives
    // 0,1,2,3,4 with mean 2.0.
    if (e.getSource() == updateButton) {

      setDisplayData(dataField.getText());

    } else if (e.getSource() == clearButton) {

      dataField.setText("");
      displayData = null;
      recalc();

    } else if (e.getSource() == testButton) {

      // Integer.parseInt throws NumberFormatException on text that is not a whole number.
      int numValues = Integer.parseInt(dataField.getText());
      Vector vec = new Vector();

      for (int i = 0; i < numValues; i++) {
        vec.addElement(new Double(i));
      }

      setDisplayData(vec);
    }

    // The canvas is repainted for every action event, whatever its source.
    histCanvas.invalidate();
    histCanvas.repaint();
  }

  public void adjustmentValueChanged(AdjustmentEvent ae) {
     if (ae.getSource() == binSB) {
	 setNumBins(ae.getValue());
     }
  }

  //////////////////////////////////////////////////////////////
  //
  // UI components
  //
  //////////////////////////////////////////////////////////////

  private Panel graphPanel = new Panel();
  /**
   * The arguments are orientation, value 10, visible amount 1, minimum 2 and maximum 20; AWT caps
   * the value at maximum minus visible amount, so bin counts run from 2 to 19, and the start value
   * matches numBins' default of 10.
   */
  private Scrollbar binSB = new Scrollbar(Scrollbar.HORIZONTAL, 10, 1, 2, 20);
  private Panel controlPanel = new Panel();
  private Panel infoPanel = new Panel();
  private Panel debugPanel = new Panel();
  private Label numBinsLabel = new Label();
  private Label numItemsLabel = new Label();
  private Label meanLabel = new Label();
  private Button testButton = new Button ("Test");
  private Button updateButton = new Button ("Update");
  private Button clearButton = new Button ("Clear");
  private TextField dataField = new TextField ();

  //////////////////////////////////////////////////////////////
  //
  // Instance variables
  //
  //////////////////////////////////////////////////////////////

  private double min, max;

  public Color buttonBackgroundColor = Color.lightGray;
  public Color selectedButtonColor = Color.white;
  /**
   * Assigning this field directly skips the recalc and repaint that setGrid performs.
   */
  public boolean gridOn = false;

  public Color histBackground = Color.lightGray;
  public Color histForeground = new Color(192, 58, 58);
  public Color histTextColor = Color.black;
  public Color histGridColor = new Color(240, 240, 240);

  public boolean multiColor = false;

  public HistCanvas histCanvas = new HistCanvas(this);
  public WestPanel westPanel = new WestPanel(this);
  public SouthPanel southPanel = new SouthPanel(this);
  public NorthPanel northPanel = new NorthPanel(this);

  /**
   * Count in the fullest bin as of the last recalc.
   */
  public int maxBinCount;
  public int numBins = 10;
  /**
   * displayData starts empty rather than null; Clear sets it to null.
   */
  public Vector displayData = new Vector();
  /**
   * After each recalc this holds numBins Bin objects in ascending order, and findBin relies on
   * that order.
   */
  public Vector bins = new Vector();
  public Vector colors = new Vector();
  public int colIdx = 0;
  /**
   * Width of every bin except the last, whose top is pinned to max.
   */
  public double intervalSize;
  public boolean showHorizontalTicks = true;
  public Vector horizontalTicks = new Vector();
  public int tickLength = 4;

  public double textHeight;
  /**
   * textHeight and topValue are set only by setDisplayParams.
   */
  public double topValue;

  public Font font = new Font("Dialog", Font.PLAIN, 10);

  public boolean showDataInput = false;
  /**
   * Although declared last, this initializer runs before the constructor body like every other, so
   * the constructor can configure and add it.
   */
  private DataPanel dataPanel = new DataPanel(this);
}
