// Stand-in for the ENOVIA portal's logon token of one user.
package com.dassault_systemes.enovwebsrvr.ews0infra.infra;

import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVILogonToken;

public class ENOVLogonToken implements ENOVILogonToken
{
	private final String _user;

	public ENOVLogonToken(String user)
	{
		_user = user;
	}

	public String toString()
	{
		return _user;
	}
}
