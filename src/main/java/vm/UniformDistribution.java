package vm;

import java.util.Random;

/**
 * Uniform distribution. All values between low and high limits are
 * equally likely. Values outside these limits never occur.
 */
public class UniformDistribution extends Distribution {
   public UniformDistribution() {
      name = "Uniform";
      showMeanAndStd = false;
      absLowerLimit = -1e99;
      defaultLowerLimit = 0;
      defaultUpperLimit = 1;
      absUpperLimit = 1e99;
   }

   public void init(Param p) {
      // A fresh unseeded generator on each init, so runs do not repeat a sequence.
      rand = new Random();
   }

   /**
    * Returns lower + (upper - lower) * r, with r in [0, 1), or 0 if an exception is caught.
    */
   public double getNextValue(Param p, int run) {
      double ret = 0; // Default value if exception.
      try {
         double diff = p.upper - p.lower;
         double rnd = rand.nextDouble();
         ret = p.lower + diff * rnd;
      } catch (Exception e) {
         Debug.exception("Floating point exception: " + e.getMessage());
      }
      return ret;
   }

   public Random rand = new Random();
}
