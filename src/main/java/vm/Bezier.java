package vm;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 *<p> Title: Bezier</p>
 * <p>Description: This is a class to handle bezier curves given 4 points
 * it calculates the points on the path to make a curve, tests for
 * intersections, etc.</p>
 */

public class Bezier {

  /**
   * The curve is sampled at nSeg + 1 = 21 values of t (0, 0.05, ..., 1), so every array below
   * holds 21 points.
   */
  private static final int nSeg = 20;

  // xc and yc store the points for the bezier curve
  private int[] xc, yc;

  /**
   * Both arrays stay all zero until setTrajectory is called.
   */
  public Bezier() {
    xc = new int[nSeg + 1];
    yc = new int[nSeg + 1];
  }

  /**
   * setTrajectory
   *
   * @param p1 Point
   * @param p2 Point
   * @param p3 Point
   * @param p4 Point
   */
  public void setTrajectory(Point p1, Point p2, Point p3, Point p4) {
    // for t = i/nSeg, i = 0..nSeg:
    // p1*(1-t)^3 + 3*p2*t*(1-t)^2 + 3*p3*t^2*(1-t) + p4*t^3
    // weight of p1 = 1-3t+3t^2-t^3
    // weight of p2 = 3t-6t^2+3t^3
    // weight of p3 = 3t^2-3t^3
    for (int i = 0; i <= nSeg; i++) {
      float t1 = (float) i / (float) nSeg;
      float t2 = t1 * t1;
      float t3 = t2 * t1;

      // These are the Bernstein weights expanded.
      float cpnt0 = 1 - 3 * (t1 - t2) - t3;
      float cpnt1 = 3 * (t1 - 2 * t2 + t3);
      float cpnt2 = 3 * (t2 - t3);
      float cpnt3 = t3;

      // Rounded to whole pixels. i = 0 gives p1 exactly and i = nSeg gives p4 exactly.
      xc[i] = Math.round(cpnt0 * p1.x + cpnt1 * p2.x + cpnt2 * p3.x +
                         cpnt3 * p4.x);
      yc[i] = Math.round(cpnt0 * p1.y + cpnt1 * p2.y + cpnt2 * p3.y +
                         cpnt3 * p4.y);
    }
  }

  /**
   * draw
   *
   * @param g Graphics
   */
  public void draw(Graphics g) {
    g.drawPolyline(xc, yc, nSeg + 1);
  }

  /**
   * Intersection; given a circle of the given radius centered at the
   * end point of the curve, where does the curve first intersect it
   *
   * @param r int
   * @return Point
   */
  public Point intersectsCircle(int r) {
    // The centre sits half a pixel up and left of the end point. Segments are walked backwards
    // from there.
    float trad = r + 0.5f; // bulge to test for lines
    float tradSq = trad * trad;

    int sepX = xc[nSeg];
    int sepY = yc[nSeg];

    float ox = sepX - 0.5f;
    float oy = sepY - 0.5f;

    for (int i = nSeg - 1; i >= 0; i--) {

      // This is the segment start relative to the circle centre.
      float deltaX = sepX - ox;
      float deltaY = sepY - oy;
      int newDeltaX = xc[i] - sepX;
      int newDeltaY = yc[i] - sepY;
      int dSquared = newDeltaX * newDeltaX + newDeltaY * newDeltaY;
      float determinant = deltaX * newDeltaY - deltaY * newDeltaX;

      float factor;

      // This is the larger root of |delta + f * newDelta| = trad. Up to the first return, each
      // segment starts inside the circle, so this root is where the segment leaves it. If the
      // segment misses the circle, or has zero length, the result is NaN and the test below fails.
      factor = ( (float) Math.sqrt(tradSq * dSquared - determinant * determinant) -
                (deltaX * newDeltaX + deltaY * newDeltaY)) / dSquared;

      if (factor <= 1.0) {
        return new Point(sepX + Math.round(factor * newDeltaX),
                         sepY + Math.round(factor * newDeltaY));
      }
      sepX = xc[i];
      sepY = yc[i];
    }

    // Reached when the whole sampled curve lies inside the circle.
    return null;
  }

