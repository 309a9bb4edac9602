/*
 * Forwards each request to a fresh instance of the servlet class named by the TargetServlet
 * parameter. A missing parameter, or any failure to load or create that class, gets a 404
 * response.
 */
package com.ds.lcajctntmgmt.lcajctntmgmtservlets;

import com.dassault_systemes.catjsystem.CATServlet;
import com.dassault_systemes.catjsystem.CATServletRequest;
import com.dassault_systemes.catjsystem.CATSession;

import java.io.IOException;

public class LCAJServletDispatcher extends CATServlet
{

	public void request(String urlPattern, CATSession session, CATServletRequest request) throws IOException
	{
		CATServlet servlet = null;
		String targetServlet = request.getParameter("TargetServlet");
		if(targetServlet == null){
		    System.err.println("LCAJServletDispatcher: missing TargetServlet!");
		    request.sendError(404);
		    return;
		}else{
			try {
				// The class is loaded without initialization by this class's loader, must extend
				// CATServlet and needs a public no-argument constructor.
				Class servletClass = Class.forName(targetServlet, false, LCAJServletDispatcher.class.getClassLoader()).asSubclass(CATServlet.class);
				servlet = (CATServlet) servletClass.newInstance();
			} catch (Exception e) {
				System.err.println("LCAJServletDispatcher: Can not instantiate servlet class "+targetServlet+" !");
				request.sendError(404);
				return;
			}
		}

		// The original URL pattern, session and request are passed on unchanged, so the target
		// reads the request body itself.
		servlet.request(urlPattern, session, request);
	}

}
