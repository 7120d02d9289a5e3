/*
 * Plots a GidData series as a polyline inside a labelled, gridded frame, and lets the user reshape
 * the line by dragging. paint reads the data's x and y ranges, then drawBorder derives the tick
 * spacing and the scale factors dx and dy. redrawGraph draws segments in XOR mode, so drawing a
 * segment a second time erases it. yval and cval record what is on screen, which lets update and
 * fastDraw erase and redraw only the segments that changed. A drag maps the pointer to a point
 * index and a value, redraws first, and then passes the change to the data.
 */
package vm;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.util.Observable;
import java.util.Observer;

class GidGraph extends Canvas implements Observer
{
  private
  GidData array;

  /**
   * Y value and drawn flag of each point as last drawn; the incremental redraw erases old segments
   * from these.
   */
  private float []yval;
  private boolean []cval;
  /**
   * Margins in pixels around the plot area: xb on the right, yb on top, xbl on the left for the y
   * labels, and ybl at the bottom for the x labels.
   */
  private int xb = 20, yb = 5, xbl = 40, ybl = 17;
  private int width, height;
  private int numElements;
  private int ymax, ymin, xmax, xmin;
  /**
   * Pixels per point index and pixels per y unit, set by drawBorder; the coordinate conversions
   * below depend on them, so drawBorder must have run first.
   */
  private float dx, dy;
  Graphics g;
  /**
   * Index of the point set by the last drag step; the next step starts from it.
   */
  private int iChanged;
  private boolean pressControl;

  GidGraph(GidData array)
  {
    this.array = array;
    numElements = array.points.length;
    cval = new boolean[numElements];
    yval = new float[numElements];
    array.addObserver(this);
  }

  void changeArray(GidData array)
  {
    this.array.deleteObserver(this);
    this.array = array;
    if (array.numElements != numElements) {
      numElements = array.points.length;
      cval = new boolean[numElements];
      yval = new float[numElements];
    }
    array.addObserver(this);
    repaint();
  }

  public void update(Observable o, Object arg)
  {
    // With the same ranges and count the scales still hold, so the changed segments are redrawn in
    // place through getGraphics without clearing; otherwise a repaint recomputes the frame and the
    // scales.
    if (array.xmin == xmin && array.xmax == xmax
	&& array.ymin == ymin && array.ymax == ymax &&
	array.numElements == numElements) {
      Graphics g = getGraphics();
      redrawGraph(g, false);
      g.dispose();
    } else {
      if (array.numElements != numElements) {
	numElements = array.points.length;
	cval = new boolean[numElements];
	yval = new float[numElements];
      }
      repaint();
    }
  }

  public void paint(Graphics g)
  {
    width = getBounds().width;
    height = getBounds().height;
    xmin = array.xmin;
    xmax = array.xmax;
    ymin = array.ymin;
    ymax = array.ymax;
    g.drawRect(0, 0, width-1, height-1);
    drawBorder(g);
    redrawGraph(g, true);
  }

  /* decode converts from float index/value to screen coordinates */

  private int xdecode(int i)
  {
    return (int)(xbl + (i*dx));
  }

  private int ydecode(float y)
  {
    return (int)(yb + (ymax - y)*dy);
  }

  /* encode converts from screen coordinates to float index/value */

  private int xencode(int x)
  {
    // Example: with dx 10, x 75 gives (75-40)/10 = 3; the result is clamped to a valid index.
    int i = (int)((x - xbl)/dx);
    if (i < 0) i = 0;
    else if (i >= numElements) i = numElements-1;
    return i;
  }

  private float yencode(int y)
  {
    float v;
    v = ymax - ((y-yb)/dy);
    if (v < ymin) v = ymin;
    else if (v > ymax) v = ymax;
    return v;
  }

