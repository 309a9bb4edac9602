// Stand-in for the ENOVIA portal's class WSTrace: the trace of one method, written to the log.
package com.dassault_systemes.enovwebsrvr.ews0infra.utils;

public class WSTrace
{
	private final String _prefix;

	WSTrace(String traceName, String methodName)
	{
		_prefix = "[" + traceName + "] " + methodName + ": ";
		println("start");
	}

	public void println(String text)
	{
		System.err.println(_prefix + text);
	}

	public void printError(String text)
	{
		println("ERROR: " + text);
	}

	public void printError(Exception e)
	{
		println("ERROR: " + e);
	}

	public void endMethod()
	{
		println("end");
	}
}
