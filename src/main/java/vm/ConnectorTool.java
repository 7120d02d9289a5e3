package vm;

import java.awt.Point;
import java.awt.event.MouseEvent;

// Clicking on an entry with the Flow tool or Arrow tool starts an arc
// at that entry. With the Flow tool, an end that is not on an entry
// becomes an anonymous cloud.

abstract class ConnectorTool extends Tool {
    
    /**
     * Subclasses supply the tooltip and toolbar image name, and decide through canConnect which
     * pairs of entries may be joined.
     */
    protected ConnectorTool(String toolTip, String imageName) {
        super(toolTip, imageName);
    }

    /**
     * Both control points start at the press point (see startDragArc), so the arc draws as a
     * straight line until a bend point is fixed.
     */
    private Point bezCtl1 = new Point(0, 0);
    private Point bezCtl2 = new Point(0, 0);
    
    // this is true when we have caused the Bezier points to be defined:  
    // the user has either dragged back by more than fudge pixels in 
    // either the horizontal or vertical, or user has held down the shift key,
    // forcing a horizontal or vertical arc
    private boolean foundArcPoint;
    
    /**
     * Sets both control points to the same point, so the curve bends toward that single point;
     * once set, no later drag moves it.
     */
    private void fixArcPoint(int dx, int dy) {
        bezCtl1.x = dx;
        bezCtl1.y = dy;
        bezCtl2.x = dx;
        bezCtl2.y = dy;
        foundArcPoint = true;
    }

    /**
     * Bounding box of every pointer position since the press; arcMouseDown resets it to the press
     * point.
     */
    private int minx, miny, maxx, maxy;
    /**
     * Pixels the pointer must pull back past its furthest point before the bend is fixed. Pulling
     * back exactly this many does not count.
     */
    private int fudge = 3;
    
    // either direction is 0 for no change yet, > 0 for increase 
    // or < 0 for decrease
    
    private int xDirection, yDirection;
    
    protected abstract boolean canConnect(PageEntry fromPe,
            PageEntry toPe);

    /**
     * Must run before the direction tests, so the box already includes the current point.
     */
    private void updateMinMax(int x, int y) {
        if (x < minx) minx = x;
        if (x > maxx) maxx = x;
        if (y < miny) miny = y;
        if (y > maxy) maxy = y;
    }

    // called continuously whenever the arc is being dragged
    private void arcMouseDrag(PageView view, MouseEvent e) {
        Mouse mx = Madonna.app().getMouse();
        // No source means no press started an arc, so the drag is ignored.
        if (mx.getSrc() == null) return;
        
        // are we currently drawing an arc?
        if (mx.state == Mouse.MOUSE_DRAG_ARC) {
            // Only entered after startDragArc has set MOUSE_DRAG_ARC.
            int winx = e.getX();
            int winy = e.getY();
            updateMinMax(winx, winy);

            // if the shift key is down
            if (e.isShiftDown()) {
                // we will draw horizontally or vertically depending on which
                // direction the user has dragged
                fixArcPoint(mx.anchor.x, mx.anchor.y);
                // Snaps the end to the dominant axis. A tie keeps x at the anchor. The
                // control points were just set to the anchor, and this also stops bend detection
                // for the rest of the drag.
                int dx = winx - mx.anchor.x;
                int dy = winy - mx.anchor.y;
                if (Math.abs(dx) > Math.abs(dy)) {
                    winy = mx.anchor.y;
                } else {
                    winx = mx.anchor.x;
                }
            } else if (!foundArcPoint) {
                // The first move away from dragpt, which startDragArc sets to the press point,
                // fixes the direction. No move on this axis leaves it 0.
                if (xDirection == 0) {
                    if (winx > mx.dragpt.x)
                        xDirection = 1;
                    else if (winx < mx.dragpt.x)
                        xDirection = -1;
                } else if (xDirection > 0) {
                    // Moving right and then pulling back more than fudge fixes the bend at the
                    // current point.
                    if (winx < maxx - fudge)
                        fixArcPoint(winx, winy);
                } else if (xDirection < 0) {
                    if (winx > minx + fudge)
                        fixArcPoint(winx, winy);
                }
                
                // Same rule on the vertical axis. If both axes trigger on the same event, they fix
                // the same point.
                if (yDirection == 0) {
                    if (winy > mx.dragpt.y)
                        yDirection = 1;
                    else if (winy < mx.dragpt.y)
                        yDirection = -1;
                } else if (yDirection > 0) {
                    if (winy < maxy - fudge)
                        fixArcPoint(winx, winy);
                } else if (yDirection < 0) {
                    if (winy > miny + fudge)
                        fixArcPoint(winx, winy);
                }
                
            }     
            // Redraws the rubber-band arc from the anchor through the control points to the
            // (possibly snapped) end.
            mx.drawNewArc(mx.anchor.x, mx.anchor.y,
                          bezCtl1.x, bezCtl1.y,
                          bezCtl2.x, bezCtl2.y,
                          winx, winy);

            // save highlight from here in mouse to be released when mouse released
            PageEntry high = view.getEntryAtPosition(winx, winy, true);
            // arcMouseUp reads this entry as the target, so it must reflect the last drag
            // position. It may be null over empty page.
            mx.setHighlightEntry(high, winx, winy);

        }
    }

