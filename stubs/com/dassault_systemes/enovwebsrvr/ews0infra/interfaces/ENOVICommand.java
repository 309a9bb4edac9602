// Stand-in for the ENOVIA portal's interface ENOVICommand: a server command run on one object.
package com.dassault_systemes.enovwebsrvr.ews0infra.interfaces;

public interface ENOVICommand
{
	void setCommandName(String name);

	void setObject(byte[] objectUUID);

	void addParameter(String name, Object value);

	boolean execute();

	ENOVIDataObject[] getResults();
}
