// Stand-in for the ENOVIA portal's class CATSession: holds the user's logon token.
package com.dassault_systemes.catjsystem;

import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVILogonToken;

public class CATSession
{
	private final ENOVILogonToken _logonToken;

	public CATSession(ENOVILogonToken logonToken)
	{
		_logonToken = logonToken;
	}

	public ENOVILogonToken getLogonToken()
	{
		return _logonToken;
	}
}
