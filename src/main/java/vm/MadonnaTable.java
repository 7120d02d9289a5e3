package vm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/** This class represents a MadonnaTable. */

public class MadonnaTable {

    /**
     * Element 0 is always read as the time column by the plotting methods; every later element is
     * a variable column.
     */
    public Vector rawColumns;      // Vector of MtColumn
    public Vector scaledColumns;   // Vector of MtColumn
    /**
     * Holds each column name once, in the order first seen, so array elements such as X[1] and
     * X[2] share the one entry X.
     */
    public Vector vars;            // Vector of String
    public String xaxis, yaxis, zaxis;
    public String plotVariable;

    BufferedWriter bw;
    /**
     * Thinning step set by calcTotalPoints: writePointSet keeps the first and every modulo-th row
     * and matching column.
     */
    int modulo;
    /**
     * Set by writePointSet and read by writeFaceSet, so the point set must be written before the
     * face set.
     */
    int numFinalRows;
    int numFinalCols;
    int indentLevel;

    /**
     * Columns read from a file are sized for numValues-1 values. Every loop over a column's values
     * runs over that column's own numValues.
     */
    public int numValues; // per column
    private int lineNumber;

    private boolean firstRowIsData; // true if the first token of the table starts with a digit
    private String tableFileName;
    /**
     * writeJvxFile takes its own maxPoints and doScale parameters, which shadow these two fields.
     */
    private int maxPoints = 500;
    private boolean doScale = false; // normalize plot size and scale?

    /**
     * Axis names are matched against these ignoring case; any other axis name is taken as the
     * plotted variable.
     */
    private static String timeStr = "TIME";
    private static String indexStr = "[i]";

    double minX, maxX, minY, maxY, minZ, maxZ;

    /**
     * Set by findPlotVariable; it keeps its previous value, TIV at first, when no axis is named
     * TIME.
     */
    private int plotType;
    private static final int TIV = 0;     // time -> index axis -> value axis
    private static final int TVI = 1;     // time -> value axis -> index axis
    private static final int IVT = 2;     // index -> value axis -> time
    private static final int ITV = 3;     // index -> time -> value axis
    private static final int VTI = 4;     // value axis -> time -> index
    private static final int VIT = 5;     // value axis -> index -> time

    public MadonnaTable() {
    }

    public MadonnaTable(String tn) {
        tableFileName = tn;
    }

    /**
     * Reads only the first line, and anything not starting with "<" counts as a table. An empty
     * file gives a null line and throws NullPointerException.
     */
    static public boolean isMadonnaTable (String filename) throws FileNotFoundException, IOException {
	BufferedReader br = new BufferedReader (new FileReader (new File (filename)));
	String line = br.readLine();
	if (!line.startsWith("<"))  {
	    return true;
	}
	return false;
    }

    /* Parses existing table
     */
    public void doParse() throws ParseException, IOException, FileNotFoundException {
        // parseHeader creates the columns that parseLine fills, so it must run first.
        parseHeader();
        parseValues();
    }
	
    public void parseValues() 
	throws ParseException, IOException, FileNotFoundException {

        boolean done = false;
        File ff = new File (tableFileName);
        BufferedReader br = new BufferedReader( new FileReader (ff));
        lineNumber = 0;

        // Skip the first line if it is a header row of names; a first row of numbers is data
        String line = br.readLine();
        if (firstRowIsData) parseLine(line);

        // Start at second line in table
        while (!done) {
	    lineNumber++;
	    line = br.readLine();
	    if (line == null) {
		done = true;
	    } else {
		parseLine(line);
	    }
	}
    }

