package vm;

import java.util.Random;

public class LogNormalDistribution extends Distribution {
	public LogNormalDistribution() {
		name = "Log Normal";
		absLowerLimit = -1e99;
		defaultLowerLimit = -1e99;
		defaultUpperLimit = 1e99;
		absUpperLimit = 1e99;
	}
	// Convert user-specified mean and standard deviation
	// to values needed for normal distribution random numbers.
	public void init(Param p) {
		rand = new Random();
		// We now do a bit of simple statistical manipulation
		// so that the gaussian random numbers used to generate the
		// log normal randoms will produce log normal deviates with
		// the specified mean and standard deviation.
		double varn =
			(Math.log(1 + Math.pow((p.stdDev/p.mean), 2)));
		double sdn = Math.sqrt(varn);
		double meann = Math.log(p.mean) - 0.5 *
			(Math.log(1 + Math.pow((p.stdDev/p.mean), 2)));
		// The Param is overwritten with log-space values, so calling init again on it transforms
		// them a second time.
		p.mean = meann;
		p.stdDev = sdn;
	}
	public double getNextValue(Param p, int run) {
		return Math.exp(p.mean + p.stdDev * rand.nextGaussian());
	}
	public Random rand = new Random();
}
