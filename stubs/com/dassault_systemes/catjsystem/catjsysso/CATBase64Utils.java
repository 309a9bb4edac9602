// Stand-in for the ENOVIA portal's class CATBase64Utils.
package com.dassault_systemes.catjsystem.catjsysso;

import java.util.Base64;

public class CATBase64Utils
{
	public static byte[] decode(String text)
	{
		return Base64.getDecoder().decode(text);
	}
}
