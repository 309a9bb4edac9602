// Stand-in for the ENOVIA portal's class LCAJDialogUtils.
package com.dassault_systemes.pprnblcabase.utils;

import com.dassault_systemes.catjsystem.CATSession;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVILogonToken;

public class LCAJDialogUtils
{
	// the session's token, or null when it has none
	public static ENOVILogonToken getLogonToken(CATSession session)
	{
		return session.getLogonToken();
	}
}
