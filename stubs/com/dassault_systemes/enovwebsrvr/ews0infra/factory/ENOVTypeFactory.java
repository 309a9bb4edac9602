// Stand-in for the ENOVIA portal's class ENOVTypeFactory.
package com.dassault_systemes.enovwebsrvr.ews0infra.factory;

import com.dassault_systemes.enovwebsrvr.ews0infra.infra.ENOVDataObject;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVIDataObject;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVILogonToken;

public class ENOVTypeFactory
{
	private ENOVTypeFactory()
	{
	}

	public static ENOVTypeFactory getTypeEngine(ENOVILogonToken token)
	{
		return new ENOVTypeFactory();
	}

	public ENOVIDataObject createInstance(String type)
	{
		return new ENOVDataObject(type);
	}
}
