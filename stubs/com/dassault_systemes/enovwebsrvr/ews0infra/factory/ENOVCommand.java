// Stand-in for the ENOVIA portal's command engine; it knows DocumentCheckInCmd only: the "object"
// Document is filed under the created object, when V_VaultDoc names a document of the vault V_VaultName.
package com.dassault_systemes.enovwebsrvr.ews0infra.factory;

import com.dassault_systemes.enovwebsrvr.ews0infra.infra.ENOVDataObject;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVICommand;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVIDataObject;
import com.dassault_systemes.enovwebsrvr.ews0infra.utils.DocumentUtilities;

import java.util.HashMap;
import java.util.Map;

class ENOVCommand implements ENOVICommand
{
	private String _name;

	private byte[] _objectUUID;

	private final Map<String, Object> _parameters = new HashMap<>();

	private ENOVIDataObject[] _results;

	public void setCommandName(String name)
	{
		_name = name;
	}

	public void setObject(byte[] objectUUID)
	{
		_objectUUID = objectUUID;
	}

	public void addParameter(String name, Object value)
	{
		_parameters.put(name, value);
	}

	public boolean execute()
	{
		_results = null;
		ENOVDataObject target = ENOVCommandFactory.getCreatedObject(_objectUUID);
		Object document = _parameters.get("object");
		Object vaultDoc = _parameters.get("V_VaultDoc");
		Object vaultName = _parameters.get("V_VaultName");
		if (!"DocumentCheckInCmd".equals(_name) || target == null || !(document instanceof ENOVDataObject)
				|| !(vaultDoc instanceof byte[]) || !(vaultName instanceof String)
				|| !DocumentUtilities.getVaultDocFile((String) vaultName, (byte[]) vaultDoc).isFile())
			return false;
		target.copyAttrValues((ENOVDataObject) document);
		_results = new ENOVIDataObject[] { (ENOVDataObject) document };
		return true;
	}

	public ENOVIDataObject[] getResults()
	{
		return _results;
	}
}
