// Stand-in for the ENOVIA portal's interface ENOVIDataObject.
package com.dassault_systemes.enovwebsrvr.ews0infra.interfaces;

public interface ENOVIDataObject
{
	String getObjectType();

	byte[] getObjectUUID();

	Object getAttrValue(String name);

	void setAttrValue(String name, Object value);
}