  private void drawBorder(Graphics g)
  {
    int aw, ay;
    int i;
    int del, cdel;
    aw = width - xb - xbl;
    ay = height - yb - ybl;
    
    // Allows about one label per 40 px, and at least one label when aw is under 40. The step is
    // rounded up to one significant digit, then to at least 5 or 10.
    i = Math.max(1, aw/40);
    // Example: aw 540 gives 13 labels; a range of 1000 gives del 76, which drops to 7 with one
    // power, is bumped to 8 and scales back to 80, while a range of 100 gives 7, bumped to 8, then
    // raised to 10.
    del = (xmax-xmin)/i;
    cdel = del; i = 0;
    while (cdel >= 10) { cdel /= 10; i++; }
    cdel++;
    while (i-->0) cdel *= 10;
    if (cdel < 5) cdel = 5; else if (cdel < 10) cdel = 10;
    del = cdel; i = 0;
    // Start at the largest multiple of del not above xmin, or for negative xmin the smallest
    // multiple not below it.
    if (xmin >= 0) {
      while (i<=xmin) i+=del;
      i-=del;
    } else {
      while (i>=xmin) i-=del;
      i+=del;
    }
    float dxl;
    // Points are spread evenly by index across the width, while labels are placed by x value using
    // dxl.
    dx = (float)aw/(numElements-1);
    dxl = (float)aw/(xmax-xmin);

    while (i <= xmax) {
      // Pads with spaces and keeps the last six characters, so the labels line up on the right.
      String str = ("     "+i);
      str = str.substring(str.length()-6);
      if (i >= xmin)
	g.drawString(str, xbl+(int)(dxl*(i-xmin))-20, height-4);
      // Grid lines go only strictly between the ends, because the frame drawn last covers the
      // edges.
      if (i > xmin && i != xmax) {
	g.drawLine(xbl+(int)(dxl*(i-xmin)), yb,
		   xbl+(int)(dxl*(i-xmin)), ay+yb);
      }
      i += del;
    }

    i = Math.max(1, ay/40);
    cdel = (ymax-ymin)/i;
    del = cdel; i = 0; int pow = 1;
    while (cdel >= 10) {
      cdel /= 10;
      pow *= 10;
      i++;
    }
    // Unlike the x axis, the step is raised only when truncation dropped digits: 70 stays 70,
    // while 76 becomes 80.
    if (cdel * pow < del) {
      cdel++;
      while (i-->0) cdel *= 10;
      del = cdel;
    }
    if (del < 5) del = 5; else if (del < 10) del = 10;
    i = 0;
    if (ymin >= 0) {
      while (i<=ymin) i+=del;
      i-=del;
    } else {
      while (i>=ymin) i-=del;
      i+=del;
    }
    dy = (float)ay/(ymax-ymin);

    while (i <= ymax) {
      String str = ("     "+i);
      str = str.substring(str.length()-6);
      if (i >= ymin)
	g.drawString(str, 2, (int)(yb+dy*(ymax-i)+6));
      if (i > ymin && i != ymax) {
	g.drawLine(xbl, (int)(yb+dy*(ymax-i)),
		   aw+xbl, (int)(yb+dy*(ymax-i)));
      }
      i += del;
    }

    g.drawRect(xbl, yb, aw, ay);
  }

  /**
   * With full true, draws the full polyline over a fresh paint and records it in yval/cval.
   */
  private void redrawGraph(Graphics g, boolean full)
  {
    redrawGraph(g, full, false, 0, 0, 0.0f);
  }

