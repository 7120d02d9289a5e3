/*
 * Converts text of parameter assignments into Jython calls. Text comes from the constructor,
 * setText or setPath. convert reads parameter names from model m into params, then passes each
 * line to parseLine. Lines of the form name = number whose name is a parameter become
 * m.setParameter calls, and all other lines are copied unchanged.
 */
package jython;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;

import utils.Debug;

import vm.Model;

class MadonnaToJython
{

    Model m;



    public MadonnaToJython(String code)
    {
	this.text = code;
    }

    /**
     * Replaces text with the file's contents, each line ending in \n; a null path leaves text as
     * it was. Text is emptied before the file is opened and exceptions are caught here, so
     * afterwards it holds only what was read.
     */
    public void setPath(String path)
    {
	try
	    {
			if (path != null)
		    {
				text = new String();
				File infile = new File(path);
				BufferedReader br = new BufferedReader(new FileReader(infile));
				try
				    {
					while(true)
					    {
						String line   = br.readLine();
						if(line == null)
						    {
							break;
						    }
						text = text + line + "\n";
					    }
				    }
				finally
				    {
					br.close();
				    }
		    }
	    } 
	catch(FileNotFoundException fnf)
	    {
	    } 
	catch(IOException io)
	    {
	    }
    }



    public void setText(String str)
    {
	text = str;
    }

    /**
     * params is rebuilt from m on each call. When m is null it stays empty, no line is rewritten,
     * and the output equals the input with each line ending in \n.
     */
    public String  convert() throws IOException
    {
	String ret = "";


	params = new Vector();
	if (m != null)
	    {
			int numParams = m.countParameters();
			for (int i = 0; i < numParams; i++)
		    {
				params.addElement(new String("" + m.parameterName(i)));
		    }
    		Debug.logln("Number of parameters: " + m.countParameters());
			for (int k = 0; k < params.size(); k++)
		    {
				Debug.logln((String)params.elementAt(k));
		    }
	    }

	if(text != null)
	{
		BufferedReader br = new BufferedReader(new StringReader(text));

		while(true)
	    {
			String line   = br.readLine();
			Debug.logln("convert: line is: " + line);
			if(line == null)
		    {
				break;
		    }
		    
			ret = ret + parseLine(line) + "\n";

	    }
	}
	return ret;
    }

    /**
     * Case-insensitive match returning the first matching index, or -1 if none.
     */
    private int getParameterIndex(String tok)
    {
	for (int i = 0; i < params.size(); i++)
	    {
		String parm = (String)params.elementAt(i);
		if (parm.equalsIgnoreCase(tok))
		    {
			return i;
		    }
	    }
	return -1;
    }

    private boolean isValidNumber(String tok)
    {
	try
	    {
		Double.valueOf(tok);
	    }
	catch(NumberFormatException nfe)
	    {
		return false;
	    }
	return true;
    }

    /**
     * Because '=' is a delimiter kept as its own token, "k1=0.5" and "k1 = 0.5" both give k1, =,
     * 0.5. If k1 is parameter 2, the result is "m.setParameter (2, 0.5);" with the number copied
     * as written. A line with any other token count, an unknown name, or a value Double.valueOf
     * rejects is returned unchanged.
     */
    private String parseLine(String iline)
    {
	String ret = iline;
	
	Debug.logln("parseLine: " + iline);
	
	Vector tokens = new Vector();

	StringTokenizer st = new StringTokenizer(iline, " \t\n\r=", true);

	while (st.hasMoreTokens())
	{
		String token = st.nextToken().trim();
		if (token.length() > 0)
			tokens.addElement(token);
	}
	if (tokens.size() == 3)
	{
		Debug.log("tokens: ");
		for (int kk = 0; kk < tokens.size(); kk++)
		{
			Debug.log(" " + tokens.elementAt(kk));
		}
		Debug.logln("");
		if (tokens.elementAt(1).equals("="))
	    	{
			int parmIdx = getParameterIndex((String)tokens.elementAt(0));
			Debug.logln("parmIdx = " + parmIdx);
			if (parmIdx >= 0)
		    	{
					boolean validNumber = true;

					double value = 0;  
					try
				    {
						value = Double.valueOf((String)tokens.elementAt(2));
				    }
					catch(NumberFormatException nfe)
				    {
						validNumber = false;
				    }


					if (validNumber)
				    {
						Debug.logln("validNumber: " + value);
						ret =
							"m.setParameter (" + parmIdx + ", " + tokens.elementAt(2) +");";
					
						Debug.logln("!converted line to: " + ret);
				    }
			}
		}
	}
	return ret;	
    }



	
    String text = new String("");


    Vector params;
    
}
