/*
 * Builds a Model from docPtr and starts itself; run then opens the histogram frame on the table
 * file and posts any exception to the model as text.
 */
package vm;

public class HistogramThread extends Thread {
    
    private String tableFile;
    private HistogramFrame histogramFrame = new HistogramFrame();
    private Model model;
      

    public HistogramThread(String tableFile, int docPtr) 
	throws Exception {
	
	this.tableFile = tableFile;
	model = new Model(docPtr);
	start();
    }
    
    public void run() { 
	
	try {
	    histogramFrame.run(model, tableFile);
	}
	catch (Exception ex) {
	    
	    model.postError(ex.toString());
	}
    }
}
