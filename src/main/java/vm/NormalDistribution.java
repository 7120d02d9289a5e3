package vm;

import java.util.Random;

public class NormalDistribution extends Distribution {
    public NormalDistribution() {
	name = "Normal";
	// Limits are effectively unbounded; the default lower limit is 0.
	absLowerLimit = -1.e99;
	defaultLowerLimit = 0;
	defaultUpperLimit = 1.e99;
	absUpperLimit = 1.e99;
    }

    public void init(Param p) {
	// Replaces the generator with a new unseeded one.
	rand = new Random();
    }

    /** Return a random number from the distribution with the given mean and standard deviation
    */
    public double getNextValue(Param p, int run) {
	// Scales a standard normal sample by stdDev and shifts it by mean.
	return p.mean + p.stdDev * rand.nextGaussian();
    }

    public Random rand = new Random();

} // public class NormalDistribution
