/*
 * Tracks one mouse gesture across page views: the source and destination views and their screen
 * origins, a group of dragged rectangles, rubber-band lines and Bezier arcs, and the entry
 * currently highlighted under the pointer. All feedback is drawn in XOR mode, so drawing the same
 * shape a second time erases it, and lineOn or curRectView_ records what is on screen. For a group
 * drag, callers add rectangles with addRect, then call startRects and finishRects, move the group
 * with drawNewRect, and end with finishDragObjects, which erases the group and clears the list.
 */
package vm;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

class Mouse {

    // Rectangle functions

    public void eraseCurRect() {
        // curRectView_ is set only by a select-mode drawNewRect, so this is a no-op when no
        // outline is showing; redrawing the same rectangles in XOR restores the pixels underneath.
        if (curRectView_ != null) {
            Graphics g = curRectView_.getGraphics();
            g.setXORMode(Color.white);
            for (int i = 0; i < rects.size(); ++i) {
                Rectangle r = (Rectangle)rects.elementAt(i);
                g.drawRect(r.x, r.y, r.width-1, r.height-1);
            }
            g.dispose();
            curRectView_ = null;
        }
    }

    public void drawNewRect(PageView dstview, int winx, int winy, int drawMethod) {
        if (dstview == null) return;
        // The move is measured from the grab point rather than the pointer: the click offset is
        // removed, then the point is mapped into the destination view.
        Point newPt = translatePosition(winx-clickOffX_, winy-clickOffY_);
        // Worked example: with curPt (10,10), window point (50,40), click offset (5,5) and no
        // origins, newPt is (45,35), so every rectangle shifts by dx 35, dy 25.
        int dx = newPt.x-curPt.x;
        int dy = newPt.y-curPt.y;
        curPt = newPt;
        if (drawMethod == MOUSE_DRAG_SELECT) {
            // Remembered so that eraseCurRect later XORs the outlines on this same view.
            curRectView_ = dstview;
            Graphics g = dstview.getGraphics();
            g.setXORMode(Color.white);
            for (int i = 0; i < rects.size(); ++i) {
                // The rectangles are moved in place, so after the loop rects holds the positions
                // now on screen, which is what eraseCurRect redraws.
                Rectangle r = (Rectangle)rects.elementAt(i);
                r.x += dx;
                r.y += dy;
                g.drawRect(r.x, r.y, r.width-1, r.height-1);
            }
            g.dispose();
        } else if (drawMethod == MOUSE_DRAG_OBJECTS) {
            dstview.moveSelectedEntries(winx, winy);
            dstview.repair();
        }
    }

    public void xorCurLine() {
        Graphics g = src_.getGraphics();
        g.setXORMode(Color.white);
        g.drawLine(anchor.x, anchor.y, dragpt.x, dragpt.y);
        g.dispose();
    }

    // Cubic Bezier curve functions

    public void xorCurArc() {
        Graphics g = src_.getGraphics();
        g.setXORMode(Color.white);
        bezier.setTrajectory(anchor,bezCtl1,bezCtl2,dragpt);
        bezier.draw(g);
        g.dispose();
    }

    public void rubArcOff() {
        if (lineOn) {
            xorCurArc();
        }
        lineOn = false;
    }

    public void drawNewArc(int startx, int starty, int x1, int y1, int x2, int y2, int endx, int endy) {
        // The previous arc is XORed off before the points change; otherwise its pixels would stay
        // behind.
        if (lineOn) {
            xorCurArc();
        }
        anchor.x = startx;
        anchor.y = starty;
        bezCtl1.x = x1;
        bezCtl1.y = y1;
        bezCtl2.x = x2;
        bezCtl2.y = y2;
        dragpt.x = endx;
        dragpt.y = endy;
        xorCurArc();
        lineOn = true;
    }

    private Point translatePosition(int srcx, int srcy) {
        // Maps source-view coordinates to destination-view coordinates through both origins.
        if ((srcorg_ != null) && (dstorg_ != null)) {
            // Worked example: source origin (100,50), destination origin (300,50), point (20,30)
            // gives the global point (120,80), then (-180,30) in the destination view.
            int gx = srcx+srcorg_.x;
            int gy = srcy+srcorg_.y;
            return new Point(gx-dstorg_.x, gy-dstorg_.y);
        } else {
            return new Point(srcx, srcy);
        }
    }

    public void xorSelectRect(PageView src) {
        // A zero-size rectangle, as right after startDragSelect, is not drawn.
        if (anchor.x != dragpt.x || anchor.y != dragpt.y) {
            src.xorrect(anchor,dragpt);
        }
    }

    public void setSrc(PageView src) {
        src_ = src;
        // The origin is captured once here, so translatePosition uses the container location as it
        // was when the view was set.
        srcorg_ = (src != null) ? src.cont.getLocation() : null;
    }

