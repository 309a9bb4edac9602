// Stand-in for the ENOVIA portal's class CATServlet: the portal calls request() for each HTTP request.
package com.dassault_systemes.catjsystem;

import java.io.IOException;

public abstract class CATServlet
{
	public abstract void request(String urlPattern, CATSession session, CATServletRequest request) throws IOException;
}
