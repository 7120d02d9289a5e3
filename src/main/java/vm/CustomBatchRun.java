/*
 * Hook that sets a model's parameters for a given run number.
 */
package vm;

public interface CustomBatchRun {
    public void setParameters(int runnum);
}
