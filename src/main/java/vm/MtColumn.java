/*
 * Holds one column of numeric results for a run, together with an index value that positions the
 * column. For batch runs the index is parsed from the description text; for array runs it is the
 * array index. Values are appended in order into an array sized at construction.
 */
package vm;

public class MtColumn {

    public static final int BATCH_RUNS = 0;
    public static final int ARRAY_RUNS = 1;

    public int columnType;
    public String fullName;
    public String name;
    public int run;
    public int arrayIdx;
    public String description;
    public int numValues;
    public double indexValue;
    public boolean indexValid;
    public double[] valArray;
    private int nextVal;

    public MtColumn(int columnType, String fullName, String name, int run, int arrayIdx, String description, int numValues) {
        this.columnType = columnType;
        this.fullName = fullName;
        this.name = name;
        this.description = description;
        if (columnType == BATCH_RUNS) {
            if (description != null) {
                try {
                    // Worked example: a description of "2.5" gives index 2.5 and valid; "abc"
                    // gives 0.0 and invalid; a null description leaves the field defaults, 0.0 and
                    // invalid.
                    indexValue = Double.valueOf(description).doubleValue();
                    indexValid = true;
                } catch (NumberFormatException nfe) {
                    indexValid = false;
                    indexValue = 0.0;
                }
            }
        } else if (columnType == ARRAY_RUNS) {
            indexValue = arrayIdx;
            indexValid = true;
        }
        this.run = run;
        this.arrayIdx = arrayIdx;
        this.numValues = numValues;
        // The array length is fixed here; each addValue fills the next slot.
        valArray = new double [numValues];
        nextVal = 0;
    }

    public void dump(int id) {
        Debug.logln("MtColumn " + id + " " + fullName + ": " + description);
        for (int k = 0; k < numValues; ++k) {
            // Prints ten values per line, each line starting with the index of its first value,
            // for example "(10)".
            if (k % 10 == 0) Debug.log("(" + k + ")");
            Debug.log(valArray[k] + " ");
            if (k > 0  &&  (k + 1) % 10 == 0) Debug.logln("");
        }
        Debug.logln("");
    }

    public void addValue(double value) {
        valArray[nextVal++] = value;
    }
} // public class MtColumn