    public PageView getSrc() {
        return src_;
    }

    public void setDst(PageView dst) {
        if (dst != dst_) {
            // The highlight is cleared on the old view before dst_ changes, because
            // setHighlightEntry calls dst_.highlightEntry.
            if (dst_ != null) {
                setHighlightEntry(null, 0, 0);
            }
            dst_ = dst;
            dstorg_ = (dst != null) ? dst.cont.getLocation() : null;
        }
    }

    public PageView getDst() {
        return dst_;
    }

    // Rectangle handling
    public void addRect(Rectangle r) {
        rects.addElement(r);
    }

    public void startRects() {
        // Clears the old bounding box so finishRects starts its union afresh.
        dragRect = null;
    }

    public void finishRects(int winx, int winy) {
        // dragRect becomes the union of every rectangle in rects; with an empty list it stays
        // null.
        for (int i = 0; i < rects.size(); ++i) {
            Rectangle r = (Rectangle)rects.elementAt(i);
            if (dragRect == null) {
                dragRect = new Rectangle(r.x, r.y, r.width, r.height);
            } else {
                dragRect = dragRect.union(r);
            }
        }
        // Keep track of window-relative upper left and lower right
        // of group of rectangles being dragged
        if (dragRect != null) {
            // Offsets from the window point to the group's edges.
            leftoff = winx-dragRect.x;
            // Worked example: group box (10,20,100,50) and window point (30,40) give leftoff 20,
            // rightoff 80, topoff 20, botoff 30.
            rightoff = (dragRect.x+dragRect.width)-winx;
            topoff = winy-dragRect.y;
            botoff = (dragRect.y+dragRect.height)-winy;
        } else {
            leftoff = 0;
            rightoff = 0;
            topoff = 0;
            botoff = 0;
        }
    }

    public void setHighlightEntry(PageEntry pe, int x, int y) {
        // A different entry loses its highlight; a model entry is always unhighlighted here, so
        // repeating the call with the same model redraws its highlight at the new x and y.
        if (highlightEntry != null && (highlightEntry != pe || highlightEntry.isModel())) {
            dst_.highlightEntry(highlightEntry, x, y, false);
            highlightEntry = null;
        }
        // Only reservoirs, models, converters, text and flows that are not selected are
        // highlighted; anything else leaves no entry highlighted.
        if (pe != null && pe != highlightEntry && (pe.isReservoir() || pe.isModel() || pe.isConverter() || pe.isText() || pe.isFlow()) && !pe.selected()) {
            dst_.highlightEntry(pe, x, y, true);
            highlightEntry = pe;
        }
    }

    public PageEntry getHighlightEntry() {
        return highlightEntry;
    }

    public void finishDragObjects() {
        eraseCurRect();
        // A fresh Vector is used, so the next drag starts with no rectangles.
        rects = new Vector();
        if (highlightEntry != null) {
            // The entry is marked for repaint before the highlight is dropped.
            dst_.damage(highlightEntry);
            setHighlightEntry(null, 0, 0);
        }
    }

    public void startDragSelect(int winx, int winy) {
        anchor.x = winx;  anchor.y = winy; 
        dragpt.x = anchor.x;  dragpt.y = anchor.y; 
        // Anchor and drag point start equal, so xorSelectRect draws nothing until the pointer
        // moves.
        state = MOUSE_DRAG_SELECT;
    }

    private PageView curRectView_ = null;
    private PageView src_ = null;
    private PageView dst_ = null;
    private Point curPt = new Point();
    // Rectangle handling
    private Vector rects = new Vector();
    private PageEntry highlightEntry = null;
    private Bezier bezier = new Bezier();
    public boolean lineOn = false;
    public Point srcorg_ = null;
    public Point dstorg_ = null;
    public PageEntry clicked_;
    public int whichPoint = 0;
    public int clickOffX_ = -1;
    public int clickOffY_ = -1;

    // State
    public int state = MOUSE_NONE;

    // Drag select variables
    public Point anchor = new Point(0, 0);
    public Point dragpt = new Point(0, 0);

    // Arc control points
    public Point bezCtl1 = new Point(0, 0);
    public Point bezCtl2 = new Point(0, 0);

    // Rectangle handling
    public Rectangle dragRect = null;
    public int leftoff, rightoff, topoff, botoff;

    // Mouse states
    public static final int MOUSE_NONE = 0;
    public static final int MOUSE_DRAG_SELECT = 1;
    public static final int MOUSE_DRAG_OBJECTS = 2;
    public static final int MOUSE_DOWN = 3;
    public static final int MOUSE_DRAG_ARC = 5;
    public static final int MOUSE_DRAG_HANDLE = 6;
    public static final int MOUSE_DRAG_TEXT = 7;
}
