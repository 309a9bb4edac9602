// Stand-in for the ENOVIA portal's class ENOVCustomFactory.
package com.dassault_systemes.pprnblcabase.factory;

import com.dassault_systemes.catjsystem.CATSession;
import com.dassault_systemes.enovwebsrvr.ews0infra.infra.ENOVWebType;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVIType;

public class ENOVCustomFactory
{
	public static ENOVIType getTypeDefinition(String type, Object context, String action, CATSession session)
	{
		return ENOVWebType.getWebType(type);
	}
}