    //called whenever the mouse is initially pressed
    private void arcMouseDown(PageView view, MouseEvent e) {
        Mouse mx = Madonna.app().getMouse();
        
        // start dragging arc from source to dest, with source selected
        mx.setSrc(view);
        // arcMouseUp returns early unless both source and destination are set.
        mx.setDst(view);
        
        // startDragArc below sets MOUSE_DRAG_ARC before this method returns.
        mx.state = Mouse.MOUSE_DOWN;
        
        int winx = e.getX();
        int winy = e.getY();
        
        // Resets the bounding box so direction and pull-back are measured from this press only.
        minx = winx;
        maxx = winx;
        miny = winy;
        maxy = winy;
        
        view.selectAll(false);

        // select this entry
        mx.clicked_ = view.getEntryAtPosition(winx, winy, true);
        // Pressing on empty page leaves clicked_ null. The Flow tool later turns that end into a
        // cloud.
        if (mx.clicked_ != null) {
            PageEntry pe = mx.clicked_;
            view.select(pe, true);
        }
        view.repair();

        // start an arc dragging
        startDragArc(mx, winx, winy);
        
        // turn off highlighting when start dragging
        mx.setHighlightEntry(null, 0, 0);
    }

    public void mouseReleased(MouseEvent e) {
        if (this.dragged) {
            // convert from toolbar coordinates to page coordinates
            ModelWindow modelWindow = this.myToolbar.view.cont;
            e.translatePoint(modelWindow.getHScroll(), modelWindow.getVScroll() - Toolbar.iconHeight);
            // Dropping the tool from the toolbar starts an arc at the drop point, as if the page
            // had been pressed there.
            arcMouseDown(this.myToolbar.view, e);
            this.myToolbar.toolFinished();
        }
    }

    public boolean pageMouseDown(MouseEvent e) {
        // Starts no arc if the base tool refuses the press.
        if(!super.pageMouseDown(e)) return false;
        arcMouseDown(this.myToolbar.view, e);
        return true;
    }

    public void pageMouseDrag(MouseEvent e) {
        arcMouseDrag(this.myToolbar.view, e);
    }

