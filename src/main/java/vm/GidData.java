package vm;

import java.util.Observable;

/** This object stores one trace of points; unchecked points are
 *  interpolated between their nearest checked neighbours.
 */
class GidData extends Observable {
    int xmin, xmax; // range of x values
    int numElements;
    int ymin, ymax;	// range of y values
    int changedPoint; // last point the user changed
    GidPoint[] points;

    GidData(int n) { // Use default x and y limits
	this(n, 0, 1, 0, 100); // xmin,xmax,ymin,ymax
    }

    GidData(int n, int xmin) {
	this(n,xmin,1,0,100); // xmin,xmax,ymin,ymax
    }

    GidData(int n, int xmin, int xmax) {
	this(n,xmin,xmax,0,100); // xmin,xmax,ymin,ymax
    }

    GidData(int n,int xmin, int xmax, int ymin, int ymax) {
	this.xmin = xmin;
	this.ymin = ymin;
	this.ymax = ymax;
	this.xmax = xmax;
	this.numElements = n;
	points = new GidPoint[n];
	for (int i = 0;i<n;i++) {
	    // Spreads x evenly from xmin to xmax. This needs n of at least 2.
	    points[i] = new GidPoint(xmin+(float) i * (float) (xmax-xmin) / (float)(n-1));
	}
	// Endpoints are always checked; clearPoint ignores them.
	 points[0].checked=true;
	 points[n-1].checked=true;
    }

    // Set a specific point
    void setPoint(int idx, float val) {
	if (idx < 0 || idx >= numElements )
	    return;
	    // Restrict to push point into the plot limits
	points[idx].y = val < ymin ? ymin : val > ymax ? ymax : val;
	float intercept = points[idx].y;
	// Look for the nearest check point to the left
	points[idx].checked = true;
	int lastCheck;
	// The scan stops at 0, so index 0 always acts as a check point. For idx 0, lastCheck becomes
	// -1 and the left pass is skipped.
	for (lastCheck=idx-1;lastCheck>0 && !points[lastCheck].checked;lastCheck--);
	if (lastCheck >= 0) {
	    float slope = (intercept - points[lastCheck].y) / (float)(idx-lastCheck);
	    for (int j=lastCheck;j<idx;j++) {
		points[j].y = intercept - slope*(idx-j);
	    }
	}
	// Look for the nearest check point to the right
	for (lastCheck=idx+1;lastCheck<numElements-1 && !points[lastCheck].checked;lastCheck++);
	if (lastCheck < numElements) {
	    float slope = (points[lastCheck].y - intercept)/ (float)(lastCheck-idx);
	    for (int j=idx;j<lastCheck;j++) {
		points[j].y = intercept + slope*(j-idx);
	    }
	}
	tell(idx);
    }

    // Clear a specific point. Ignored for endpoints.
    void clearPoint(int idx) {
	if (idx < 1 || idx >= numElements-1 )
	    return;
	points[idx].checked = false;
	// Find the nearest check points to the left and right
	int jl,jr;
	for (jl=idx;jl>0 && !points[jl].checked;jl--);
	for (jr=idx;jr<numElements-1 && !points[jr].checked;jr++);
	float slope = (points[jr].y - points[jl].y)/(float)(jr-jl);
		for (int j=jl+1;j<jr;j++) {
			points[j].y = points[jl].y+slope*(j-jl);
		}
	tell(idx);
    }

	/** Tell all our observers that we have a change of point
	 *  (or any change) and tell them the index of the changed
	 *  point (or may be some nonexistent one if we made a more
	 *  general change). */
	private void tell(int idx) {
	    changedPoint = idx;
	    setChanged();
	    notifyObservers(this);
	}

    // Change the interval of the x variable
    void rescaleX(int newXmin, int newXmax) {
	xmin = newXmin;
	xmax = newXmax;
	// Only x moves. y values are kept.
	for (int j=0;j<numElements;j++)
	     points[j].x = xmin +(float)(xmax - xmin)*j/(float)(numElements-1);
	setChanged();
	notifyObservers(this);
    }

    // Change the interval of the y variable
    void rescaleY(int newYmin, int newYmax) {
	// Existing y values are not re-clamped to the new limits.
	ymin = newYmin;
	ymax = newYmax;
	setChanged();
	notifyObservers(this);
    }

    /** Uncheck the points strictly between oldx and newx, then
     * set the point at newx to newy so the points in between are
     * interpolated. */
    void fastSet(int oldx, int newx, float newy) {
	if (newx > oldx+1) {
	    for (int jx=oldx+1; jx < newx; jx++)
		points[jx].checked=false;
	} else if (newx < oldx-1) {
	    for (int jx=oldx-1; jx > newx; jx--)
		points[jx].checked=false;
	}
	// setPoint re-interpolates across the unchecked gap and already notifies once, so observers
	// are notified twice for newx.
	setPoint(newx, newy);

	tell(newx);
    }
}
