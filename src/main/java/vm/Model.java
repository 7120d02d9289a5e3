/*
 * Routes one document's operations either to a connected server or to native methods in the host.
 * Most ...Ser methods check app.server at each call. When it is non-null, they send a
 * space-separated text command that starts with a Flowchart command name and the docId, and parse
 * any reply into the return type. Otherwise they call the matching native method. handleDoRun only
 * has the server branch, and doBatchRunsSer replaces the native batch with a loop of its own when
 * a server is present.
 */
package vm;

/**
* This class represents one loaded Madonna model document.
*/

public class Model {

	public Model(int _docId) {
			docId = _docId;
			// The application instance is fetched once here, but its server field is read afresh
			// on every call, so a server set after construction is still used.
			app = Madonna.app();
	}

	/**
	 * These native methods serve the no-server case of the matching ...Ser wrappers below.
	 */
	public native void postError(String str);
	public native void viewNotes();
	public native void doBatchRuns(int count, int first, CustomBatchRun cbr);
	public native int countParameters();
	public native int findParameter (String name);
	public native String parameterName(int i);
	public native String getGraphWindowTitle();
	public native String getMadonnaHomeDir();
	public native String getData ();
	public native void setParameter(int index, double value);
	public native void setParameterByName(String name, double value);
	public native double getParameter(int index);
	public native double getParameterByName(String name);
	public native void plotVariable (String varName);
	public native void doRun();
	public native void doContinue();
	public native void lockWindow(boolean b);
	public native void setGraphTitle(String title);
	public native void setEquations(String eq);
	public native void appendEquations(String eq);
	public native void importVectorDataset(String fname, String dsname);
	public native void defineCurveFitInfo(double funcType);
	public native void addSingleFitToCurveFitInfo(String depVarName, String indepVarName);
	public native void addParamToCurveFitInfo(String name, double guess, 
							double lowerBound, double upperBound, double step);
	public native void addMultipleFitToCurveFitInfo(String depVar, String indepVar, double dataType); 
	public native void doCurveFit();
	public native String getModelName();

	private int docId;

	Madonna app;

	public void postErrorSer(String str) {
		Flowchart server = app.server;
      if (server != null) {
          // The message is appended as is after the id, so any spaces in it become part of the
          // command text.
          server.sendToClient(Flowchart.POST_ERROR+" "+docId+" "+str);
      } else {
					postError(str);
			}
	}

	public void viewNotesSer() {
		if (app.server != null) {
				app.server.sendToClient(Flowchart.VIEW_NOTES+" "+docId);
		} else {
				viewNotes();
	  }
	}

	/**
	 * With a server the batch runs here: each run sets its parameters, then has the host run.
	 */
	public void doBatchRunsSer(int nruns, int start, CustomBatchRun cbr) {
		if (app.server != null) {
				// Runs are numbered 0 to nruns-1 here; with nruns of 0 or less, nothing is set or
				// sent.
				for (int run = 0; run < nruns; run++) {
						cbr.setParameters(run);
						handleDoRun();
				}
		} else {
				doBatchRuns(nruns, start, cbr);
		}
	}

	public String getModelNameSer() {
		if (app.server != null) {
				return app.server.sendToClient("GetModelName"+" "+docId);
		}
		return getModelName();
	}

	public int countParametersSer() {
		if (app.server != null) {
				// The reply must be decimal digits; anything else makes Integer.parseInt throw
				// NumberFormatException.
				return Integer.parseInt(app.server.sendToClient(Flowchart.COUNT_PARAMETERS+" "+docId));
		} 
		return countParameters();
	}

	public int findParameterSer (String name) {
		if (app.server != null) {
				return Integer.parseInt(app.server.sendToClient(Flowchart.FIND_PARAMETER+" "+docId+" "+name));
		} 
		return findParameter(name);
	}

	public String parameterNameSer(int i) {
		if (app.server != null) {
				return app.server.sendToClient(Flowchart.PARAMETER_NAME+" "+docId+" "+i);
		} 
		return parameterName(i);
	}

	public String getGraphWindowTitleSer() {
		if (app.server != null) {
				return app.server.sendToClient(Flowchart.GET_GRAPH_WINDOW_TITLE+" "+docId);
		} 
		return getGraphWindowTitle();
	}

	public String getDataSer() {
		if (app.server != null) {
				return app.server.sendToClient(Flowchart.GET_DATA+" "+docId);
		} 
		return getData();
	}

	public void setParameterSer(int index, double value) {
									if (app.server != null) {
											// The value is formatted by Java's double-to-string
											// rule: for example, 0.5 is sent as 0.5 and 0.0000001
											// as 1.0E-7.
											app.server.sendToClient(Flowchart.SET_PARAMETER+" "+docId+" "+index+" "+value);
									} else {
											setParameter(index, value);
			}
	}

	public double getParameterSer(int index) {
		if (app.server != null) {
				// A reply that is not a number makes Double.parseDouble throw.
				return Double.parseDouble(app.server.sendToClient(Flowchart.GET_PARAMETER+" "+docId+" "+index));
		}
		return getParameter(index);
	}

	public void plotVariableSer(String varName) {
				if (app.server != null) {
						app.server.sendToClient(Flowchart.PLOT_VARIABLE+" "+docId+" "+varName);
				} else {
						plotVariable(varName);
	  }
	}

	public void handleDoRun() {
			// With no server this method does nothing, since it has no native branch.
			if (app.server != null) {
					app.server.sendToClient(Flowchart.RUN+" "+docId);
			}
	}

	public void doContinueSer() {
			if (app.server != null) {
					app.server.sendToClient(Flowchart.DO_CONTINUE+" "+docId);
			} else {
				doContinue();
			}
	}

	public void lockWindowSer(boolean b) {
				if (app.server != null) {
						// The boolean is appended as the text true or false.
						app.server.sendToClient(Flowchart.LOCK_WINDOW+" "+docId+" "+b);
				} else {
						lockWindow(b);
	  }
	}

	public void setGraphTitleSer(String title) {
				if (app.server != null) {
						app.server.sendToClient(Flowchart.SET_GRAPH_TITLE+" "+docId+" "+title);
				} else {
						setGraphTitle(title);
	  }
	}

	public void setEquationsSer(String eq) {
				if (app.server != null) {
						// The equation text goes into the command unchanged, including any spaces
						// or line breaks.
						app.server.sendToClient(Flowchart.SET_EQUATIONS+" "+docId+" "+eq);
				} else {
						setEquations(eq);
	  }
	}

	public void importVectorDatasetSer(String fname, String dsname) {
				if (app.server != null) {
						// The file name and dataset name are separated only by spaces, so a name
						// that contains a space cannot be told apart from the next field.
						app.server.sendToClient(Flowchart.IMPORT_VECTOR_DATASET+" "+docId+" "+fname+" "+dsname);
				} else {
						importVectorDataset(fname, dsname);
	  }
	}
}