    // called when we finished dragging and released the mouse button
    private void arcMouseUp(PageView view, MouseEvent e) {
        Madonna app = Madonna.app();
        Mouse mx = app.getMouse();
        // This early return also skips the state reset at the end.
        if ((mx.getDst() == null) || mx.getSrc() == null)
            return;

        // are we currently drawing an arc?
        if (mx.state == Mouse.MOUSE_DRAG_ARC) {
            // Erases the rubber-band arc before anything is built.
            mx.rubArcOff();
            if (view.modelInfo_ != null) {

                // save arc if connection is valid
                PageEntry from = mx.clicked_;
                PageEntry to = mx.getHighlightEntry();
                mx.setHighlightEntry(null, 0, 0);
                
                //Can we make a connection between the thing we clicked on and the thing we release on?
                if (canConnect(from, to)) {
                    // Repeats the drag's shift snapping, so the built end matches the preview that
                    // was drawn.
                    int winx = e.getX();
                    int winy = e.getY();
                    
                    // if the shift key is down
                    if (e.isShiftDown()) {
                        // we will draw horizontally or vertically depending on which
                        // direction the user has dragged
                        int dx = winx - mx.anchor.x;
                        int dy = winy - mx.anchor.y;
                        if (Math.abs(dx) > Math.abs(dy)) {
                            winy = mx.anchor.y;
                        } else {
                            winx = mx.anchor.x;
                        }
                    }
                    
                    // Actually build the object and add it into the model.
                    PageEntry pe;
                    // With the Flow tool, a null end becomes a cloud: at the anchor for the source
                    // and at the release point for the target.
                    if(this instanceof FlowTool){
                        if(from == null){
                            //create a new cloud info,
                            from = new CloudInfo(view.modelInfo_, mx.anchor.x, mx.anchor.y);
                            view.damage(from);
                        }
                        
                        if(to == null){
                            //create an anonymous cloud
                            to = new CloudInfo(view.modelInfo_, winx, winy);
                            view.damage(to);
                        }
                        
                        pe = new FlowInfo(view.modelInfo_, from, to);

                        // Alt adds an arc from the source to the new flow, with both control
                        // points at one point offset from their midpoint by (ydist/2, xdist/2).
                        // Coincident centres give asin(NaN), cast to 0, so the point is the
                        // midpoint.
                        if (e.isAltDown()) {
                            Point fromCenter = from.getCenter();
                            Point flowCenter = pe.getCenter();
                            Point center= new Point();
                            double xdist =(Math.abs(fromCenter.x-flowCenter.x));
                            double ydist = (Math.abs(fromCenter.y-flowCenter.y)); 
                            double dist = Math.sqrt((xdist*xdist)+(ydist*ydist));
                            double angleA = Math.asin(ydist/dist);
                            if(fromCenter.x<flowCenter.x)
                                center.x = fromCenter.x+(int)(xdist/2);
                            else
                                center.x = flowCenter.x+(int)(xdist/2);
                            if(fromCenter.y<flowCenter.y)
                                center.y = fromCenter.y+(int)(ydist/2);
                            else
                                center.y = flowCenter.y+(int)(ydist/2);
                            Point pt = new Point();
                            pt.x = center.x+(int)((dist/2.0)*Math.sin(angleA));
                            pt.y = center.y+(int)((dist/2.0)*Math.cos(angleA));
                            ArcInfo ai = new ArcInfo(view.modelInfo_, from, pe, pt, pt);
                            ai.damage();
                        }
                    }
                    else{
                        // The control points come from the Mouse object, not from this tool's
                        // bezCtl1 and bezCtl2 fields.
                        pe = new ArcInfo(view.modelInfo_, from, to, mx.bezCtl1, mx.bezCtl2);
                    }
                    
                    view.selectAll(false);
                    view.select(pe, true);

                    // update formula of the target
                    Document doc = pe.getDocument();
                    // Bundles are updated before the target's original rechecks its formula, and
                    // everything is repainted last.
                    doc.getTopModel().updateBundles();
                    to.getOriginal().checkFormula();
                    doc.repairAll();
                    // Only flows mark the document modified; other arcs pass false.
                    doc.setModify(this instanceof FlowTool);
                }
            }
        }
        
        // Runs after any release that had a source and destination, even when no connection was
        // made, so the next press starts clean.
        mx.setSrc(null);
        mx.setDst(null);
        
        mx.state = Mouse.MOUSE_NONE;
        
    }
    
    public void pageMouseUp(MouseEvent e) {
    	arcMouseUp(this.myToolbar.view, e);
    	// Holding Control keeps the tool active for another arc.
    	if(!e.isControlDown())
    		this.myToolbar.toolFinished();
    }
    
    
    
    
    //starts the dragging of the arc from (x, y)
    public void startDragArc(Mouse mx, int winx, int winy) {
        // Anchor, dragpt and both control points all start at the press point, and the direction
        // state is cleared for a new drag.
        mx.anchor.x = winx;
        mx.anchor.y = winy;
        mx.dragpt.x = winx;
        mx.dragpt.y = winy;
        bezCtl1.x = winx;
        bezCtl1.y = winy;
        bezCtl2.x = winx;
        bezCtl2.y = winy;
        mx.state = Mouse.MOUSE_DRAG_ARC;
        mx.lineOn = false;
        xDirection = 0;
        yDirection = 0;
        foundArcPoint = false;
    }


}
