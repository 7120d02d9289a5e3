/*
 * Toolbar tool whose area is cut into four triangles that meet at its center. The triangle under
 * the pointer picks the edge the selected entries align to and the hover label. The triangles are
 * built on the first paint, so getLabel and mousePressed need a paint to have happened first,
 * while the polygons are still null.
 */
package vm;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.MouseEvent;

/**
 * AlignTool aligns entries at their top, bottom, left or right.
 *  
 */
class AlignTool extends Tool {

	boolean polygonsCalculated;

	public AlignTool() {
		super("align", "aligntool.gif");
	}

	public String getLabel(int winx, int winy) {
		// A point on a shared edge or at the center matches the first triangle tested, so top wins
		// over the others.
		if (topPoly.contains(winx, winy))
			return "align top";
		if (botPoly.contains(winx, winy))
			return "align bottom";
		if (leftPoly.contains(winx, winy))
			return "align left";
		if (rightPoly.contains(winx, winy))
			return "align right";
		return name;
	}

	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		// early exit if no selections
		if (!myToolbar.view.modelInfo_.existSelected())
			return;
		int winx = e.getX();
		int winy = e.getY();
		PageView view = myToolbar.view;

		if (topPoly.contains(winx, winy))
			view.arrangeEntries("Top");
		else if (botPoly.contains(winx, winy))
			view.arrangeEntries("Bottom");
		else if (leftPoly.contains(winx, winy))
			view.arrangeEntries("Left");
		else if (rightPoly.contains(winx, winy))
			view.arrangeEntries("Right");

		myToolbar.toolFinished();
		view.repair();
	}

	public void paint(Graphics bg) {
		// The triangles are built only once, so later size changes do not move them. Example: a
		// 24x24 tool gives center (12,12), and the top triangle is (0,0),(24,0),(12,12).
		if (!polygonsCalculated) {
			int width = getWidth();
			int height = getHeight();
			int xpos = 0;
			int ypos = 0;
			int cx = xpos + width / 2;
			int cy = ypos + height / 2;

			if (topPoly == null) {
				topPoly = new Polygon();
				topPoly.addPoint(xpos, ypos);
				topPoly.addPoint(xpos + width, ypos);
				topPoly.addPoint(cx, cy);
			}
			if (botPoly == null) {
				botPoly = new Polygon();
				botPoly.addPoint(xpos, ypos + height);
				botPoly.addPoint(xpos + width, ypos + height);
				botPoly.addPoint(cx, cy);
			}
			if (leftPoly == null) {
				leftPoly = new Polygon();
				leftPoly.addPoint(xpos, ypos);
				leftPoly.addPoint(xpos, ypos + height);
				leftPoly.addPoint(cx, cy);
			}
			if (rightPoly == null) {
				rightPoly = new Polygon();
				rightPoly.addPoint(xpos + width, ypos);
				rightPoly.addPoint(xpos + width, ypos + height);
				rightPoly.addPoint(cx, cy);
			}

			polygonsCalculated = true;
		}
		super.paint(bg);
	}

	// Membervariables -----------------------------------------------------

	Polygon topPoly = null;
	Polygon botPoly = null;
	Polygon leftPoly = null;
	Polygon rightPoly = null;
}
