// Stand-in for the ENOVIA portal's data object: a type, a UUID and attribute values.
package com.dassault_systemes.enovwebsrvr.ews0infra.infra;

import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVIDataObject;
import com.dassault_systemes.enovwebsrvr.ews0infra.utils.DocumentUtilities;

import java.util.HashMap;
import java.util.Map;

public class ENOVDataObject implements ENOVIDataObject
{
	private final String _type;

	private final byte[] _uuid;

	private final Map<String, Object> _values = new HashMap<>();

	public ENOVDataObject(String type)
	{
		_type = type;
		_uuid = DocumentUtilities.newUUID();
	}

	// the same object, with its values, under another type
	public ENOVDataObject(String type, ENOVDataObject from)
	{
		_type = type;
		_uuid = from._uuid;
		copyAttrValues(from);
	}

	public void copyAttrValues(ENOVDataObject from)
	{
		_values.putAll(from._values);
	}

	public String getObjectType()
	{
		return _type;
	}

	public byte[] getObjectUUID()
	{
		return _uuid;
	}

	public Object getAttrValue(String name)
	{
		return _values.get(name);
	}

	public void setAttrValue(String name, Object value)
	{
		_values.put(name, value);
	}
}