    /* This constructor builds a Madonna Table from a Madonna parsed Vector 
     * of Params.
     */
    public MadonnaTable(Vector params) {

        rawColumns = new Vector();
        vars = new Vector();
        numValues = 0;

        // Find maximum number of data points in any column
	int num;
	Param param;
	MtColumn col;
	// Only selected params become columns; each is named after its param and sized to that param's
	// value count, and numValues ends as the largest count.
	for (int i=0; i < params.size(); i++) {
	    param = (Param) params.elementAt(i);
	    if (param.inSelectedList == true) {
		num = param.values.size();
		col = new MtColumn(MtColumn.BATCH_RUNS, param.name, param.name, 0, 0, null, num);
		for (int k = 0; k < param.values.size(); k++) {
		    Double db = (Double) param.values.elementAt(k);
		    col.addValue(db);
		}
		rawColumns.addElement(col);
		numValues =  Math.max(num, numValues);
	    }
	}
        updateVars();
    }

    // Reads from the beginning of the first String
    //  parameter to the optional second String parameter to return
    //  a substring.

    private String parse (String token, String start, String end) throws ParseException {

        // The result starts one character after the first match of start, so start is expected to
        // be one character. Example: parse("a[3]", "[", "]") gives "3". A missing start or end
        // gives "0"; an end found before start makes substring throw.
        int startIdx = 0;
        if (start != null) {
            startIdx = token.indexOf (start);
            if (startIdx < 0) {
                // Start string not found, so return zero substituted for token
                return "0";
            }
            startIdx++; // Increment to exclusive substring
        }
        int endIdx = token.length();
        if (end != null) {
            endIdx = token.indexOf(end);
        }
        if (endIdx < 0) {
            return "0";
        }
        return token.substring (startIdx, endIdx);
    }

    public void parseHeader() throws ParseException, FileNotFoundException, IOException  {

        rawColumns = new Vector();
        vars = new Vector();
        File ff = new File (tableFileName);
        BufferedReader br = new BufferedReader( new FileReader (ff));
        lineNumber = 0;

        // Set the read index past the first line (header row)
        String header = br.readLine();

        // Determine whether table starts with a header row of variable names
        //   or with a data row of numbers.
        StringTokenizer headerTok = new StringTokenizer (header);
        // A blank first line has no token, and nextToken throws NoSuchElementException.
        String token = headerTok.nextToken();
        firstRowIsData = Character.isDigit(token.charAt(0));

        // Determine the number of datapoints for each column
        if (!firstRowIsData) {
            // A first row of names is not data but still raises numValues by one, so numValues-1
            // equals the data rows.
            numValues++;
        } else {
            // A first row of data counts as a data row on top of that extra one, so numValues-1
            // equals the data rows here too.
            numValues += 2;
        }
        while (br.readLine() != null) {
            numValues++;
        }

        br.close();
        // The counting loop left the reader at end of file, so the file is opened again to read
        // the first line for column names.
        br = new BufferedReader( new FileReader (ff));
        String line = br.readLine();

        int columnId = 0;

        // Tokenize the column names of the first line.
        StringTokenizer st = new StringTokenizer (line);

        while (st.hasMoreTokens()) {

            String description = null;
            int columnRun = 0;
            int columnType = MtColumn.BATCH_RUNS;
            int arrayIdx = 0;
            String fullToken = st.nextToken();
            String tok = new String(fullToken);
            String columnName;

            if (columnId == 0) {
                // First column is always time
                columnName = tok;
            } else {
                // Later tokens have the form name[idx]:run(description), each part optional.
                // Example: "X[2]:3(desc)" gives name X, index 2, run 3 and description desc.
                int lparen = tok.indexOf ("(");
                int rparen = tok.indexOf (")");
                // The colon position comes from the unstripped token, so it stays valid only when
                // the colon comes before "(".
                int colon = tok.indexOf (":");

                if (lparen >= 0 && rparen >= 0) {
                    // Column has a parenthetical description that we want.
                    description = tok.substring(lparen+1, rparen);
                    tok = tok.substring (0, lparen);
                }

                String columnRunStr = "0";
                if (colon >= 0) {
                    columnRunStr = tok.substring (colon + 1);
                    tok = tok.substring (0, colon);
                }
                // A run that is not an integer throws NumberFormatException; without a colon the
                // run is 0.
                columnRun = new Integer(columnRunStr);

                // Parse for array coordinate
                int lbrack = tok.indexOf ("[");
                int rbrack = tok.indexOf ("]");
                // lbrack > 0 needs at least one character before "[", so a token starting with "["
                // keeps its whole text as the name.
                if (lbrack > 0 && rbrack > 0) {
                    columnType = MtColumn.ARRAY_RUNS;
                    String str = tok.substring(lbrack+1, rbrack);
                    arrayIdx = new Integer(str);
                    columnName = tok.substring (0, lbrack);
                } else {
                    columnName = tok;
                }
            }
            // fullToken keeps the original header text, while the name has run, index and
            // description stripped.
            rawColumns.addElement (new MtColumn(columnType, fullToken, columnName, columnRun, arrayIdx, description, numValues-1));
            columnId++;
        }
        updateVars();
    }

