/*
 * Base for random distributions: init prepares from a Param, getNextValue draws one value for a
 * run, and the fields hold limits and display flags.
 */
package vm;

abstract class Distribution {
    public abstract void init(Param p);
    public abstract double getNextValue(Param p, int run);
    
    public String name;
    public double absLowerLimit;
    public double defaultLowerLimit;
    public double defaultUpperLimit;
    public double absUpperLimit;
    public boolean isTruncated = true;
    public boolean showMeanAndStd = true;
}
