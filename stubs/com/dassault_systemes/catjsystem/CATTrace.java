// Stand-in for the ENOVIA portal's class CATTrace: a named trace writing to the log.
package com.dassault_systemes.catjsystem;

public class CATTrace
{
	private final String _name;

	private CATTrace(String name)
	{
		_name = name;
	}

	public static CATTrace getTrace(String name)
	{
		return new CATTrace(name);
	}

	public void println(String text)
	{
		System.err.println("[" + _name + "] " + text);
	}
}