    private void updateVars() {

        // Add unique names to the vars Vector of MadonnaTable object.
        for (int i = 0; i < rawColumns.size(); i++) {
            MtColumn col = (MtColumn) rawColumns.elementAt(i);
            if (!vars.contains(col.name)) {
                vars.addElement(col.name);
            }
        }
    }

    public void dump () {
        if (vars == null) {
            Debug.logln("No table to dump.");
        } else {
	    int k;
            for (k = 0; k < vars.size(); k++) {
                String vname = (String) vars.elementAt(k);
                Debug.log (vname);
                Debug.logln("");
            }
	    MtColumn col;
	    int i;
            for (i = 0; i < rawColumns.size(); i++) {
                col = (MtColumn) rawColumns.elementAt(i);
                col.dump(i);
                Debug.logln("");
            }
        }
    }

    /**
     * Takes one token per column in column order; extra tokens are ignored and a short line throws
     * NoSuchElementException. Non-numeric tokens are stored as 0.0.
     */
    void parseLine (String line) {

        StringTokenizer st = new StringTokenizer (line);
	int i;
	double value;
	String str;
        MtColumn col;
        for (i=0; i < rawColumns.size(); i++) {
            str = st.nextToken(); // Get next number in the table
            col = (MtColumn) rawColumns.elementAt(i);
            try {
                value = new Double(str).doubleValue();
            } catch (NumberFormatException nfe) {
                value = 0.0;
            }
            col.addValue(value);
        }
    }

    /**
     * When several axes name variables, z wins over y and y over x.
     */
    private void findPlotVariable () {

        if (!xaxis.equalsIgnoreCase(timeStr) && !xaxis.equalsIgnoreCase(indexStr)) {
            plotVariable = xaxis;
        }
        if (!yaxis.equalsIgnoreCase(timeStr) && !yaxis.equalsIgnoreCase(indexStr)) {
            plotVariable = yaxis;
        }
        if (!zaxis.equalsIgnoreCase(timeStr) && !zaxis.equalsIgnoreCase(indexStr)) {
            plotVariable = zaxis;
        }
        if (xaxis.equalsIgnoreCase(timeStr)) {
            if (yaxis.equalsIgnoreCase(indexStr)) {
                plotType = TIV;
            } else {
                plotType = TVI;
            }
        } else if (yaxis.equalsIgnoreCase(timeStr)) {
            if (xaxis.equalsIgnoreCase(indexStr)) {
                plotType = ITV;
            } else {
                plotType = VTI;
            }
        } else if (zaxis.equalsIgnoreCase(timeStr)) {
            if (xaxis.equalsIgnoreCase(indexStr)) {
                plotType = IVT;
            } else {
                plotType = VIT;
            }
        }
    }

