// Stand-in for the ENOVIA portal's class VaultDocOutputStream: writes one new vault document.
package com.dassault_systemes.enovwebsrvr.ews0infra.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class VaultDocOutputStream extends FileOutputStream
{
	private final byte[] _vaultDocUUID;

	VaultDocOutputStream(File file, byte[] vaultDocUUID) throws FileNotFoundException
	{
		super(file);
		_vaultDocUUID = vaultDocUUID;
	}

	public byte[] getVaultDocUUID()
	{
		return _vaultDocUUID;
	}
}
