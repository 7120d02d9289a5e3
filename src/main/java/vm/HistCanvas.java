/*
 * Paints the bins of its parent HistogramPanel as 3D bars scaled to the panel's top value. It can
 * cycle bar colours, and can overlay grid lines at bin edges and at the panel's tick heights.
 */
package vm;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

//
// HistCanvas - draws the histogram
//
class HistCanvas extends Canvas
{
    public HistCanvas (HistogramPanel hist)
    {
	this.hist = hist;
    }

    public void
    paint (Graphics g)
    {
	int i;
	// An empty histogram draws nothing.
	if (hist.maxBinCount == 0)
	    return;
	Dimension dim = getSize ();
	// Integer division leaves the leftover pixels unused on the right.
	int binWidthPixels = dim.width / hist.numBins;
	// Example: height 400, text height 20 and top value 50 give 7.6 px per count, so a bin of 10
	// is 76 px tall.
	double heightPerCount = (dim.height - hist.textHeight) / hist.topValue;

	Rectangle rect = new Rectangle ();
	rect.width = binWidthPixels;
	rect.x = 0;
	Color curColor;
	// Colours restart from the first on each paint and wrap when the list runs out.
	hist.colIdx = 0;
	for (i = 0; i < hist.bins.size(); i++) {
	    Bin bin = (Bin) (hist.bins.elementAt (i));
	    rect.height = (int)(bin.count * heightPerCount);
	    rect.y = dim.height - rect.height;
	    curColor = hist.histForeground;
	    if (hist.multiColor) {
		if (hist.colIdx >= hist.colors.size ())
		    hist.colIdx = 0;
		curColor = (Color)(hist.colors.elementAt (hist.colIdx++));
	    }
	    g.setColor (curColor);
	    if (rect.height > 0)
		g.fill3DRect (rect.x + 2, rect.y - (int)hist.textHeight/2, rect.width - 4,
			      rect.height, true);
	    rect.x += binWidthPixels;
	    if (hist.gridOn) {
		g.setColor (hist.histGridColor);
		g.drawLine (rect.x, 0, rect.x, dim.height);
	    }
	}
	if (hist.gridOn) {
	    g.setColor (hist.histGridColor);
	    for (i = 0; i < hist.horizontalTicks.size(); i++) {
		Integer yval = (Integer)(hist.horizontalTicks.elementAt (i));
		g.drawLine (0, yval, dim.width, yval);
	    }
	}
    }

    private HistogramPanel hist;	// parent panel
}