    /**
     * Writes next to the table file with its extension replaced by .jvx, e.g. run.txt gives
     * run.jvx, replacing any existing file. The table file name must contain a dot or substring
     * throws.
     */
    public String writeJvxFile(int maxPoints, boolean doScale,
                               String xaxis, String yaxis, String zaxis)
    throws IOException {

        Debug.logln ("writeJvxFile: " + maxPoints + " " + doScale);
        Debug.logln ("xaxis: " + xaxis);
        Debug.logln ("yaxis: " + yaxis);
        Debug.logln ("zaxis: " + zaxis);
        this.xaxis = xaxis;
        this.yaxis = yaxis;
        this.zaxis = zaxis;

        // Extract the plotVariable
        findPlotVariable();

        int lastDot = tableFileName.lastIndexOf(".");
        String jvxFileName = tableFileName.substring(0, lastDot) + ".jvx";

        // Open the file
        indentLevel = 0;
        File ff = new File (jvxFileName);
        // writeln writes through bw, so it must be open before the first writeln.
        bw = new BufferedWriter (new FileWriter (ff));

        // jvxHeader
        writeln ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>");
        writeln ("<jvx-model>");
        indentLevel++;
        writeln ("<meta generator=\"Madonna\"/>");
        Date date = new Date();
        writeln ("<meta date=\"" + date.toString() + "\"/>");

        writeln ("<title>Madonna 3D Graph</title>");

        writeln ("<geometries>");
        indentLevel++;

        // Figure out how many points to plot, and modulo for all points
        calcTotalPoints(rawColumns, maxPoints);

        // modulo from calcTotalPoints is used by writeDataGeometry to thin points, and these
        // ranges must be known before scaleColumns stretches by them.
        calcMinMax (rawColumns);
        if (doScale) {
            scaledColumns = scaleColumns(rawColumns);
            writeDataGeometry (scaledColumns);
        } else {
            writeDataGeometry (rawColumns);
        }

        indentLevel--;
        writeln ("</geometries>");

        // jvxTail
        writeln ("</jvx-model>");

        indentLevel--;

        // Close the file
        bw.close();
        bw = null;
        return jvxFileName;
    }

    private Vector scaleColumns (Vector columns) {

        // Stretch x, y and z so that each spans the largest of the three ranges
        Vector retColumns = new Vector();

        // An axis with zero range gets an infinite scale and its values turn to NaN.
        double xRange = maxX - minX;
        double yRange = maxY - minY;
        double zRange = maxZ - minZ;
        double maxRange = Math.max(xRange, yRange);
        maxRange = Math.max(maxRange, zRange);
        double xScale = maxRange / xRange;
        double yScale = maxRange / yRange;
        double zScale = maxRange / zRange;

	int i,k;
        MtColumn col;
        for (i=0; i < columns.size(); i++) {
            col = (MtColumn) columns.elementAt(i);

            MtColumn rcol = new MtColumn (
                                col.columnType,
                                col.fullName,
                                col.name,
                                col.run,
                                col.arrayIdx,
                                col.description,
                                col.numValues);

            rcol.indexValue = minY + (rcol.indexValue - minY) * yScale;

            rcol.indexValid = true;
            // Time values are stretched on the x range, index values on y and all other values on
            // z, as calcMinMax assigns them, whatever axis order plotType picks.
            if (i == 0) {
                for (k=0; k < col.numValues; k++) {
                    rcol.addValue (minX + (col.valArray[k] - minX) * xScale);
                }
            } else {
                for (k=0; k < col.numValues; k++) {
                    rcol.addValue (minZ + (col.valArray[k] - minZ) * zScale);
                }
            }
            retColumns.addElement(rcol);
        }
        return retColumns;
    }

    /**
     * Two spaces per indentLevel; lines always end in "\n".
     */
    void writeln (String line) throws IOException {
	int i;
        for (i=0; i < indentLevel; i++) {
            bw.write ("  ");
        }
        bw.write (line + "\n");
    }

