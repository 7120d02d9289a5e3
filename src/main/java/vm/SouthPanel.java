package vm;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;

// To display the bin lower bounds 

class SouthPanel extends Panel {
  /**
   * Takes its background from the histogram and reads its bins, font, sizes and neighbouring
   * panels while painting.
   */
  HistogramPanel hist;
  
  public SouthPanel(HistogramPanel hist) {
    this.hist = hist;
    setBackground(hist.histBackground);
  }
  public Dimension getMinimumSize() {
    return new Dimension(30,30);
  }
  public Dimension getPreferredSize() {
    return new Dimension(30,30);
  }

  // Get a label with two decimal places, plus any exponent part

  private String getLongLabel(Bin bin,int i,FontMetrics fm) {
    String lab = ""+bin.min;
    String numPart = lab;
    String ePart = "";
    int eidx = lab.indexOf("E");
    if (eidx >= 0) {
      // Will be dealing with something like "1.35E-4"
      ePart = lab.substring(eidx);
      numPart = lab.substring(0, eidx);
    }
    int idx = numPart.indexOf(".");
    if (idx < 0) { // No decimal points
      numPart = numPart + ".";
    }
    for (int k = 0; k < 2; ++k) {
      int len = numPart.length();
      // Pads with zeros up to two places after the point, e.g. "12.5" becomes "12.50".
      if (len < idx + 3) {
	numPart = numPart + "0";
      }
    }
    idx = numPart.indexOf(".");
    // Cuts rather than rounds, so "3.14159" gives "3.14".
    numPart = numPart.substring(0, idx + 3);
    // Only the integer part decides the fit and placement, e.g. 12.50 gives leftString "12".
    bin.leftString = numPart.substring(0, idx);
    bin.leftWidth = fm.stringWidth( bin.leftString);
    bin.label = "" + numPart + ePart;
    return numPart;
  }
  private String getShortLabel(Bin bin,int i,FontMetrics fm) {
    // Keeps only the integer part, e.g. 12.5 gives "12".
    String lab = ""+bin.min;
    int eidx = lab.indexOf("E");
    if (eidx >= 0) {
      // Exponent form -- use the long label instead
      return getLongLabel(bin,i,fm);
    }
    int idx = lab.indexOf(".");
    if (idx < 0) {// No decimal point
      lab = lab + ".";
    }
    idx = lab.indexOf(".");
    bin.leftString = lab.substring(0, idx);
    bin.leftWidth = fm.stringWidth(bin.leftString);
    bin.label = bin.leftString;
    return bin.leftString;
  }
  public void paint(Graphics g) {
    if (hist.displayData == null || hist.displayData.size() <= 0) {
      return;
    }
    g.setFont(hist.font);
    FontMetrics fm = g.getFontMetrics();
    g.setColor(hist.histTextColor);
    // Try increasing numbers of bins per label until all fit
    Dimension histDim = hist.histCanvas.getSize();
    // Integer pixels per bin.
    int binWidthPixels = histDim.width / hist.numBins;
    Dimension westDim = hist.westPanel.getSize();
    Dimension southDim = hist.southPanel.getSize();
    boolean success = false;
    int attempt;
    // Attempts 0 and 1 both label every bin, first with long labels and then short ones. Attempt n
    // from 2 on labels every nth bin. If all five fail, nothing is drawn.
    for (attempt = 0; attempt < 5 && !success; ++attempt) {
      // For each number of bins per label...
      int binsPerLabel = attempt;
      if (attempt == 0) {
	binsPerLabel = 1;
      }
      success = true;
      int i;
      // Labels from a failed attempt are cleared.
      for (i = 0; i < hist.bins.size(); ++i) {
	Bin bin = (Bin)hist.bins.elementAt(i);
	bin.label = null;
      }
      int margin;
      if (attempt == 0) {
	// First time try the for-sure longest label width
	margin = fm.stringWidth( ".000");
      } else {
	// Blank space between labels
	margin = fm.stringWidth("0");
      }
      // Test the bins for clashing labels
      for (i = 0; i < hist.bins.size() && success; ++i) {
	Bin bin = (Bin)hist.bins.elementAt(i);
	if (attempt == 0) {
	  // First time try the longest labels
	  getLongLabel(bin, i, fm);
	} else {
	  getShortLabel(bin, i, fm);
	}
	// The integer part must fit the span of binsPerLabel bins less the margin.
	if (bin.leftWidth > binWidthPixels * binsPerLabel - margin) {
	  // Labels too big. 
	  success = false;
	}
      }
      if (success) {
	// Labels can be displayed without overlapping!  Draw them
	int x = westDim.width;
	for (i = 0; i < hist.bins.size() && success; ++i) {
	  // For each bin
	  Bin bin = (Bin)hist.bins.elementAt(i);
	  if (i % binsPerLabel == 0) {
	    // Ends the integer part just left of the bin's left edge, so the point and decimals fall
	    // inside the bin. The baseline is the panel's bottom.
	    g.drawString(bin.label, x - bin.leftWidth - 1,
			 southDim.height);
	  }
	  x += binWidthPixels;
	}
      }
    }
  }
}
