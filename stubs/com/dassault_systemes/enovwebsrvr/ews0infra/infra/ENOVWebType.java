// Stand-in for the ENOVIA portal's class ENOVWebType: a web type known by its name only.
package com.dassault_systemes.enovwebsrvr.ews0infra.infra;

import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVIType;

public class ENOVWebType implements ENOVIType
{
	private final String _name;

	private ENOVWebType(String name)
	{
		_name = name;
	}

	public static ENOVWebType getWebType(String name)
	{
		return new ENOVWebType(name);
	}

	public boolean isA(String name)
	{
		return _name.equals(name);
	}

	public String getCreateCommand()
	{
		return _name + "CreateCmd";
	}

	public String getWebTypeName()
	{
		return _name;
	}

	public String getQueryDriver()
	{
		return "LCA";
	}
}
