// Stand-in for the ENOVIA portal's create command: execute() creates the "object" parameter on the server.
package com.dassault_systemes.enovwebsrvr.ews0infra.factory;

import com.dassault_systemes.enovwebsrvr.ews0infra.infra.ENOVDataObject;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVIClientCommand;

import java.util.HashMap;
import java.util.Map;

class ENOVClientCommand implements ENOVIClientCommand
{
	private final Map<String, Object> _parameters = new HashMap<>();

	private ENOVDataObject _created;

	public void setParameter(String name, Object value, boolean isList)
	{
		_parameters.put(name, value);
	}

	public boolean execute()
	{
		if (!(_parameters.get("object") instanceof ENOVDataObject))
			return false;
		_created = (ENOVDataObject) _parameters.get("object");
		ENOVCommandFactory.addCreatedObject(_created);
		return true;
	}

	public Object getObjectResult(String name)
	{
		return "object".equals(name) ? _created : null;
	}
}
