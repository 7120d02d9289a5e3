package vm;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * ArcInfo class is a connector between stocks and/or flows.
 * 
 *  
 */
public class ArcInfo extends Connector {

	public ArcInfo(ModelInfo model, ModelInputStream mis) throws Exception {
		super(model, mis);

		// The control points are read as x1, y1, x2, y2, the same order save writes them after the
		// ids.
		cp1.x = mis.readInt();
		cp1.y = mis.readInt();
		cp2.x = mis.readInt();
		cp2.y = mis.readInt();
		loadPE(mis, null);
	}

	public ArcInfo(ModelInfo model, PageEntry fromPe, PageEntry toPe) {
		super(model, fromPe, toPe);
		Point start = getStart();
		Point end = getEnd();

		// Both control points start at the midpoint, pushed sideways by DEFLECTION times the span.
		cp1.x = cp2.x = Math.round(0.5f * (start.x + end.x) + DEFLECTION
				* (end.y - start.y));
		cp1.y = cp2.y = Math.round(0.5f * (start.y + end.y) - DEFLECTION
				* (end.x - start.x));

		adjustControlPoints();
	}

	public ArcInfo(ModelInfo model, PageEntry fromPe, PageEntry toPe, Point c1,
			Point c2) {
		super(model, fromPe, toPe);
		cp1.setLocation(c1);
		cp2.setLocation(c2);

		adjustControlPoints();
	}

	private ArcInfo(ArcInfo src) {
		super(src);
		cp1.setLocation(src.cp1);
		cp2.setLocation(src.cp2);
	}

	public PageEntry newCopy() {
		return new ArcInfo(this);
	}

	// Entry methods ---------------------------------------------------------

