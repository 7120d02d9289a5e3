package vm;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

/********************************************************************************
    Select Tool.
********************************************************************************/
class SelectTool extends Tool
{
    public SelectTool()
    {
        super("select", "selecttool.gif");
    }

    // we need to get around the fact that at a high enough velocity,
    // mouse leaves the view and if we're in the middle of a drag loop,
    // we lose our mouse's position and jump to a random place.
    // we already store the necessary bits, we just need to clean up
    // on a mouse exit.
    //
    public boolean pageMouseExit(Event evt, int winx, int winy)
    {
        // Only an entry drag is abandoned here. Its outline is erased first so no ghost
        // stays on screen.
        final Mouse mx = Madonna.app().getMouse(); //mouse pointer
        if (mx.state == Mouse.MOUSE_DRAG_OBJECTS)
        {
            mx.eraseCurRect();
            mx.state=Mouse.MOUSE_NONE;
            System.out.println("MOUSE NONE");
        }

        return true;
    }

    public void pageMouseMove(MouseEvent e)
    {
        myToolbar.view.adjustCursor(e,true);
    }

    // selectMouseDrag
    private void selectMouseDrag( PageView pgview, MouseEvent e )
    {
        Madonna app = Madonna.app();
        final Mouse mx = app.getMouse();     // mouse pointer

        // With no source view there was no press by this tool, so the drag is ignored.
        if (mx.getSrc() == null) return;

        int winx = e.getX();
        int winy = e.getY();

        // Mouse-up treats zero as a click without movement.
        dragCount ++;

        if (mx.state == Mouse.MOUSE_DRAG_SELECT)
        {
            // XOR drawing the rectangle twice erases it, so the old band is removed before the
            // corner moves and then redrawn.
            mx.xorSelectRect(pgview);
            mx.dragpt.x = winx;
            mx.dragpt.y = winy;
            mx.xorSelectRect(pgview);
        }
        else if( mx.state == Mouse.MOUSE_DRAG_OBJECTS)
        {
            //  since all entries move together.
            PageView dest = mx.getDst();
            if( mx.srcorg_== null ) return;
            // If no destination was set, the drag stays in the source view.
            if (dest == null)
            {
                dest = mx.getSrc();
                mx.setDst(dest);
            }

            if (app.getDragOutline())
                mx.eraseCurRect();

            if (dest != null)
            {
                // The pointer is clamped by the per-edge offsets held in mx.
                if (winx > pgview.getWidth () - mx.rightoff)
                    winx = pgview.getWidth () - mx.rightoff;
                if (winx < mx.leftoff)
                    winx = mx.leftoff;

                if (winy > pgview.getHeight() - mx.botoff)
                    winy = pgview.getHeight() - mx.botoff;
                if (winy < mx.topoff)
                    winy = mx.topoff;

                mx.drawNewRect(dest, winx, winy, app.getDragOutline() ? Mouse.MOUSE_DRAG_SELECT : Mouse.MOUSE_DRAG_OBJECTS);

                // find if highlight entry is under mouse.
                PageEntry pe = pgview.getEntryAtPositionInView(winx,winy);
                // A model entry is highlighted only if it accepts every selected icon; otherwise
                // nothing is, and mouse-up moves instead of dropping.
                if (pe != null && pe.isModel())
                {
                    if (!pe.canDropEntries(pgview.modelInfo_.getSelectedIcons()))
                        pe = null;
                }
                mx.setHighlightEntry(pe, 0, 0);
            }
        }
        else if( mx.state == Mouse.MOUSE_DRAG_HANDLE)
        {
            //  point drag is applied immediately to clicked
            //  entity without thought for other entities
            //  which may need paired movement.
            PageEntry pe = mx.clicked_;
            if (pe != null)
            {
                // The point is clamped into the view, so x stays in 0..width-1 and y in
                // 0..height-1.
                int x = winx + mx.clickOffX_;
                int y = winy + mx.clickOffY_;
                Dimension size = pgview.getSize();
                if (x < 0)
                    x = 0;
                else if (x >= size.width)
                    x = size.width - 1;
                if (y < 0)
                    y = 0;
                else if (y >= size.height)
                    y = size.height - 1;

                // Damaging before and after the move repaints both the old and the new area.
                pgview.damage(pe);
                pe.movePoint(mx.whichPoint, x, y);
                pgview.damage(pe);
                pgview.repair();
                pe.getDocument().setModify(false);
            }
        }

        else if (mx.state == Mouse.MOUSE_DRAG_TEXT)
        {
            if (pgview.textCursorEntry != null)
            {
                pgview.textCursorEntry.dragTextCursor(winx, winy);
                pgview.damage(pgview.textCursorEntry);    // redraw it
                pgview.repair();
            }
        }
    }

