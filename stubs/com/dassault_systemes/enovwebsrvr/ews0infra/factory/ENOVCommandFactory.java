// Stand-in for the ENOVIA portal's class ENOVCommandFactory; it also keeps the objects
// that the server has created, by UUID.
package com.dassault_systemes.enovwebsrvr.ews0infra.factory;

import com.dassault_systemes.enovwebsrvr.ews0infra.infra.ENOVDataObject;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVIClientCommand;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVICommand;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVILogonToken;

import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ENOVCommandFactory
{
	private static final Map<String, ENOVDataObject> _createdObjects = new ConcurrentHashMap<>();

	public static ENOVIClientCommand createClientCommand(String name, ENOVILogonToken token)
	{
		return new ENOVClientCommand();
	}

	public static ENOVICommand getCommandEngine(ENOVILogonToken token)
	{
		return new ENOVCommand();
	}

	static void addCreatedObject(ENOVDataObject object)
	{
		_createdObjects.put(HexFormat.of().formatHex(object.getObjectUUID()), object);
	}

	static ENOVDataObject getCreatedObject(byte[] uuid)
	{
		return uuid == null ? null : _createdObjects.get(HexFormat.of().formatHex(uuid));
	}
}
