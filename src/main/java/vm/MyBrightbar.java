/*
 * Horizontal slider drawn as a gradient from black to a chosen color, with a knob at the current
 * value. Painting goes through an offscreen image, and every mouse click, press, release or drag
 * moves the knob and sends an old-style action event to listeners.
 */
package vm;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class MyBrightbar extends Canvas implements MouseListener, MouseMotionListener {

    private int min = 0, max = 0, val = 0;
    private Image mainImage;
    private int imgw = 0;
    private int imgh = 0;
    private int red = 255, green = 255, blue = 255;
    private ColorData colordata;

    public MyBrightbar(int inmin, int inmax, int inval) {
        min = inmin; max = inmax; val = inval;
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void setmin(int inmin) {min = inmin;repaint();}
    public void setmax(int inmax) {max = inmax;repaint();}
    public void setvalue(int inval) {val = inval;repaint();}
    public int getmin() {return min;}
    public int getmax() {return max;}
    public int getvalue() {return val;}
    public void setColor(int r, int g, int b) {
	red = r; green = g; blue = b; repaint();
    }

    /**
     * Paints directly, skipping the default clear before paint, because paint fills the whole area
     * itself.
     */
    public void update(Graphics g) {
	paint(g);
    }

    public void paint(Graphics g) {
	int x, div, l, t, r, b, i;
	Rectangle boundrect = getBounds();
	// The offscreen image is rebuilt only when the canvas size changes; if it cannot be created,
	// painting goes straight to the screen.
	if (imgw != boundrect.width || imgh != boundrect.height) {
	    mainImage = createImage(boundrect.width, boundrect.height);
	    imgw = boundrect.width; imgh = boundrect.height;
	}
	Graphics holdg = g;
	if (mainImage != null) g = mainImage.getGraphics();

	t = 2; l = 8; b = boundrect.height - 4; r = boundrect.width - 8;
	div = 60;

	g.setColor(Color.white);
	g.fillRect(0,0,boundrect.width,boundrect.height);

	for (i=0; i<div; i++) {
	    // 60 bands running from black to full color.
	    g.setColor(new Color(red*i/(div-1), green*i/(div-1), blue*i/(div-1)));
	    // Each band overlaps its neighbour by two pixels so integer rounding leaves no gaps.
	    g.fillRect(l + i*(r-l)/div, t, (r-l)/div + 2, b - t + 2);
	}
	g.setColor(Color.black);
	g.drawRect(l, t, r-l + 1, b - t + 1);

	// Worked example: width 216 gives l 8 and r 208; with min 0, max 100 and val 50 the knob sits
	// at x 108.
	x = l + (val - min) * (r-l) / (max-min);
	g.setColor(Color.black);
	g.drawRect(x - 1 ,t, 3, b - t + 1);
	g.drawRect(x - 3, t - 2, 7, b - t + 5);
	g.setColor(Color.white);
	g.drawRect(x - 2, t - 1, 5, b - t + 3);

	if (mainImage != null) {
	    g = holdg;
	    g.drawImage(mainImage, 0, 0, this);
	}
    }

    public void mouseClicked(MouseEvent me) {
	moveslider(me.getX(), me.getY());
    }

    public void mousePressed(MouseEvent me) {
	moveslider(me.getX(), me.getY());
    }

    public void mouseReleased(MouseEvent me) {
	moveslider(me.getX(), me.getY());
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    public void mouseDragged(MouseEvent me) {
	moveslider(me.getX(), me.getY());
    }

    public void mouseMoved(MouseEvent me) {
    }

    public void moveslider(int x, int y) {
	// Inverse of the knob position, then clamped to the range.
	val = min + (x-8) * (max-min) / (getBounds().width - 16);
	if (val < min) val = min;
	if (val > max) val = max;
	repaint();
	Event event = new Event(this, Event.ACTION_EVENT, this);
	deliverEvent(event);
    }
}