    /**
     * Writes points column by column, all kept rows of one column together, so row n of kept
     * column c is vertex c*numFinalRows + n; writeFaceSet relies on this.
     */
    private void writePointSet (Vector columns) throws IOException {

        double time, index, value;
        numFinalRows = 0;
        numFinalCols = 0;
        boolean foundNumFinalRows = false;

        indentLevel++;

        MtColumn timeColumn = (MtColumn) columns.elementAt(0);
	MtColumn varcol;
        int col = 0;

        writeln ("<pointSet point=\"show\" dim=\"3\">");
        indentLevel++;
        writeln ("<points>");
        indentLevel++;

	int i, row;
        // Only columns named like plotVariable, ignoring case, are written; col counts those and
        // keeps the first and every modulo-th.
        for (i=1; i < columns.size(); i++) {

            // numFinalRows counts rows of the first kept column only, so every kept column must
            // give the same row count for the faces to line up.
            if (numFinalRows > 0) {
                foundNumFinalRows = true;
            }

            varcol = (MtColumn) columns.elementAt(i);
            if (varcol.name.equalsIgnoreCase(plotVariable)) {

                col++;
                if (col != 1 && col % modulo != 0) {
                    continue;
                }

                numFinalCols++;
                for (row=0; row < varcol.numValues; row++) {

                    // Keeps row 0 and every modulo-th row.
                    if (row != 0 && row % modulo != 0) {
                        continue;
                    }
                    // Time is read from column 0 at the same row, so it needs at least as many
                    // values as each variable column.
                    time = timeColumn.valArray[row];
                    index = varcol.indexValue;
                    value = varcol.valArray[row];

                    switch (plotType) {
                        case TIV:
                            writePoint (time, index, value);
                            break;
                        case TVI:
                            writePoint (time, value, index);
                            break;
                        case ITV:
                            writePoint (index, time, value);
                            break;
                        case IVT:
                            writePoint (index, value, time);
                            break;
                        case VIT:
                            writePoint (value, index, time);
                            break;
                        case VTI:
                            writePoint (value, time, index);
                            break;
                    }
                    if (!foundNumFinalRows) {
                        numFinalRows++;
                    }
                }
            }
        }

        writeln ("<thickness>1.0</thickness>");
        writeln ("<color type=\"rgb\">255 0 0</color>");
        writeln ("<colorTag type=\"rgb\">255 0 255</colorTag>");

        indentLevel--;
        writeln ("</points>");

        indentLevel--;
        writeln ("</pointSet>");
        indentLevel--;
    }

    private void writeFaceSet (Vector columns) throws IOException {

        indentLevel++;

        MtColumn timeColumn = (MtColumn) columns.elementAt(0);
        MtColumn column = (MtColumn) columns.elementAt(1);
        // numFinalRows accounts for modulo.
        // don't write last point in each row or column, because points are 
        // at the lower-left of a face.
        int first, second, third, fourth;

        writeln ("<faceSet face=\"show\" edge=\"hide\">");
        indentLevel++;
        writeln ("<faces>");
        indentLevel++;

        // GRID!  
	int colIdx, k;
        // One quad per pair of adjacent kept columns and rows. Fewer than two kept columns or
        // rows give no faces.
        for (colIdx=1; colIdx < numFinalCols; colIdx++) {
            for (k=0; k < (numFinalRows-1); k++) {
                // Must account for vertex indices starting
                // at 0 but columns starting at 1.
                first =  (colIdx - 1) * numFinalRows + k;
                second = first + 1;
                third =  (colIdx * numFinalRows) + k + 1;
                fourth = third - 1;
                writeFace (first, second, third, fourth);
            }
        }

        writeln ("<color type=\"rgb\">63 63 255</color>");
        indentLevel--;
        writeln ("</faces>");
        indentLevel--;
        writeln ("</faceSet>");

        indentLevel--;
    }

    /**
     * Needs at least two columns, or elementAt(1) throws.
     */
    private void calcTotalPoints (Vector columns, int maxPoints) {

        MtColumn timeColumn = (MtColumn) columns.elementAt(0);
        MtColumn column = (MtColumn) columns.elementAt(1);
        int numCols = columns.size() - 1;
        int numRows = timeColumn.numValues;
        int rawTotalPoints = numCols * numRows;
        modulo = 1;
        // Raises modulo until the thinned estimate fits. Integer division drives the product to
        // 0, so the loop ends for any maxPoints of 0 or more.
        if (rawTotalPoints > maxPoints) {
            int totalPoints;
            while (true) {
                totalPoints = (numRows/modulo) * (numCols/modulo);
                if (totalPoints <= maxPoints) {
                    break;
                }
                modulo++;
            }
        }
    }

