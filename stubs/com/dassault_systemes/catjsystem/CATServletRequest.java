// Stand-in for the ENOVIA portal's class CATServletRequest: one HTTP exchange of the portal stand-in.
package com.dassault_systemes.catjsystem;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class CATServletRequest
{
	private final HttpExchange _exchange;

	public CATServletRequest(HttpExchange exchange)
	{
		_exchange = exchange;
	}

	public String getHeader(String name)
	{
		return _exchange.getRequestHeaders().getFirst(name);
	}

	// parameters come from the URL's query string only: the body stays whole for getInput()
	public String getParameter(String name)
	{
		String query = _exchange.getRequestURI().getRawQuery();
		if (query == null)
			return null;
		for (String pair : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8).equals(name))
				return nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
		}
		return null;
	}

	public InputStream getInput()
	{
		return _exchange.getRequestBody();
	}

	public OutputStream getOutput() throws IOException
	{
		_exchange.sendResponseHeaders(200, 0);
		return _exchange.getResponseBody();
	}

	public void sendError(int status) throws IOException
	{
		_exchange.sendResponseHeaders(status, -1);
	}
}
