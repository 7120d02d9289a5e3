/*
 * Builds one Param per model parameter and drives a Monte Carlo batch over the ones flagged
 * inSelectedList. runMonteCarlo passes this object to the model's doBatchRunsSer as the
 * CustomBatchRun. It then writes the saved values back through restoreParameters and can show a
 * histogram. For each run, setParameters draws a value per selected param from that param's
 * distribution. It keeps only a draw strictly inside (lower, upper), writes it to the model and
 * records it on the param. The params vector, the lazily built distribution list and curDist are
 * shared with the dialog that edits them.
 */
package vm;

import java.util.Vector;

public class MonteCarloBase implements CustomBatchRun {
    /**
     * Create a Monte Carlo instance.
     */
    public MonteCarloBase(Model m) {
        model = m;
	// Field initializers have already run, so params is still empty here: this call only sets
	// curDist and resets no Param.
	setCurDist("Normal", true /* update params */);
        if (model == null) {
            // Testing only!
            String[] tests = {"fred", "harry", "joe"};
            double[] values = {10.0, 20.0, 30.0};
            for (int i = 0; i < tests.length; i++) {
                String paramName = tests[i];
                params.addElement(new Param(paramName, i/*idx*/, values[i]));
            }
        }
        else {
            // Params are added in model order, so a param's position in the vector equals its
            // model index; restoreParameters and setParameters both rely on that.
            for (int i = 0; i < model.countParametersSer(); i++) {
                String paramName = model.parameterNameSer(i);
                double oldValue = model.getParameterSer(i);
                params.addElement(new Param(paramName, i/*idx*/, oldValue));
            }
        }
        
    }
    
    /**
     * Initialize parameters.
     */
    public void initParameters() {
        // Only params in the selected list are initialised; the others are left as they are.
        for (int i = 0; i < params.size(); i++) {
            Param param = (Param) params.elementAt(i);
            if (param.inSelectedList) {
                param.init();
            }
        }
    }
    
    /**
     * Restore values of parameters.
     */
    public void restoreParameters() {
        for (int i = 0; i < params.size(); i++) {
            Param param = (Param) params.elementAt(i);
            if (param.inSelectedList) {
                Debug.logln("restoreParameters: " + param.name + " " + param.value);
                // The vector position i is passed as the model's parameter index, which matches
                // because the constructor filled params in model order.
                model.setParameterSer(i, param.value);
            }
        }
    }
    
    /**
     * Debug method to dump all params to the Debug log (if on, of course).
     * Selected params are shown inside <> and unselected are in [].
     */
    public void dumpParams() {
        Debug.log("dumpParams: ");
        for (int i = 0; i < params.size(); i++) {
            Param param = (Param) params.elementAt(i);
            if (param.inSelectedList) Debug.log("<");
            else Debug.log("[");
            Debug.log(param.name);
            if (param.inSelectedList) Debug.log(">");
            else Debug.log("]");
        }
        Debug.logln("");
    }
    
    public void setParameters(int run) {
        for (int pidx = 0; pidx < params.size(); pidx++) {
            Param p = (Param) params.elementAt(pidx);
            if (p.inSelectedList) {
                boolean found = false;
                double value = p.mean; // in case we fail to find a valid value
                // Draws up to MAX_TRIES times and stops at the first value strictly between the
                // limits. For example, with lower 0 and upper 10, a draw of 10 is rejected. If all
                // 100 draws fall outside, value stays at p.mean and an error is logged.
                for (int k = 0; k < MAX_TRIES && !found; k++) {
                    Distribution dist = p.getDistribution();
                    double ret = dist.getNextValue(p, run);
                    if (ret > p.lower && ret < p.upper) {
                        value = ret;
                        found = true;
                    }
                    if (k == MAX_TRIES - 1 && !found) {
                        Debug.logln("Error: can not find value between " + p.lower + " and " + p.upper);
                    }
                }
                Debug.logln("getNextValue for run " + run + " " + p.name + " value = " + value);
                // When model is null, the sampled value is still recorded on the param below.
                if (model != null) model.setParameterSer(pidx, value);
                p.addValue(value);
            }
        }
    }

    public boolean setCurDist(String name, boolean updateParams) {
        curDist = findDistribution(name);
        if (updateParams) {
            // With updateParams set, every param, selected or not, gets the new distribution and
            // that distribution's default limits.
            for (int i = 0; i < params.size(); ++i) {
                Param param = (Param) params.elementAt(i);
                updateParamDist(param, curDist);
            }
        }
        // Reports whether the name matched one of the distributions in getDistributions.
        return curDist != null;
    }

    public void updateParamDist(Param param, Distribution dist) {
        Debug.logln("resetting " + param.name);
        param.lower = dist.defaultLowerLimit;
        param.upper = dist.defaultUpperLimit;
        param.setDistribution(dist);
    }
    
    public Param findParam(String name) {
        for (int i = 0; i < params.size(); ++i) {
            Param param = (Param) params.elementAt(i);
            // Names match case-insensitively and the first match wins; null means no param has
            // that name.
            if (param.name.equalsIgnoreCase(name)) return param;
        }
        return null;
    }
    
    public void runMonteCarlo() {
        Debug.logln("Before doBatchRuns");
        // The model calls back into this object, as the CustomBatchRun, for each of numberOfRuns
        // runs.
        model.doBatchRunsSer(numberOfRuns, 2, this);
        Debug.logln("After doBatchRuns");
        // Puts the model's parameters back after the batch has overwritten them with sampled
        // values.
        restoreParameters();
        if (showHistogram) {
            HistogramFrame hf = new HistogramFrame();
            hf.run(model, params);
        }
    }

    public Vector getDistributions() {
        // Built once, on first use, in the order Uniform, Normal, LogNormal. The dialog relies on
        // this order when it selects index 1 as its default.
        if (dists == null) {
            dists = new Vector();
            dists.addElement(new UniformDistribution());
            dists.addElement(new NormalDistribution());
            dists.addElement(new LogNormalDistribution());
        }
        return dists;
    }
    
    public Distribution findDistribution(String name) {
        Vector dists = getDistributions();
        Distribution dist = null;
        for (int idx = 0; idx < dists.size(); ++idx) {
            dist = (Distribution) dists.elementAt(idx);
            // Matching is case-insensitive; null comes back when no distribution has that name.
            if (dist.name.equalsIgnoreCase(name)) return dist; // found it
        }
        return null;
    }

    
    /**
     * The parameters as specified in the model.
     */
    public Vector params = new Vector();
    public int numberOfRuns = 0;
    public boolean showHistogram = false;
    /**
     * Upper bound on draws per param per run before falling back to the mean.
     */
    private static final int MAX_TRIES = 100;
    public Model model;
    private Vector dists;
    /**
     * The distribution the dialog currently shows; it is null if setCurDist was given an unknown
     * name.
     */
    Distribution curDist;
}
