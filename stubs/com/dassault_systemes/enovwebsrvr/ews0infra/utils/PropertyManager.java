// Stand-in for the ENOVIA portal's class PropertyManager: settings are system properties.
package com.dassault_systemes.enovwebsrvr.ews0infra.utils;

public class PropertyManager
{
	public static int getIntegerValue(String group, String name, int defaultValue)
	{
		return Integer.getInteger(name, defaultValue);
	}
}
