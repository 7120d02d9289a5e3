/*
 * Holds a named Jython script and writes it to, or reads it back from, a small tag-based text
 * block. saveMe writes one block per script. loadMe reads lines until a </JythonScript> line or
 * end of input and fills a new instance from the name and text sections it meets.
 */
package jython;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class JythonScript
{
	public JythonScript()
	{
	}

	public JythonScript(String name)
	{
		this.name = name;
	}

	public JythonScript(String name, String text)
	{
		this.name = name;
		this.text = text;
	}

	/**
	 * Spaces around the name keep the tags as separate tokens for loadMe's whitespace tokenizer;
	 * the text is written verbatim between <text> and </text> lines.
	 */
	public void saveMe(BufferedWriter bw) throws IOException
	{
		bw.write("<JythonScript>" + "\n");
		bw.write("<name> " + this.name + " </name>" + "\n");
		bw.write("<text>" + "\n");
		bw.write(this.text + "\n");
		bw.write("</text>" + "\n");
		bw.write("</JythonScript>" + "\n");
	}

	/**
	 * Lines that match no branch, such as the opening <JythonScript> line, are skipped. If input
	 * ends first, the script keeps an empty name and text.
	 */
	public static JythonScript  loadMe(BufferedReader br) throws IOException
	{
		JythonScript script = new JythonScript();

		boolean  done = false;

		while(!done)
		{
			String line = br.readLine();

			if(line == null)
				break;
			
			StringTokenizer st = new StringTokenizer(line);
			if(st == null)
				return script;
			
			String id = st.nextToken();
			
			if(id.equals("<name>"))
			{
				boolean nameDone = false;
				String myName = "";
				// Tokens are rejoined with single spaces, so "<name> My  script </name>" gives "My
				// script".
				while(!nameDone)
				{
					id = st.nextToken();
					if(id.equals("</name>"))
					{
						nameDone = true;
						continue;
					}
					myName = myName.length() == 0 ? id : myName + " " + id;
				}
				script.name = myName;
			}
			else if(id.equals("<text>"))
			{
				// Lines are joined with \n up to a line starting with </text>, dropping the final
				// newline saveMe added; starting from empty text, the lines "a" and "b" give
				// "a\nb".
				String sep = "";
				while(true)
				{
					String textLine    = br.readLine();
					if(textLine == null)
						break;
					if(textLine.startsWith("</text>"))
						break;
					script.text = script.text + sep + textLine;
					sep = "\n";
				}
			}
			else if(id.equals("</JythonScript>"))
			{
				done = true;
				break;
			}
		}
		return script;
	}

	/**
	 * Name and text default to empty strings, so loadMe can append to text and the list renderer
	 * always has a name to show.
	 */
	public String name = "";
	public String text = "";
}
