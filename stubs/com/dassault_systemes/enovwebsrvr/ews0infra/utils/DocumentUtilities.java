// Stand-in for the ENOVIA portal's class DocumentUtilities: a vault is a folder under the
// vault root (system property VaultRoot, default "vault"), each document a file named by its UUID.
package com.dassault_systemes.enovwebsrvr.ews0infra.utils;

import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVIDataObject;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVILogonToken;

import java.io.File;
import java.io.IOException;
import java.util.HexFormat;
import java.util.UUID;

public class DocumentUtilities
{
	public static VaultDocOutputStream getVaultDocOutputStream(ENOVIDataObject docRev, String vaultName, ENOVILogonToken token) throws IOException
	{
		byte[] uuid = newUUID();
		File file = getVaultDocFile(vaultName, uuid);
		if (!file.getParentFile().isDirectory())
			return null;
		return new VaultDocOutputStream(file, uuid);
	}

	public static File getVaultDocFile(String vaultName, byte[] vaultDocUUID)
	{
		return new File(new File(System.getProperty("VaultRoot", "vault"), vaultName), HexFormat.of().formatHex(vaultDocUUID));
	}

	public static byte[] newUUID()
	{
		UUID uuid = UUID.randomUUID();
		return HexFormat.of().parseHex(uuid.toString().replace("-", ""));
	}
}
