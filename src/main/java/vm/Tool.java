package vm;

import java.awt.Event;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**Each tool is a toolbar button, which causes the toolbar it belongs to
 * to change its current tool to this button's tool.
 */
class Tool extends JButton implements MouseListener, MouseMotionListener
{
	/**
	 * A tool built this way has no name and no mouse listeners.
	 */
	public Tool() {}
	/**Create a new tool with the internal name specified.
	 */
	public Tool(String name) {
		this.name = name;
		addMouseListener(this);
		addMouseMotionListener(this);
		setToolTipText(name);
		setRolloverEnabled(true);
	}
	public Tool(String name, String imageName) {
		this.name = name;
		addMouseListener(this);
		addMouseMotionListener(this);
		setToolTipText(name);
		setRolloverEnabled(true);
		setImageName(imageName);
	}
	public void mouseEntered(MouseEvent me) {} //pretend nothing happens
	public void mouseExited(MouseEvent me) {}
	public void mouseReleased(MouseEvent me) {} 
	public void mouseClicked(MouseEvent me) {}
	public void mouseMoved(MouseEvent me) {}
	public void mousePressed(MouseEvent me) {
		if (myToolbar.view.setTextCursorEntry(null, 0, 0, 0)) {
			//changed current, else cancelled move of current to null
			myToolbar.toolLock = me.isControlDown();
			myToolbar.setTool(this, true);
		}
		// Cleared on every press, so a click without a drag is never taken as a drop onto the
		// page.
		dragged = false;
	}
	public void mouseDragged(MouseEvent me) {
		Point pt = getLocation();
		dragpt.x = pt.x+me.getX();
		dragpt.y = pt.y+me.getY();
		// The y value is relative to this button. The drag counts only once the pointer is below
		// the icon row.
		dragged = me.getY()>Toolbar.iconHeight;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
		if (imageName != null) {
			image = Madonna.app().imageList.getIconImage(imageName);
			if (image != null) imageIcon = new ImageIcon(image, name);
		}
		// If imageName is null, an icon set earlier is kept. Only when there has never been one
		// does the button show its name.
		if (imageIcon != null) {
			setIcon(imageIcon);
		} else {
			setText(name); //text button when there is no icon
			System.err.println("Resource not found: "+imageName);
		}
	}
	public boolean pageMouseDown(MouseEvent e) {
		PageView v = myToolbar.view;
		// The result is false when clearing the text cursor was cancelled.
		return v.setTextCursorEntry(null, 0, 0, 0); //deselect current
	}
	public void pageMouseUp(MouseEvent e) {}
	public void pageMouseMove(MouseEvent e) {}
	public void pageMouseDrag(MouseEvent e) {}
	/**
		*Called when the mouse exits the PageView's canvas.
		*/
	public boolean pageMouseExit(Event evt, int winx, int winy) {
		return false;
	}

	/**
	 *The point to which this tool was last dragged, in toolbar coordinates.
	 */
	public Point dragpt = new Point();
	
	String name; //also serves as tooltip
	String imageName;
	Image image;
	ImageIcon imageIcon;
	Toolbar myToolbar;
	
	boolean dragged = false;
}//end class Tool
