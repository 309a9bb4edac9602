// Stand-in for the ENOVIA portal's class PortalRegistry: MIME types come from the JDK's file name map.
package com.dassault_systemes.catweb.base.net.registry;

import java.net.URLConnection;

public class PortalRegistry
{
	public static MIMEType getMIMETypesForExtension(String extension)
	{
		String type = URLConnection.getFileNameMap().getContentTypeFor("file." + extension);
		return type == null ? null : new MIMEType(type);
	}

	public static class MIMEType
	{
		private final String _type;

		MIMEType(String type)
		{
			_type = type;
		}

		public String getType()
		{
			return _type;
		}
	}
}
