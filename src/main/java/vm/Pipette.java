/*
 * Computes and draws a one- or two-leg axis-aligned pipe between two rectangles, ra (from) and rb
 * (to). Its position is stored as fractions hf and vf plus a sense flag that says which rectangle
 * anchors the horizontal coordinate. calcControlPoint turns these into a corner (cx, cy) and
 * signed leg lengths dx and dy. setEndPoints must run before drawing or hit testing, because ra
 * and rb start empty. Handle dragging changes the fractions or the sense and recomputes the
 * corner.
 */
package vm;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class Pipette {
	public Pipette(boolean sense) {
		hf = vf = (float) 0.5;
		this.sense = sense;
	}

	public Pipette(Pipette src) {
		hf = src.hf;
		vf = src.vf;
		sense = src.sense;
	}

	public void load(ModelInputStream ms) throws IOException {
		// Streams older than version 9 carry no pipette fields, so the defaults and the
		// constructor's sense are kept.
		if (ms.getVersion() >= 9) {
			hf = ms.readFloat();
			vf = ms.readFloat();
			sense = ms.readBoolean();
		}
	}

	public void saveMe(BufferedWriter bw) throws IOException {
		bw.write("<Pipette>\n" + hf + " " + vf + " " + sense + "\n");
		bw.write("</Pipette>\n");
	}

	public void save(ObjectOutputStream os) throws IOException {
		os.writeFloat(hf);
		os.writeFloat(vf);
		os.writeBoolean(sense);
	}

	public void setArrowHead(boolean arrowHead) {
		this.arrowHead = arrowHead;
	}

	public void setEndPoints(Rectangle fromBounds, Rectangle toBounds) {
		ra.setBounds(fromBounds);
		rb.setBounds(toBounds);
		calcControlPoint();
	}

	public void invert() {
		sense = !sense;
	}

	public void draw(Graphics g, boolean sel) {
		Color[] ct = sel ? sColor : nColor;
		if (dx != 0) {
			int x1 = cx;
			int x2 = cx + dx;
			if (arrowHead)
				if (!sense)
					x2 += drawHArrow(g, x1, x2, sel);
				else if (dy == 0)
					x1 += drawHArrow(g, x2, x1, sel);
			// Five one-pixel lines, shaded light to dark from ct, form a pipe 5 pixels wide
			// centred on the leg.
			int y = cy - (pDiam - 3);
			for (int i = 0; i < 5; i++) {
				g.setColor(ct[i]);
				g.drawLine(x1, y, x2, y);
				y++;
			}
		}
		if (dy != 0) {
			int y1 = cy;
			int y2 = cy + dy;
			if (arrowHead)
				if (sense)
					y2 += drawVArrow(g, y1, y2, sel);
				else if (dx == 0)
					y1 += drawVArrow(g, y2, y1, sel);
			int x = cx + (pDiam - 3);
			for (int i = 0; i < 5; i++) {
				g.setColor(ct[i]);
				g.drawLine(x, y1, x, y2);
				x--;
			}
		}
	}

	/**
	 * Returns the signed amount by which the caller moves its line end back so the line stops at
	 * the arrow's base. For example, x0=10 and x1=100 draw the arrow from 74 to 100 and return
	 * -26. Returns 0, leaving the line full length, if the icon is missing.
	 */
	private int drawHArrow(Graphics g, int x0, int x1, boolean sel) {
		Image arrow = Madonna.app().imageList
				.getIconImage(sel ? "arrowhs.gif" : "arrowhn.gif");
		if (x0 > x1)
			arrow = Madonna.app().imageList
					.getIconImage(sel ? "arrowhsw.gif" : "arrowhnw.gif");
		if (arrow == null)
			return (0);
		int diff;
		if (x0 < x1) {
			if ((x1 - x0) > aLen)
				x0 = x1 - aLen;
			diff = x0 - x1;
		}
		else {
			int tmp = x1;
			x1 = x0;
			x0 = tmp;
			if ((x1 - x0) > aLen)
				x1 = x0 + aLen;
			diff = x1 - x0;
		}
		int y = cy - aRad;
		g.drawImage(arrow, x0, y, x1, y + aDiam, 0, 0, aLen, aDiam,
					null);
		return (diff);
	}

	private int drawVArrow(Graphics g, int y0, int y1, boolean sel) {
		Image arrow = Madonna.app().imageList
				.getIconImage(sel ? "arrowvs.gif" : "arrowvn.gif");
		if (y0 > y1) {
			arrow = Madonna.app().imageList
					.getIconImage(sel ? "arrowvsn.gif" : "arrowvnn.gif");
		}
		if (arrow == null)
			return (0);
		int diff;
		if (y0 < y1) {
			if ((y1 - y0) > aLen)
				y0 = y1 - aLen;
			diff = y0 - y1;
		}
		else {
			int tmp = y1;
			y1 = y0;
			y0 = tmp;
			if ((y1 - y0) > aLen)
				y1 = y0 + aLen;
			diff = y1 - y0;
		}
		int x = cx - aRad;
		g.drawImage(arrow, x, y0, x + aDiam, y1, 0, 0,
					aDiam, aLen, null);
		return (diff);
	}

	public void drawHandles(Graphics g) {
		g.setColor(Cn.selectColor);
		for (int i = 0; i < 3; i++) {
			Rectangle r = getHandleRect(i);
			if (r != null)
				g.fillRect(r.x, r.y, r.width, r.height);
		}
	}

	public boolean containsPoint(int x, int y) {
		if (dx != 0) {
			int bx = cx;
			int bw = dx;
			if (bw < 0) {
				bx += bw;
				bw = -bw;
			}
			if ((new Rectangle(bx, cy - pRad, bw, pDiam))
					.contains(x, y))
				return (true);
		}
		if (dy != 0) {
			int by = cy;
			int bh = dy;
			if (bh < 0) {
				by += bh;
				bh = -bh;
			}
			if ((new Rectangle(cx - pRad, by, pDiam, bh))
					.contains(x, y))
				return (true);
		}
		return (false);
	}

	/**
	 * Snaps pt to the handle centre. The result is 3 for the corner or for a straight pipe, 2 for
	 * the horizontal leg's tip and 1 for the vertical leg's tip, which are the codes moveHandle
	 * expects.
	 */
	public int findHandle(Point pt) {
		for (int i = 0; i < 3; i++) {
			Rectangle r = getHandleRect(i);
			if (r != null && r.contains(pt)) {
				pt.x = r.x + hRad;
				pt.y = r.y + hRad;
				return (dx != 0 && dy != 0 ? (3 - i) : 3);
			}
		}
		return (0);
	}

	public void moveHandle(int h, int x, int y) {
		if (h == 1) {
			Rectangle r = sense ? rb : ra;
			// Adding hDist clamps x into the anchoring rectangle's columns, which keeps hf within
			// [0,1].
			hf = ((float) (x + hDist(x, r) - r.x))
					/ ((float) r.width);
		}
		else if (h == 2) {
			Rectangle r = sense ? ra : rb;
			vf = ((float) (y + vDist(y, r) - r.y))
					/ ((float) r.height);
		}
		else {
			int dax = hDist(x, ra);
			int day = vDist(y, ra);
			int dbx = hDist(x, rb);
			int dby = vDist(y, rb);
			// cc is true when the drag point is nearer, by squared distance, to the layout with a
			// horizontal leg reaching rb. In that layout ra anchors the corner's x and rb anchors
			// its y.
			boolean cc = dax * dax + dby * dby < day * day + dbx * dbx;
			// The point lies inside both rectangles' row range, so only the row fraction vf
			// matters for a straight horizontal pipe.
			if (day == 0 && dby == 0) {
				vf = cc ? ((float) (y - ra.y))
						/ ((float) ra.height) : ((float) (y - rb.y))
						/ ((float) rb.height);
				sense = cc;
			}
			else if (dax == 0 && dbx == 0) {
				hf = cc ? ((float) (x - rb.x))
						/ ((float) rb.width) : ((float) (x - ra.x))
						/ ((float) ra.width);
				sense = cc;
			}
			else if (cc) {
				hf = ((float) (x + dax - ra.x))
						/ ((float) ra.width);
				vf = ((float) (y + dby - rb.y))
						/ ((float) rb.height);
				sense = false;
			}
			else {
				hf = ((float) (x + dbx - rb.x))
						/ ((float) rb.width);
				vf = ((float) (y + day - ra.y))
						/ ((float) ra.height);
				sense = true;
			}
		}
		calcControlPoint();
	}

	/**
	 * The union of the handle squares covers the legs, because each leg runs between handles and
	 * is narrower than a handle.
	 */
	public Rectangle getBounds() {
		Rectangle r = getHandleRect(0);
		if (arrowHead) {
			r.x = cx - aRad;
			r.y = cy - aRad;
			r.width = aDiam;
			r.height = aDiam;
		}
		for (int i = 1; i < 3; i++) {
			Rectangle t = getHandleRect(i);
			if (t != null)
				r.add(t);
		}
		return (r);
	}

	private Rectangle getHandleRect(int h) {
		switch (h) {
		case 0:
			return (new Rectangle(cx - hRad, cy - hRad, hDiam,
					hDiam));
		case 1:
			if (dx != 0)
				return (new Rectangle(cx + dx - hRad, cy - hRad,
						hDiam, hDiam));
			break;
		case 2:
			if (dy != 0)
				return (new Rectangle(cx - hRad, cy + dy - hRad,
						hDiam, hDiam));
			break;
		}
		return (null);
	}

	/**
	 * For example, with sense false, ra=(0,0,100,50), rb=(200,100,40,40) and hf=vf=0.5, the corner
	 * is (50,120). That gives dx=150 to reach rb and dy=-71 up to ra's last row 49.
	 */
	private void calcControlPoint() {
		Rectangle a = ra;
		Rectangle b = rb;
		if (sense) {
			a = rb;
			b = ra;
		}
		cx = a.x + Math.round(hf * a.width);
		cy = b.y + Math.round(vf * b.height);
		dx = hDist(cx, b);
		dy = vDist(cy, a);
		// A zero leg means the corner already lies inside one rectangle's span. The corner is then
		// moved onto the other rectangle's edge, leaving a single straight leg between the two.
		if (dx == 0) {
			cy += dy;
			dy = -vDist(cy, b);
			cy -= dy;
		}
		else if (dy == 0) {
			cx += dx;
			dx = -hDist(cx, a);
			cx -= dx;
		}
	}

	/**
	 * Returns 0 inside the rectangle's columns, otherwise the signed step to the nearest column.
	 * For r.x=10 and width=20, x=5 gives 5 and x=35 gives -6.
	 */
	private static int hDist(int x, Rectangle r) {
		if (x < r.x)
			return (r.x - x);
		int e = r.x + r.width - 1;
		return (x > e ? (e - x) : 0);
	}

	private static int vDist(int y, Rectangle r) {
		if (y < r.y)
			return (r.y - y);
		int e = r.y + r.height - 1;
		return (y > e ? (e - y) : 0);
	}

	private Rectangle ra = new Rectangle();
	private Rectangle rb = new Rectangle();
	/**
	 * hf is the fraction across the width of the rectangle that anchors cx. vf is the fraction
	 * down the height of the rectangle that anchors cy.
	 */
	private float hf;
	private float vf;
	private boolean sense;
	private boolean arrowHead = false;
	private int cx;
	private int cy;
	private int dx;
	private int dy;
	private static final int pDiam = 5;
	private static final int pRad = pDiam / 2;
	private static final int hDiam = 7;
	private static final int hRad = hDiam / 2;
	private static final int aLen = 26;
	private static final int aDiam = 14;
	private static final int aRad = aDiam / 2;
	private static final Color[] nColor = { new Color(172, 184, 199),
			new Color(108, 126, 144), new Color(54, 70, 99),
			new Color(37, 49, 61), new Color(8, 15, 25) };
	private static final Color[] sColor = { new Color(199, 171, 185),
			new Color(143, 107, 125), new Color(99, 54, 77),
			new Color(61, 37, 49), new Color(25, 8, 16) };
} // Pipette