    private void calcMinMax (Vector columns) {
        // Extreme start values let the first value replace them; with no values each minimum stays
        // above its maximum.
        minX = Double.MAX_VALUE;
        minY = Double.MAX_VALUE;
        minZ = Double.MAX_VALUE;
        maxX = -Double.MAX_VALUE;
        maxY = -Double.MAX_VALUE;
        maxZ = -Double.MAX_VALUE;

        // x spans the time values, y each variable column's indexValue and z all of their values.
        MtColumn xcol = (MtColumn) columns.elementAt(0);
        double x, y, z;
	int k,i;
        for (k=0; k < xcol.numValues; k++) {
            x = xcol.valArray[k];
            minX = Math.min (minX, x);
            maxX = Math.max (maxX, x);
        }

        MtColumn col;
        for (i=1; i < columns.size(); i++) {
            col = (MtColumn) columns.elementAt(i);

            y = col.indexValue;
            minY = Math.min (minY, y);
            maxY = Math.max (maxY, y);

            for (k=0; k < col.numValues; k++) {
                z = col.valArray[k];
                minZ = Math.min (minZ, z);
                maxZ = Math.max (maxZ, z);
            }
        }
    }

    private void writeDataGeometry (Vector columns) throws IOException {

        MtColumn column = (MtColumn) columns.elementAt(1);
        // The geometry is named after column 1, and the point set must come before the face set,
        // which uses the counts it sets.
        writeln ("<geometry name=\"" + column.name + "\">");
        writePointSet(columns);
        writeFaceSet (columns);
        writeln ("</geometry>");
    }

    private void writePoint (double x, double y, double z) throws IOException {

        writeln ("<p>" + x + " " + y + " " + z + "</p>");
    }

    private void writeLine (int p1, int p2) throws IOException {

        writeln ("<l>" + p1 + " " + p2 + "</l>");
    }

    private void writeFace (int p1, int p2, int p3, int p4) throws IOException {

        writeln ("<f>" + p1 + " " + p2 + " " + p3 + " " +  p4 + "</f>");
    }

    public int getNumValues () {
        return numValues;
    }

    public String getTableFileName() {
        return tableFileName;
    }

    public Vector getVars() {
        return vars;
    }

    /**
    * waitForFile
    */
    public void waitForFile (File file, int msec) throws InterruptedException {

        // Check the filesize against a past filesize to see if we can safely assume that 
        // the file has been completely written to disk.
        boolean done = false;
        // Returns once two readings msec apart agree, so it sleeps at least once. A file that does
        // not exist reads as length 0 and passes after one sleep.
        long oldLength = file.length(), len;

        // Start the sleep busy loop
        while (!done) {
            Thread.sleep(msec);
            len = file.length();
            Debug.logln ("waitForFile: starting length = " + len);
            if (len == oldLength) {
                break;
            }
            Debug.logln ("waitForFile: " + oldLength + " - " + len);
            oldLength = len;
        }
    }

    /**
    * Makes a temp file
    */
    public String writeTempVectorDataset(double[] xarray, double[] yarray) 
    throws IOException, InterruptedException {

        // Write a temporary dataset to a temporary disk file

        String xName = "x";
        String yName = "y";
        // Writes a two-column table whose "x y" first row parseHeader reads as names; rows stop at
        // the shorter array.
        File file = File.createTempFile("mad", ".tmp");
        BufferedWriter bw = new BufferedWriter(new FileWriter(file));

        String str;
        bw.write (xName + " " + yName + "\n");
	int i;
        for (i=0; i < xarray.length && i < yarray.length; i++) {
            str = "" + xarray[i] + " " + yarray[i];
            bw.write (str);
            bw.newLine();
        }

        String name = file.getAbsolutePath();

        bw.flush();
        bw.close();
        
        // Wait until the file size stops changing, checking every second
        waitForFile (file, 1000);

        return name;
    }
}
