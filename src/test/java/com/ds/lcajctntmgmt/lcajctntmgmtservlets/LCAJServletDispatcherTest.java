/*
 * Checks that the dispatcher behind CATPortal answers 404 when TargetServlet is missing, names no
 * existing class, or names a class that is not a servlet, and that it does not initialize that
 * class.
 */
package com.ds.lcajctntmgmt.lcajctntmgmtservlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dassault_systemes.catjsystem.CATPortal;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class LCAJServletDispatcherTest
{
	/**
	 * Only NotAServlet's static initializer sets this, so it stays false unless the dispatcher
	 * initializes the class.
	 */
	static boolean notAServletLoaded;

	public static class NotAServlet
	{
		static {
			notAServletLoaded = true;
		}
	}

	@Test
	void answers404WithoutALoadableTargetServlet() throws Exception
	{
		// The finally block stops the server even when an assertion fails.
		HttpServer portal = CATPortal.start(0);
		try {
			String url = "http://" + portal.getAddress().getHostString() + ":" + portal.getAddress().getPort() + "/lcajfileupload";
			assertEquals(404, status(url));
			assertEquals(404, status(url + "?TargetServlet=com.ds.lcajctntmgmt.NoSuchServlet"));
			assertEquals(404, status(url + "?TargetServlet=" + NotAServlet.class.getName()));
			assertFalse(notAServletLoaded);
		} finally {
			portal.stop(0);
		}
	}

	private static int status(String url) throws Exception
	{
		// An empty POST is sent and its body is discarded; only the status code is compared.
		HttpRequest request = HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.noBody()).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
	}
}
