// Stand-in for the ENOVIA portal's class V5XtendedDataObject.
package com.dassault_systemes.enovwebsrvr.ews0wrapper;

import com.dassault_systemes.enovwebsrvr.ews0infra.infra.ENOVDataObject;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVIDataObject;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVILogonToken;

public class V5XtendedDataObject
{
	public static ENOVIDataObject createFrom(ENOVIDataObject obj, String type, int mask, ENOVILogonToken token)
	{
		return new ENOVDataObject(type, (ENOVDataObject) obj);
	}
}