    // selectMouseDown - initiates selection process when using the select tool.
    //
    private void selectMouseDown( PageView pgview, MouseEvent e )
    {
        // Shift+Control shows the server window, then the press is handled normally.
        if (e.isShiftDown() && e.isControlDown())
            Madonna.app().server.setVisible(true);
        
        // With Control held, the press goes to the previously used tool instead of selecting.
        if (e.isControlDown() && myToolbar.lastTool != null) 
        {
            myToolbar.lastTool.pageMouseDown(e); 
            return;
        }

        Mouse mx = Madonna.app().getMouse();     // mouse pointer
        mx.setSrc(pgview);
        mx.setDst(pgview);
        dragCount = 0;
        // MOUSE_DOWN holds until the press is classified below.
        mx.state = Mouse.MOUSE_DOWN;
        final int winx = e.getX();
        final int winy = e.getY();
        PageEntry pe = pgview.getEntryAtPosition(winx, winy, false);

        // a click on the entry that already holds the text cursor
        // moves the cursor within it.
        //
        if (pe != null && pe == pgview.textCursorEntry)
        {
            // Pressing inside the entry that holds the text cursor moves the cursor and starts a
            // text-cursor drag.
            pgview.setTextCursorEntry((TextInfo) pe, winx, winy, e.getClickCount());
            mx.state = Mouse.MOUSE_DRAG_TEXT;
            return;
        }
        // otherwise release the text cursor.
        else if (!pgview.setTextCursorEntry(null,0,0,0))
        {
            // When the text cursor cannot be released, the press does nothing else.
            mx.state = Mouse.MOUSE_NONE;
            return;
        }

        mx.clicked_ = pe;
        if (pe != null && pe.selected())
        {
            final Point pt = new Point(winx,winy);
            int cp = pe.findHandle( pt );
            // A handle number above 0 starts a point drag. The offset is pt minus the press
            // position, so it is nonzero only if findHandle() adjusts pt.
            if (cp > 0)         // a point
            {
                // Save the point number, set state, and exit.
                mx.whichPoint = cp;
                mx.clickOffX_ = pt.x - winx;
                mx.clickOffY_ = pt.y - winy;
                mx.state = Mouse.MOUSE_DRAG_HANDLE;
                return;
            }
        }

        if (pe == null)
        {
            // Shift keeps the current selection and adds to it by rubber band.
            if (!e.isShiftDown())   // start selection range
            {
                pgview.selectAll(false);
                pgview.repair();
            }
            mx.startDragSelect(winx,winy);
        }
        else                      // An entry is selected...
        {
            // This is reached only when there is no last tool, because Control presses return
            // earlier otherwise.
            if (e.isControlDown())
            {
                pe.open(pgview.cont);
                return;
            }
            else if (e.isAltDown())
            {
                // Alt reverses the direction of a flow's original and repaints the whole document.
                // On other entries it does nothing.
                if (pe.isFlow())
                {
                    ((FlowInfo)pe.getOriginal()).reverse();
                    Document doc = pe.getDocument();
                    doc.repairAll();
                    doc.setModify(true);
                }
                return;
            }
            else if (e.getClickCount() == 2 || e.isMetaDown())
            {
                // A double click or Meta press opens the entry instead of dragging it.
                mx.state=Mouse.MOUSE_NONE;
                pe.open(pgview.cont);
                return;
            }
            else if (e.getClickCount() > 2)
            {
                mx.state = Mouse.MOUSE_NONE;
                return; // if more than two, just ignore it.
            }

            if( pe.selected() )
            {
                //  if this is a text info object and it has
                //  an owner, we deselect all.
                if (pe.isText() && ((TextInfo) pe).owner != null)
                {
                    // Pressing a selected label that belongs to an owner clears the whole
                    // selection.
                    pgview.selectAll(false);
                    pgview.repair();
                }
            }
            else
            {
                if (!e.isShiftDown())
                {
                    pgview.selectAll(false);
                    pgview.repair();
                }
            }

            Rectangle rect = pe.getBounds();

            // this keeps the object at your grab offset.
            mx.clickOffX_ = winx - rect.x;
            mx.clickOffY_ = winy - rect.y;

            // initialize to nothing; later the mouse event
            // will update it with the first action.
            mx.drawNewRect( mx.getDst(), winx, winy, Mouse.MOUSE_NONE);

            // Shift toggles this entry. An unselected entry is selected, so single and
            // multi-select drag alike.
            if (e.isShiftDown() || !pe.selected())  // kept it here so that
            {                                       // multi-select also does
                pgview.select(pe,!pe.selected());  // drag just like
                pgview.repair();                    // single-select does.
            }

            // Must press on a selection
            int where = pe.findLayer(winx,winy);

            // Only a press where findLayer() reports 2 starts an entry drag; any other value ends
            // the gesture in MOUSE_NONE.
            if (where == 2)
            {
                // Set up rectangles for first XOR and for optimization of drawing
                // Do this after setting selection because we want to get bounds
                // of all selected entries.

                // All selected entries will move together.

                Vector entries = pgview.modelInfo_.localEntries();
                if (entries == null)
                    return;

                mx.startRects();
                for (int i = 0; i < entries.size(); i++)
                {
                    PageEntry se = (PageEntry) entries.elementAt(i);
                    // Connectors and hidden entries contribute no outline rectangle.
                    if (se.selected() && !(se instanceof Connector) && pgview.modelInfo_.isVisible(se))
                    {
                        mx.addRect(se.getBounds());
                    }
                }
                mx.finishRects(winx,winy);
                mx.state = Mouse.MOUSE_DRAG_OBJECTS;

                mx.setHighlightEntry( null, 0, 0);
            }
            // illegal mouse down
            else
                mx.state=Mouse.MOUSE_NONE;
        }
    }

