// Stand-in for the ENOVIA portal's interface ENOVIClientCommand.
package com.dassault_systemes.enovwebsrvr.ews0infra.interfaces;

public interface ENOVIClientCommand
{
	void setParameter(String name, Object value, boolean isList);

	boolean execute();

	Object getObjectResult(String name);
}
