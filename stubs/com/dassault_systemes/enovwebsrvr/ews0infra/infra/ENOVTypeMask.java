// Stand-in for the ENOVIA portal's class ENOVTypeMask.
package com.dassault_systemes.enovwebsrvr.ews0infra.infra;

public class ENOVTypeMask
{
	public static final int READ_MASK = 1;
}
