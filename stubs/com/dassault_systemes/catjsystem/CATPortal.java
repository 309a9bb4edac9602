// Stand-in for the ENOVIA web portal itself: serves HTTP on 127.0.0.1 and hands each request,
// with a logged-on CATSession, to LCAJServletDispatcher under the last segment of its path.
package com.dassault_systemes.catjsystem;

import com.dassault_systemes.enovwebsrvr.ews0infra.infra.ENOVLogonToken;
import com.ds.lcajctntmgmt.lcajctntmgmtservlets.LCAJServletDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class CATPortal
{
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			CATSession session = new CATSession(new ENOVLogonToken(System.getProperty("user.name")));
			try {
				new LCAJServletDispatcher().request(path.substring(path.lastIndexOf('/') + 1), session, new CATServletRequest(exchange));
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("portal stand-in serving on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
