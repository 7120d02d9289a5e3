/*
 * A connector between two page entries, drawn either as an axis-aligned Pipette or as an ArcInfo
 * curve. The Bezier flow setting is consulted only by the constructors that take a model and
 * endpoints. Rendering, hit testing and handle dragging delegate to whichever shape is present,
 * and arcs get no handles. Both save formats always write a pipette, synthesizing one for curved
 * pipes, so the stream loader can read a pipette unconditionally. Deleting the pipe also deletes
 * any cloud entries at its ends.
 */
package vm;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class PipeInfo extends Connector {
	public PipeInfo(ModelInfo model, ModelInputStream mis) throws Exception {
		super(model, mis);
		pp = new Pipette(false);
		// The pipette is read before loadPE, matching save, which writes the pipette before
		// super.save.
		pp.load(mis);
		loadPE(mis, null);
	}

	public PipeInfo(ModelInfo model, int fromId, int toId, boolean sense) {
		super(model, fromId, toId);
		// Exactly one of arc and pp is set here, chosen by the application's flow style at
		// creation time.
		if (Madonna.app().getBezierFlows())
			arc = new ArcInfo(model, fromPe, toPe);
		else
			pp = new Pipette(sense);
	}

	public PipeInfo(Document doc, PageEntry fromPe, PageEntry toPe) {
		super(doc, fromPe, toPe);
		pp = new Pipette(fromPe instanceof FlowInfo);
		adjustControlPoints();
	}

	public PipeInfo(ModelInfo model, PageEntry fromPe, PageEntry toPe) {
		super(model, fromPe, toPe);
		if (Madonna.app().getBezierFlows())
			arc = new ArcInfo(model, fromPe, toPe);
		else
			pp = new Pipette(fromPe instanceof FlowInfo);
		adjustControlPoints();
	}

	private PipeInfo(PipeInfo src) {
		super(src);
		pp = new Pipette(src.pipette());
	}

	// A curved pipe has no pipette; it is copied and saved with a straight one, as a saved curved
	// pipe loads.
	private Pipette pipette() {
		return pp != null ? pp : new Pipette(fromPe instanceof FlowInfo);
	}

	// May be overridden.
	@Override
	public PageEntry newCopy() {
		return (new PipeInfo(this));
	}

	@Override
	public boolean canMove() {
		return (false);
	}

	@Override
	public void render(Graphics bg, boolean topLayer) {
		if (!topLayer) {
			if (arc != null) {
				// The arc's width and colour are reapplied on every paint. The arrow is hidden
				// when the arc ends on a flow.
				arc.setArcWidth(8);
				arc.setArcColor(Cn.reservoirColor);
				if (arc.toPe instanceof FlowInfo)
					arc.setShowArrow(false);
				arc.render(bg, selected());
			}
			if (pp != null)
				pp.draw(bg, selected());
		}
	}

	@Override
	public void renderHandles(Graphics bg) {
		if (pp != null)
			pp.drawHandles(bg);
	}

	/**
	 * See if (x,y) is in our layer
	 */
	@Override
	public int findLayer(int x, int y) {
		if (arc != null)
			return (arc.findLayer(x, y));
		// Layer 1 means the point hits the pipette, and 0 means it does not.
		return (pp != null && pp.containsPoint(x, y) ? 1 : 0);
	}

	@Override
	public int findHandle(Point pt) {
		// Arcs report 0, so they expose no draggable handle.
		return (pp != null ? pp.findHandle(pt) : 0);
	}

	@Override
	public void movePoint(int cp, int x, int y) {
		if (pp != null) {
			pp.moveHandle(cp, x, y);
			sizeChanged();
		}
	}

	/**
	 * Reversing only applies to pipettes. It swaps the endpoints, flips the sense and recomputes
	 * the geometry. The repaint before and after invalidates both the old area and the new one.
	 */
	public void reverse() {
		if (pp != null) {
			damage();
			PageEntry t = fromPe;
			fromPe = toPe;
			toPe = t;
			pp.invert();
			adjustControlPoints();
			sizeChanged();
			damage();
		}
	}

	/**
	 * Figure out our corner points.
	 */
	@Override
	protected Rectangle calcBounds() {
		if (arc != null)
			return (arc.calcBounds());
		// When there is no arc, pp is relied on to be set.
		return (pp.getBounds());
	}

	/**
	 * Ask this object to update any points dependent on our current position.
	 */
	@Override
	protected void adjustControlPoints() {
		if (pp != null) {
			pp.setEndPoints(fromPe.getBounds(), toPe.getBounds());
			// An arrow is drawn only for a pipe leaving a flow, and never when the pipe enters a
			// model.
			pp.setArrowHead(fromPe instanceof FlowInfo
					&& !(toPe instanceof ModelInfo));
		}
	}

	@Override
	public boolean canDelete() {
		return (false);
	}

	// May be overridden
	@Override
	public boolean delete(ModelInfo parentModel) {
		// Cloud endpoints exist only for this pipe, so they are deleted with it. Returning false
		// matches canDelete.
		super.delete(parentModel);
		if (fromPe instanceof CloudInfo)
			fromPe.delete(parentModel);
		if (toPe instanceof CloudInfo)
			toPe.delete(parentModel);
		return (false);
	}

	@Override
	public void saveMe(BufferedWriter bw) throws IOException, Exception {
		bw.write("<PipeInfo>\n");
		bw.write("<PipeIds> " + fromPe.uniqueId + " " + toPe.uniqueId
				+ " </PipeIds>\n");
		pipette().saveMe(bw);
		super.saveMe(bw);
		bw.write("</PipeInfo>\n");
	}

	@Override
	public void save(ObjectOutputStream ps) throws Exception {
		ps.writeObject("Pipe");
		ps.writeInt(fromPe.uniqueId);
		ps.writeInt(toPe.uniqueId);
		pipette().save(ps);	// the loader always reads a pipette
		super.save(ps);
	}

	private ArcInfo arc; // replaces pipette
	private Pipette pp;
} // PipeInfo