  private void redrawGraph(Graphics g, boolean full, boolean fast,
			   int oldx, int newx, float value)
  {
    int i = 0, j = 1;
    float[] yaval;
    boolean[] caval;

    // Target state, meaning what should be on screen once this call ends.
    yaval = new float[numElements];
    caval = new boolean[numElements];

    if (!fast) {
      for (int k = 0; k < numElements; k++) {
	yaval[k] = array.points[k].y;
	caval[k] = array.points[k].checked;
      }
    } else {
      int k;
      for (k = 0; k < numElements; k++) {
	yaval[k] = array.points[k].y;
	caval[k] = array.points[k].checked;
      }
      if (newx > oldx+1) {
	for (k = oldx+1; k < newx; k++) {
	  caval[k] = false;
	}
      } else if (newx < oldx-1) {
	for (k = oldx-1; k > newx; k--) {
	  caval[k] = false;
	}
      }
      yaval[newx] = value;
    }

    g.setColor(Color.white);
    // XOR drawing toggles pixels, so repeating an existing segment removes it without clearing the
    // canvas.
    g.setXORMode(Color.blue);
    g.clipRect(xbl, yb, width-xb-xbl, height-yb-ybl);

    // Point 0 always starts the line, and each checked point is joined to the last checked point
    // before it.
    if (full) {
      yval[0] = yaval[0];
      cval[0] = true;
      while (j < numElements) {
        if (array.points[j].checked) {
	  g.drawLine(xdecode(i), ydecode(yaval[i]),
		     xdecode(j), ydecode(yaval[j]));
	  i = j;
	  yval[j] = yaval[j]; 
	  cval[j] = true; 
        } else cval[j] = false;
        j = j + 1;
      }
    } else {

      // Walks the drawn state (yval/cval) and the target state (yaval/caval) together: previ/prevj
      // trace old segments being erased, and i/j the new segment being drawn.
      int previ = 0, prevj = 0;

      i = 0;
      j = 0;
      while (j < numElements && prevj < numElements) {
        
        while (!caval[j] && !cval[j]) j++;

	if (caval[j] == cval[j] && yaval[j] == yval[j]) {
	  // point unchanged: nothing to erase or redraw here
	  i = j;
	  previ = j;
	  prevj = j;
	  j++;
	  continue;
	}

	while (true) {
	  if (i == j) j++;

	  while (!caval[j] || j == 0) {
	    j++;
	  }

	  // erase the old segments (XOR mode) up to the new point
	  while (!(prevj >= j && cval[prevj] && previ >= prevj && prevj != 0)){
	    while (!cval[prevj] || prevj == 0) {
	      prevj++;
	    }
	    g.drawLine(xdecode(previ), ydecode(yval[previ]),
		       xdecode(prevj), ydecode(yval[prevj]));
	    cval[previ] = false;
	    previ = prevj;
	    if (prevj == j && yval[prevj] != yaval[prevj] &&
		prevj != numElements-1 || prevj < j) {
	      prevj++;
	    }
	  }

	  // Draw the new segment with target values, and record its start as drawn.
	  g.drawLine(xdecode(i), ydecode(yaval[i]),
		     xdecode(j), ydecode(yaval[j]));
	  yval[i] = yaval[i];
	  cval[i] = true;
	  i = j;
	  if (i == previ) {
	    j = j + 1;
	    prevj = prevj + 1;
	    break;
	  }
	}
      }
      // The last point never starts a segment, so its value is recorded here.
      yval[numElements-1] = yaval[numElements-1];
    }
  }

  void fastDraw(int oldx, int newx, float value)
  {
    Graphics g = getGraphics();
    redrawGraph(g, false, true, oldx, newx, value);
    g.dispose();
  }
  
  public boolean mouseDown(Event evt, int x, int y)
  {
    if (x >= xbl && x <= (width - xb)
	&& y >= yb && y <= (height - ybl)) {
      pressControl = true;
      iChanged = xencode(x);
    } else pressControl = false;
    return true;
  }
  
  public boolean mouseDrag(Event evt,int x,int y)
  {
    // Coming within 5 px of the canvas edge ends the drag until the next press.
    if (x < 5 || x > (width-5) || y < 5 || y > (height-5)) {
      pressControl = false;
    }
    if (!pressControl) return true;
    int iNew = xencode(x);
    // fastDraw reads the data's current values and overlays the change, so it must run before
    // fastSet stores that change.
    fastDraw(iChanged,iNew,yencode(y));
    array.fastSet(iChanged, iNew, yencode(y));
    iChanged = iNew;
    return true;
  }
}