	public void render(Graphics bg, boolean topLayer) {
		// Arcs draw only in the lower layer, beneath entries drawn on top.
		if (!topLayer) {

			Graphics2D g2d = (Graphics2D) bg;
			Stroke oldStroke = g2d.getStroke();

			bg.setColor(selected() ? Cn.selectColor : Cn.arcColor);

			// With a positive width, arcColor, when set, replaces the selection color even while
			// the arc is selected.
			if (arcWidth > 0) {
				Stroke stroke = new BasicStroke(arcWidth);
				g2d.setStroke(stroke);

				// Rendering hint for g2d object
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);

				if (arcColor != null) {
					g2d.setColor(arcColor);
				}

				bz.draw(g2d);
			} else {
				bz.draw(bg);
			}

			// The polygon is both outlined and filled, so the arrow's edge pixels are covered too.
			if (ar != null && showArrow) {
				bg.drawPolygon(ar);
				bg.fillPolygon(ar);
			}

			// Restore previous Stroke
			g2d.setStroke(oldStroke);
		}
	}

	public void renderHandles(Graphics bg) {
		bg.setColor(Cn.selectColor);
		for (int i = 1; i <= 2; i++) {
			Rectangle r = getHandleRect(i);
			if (r != null)
				bg.fillRect(r.x, r.y, r.width, r.height);
		}
	}

	/** move ArcInfo */
	public void translate(int dx, int dy) {
		cp1.translate(dx, dy);
		cp2.translate(dx, dy);
		super.translate(dx, dy);
		readjustEndPoints();
	}

	protected Rectangle calcBounds() {
		Rectangle r = bz.getBounds();
		if (selected()) {
			for (int i = 1; i <= 2; i++) {
				Rectangle h = getHandleRect(i);
				if (h != null)
					r.add(h);
			}
		}

		if (ar != null) {
			// Adds the arrow's two base corners, which can stick out beyond the curve's bounds.
			r.add(ar.xpoints[1], ar.ypoints[1]);
			r.add(ar.xpoints[2], ar.ypoints[2]);
		}

		// Grows the rectangle by one so pixels on the right and bottom edges are included.
		r.width++;
		r.height++;

		// Add width of ArcInfo. arcWidth = 0 if no border

		if (arcWidth > 0) {
			r.x -= arcWidth;
			r.width += (arcWidth * 2);
			r.y -= arcWidth;
			r.height += (arcWidth * 2);
		}

		return r;
	}

	/** get handle rect according to arc style */
	private Rectangle getHandleRect(int h) {
		// The number of handles follows the arc style: style 0 has none, style 1 has only cp1, and
		// style 2 has both.
		if (h <= Madonna.app().getArcStyle()) {
			switch (h) {
			case 1:
				return new Rectangle(cp1.x - hRad, cp1.y - hRad, hDiam, hDiam);
			case 2:
				return new Rectangle(cp2.x - hRad, cp2.y - hRad, hDiam, hDiam);
			}
		}
		return null;
	}

	public int findLayer(int x, int y) {
		// A point within 3 pixels of the curve hits layer 1.
		return bz.withinRange(x, y, 3) ? 1 : 0;
	}

	public int findHandle(Point pt) {
		for (int i = 1; i <= 2; i++) {
			Rectangle r = getHandleRect(i);
			if (r != null && r.contains(pt)) {
				// pt is overwritten with the handle's control point, so the caller gets the exact
				// point.
				pt.x = r.x + hRad; // return control point
				pt.y = r.y + hRad;
				return i;
			}
		}
		return 0;
	}

	/**
	 * Any n other than 1 or 2 moves nothing but still recomputes the curve.
	 */
	public void movePoint(int n, int x, int y) {
		switch (n) {
		case 1:
			cp1.x = x;
			cp1.y = y;
			break;
		case 2:
			cp2.x = x;
			cp2.y = y;
			break;
		}
		sizeChanged();

		adjustControlPoints();
	}

	/** delete ArcInfo - overriden to recheck the formula of the target entry */
	public boolean delete(ModelInfo parentModel) {
		// Always returns false. Unless this is a bundle, the target's original entry rechecks its
		// formula after the arc is gone.
		super.delete(parentModel);
		if (!isBundle()) {
			toPe.getOriginal().checkFormula();
		}
		return false;
	}

	public void saveMe(BufferedWriter bw) throws IOException, Exception {
		bw.write("<ArcInfo>\n");
		super.saveMe(bw);

		// Write from/to

		bw.write("<ArcIds> " + fromPe.uniqueId + " " + toPe.uniqueId
				+ " </ArcIds>\n");

		// Write control points

		bw.write("<ArcCtrl> " + cp1.x + " " + cp1.y + " " + cp2.x + " " + cp2.y
				+ " </ArcCtrl>\n");
		bw.write("</ArcInfo>\n");
	}

	/**
	 * Field order is the type tag, the ids, the control points, then the superclass data. A reader
	 * must follow the same order.
	 */
	public void save(ObjectOutputStream ps) throws Exception {
		// Write out type
		ps.writeObject("Arc");

		// Save most important physical characteristics. We don't need
		// to save start, end, bounding rectangle since they can be computed

		// Write ids

		ps.writeInt(fromPe.uniqueId);
		ps.writeInt(toPe.uniqueId);

		// Control points

		ps.writeInt(cp1.x);
		ps.writeInt(cp1.y);
		ps.writeInt(cp2.x);
		ps.writeInt(cp2.y);

		super.save(ps);
	}

	// Methods -------------------------------------------------------------
	// adjust control points (and update start/end points).
	protected void adjustControlPoints() {
		// Style 0 draws a straight line with the control points at the ends. Style 1 uses cp1
		// twice. Any other style leaves bz unchanged.
		Point cp0 = fromPe.getCenter();
		Point cp3 = toPe.getCenter();
		switch (Madonna.app().getArcStyle()) {
		case 0:
			bz.setTrajectory(cp0, cp0, cp3, cp3);
			break;
		case 1:
			bz.setTrajectory(cp0, cp1, cp1, cp3);
			break;
		case 2:
			bz.setTrajectory(cp0, cp1, cp2, cp3);
			break;
		}

		// calculate intersection and arrow
		Point tip = (toPe instanceof ConverterInfo)
				|| (toPe instanceof FlowInfo) ? bz.intersectsCircle(toPe
				.getRadius()) : bz.intersectsRect(toPe.getBounds());
		if (tip != null) { // if have intersection point, then create arrow
			int dx = tip.x - cp3.x;
			int dy = tip.y - cp3.y;

			// The arrow base sits aHeight beyond the tip, measured from the target center, so the
			// arrow points inward.
			float r = (float) Math.sqrt(dx * dx + dy * dy);
			float x = r + aHeight; // move away from tip
			float y = aRadius;

			float a = dx / r;
			float b = dy / r;

			ar = new Polygon();
			ar.addPoint(tip.x, tip.y);
			ar.addPoint(cp3.x + Math.round(a * x - b * y), cp3.y
					+ Math.round(b * x + a * y));
			ar.addPoint(cp3.x + Math.round(a * x + b * y), cp3.y
					+ Math.round(b * x - a * y));
		} else {
			ar = null;
		}
	}

	/** Set the color for this arc. */
	public void setArcColor(Color color) {
		arcColor = color;
	}

	/** Set the width for this arc. */
	public void setArcWidth(int width) {
		arcWidth = width;
	}

	/** Set whether or not to show the arrow on this arc. */
	public void setShowArrow(boolean on) {
		showArrow = on;
	}

	/**
	 * Scales the sideways offset of the default control points relative to the span between
	 * endpoints.
	 */
	private final float DEFLECTION = 0.2f; // arc deflection from straight line

	private static final int hDiam = 7; // handle diameter

	private static final int hRad = 3; // handle radius

	private static final float aHeight = 8.0f; // length of arc arrow

	private static final float aRadius = 3.2f; // radius of arc arrow

	private Point cp1 = new Point(); // control point 1

	private Point cp2 = new Point(); // control point 2

	private Bezier bz = new Bezier(); // bezier polygon

	private Polygon ar = null; // arc arrow

	private int arcWidth = 0;

	private Color arcColor;

	private boolean showArrow = true;
}