    // selectMouseUp
    private void selectMouseUp( PageView pgview, MouseEvent e )
    {
        Madonna app = Madonna.app();
        final Mouse mx = app.getMouse();     // mouse pointer

        // Without both views there is no gesture in progress to finish.
        if (mx.getDst() == null || mx.getSrc() == null) return;

        if( mx.state==Mouse.MOUSE_DRAG_SELECT )
        {
            // The band is XORed off only if a drag drew it.
            if( dragCount > 0 )
                mx.xorSelectRect( pgview );
            pgview.selectTouchingEntries();
        }
        else if( mx.state==Mouse.MOUSE_DRAG_OBJECTS )
        {
            boolean dropped=false;

            ModelInfo source = pgview.modelInfo_;
            Vector entries;

            // returns list of selected items.
            Vector selected = source.getSelectedIcons();

            // we have a highlight entry. try to drop.
            final PageEntry dropTarget = mx.getHighlightEntry();
            // Dropping onto a highlighted model replaces the move.
            if( dropTarget != null )
            {
                dropTarget.dropEntries(  source, selected );
                // blanket repaint.
                dropTarget.getDocument().repairAll();
                dropped = true;
            }

            if (!dropped)
            {
                int winx = e.getX();
                int winy = e.getY();

                mx.eraseCurRect();          // erase outline

                //  if mouse moved in place, we skip the move
                //  op altogether.
                if (dragCount > 0)
                {
                    // The same clamp as during the drag, so the drop lands where the outline was
                    // shown.
                    if (winx > pgview.getWidth() - mx.rightoff)
                        winx = pgview.getWidth() - mx.rightoff;
                    if (winx < mx.leftoff)
                        winx = mx.leftoff;

                    if (winy > pgview.getHeight() - mx.botoff)
                        winy = pgview.getHeight() - mx.botoff;
                    if (winy < mx.topoff)
                        winy = mx.topoff;

                    // move selection.
                    if ( pgview.moveSelectedEntries(winx,winy))
                        pgview.modelInfo_.getDocument().setModify(false);
                } // end if dragCount

                // Moving a label also selects its owner.
                entries = source.localEntries();
                for (int i=0; i<entries.size(); i++)
                {
                    PageEntry pe = (PageEntry)entries.elementAt(i);
                    if (pe.selected() && source.isVisible(pe))
                        if (pe.isText())
                        {
                            TextInfo tx = (TextInfo)pe;
                            if (tx.owner != null)
                                pgview.select(tx.owner,true);
                        }
                }
                pgview.repair();
            } // end if !dropped

            mx.finishDragObjects();

            // Snapping runs after the move or drop on whatever is still selected.
            if ( pgview.gridOn )
                pgview.snapToGridSelectedEntries();
        }
        else if( mx.state==Mouse.MOUSE_DRAG_HANDLE )
        {
            PageEntry pe = mx.clicked_;
            if (pe != null)
            {
                pgview.damage(pe);
                pgview.repair();
            }
        }

        // Every state ends here with no source, no destination and MOUSE_NONE.
        mx.setSrc(null);
        mx.setDst(null);
        mx.state=Mouse.MOUSE_NONE;
    }

    public void pageMouseUp(MouseEvent e)
    {
        selectMouseUp(myToolbar.view, e);
        // Control keeps the select tool active after the release.
        if (!e.isControlDown())
            myToolbar.toolFinished();               // deselect;
    }

    public boolean pageMouseDown(MouseEvent e)
    {
        selectMouseDown(myToolbar.view, e);
        if (!e.isControlDown())
            myToolbar.toolFinished();               // deselect;
        return true;
    }

    public void pageMouseDrag(MouseEvent e)
    {
        selectMouseDrag(myToolbar.view, e);
        if (!e.isControlDown())
            myToolbar.toolFinished();               // deselect;
    }

    // counts the drag events since the last mouse down.
    private int         dragCount;
}
