// Stand-in for the ENOVIA portal's interface ENOVIType: a type definition.
package com.dassault_systemes.enovwebsrvr.ews0infra.interfaces;

public interface ENOVIType
{
	String getWebTypeName();

	String getQueryDriver();
}
