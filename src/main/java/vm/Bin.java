package vm;

/**
 *
 * <p>Title: Bin</p>
 * <p>Description: This is a class to handle the binning with the run
 * data, so you can locate intervals where certain variables fall, etc</p>
 */
class Bin {

  /**
   * Only min and max are set here. count starts at 0 and the strings start as null.
   */
  public Bin(double min, double max) {
    this.min = min;
    this.max = max;
  }

  public int count;
  public String label;
  public String leftString; // String representation of the left hand side bin min
  public int leftWidth; // width of leftString on screen (pixels)
  public double min, max;

}