  /**
   * Intersection with a rectangle, returns the point that first
   * intersects the boundary of the rectangle
   *
   * @param rect Rectangle
   * @return Point
   */
  public Point intersectsRect(Rectangle rect) {
    Point retVal = null;
    int ax, ay, ai, aj, bx, by, offx, offy;
    offx = -1;
    offy = -1;
    // The edges lie one pixel outside the covered pixels x..x+width-1 and y..y+height-1.
    ax = rect.x + offx; // + if outside -- to inside box bulge area
    ay = rect.y + offy; // - if outside + if inside
    ai = rect.width + 1;
    aj = rect.height + 1;
    bx = xc[nSeg];
    by = yc[nSeg];
    // Segments are walked from the end of the curve backwards. Within one segment, the edges are
    // tried in the order top, left, bottom, right, and the first hit is returned. The result is
    // null if no segment crosses.
    for (int i = nSeg - 1; i >= 0; i--) {
      int bi = xc[i] - bx;
      int bj = yc[i] - by;
      // top
      retVal = lineIntersection(ax, ay, ai, 0, bx, by, bi, bj);
      if (retVal != null) {
        break;
      }
      // left
      retVal = lineIntersection(ax, ay, 0, aj, bx, by, bi, bj);
      if (retVal != null) {
        break;
      }

      // bottom
      retVal = lineIntersection(ax, ay + aj, ai, 0, bx, by, bi, bj);
      if (retVal != null) {
        break;
      }
      // right
      retVal = lineIntersection(ax + ai, ay, 0, aj, bx, by, bi, bj);
      if (retVal != null) {
        break;
      }
      // interaction point is not on a line of the rectangle so move on
      bx += bi;
      by += bj;
    }
    return retVal;
  }

  /**
   * lineIntersection
   *
   * @param ax int
   * @param ay int
   * @param ai int
   * @param aj int
   * @param bx int
   * @param by int
   * @param bi int
   * @param bj int
   * @return Point
   */
  private static Point lineIntersection(int ax, int ay, int ai, int aj, int bx,
                                        int by, int bi, int bj) { // Does segment A intersect segment B?
    // solve A + t*(ai,aj) = B + u*(bi,bj) with k = ai*bj - aj*bi;
    // both parameters have to lie in [0,1], the point is taken along A
    int cx, cy;
    // cy is measured as A minus B. This is why both numerators below add their terms.
    cx = bx - ax;
    cy = ay - by;

    int k = ai * bj - aj * bi;
    float u = ( (float) (ai * cy + aj * cx)) / k;
    // Cramer's rule gives t along A and u along B. Parallel segments make k zero, so the quotients
    // are infinite or NaN and no point is returned.
    float t = ( (float) (bi * cy + bj * cx)) / k;

    if ( (u >= 0) && (u <= 1) && (t >= 0) && (t <= 1)) {
      return new Point( (ax + Math.round(t * ai)), (ay + Math.round(t * aj)));
    }
    return null;
  }

  /**
   * getBounds
   *
   * @return Rectangle
   */
  public Rectangle getBounds() {
    // The rectangle starts with zero size at the first point. add() then stretches it to span
    // every sampled point.
    Rectangle retVal = new Rectangle();
    retVal.x = xc[0];
    retVal.y = yc[0];
    for (int i = 1; i <= nSeg; i++) {
      retVal.add(xc[i], yc[i]);
    }
    return retVal;
  }

  /**
   * withinRange
   *
   * @param x int
   * @param y int
   * @param range int
   * @return boolean
   */
  public boolean withinRange(int x, int y, int range) {
    int rSquare = range * range;
    int p1x = xc[0];
    int p1y = yc[0];
    // A segment counts only when the point's perpendicular foot lies within it (0 <= t <= 1). dot
    // * t equals dot^2 / |v|^2, so the test is on squared perpendicular distance. Zero-length
    // segments give NaN and never match.
    for (int i = 1; i <= nSeg; i++) {
      int vx = xc[i] - p1x;
      int vy = yc[i] - p1y;
      int ux = x - p1x;
      int uy = y - p1y;
      float dot = vx * ux + vy * uy;
      float distSq = vx * vx + vy * vy;
      // check to see if the relative location of the projection, t,
      // is in range (0 < t < 1), and if so, what the relative distance
      // to that point is
      float t = dot / distSq;
      // relative to the (0,0) location is removing the projection, and
      // then the distance to the original point.  Right, so check this against
      // the range squared...
      if (! (t < 0.0 || t > 1.0) &&
          (ux * ux + uy * uy - dot * t <= rSquare)) {
        return true;
      }
      else {
        p1x += vx;
        p1y += vy;
      }
    }
    return false;
  }

}
