package com.ds.lcajctntmgmt.lcajctntmgmtservlets;

import com.dassault_systemes.catjsystem.CATSession;

import java.util.Hashtable;

/**
 * just an example of possible codes :
 */
public interface LCAJFileUploadServerHandlerIF
{


	/**
	 * Codes shared by the servlet and handlers. Implementations may add their own, and this
	 * handler uses 20 to 26.
	 */
	public static final int SUCCESS = 0;

	public static final int SERVER_HTTP_READ_ERROR = 1;

	public static final int MISSING_HANDLER = 2;

	public static final int MISSING_FILENAME = 3;
	
	public static final int HANDLER_HTTP_READ_ERROR = 4;
	
	public static final int VAULT_WRITE_ERROR = 5;
	

	/*
	 * At this point we want to get the stream to put the document in:
	 * We must first create a new data object of a DocRev Type (or of a
	 * sub DocRev type if the hidden Type parameter is passed)
	 * The object returned is associated to a stream that will create the document in the vault
	 * The stream is returned in streamObjHolder[0]
	 * 
	 * returns SUCCESS if ok, an error code otherwise
	 * if streamObjHolder[0] is left null, the caller reports the returned code
	 */
	public abstract int prepareVaultStream(CATSession session, Hashtable hashtable, Object streamObjHolder[]);

	/**
	 * Must build the whole response body for any code, including codes the servlet raises itself
	 * such as MISSING_FILENAME and VAULT_WRITE_ERROR.
	 */
	public abstract String prepareReturnMessage(CATSession session, Hashtable hashtable, int errorCode);
	
	/*
	 * At this point we want to check in the document
	 * 
	 * returns the message to send back to the client
	 * 
	 * this method takes the complete responsibility of creating the result message
	 * 
	 */
	public abstract String complete(CATSession session, Hashtable hashtable) ;

	

}
