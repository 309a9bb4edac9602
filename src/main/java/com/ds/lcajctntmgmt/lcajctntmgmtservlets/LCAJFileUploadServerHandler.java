/*
 * Uploads one file into a vault and checks it in as a Document under a newly created document
 * revision. prepareVaultStream runs first: it creates the revision object, opens a vault output
 * stream for it and keeps both in instance fields. The caller writes the file bytes into that
 * stream. complete then reads the stream's vault document UUID and runs the check-in command
 * against the revision's UUID. prepareReturnMessage builds the XML reply and, on success, reads
 * requested attributes from the stored revision, so complete and a SUCCESS reply both depend on an
 * earlier successful prepareVaultStream on the same instance.
 */
package com.ds.lcajctntmgmt.lcajctntmgmtservlets;

import com.dassault_systemes.catjsystem.CATSession;
import com.dassault_systemes.enovwebsrvr.ews0infra.factory.ENOVCommandFactory;
import com.dassault_systemes.enovwebsrvr.ews0infra.factory.ENOVTypeFactory;
import com.dassault_systemes.enovwebsrvr.ews0infra.infra.ENOVTypeMask;
import com.dassault_systemes.enovwebsrvr.ews0infra.infra.ENOVWebType;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVIClientCommand;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVICommand;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVIDataObject;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVILogonToken;
import com.dassault_systemes.enovwebsrvr.ews0infra.interfaces.ENOVIType;
import com.dassault_systemes.enovwebsrvr.ews0infra.utils.DocumentUtilities;
import com.dassault_systemes.enovwebsrvr.ews0infra.utils.VaultDocOutputStream;
import com.dassault_systemes.enovwebsrvr.ews0infra.utils.WSTrace;
import com.dassault_systemes.enovwebsrvr.ews0infra.utils.WSTraceMgr;
import com.dassault_systemes.enovwebsrvr.ews0wrapper.V5XtendedDataObject;
import com.dassault_systemes.pprnblcabase.factory.ENOVCustomFactory;
import com.dassault_systemes.pprnblcabase.utils.LCAJDialogUtils;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class LCAJFileUploadServerHandler implements LCAJFileUploadServerHandlerIF
{

	/**
	 * Used both as the trace name and as the prefix of each traced method name.
	 */
	private static final String			TRACE_NAME						= "LCAJFileUploadServerHandler";

	/**
	 * Set by prepareVaultStream and read by complete to get the UUID of the vault document the
	 * upload was written to.
	 */
	private VaultDocOutputStream _vaultStream;

	/**
	 * The created revision; complete checks the Document in against its UUID and
	 * prepareReturnMessage reads custom attributes from it.
	 */
	private ENOVIDataObject _docRev;

	/**
	 * Handler error codes run from 20 to 26, so they do not overlap the interface codes 0 to 5
	 * that the servlet also sends.
	 */
	private static final int				DOCUMENT_REVISION_ERROR			= 20;

	private static final int				GET_VAULT_STREAM_ERROR			= 21;

	private static final int				CHECKIN_DOCUMENT_ERROR			= 22;

	private static final int				MISSING_WEBTYPE					= 23;

	private static final int				MISSING_VAULTNAME				= 24;

	private static final int				FILESIZE_ZERO					= 25;

	private static final int				SESSION_TIMEOUT					= 26;



	/*
	 * At this point we want to get the stream to put the document in:
	 * We must first create a new data object of a DocRev Type (or of a
	 * sub DocRev type if the hidden Type parameter is passed)
	 * The object returned is associated to a stream that will create the document in the vault
	 * The stream is returned in streamObjHolder[0]; errors are returned as codes.
	 */
	public int prepareVaultStream(
			CATSession session,
			Hashtable hashtable,
			Object streamObjHolder[])
	{
		// Cleared first so that every early return leaves the holder null, which is what the
		// servlet tests to decide that no upload should happen.
		streamObjHolder[0] = null;

		String sDocRev = (String) hashtable.get("ENOVIAType");
		if (sDocRev==null)
			return MISSING_WEBTYPE;
		String sVaultName = (String) hashtable.get("SelectedVault");
		if (sVaultName==null)
			return MISSING_VAULTNAME;

		try
		{

			// A null logon token is reported as SESSION_TIMEOUT, before any object is created.
			ENOVILogonToken logonToken = LCAJDialogUtils.getLogonToken(session);
			if (logonToken == null)
				return SESSION_TIMEOUT;

			//create a new DocRev
			ENOVIDataObject newDocRev = ENOVTypeFactory.getTypeEngine(logonToken).createInstance(sDocRev);

			//if WebType passed in Hidden "ENOVIA Type" parameter is not a subtype of DocRevision, then keep DocRevision
			if (! ENOVWebType.getWebType(sDocRev).isA("DocRevision"))
				sDocRev = "DocRevision";

			//create the object through the type's create command
			ENOVIClientCommand command = ENOVCommandFactory.createClientCommand(ENOVWebType.getWebType(sDocRev).getCreateCommand(), logonToken);
			// The new instance is handed to the create command under the key "object", and the
			// created object is read back under the same key. The instance was made with the
			// requested type, while the command comes from the possibly reset type name.
			command.setParameter("object", newDocRev, false);
			// On failure the holder stays null and the servlet sends DOCUMENT_REVISION_ERROR.
			if (!command.execute()) {
				return DOCUMENT_REVISION_ERROR;

			}
			//a data object is created, extract it
			_docRev = (ENOVIDataObject) command.getObjectResult("object");

			// The type definition is looked up for the possibly reset type name in the "Create"
			// context. The remap below happens only when the created object exists, its object
			// type differs from that definition's web type name, and the definition's query driver
			// is "V5X".
			ENOVIType wty = ENOVCustomFactory.getTypeDefinition(sDocRev, null, "Create", session);
			//if created object is a V5 XtendedObject, remap to enovia Type
			if ((_docRev != null) && (!wty.getWebTypeName().equals(_docRev.getObjectType())) && (wty.getQueryDriver().equals("V5X"))){
				_docRev = V5XtendedDataObject.createFrom(_docRev, wty.getWebTypeName(),
							ENOVTypeMask.READ_MASK, logonToken); 
			}
			// getTarget hides its own exceptions and returns null on any failure, so that case
			// surfaces as GET_VAULT_STREAM_ERROR.
			_vaultStream = getTarget(_docRev, sVaultName, logonToken);

			
			if (_vaultStream==null)
				return GET_VAULT_STREAM_ERROR;
		}
		catch (Exception e)
		{
			// Exceptions from the type engine, the commands or the remap are reported as
			// DOCUMENT_REVISION_ERROR.
			e.printStackTrace(System.err);
			return DOCUMENT_REVISION_ERROR;
		}

		// The holder is filled only on this path, so a non-null holder always comes with SUCCESS.
		streamObjHolder[0] = _vaultStream;
		return SUCCESS;
	}

	/*
	 * prepare the XML return message; on success, the custom attributes
	 * requested by the client are read from the DocRev
	 */
	public String prepareReturnMessage(
			CATSession session,
			Hashtable hashtable,
			int errorCode)
	{
		
		// A missing "CustomAttributes" entry gives an empty list, so a success reply then holds an
		// empty CustomMessage element.
		Vector listOfCustomAttributes = extractCustomAttributes((String) hashtable.get("CustomAttributes"));
		
		StringBuffer sbReturn = new StringBuffer();
		sbReturn.append("<Message>");
		sbReturn.append("<Status value=\"");
		// For a failure with code 22 the reply is <Message><Status value="failure"
		// ><Error>22</Error></Status></Message>.
		if (errorCode == SUCCESS) {
			sbReturn.append("success\" >");
		}
		else {
			sbReturn.append("failure\" >");
			sbReturn.append("<Error>");
			sbReturn.append(errorCode + "");
			sbReturn.append("</Error>");
		}
		sbReturn.append("</Status>");
		// Each requested name is read from _docRev, so this branch relies on prepareVaultStream
		// having set it. Attributes whose value is null are left out. For example, "a; b" causes
		// two lookups and at most two Attribute elements.
		if (errorCode == SUCCESS) {
			sbReturn.append("<CustomMessage>");
			for (int i=0; i<listOfCustomAttributes.size(); i++){
				Object obj = _docRev.getAttrValue((String)listOfCustomAttributes.elementAt(i));

				if (obj != null) {
					sbReturn.append("<Attribute name=\"");
					// Both name and value are escaped because they sit inside double-quoted XML
					// attributes.
					sbReturn.append(escapeXml(String.valueOf(listOfCustomAttributes.elementAt(i))));
					sbReturn.append("\" value=\"");
					sbReturn.append(escapeXml(obj.toString()));
					sbReturn.append("\" />");
				}
			}
			sbReturn.append("</CustomMessage>");
				
		}
		sbReturn.append("</Message>");
		System.out.println("return Message:");
		System.out.println(sbReturn);
		return sbReturn.toString(); 
	}

	// escapes text placed inside an XML attribute value
	private static String escapeXml(String text) {
		// Replaces &, <, > and " with their entities, for example a"b&c becomes a&quot;b&amp;c.
		// The apostrophe is left as it is, which is enough because every caller places the text
		// inside double quotes.
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<text.length(); i++){
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * Splits on commas, semicolons and spaces. Runs of separators give no empty entries and
	 * duplicates are kept, so "x,,y y" gives [x, y, y].
	 */
	private Vector extractCustomAttributes(String token) {
		
		Vector tokens = new Vector();
		
		StringTokenizer st = new StringTokenizer(token == null ? "" : token,",; "  );
		
		while (st.hasMoreTokens()){
			tokens.add(st.nextToken());
		}
		return tokens;
	}

	/**
	 * Wraps the vault stream lookup in a trace. A null stream and any exception both produce null,
	 * so the caller only has to check for null. The finally block ends the trace on every path.
	 */
	private VaultDocOutputStream getTarget(final ENOVIDataObject target, String vaultName, ENOVILogonToken token)
	{
		WSTrace trace = WSTraceMgr.startMethod(TRACE_NAME,TRACE_NAME+ "::getTarget()");
		try {

			//trying to open a vault transaction...
			trace.println("start a vault transaction");
			VaultDocOutputStream vaultStream = DocumentUtilities.getVaultDocOutputStream(target, vaultName, token);
			trace.println("new vaultStream = " + vaultStream);
			
			if(vaultStream != null)
				return vaultStream;
			else{
				trace.printError("failed to get vault document output stream");
				return null;
			}
		
		} catch (Exception e) {
			trace.printError(e);
		return null;
		}
		finally
		{
			trace.endMethod();
		}

	}




	/*
	 * At this point we want to check in the document:
	 * FilePath is passed to the vault in the V_last_ci_path attribute, along with the other file attributes
	 */
	public String complete(
			CATSession session,
			Hashtable hashtable)
	{
		 WSTrace trace = WSTraceMgr.startMethod(TRACE_NAME,TRACE_NAME + "::complete");
		 
         String sVaultName = (String) hashtable.get("SelectedVault");
         String filePath= (String) hashtable.get("FilePath");
         String fileName = (String) hashtable.get("FileName");
         String sFileSize = (String) hashtable.get("FileSize");
        
         
         
         // FileSize is parsed again here, separately from the servlet's parse, and only a value of
         // exactly zero is refused below.
         long fileSize = Long.parseLong(sFileSize);
         // The UUID identifies the vault document just written through the stream. It is passed to
         // the check-in as V_VaultDoc, and a null value is reported as VAULT_WRITE_ERROR.
         byte[] vaultDocUUID = _vaultStream.getVaultDocUUID();

         
          
         //just assume for now that output type has been set to Document
         String outputtype = "Document"; 
         
         try
         {
                 ENOVILogonToken logonToken = LCAJDialogUtils.getLogonToken(session);
                 if (logonToken == null)
						return prepareReturnMessage(session, hashtable, SESSION_TIMEOUT);
                 
                 // Together with endTime this measures only the check-in round trip, and the
                 // result is printed to standard output.
                 long startTime = System.currentTimeMillis();

                 //create a new Document instance
                 ENOVIDataObject document = ENOVTypeFactory.getTypeEngine(logonToken).createInstance(outputtype);
                 
                 ENOVICommand commandDocument = ENOVCommandFactory.getCommandEngine(logonToken);
                 // Starts at true, but both early branches below return, so reaching the result
                 // check means execute has run.
                 boolean booleanResult = true;
                 // The check-in runs against the revision's UUID, and the new Document goes in
                 // under "object". The attributes set below are the ones it carries.
                 commandDocument.setCommandName("DocumentCheckInCmd");
                 commandDocument.setObject(_docRev.getObjectUUID());
                 commandDocument.addParameter("object",document);
                 
                 
                 
                 trace.println("fileName = " + fileName);
                 trace.println("fileSize = " + fileSize);
                 trace.println("vaultDocUUID = " + vaultDocUUID);

                 
                 // A missing FilePath is replaced with a fixed placeholder so V_last_ci_path
                 // always gets a value.
                 if (filePath==null){
                	 filePath = "web_client_path";
                 }
                 
                 
                 trace.println("filePath = " + filePath);
                 
                 // The UUID is checked before the size, so an empty upload with no vault document
                 // is reported as VAULT_WRITE_ERROR, not FILESIZE_ZERO.
                 if (vaultDocUUID == null)
                 {
					trace.printError("vaultDocUUID is null");
					return prepareReturnMessage(session, hashtable, VAULT_WRITE_ERROR);
                 }
                 else if (fileSize == 0L)
                 {
                    trace.println("File is of size 0KB.");
                    return prepareReturnMessage(session, hashtable, FILESIZE_ZERO);
                 }
                 else{
                    document.setAttrValue("V_last_ci_name", fileName);
                    document.setAttrValue("V_last_ci_path", filePath);
                    document.setAttrValue("V_last_ci_host", "web_client");
                    document.setAttrValue("V_control_code", "1");
                    document.setAttrValue("V_IsURL", "FALSE");
                    // The format type comes from the file name's extension and falls back to
                    // application/octet-stream.
                    String mimeType = getMimeType(fileName);
                    document.setAttrValue("V_format_type", mimeType);
                    document.setAttrValue("V514_FileSize", String.valueOf(fileSize));
                    // The vault document UUID and vault name are command parameters, not Document
                    // attributes.
                    commandDocument.addParameter("V_VaultDoc", vaultDocUUID);
                    commandDocument.addParameter("V_VaultName", sVaultName);
                 
                    //ensure non existing are initialized to avoid data object/Type differences
                    document.setAttrValue("V_last_co_name","");
                    document.setAttrValue("V_last_co_host","");
                    document.setAttrValue("V_last_co_path","");
                    document.setAttrValue("V505_SubMimeType","");
                    document.setAttrValue("V505_CreationDate","");
                    document.setAttrValue("V505_LastModified","");
             
                   
                   
                    
                    booleanResult = commandDocument.execute();
                    long endTime = System.currentTimeMillis();
                    System.out.println("TRACE - server call time" +(endTime - startTime) );
                    
                 }


                if (booleanResult)
                {
             	   // Success needs both a true execute and at least one result object. Anything
             	   // else is reported as CHECKIN_DOCUMENT_ERROR.
             	   ENOVIDataObject[] results = commandDocument.getResults();
             	   if (results != null && results.length >= 1) {
             		  return prepareReturnMessage(session, hashtable, SUCCESS);
             	   }
             	   else
 					{
 						return prepareReturnMessage(session, hashtable, CHECKIN_DOCUMENT_ERROR);
 					}
                }
                else
                {
					return prepareReturnMessage(session, hashtable, CHECKIN_DOCUMENT_ERROR);
                }                 
         }
         catch (Exception e)
         {
 			// Any exception during check-in still yields an XML reply, with code
 			// CHECKIN_DOCUMENT_ERROR.
 			trace.printError(e);
 			return prepareReturnMessage(session, hashtable, CHECKIN_DOCUMENT_ERROR);
         }
 		finally
 		{
 			trace.endMethod();
 		}

	}
	
	/**
	 * Takes the text after the last dot and asks the registry class, found by name through
	 * reflection, for its type. Examples: "a.pdf" is looked up as "pdf", while ".cfg" (dot at 0),
	 * "a." (nothing after the dot) and "abc" (no dot) get application/octet-stream at once.
	 */
	private String getMimeType(String name) {
		 WSTrace trace = WSTraceMgr.startMethod(TRACE_NAME,TRACE_NAME + "::getMimeType");
		try{
		
		String mimetype = null;
		
		trace.println("WASServerRuntime = " + System.getProperty("WASServerRuntime"));
		int index = name.lastIndexOf(".");
		if (index <= 0 || index + 1 >= name.length()){
			return "application/octet-stream" ;
		}
		
		String ext = name.substring(index + 1);
		
		trace.println ("ext = " + ext);
		
			
		// look up the MIME type for the extension through the portal registry, by reflection
		Class classPortalRegistry = Class.forName("com.dassault_systemes.catweb.base.net.registry.PortalRegistry");
		
		// The registry method is static, so it is invoked with a null target. If the class or the
		// method is missing, the exception is caught and the default type is returned.
		Method m = classPortalRegistry.getMethod("getMIMETypesForExtension", new Class[] {String.class});
		
		Object mimetypeObj = m.invoke(null, new Object[] {ext});
		
		trace.println ("mimetypeObj = " + mimetypeObj);
		
		if (mimetypeObj == null){
			return "application/octet-stream" ;
		}
		

		// getType is found on the runtime class of the returned object, not on a declared type.
		m = mimetypeObj.getClass().getMethod("getType", new Class[] {});
		
		
		mimetype  = (String) m.invoke(mimetypeObj, new Object[] {});

		trace.println ("mimetype = " + mimetype);

		if (mimetype == null){
			return "application/octet-stream" ;
		}
		
		
		return mimetype;
		}catch(Exception e){
			trace.printError(e);
		}
		finally
		{
			trace.endMethod();
		
		}
 		// Reached only after an exception has been caught and traced.
 		return "application/octet-stream" ;

	}
}
