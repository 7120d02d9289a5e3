/*
 * Holds one plotted point: an x position, a y value and a checked flag that marks it as part of
 * the drawn line.
 */
package vm;

class GidPoint {
    protected float x;
    protected float y;
    protected boolean checked;

    GidPoint()
    {
	this(0f, 0f, false);
    }

    GidPoint(float x)
    {
	this(x, 0f, false);
    }

    GidPoint(float x, float y)
    {
	this(x, y, false);
    }

    GidPoint(float x, float y, boolean checked)
    {
	this.x = x;
	this.y = y;
	this.checked = checked;
    }
};
