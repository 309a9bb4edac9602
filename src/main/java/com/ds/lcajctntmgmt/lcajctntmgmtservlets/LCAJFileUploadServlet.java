/*
 * Handles a multipart upload whose form field names, values and file name are Base64 encoded.
 * request parses the leading fields into a Hashtable and creates the handler class named in the
 * "ServerHandler" field. The handler supplies a vault stream, the file bytes are copied from the
 * request body into that stream, and the handler's check-in reply is written back. Everything
 * reads one input stream in order: parseParams stops right after the file part's header line, and
 * the copy methods go on from there. Failures before a handler exists get this class's own failure
 * XML; later failures use the handler's message.
 */
package com.ds.lcajctntmgmt.lcajctntmgmtservlets;

import com.dassault_systemes.catjsystem.CATServlet;
import com.dassault_systemes.catjsystem.CATServletRequest;
import com.dassault_systemes.catjsystem.CATSession;
import com.dassault_systemes.catjsystem.CATTrace;
import com.dassault_systemes.catjsystem.catjsysso.CATBase64Utils;
import com.dassault_systemes.enovwebsrvr.ews0infra.utils.PropertyManager;
import com.dassault_systemes.enovwebsrvr.ews0infra.utils.VaultDocOutputStream;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;

/**
 * this class manages the file upload implementation
 * most of the time it just calls the handler specified as a parameter
 */
public class LCAJFileUploadServlet extends CATServlet 
{
	private static CATTrace _trace= CATTrace.getTrace("LCAJFileUploadServlet");
	/**
	 * The parameter loop runs until it meets the header line that contains this marker, which
	 * marks the file part.
	 */
	private static final String FILENAME = "filename=";
	private static final String FIELDNAME = "name=";
	private static final String URL_PATTERN = "lcajfileupload";

	
       
	public LCAJFileUploadServlet()
	{
		
	}
	
	/**
	 * The steps must run in this order, because each one goes on reading the same request body
	 * where the previous one stopped.
	 */
	public void request(String actionName, CATSession session, CATServletRequest request) throws IOException
	{
		InputStream input = null;
		// The boundary comes from the header before the body is read. It is null when the header
		// has no "boundary=".
		byte[] boundary = extractBoundary(request.getHeader("Content-Type"));

		Hashtable hashtable = null;
		try{
			input = request.getInput();
			hashtable = parseParams(input);
		}catch (Exception e){		
			// Any exception while parsing, including a body that ends early, is reported as code 1
			// with the servlet's own message, because no handler exists yet.
			writeReturnMessage(request,prepareReturnMessage(LCAJFileUploadServerHandlerIF.SERVER_HTTP_READ_ERROR));
			return;
		}
			
		
		
		LCAJFileUploadServerHandlerIF handler = null;
			
		
		
		if (hashtable.get("ServerHandler")==null){
			writeReturnMessage(request,prepareReturnMessage(LCAJFileUploadServerHandlerIF.MISSING_HANDLER));
			return;
		}
		String className = (String)hashtable.get("ServerHandler");
		try{
			// The class is loaded without initialization by this class's loader and must implement
			// the handler interface. Otherwise asSubclass throws, and the error is reported as
			// MISSING_HANDLER. newInstance also needs a public no-argument constructor.
			Class cls = Class.forName(className, false, LCAJFileUploadServlet.class.getClassLoader()).asSubclass(LCAJFileUploadServerHandlerIF.class);
			handler = (LCAJFileUploadServerHandlerIF)cls.newInstance();
		}catch (Exception e ){
			writeReturnMessage(request,prepareReturnMessage(LCAJFileUploadServerHandlerIF.MISSING_HANDLER));
			return;
		}
		
		if (hashtable.get("FileName")==null){
			writeReturnMessage(request,handler.prepareReturnMessage(session, hashtable,LCAJFileUploadServerHandlerIF.MISSING_FILENAME));
			return;
		}
		
		// Stays -1 when FileSize is missing or does not parse, and then the boundary scan copy is
		// used.
		long fileSize = -1;
		
		if (hashtable.get("FileSize")!=null){
			try{
				// Parsed as an int, so a value such as "3000000000" fails, leaves -1 and falls
				// back to the scan.
				fileSize = Integer.parseInt((String)hashtable.get("FileSize"));
			} 
			catch (Exception e){
			}
		}
		
		// A one-element array lets the handler return the stream alongside its error code.
		Object streamObjHolder[] = new Object[1];
		streamObjHolder[0] = null;
		int errorCode = handler.prepareVaultStream(session, hashtable, streamObjHolder);
		
		// The holder is tested instead of errorCode, and whatever code the handler returned goes
		// into its reply.
		if (streamObjHolder[0] == null){
			writeReturnMessage(request,handler.prepareReturnMessage(session, hashtable, errorCode));
			return;
		}
		
		boolean success;
		
		VaultDocOutputStream stream = (VaultDocOutputStream) streamObjHolder[0];
		
		// For example, FileSize "1024" copies exactly 1024 bytes and then expects the boundary.
		// Zero or a negative size scans for the boundary instead.
		if (fileSize > 0) {
			success = writeToVault2(stream , input, boundary, fileSize);
		} else{
			success = writeToVault(stream, input, boundary);
		}
		// The vault stream is closed after either copy method, even one that failed, and errors on
		// close are ignored.
		try{
			stream.close();
		}catch (IOException e){
		}
		
		
		if (!success){
			writeReturnMessage(request,handler.prepareReturnMessage(session, hashtable, LCAJFileUploadServerHandlerIF.VAULT_WRITE_ERROR));
			return;
		}
			
		
		//file is in the vault, let the handler check in the document
		writeReturnMessage(request,handler.complete(session,hashtable));
		
	}
	
	/**
	 * Used only before a handler exists, so it always reports failure and has the same XML shape
	 * as the handler's failure reply.
	 */
	private String prepareReturnMessage(int errorCode) {
		StringBuffer sbReturn = new StringBuffer();
		sbReturn.append("<Message>");
		sbReturn.append("<Status value=\"failure\" >");
		sbReturn.append("<Error>");
		sbReturn.append(errorCode + "");
		sbReturn.append("</Error>");
		sbReturn.append("</Status>");
		sbReturn.append("</Message>");
		return sbReturn.toString(); 
	}

	/**
	 * Keeps a window of boundary-length bytes in a circular buffer whose oldest byte is at idx.
	 * While the window differs from the boundary, the oldest byte is written and replaced with the
	 * next input byte. With boundary "\r\n--AB" and body "xy\r\n--AB": the window "xy\r\n--" does
	 * not match, so x is written and A read; "y\r\n--A" does not match, so y is written and B
	 * read; "\r\n--AB" matches, and the output is "xy".
	 */
	private boolean writeToVault(VaultDocOutputStream vaultDocOutputStream, InputStream input, byte[] boundary) {
		
				
		long startTime = System.currentTimeMillis();
		try
		{
			// it is a bufferdoutputstream to improve performance
			//its size is the "VaultClient_BlockSize" parameter
			int blockSize = PropertyManager.getIntegerValue("VaultClient", "VaultClient_BlockSize", 1048576);
			
			BufferedOutputStream output =new BufferedOutputStream(vaultDocOutputStream, blockSize );
			// skip the file part's Content-Type line and the blank line after it
			readLine(input);
			// readLine stops at '\r' and drops the next byte, so these two calls use up both lines
			// including their line endings.
			readLine(input);
			// The window includes the leading "\r\n" of the boundary, so the line break before the
			// closing boundary is never written to the vault.
			byte[] buf = new byte[boundary.length];
			int idx = 0;
			boolean begin = true;
			
			// read the begin, bufer the boundary length
			for (int i=0; i<boundary.length; i++){
				int c = input.read();
				// A body shorter than the boundary fails before any byte is written.
				if (c < 0){ // end of file, boundary not found
					_trace.println("ERROR: boundary not found in begin of file.");
					return false;
				}
				buf[i] = (byte)c;
			}
			for (;;){
				boolean isBoundary = true;
				int k =0;
				for (k=0; k<buf.length; k++){
					int i = (k + idx) % buf.length;
					if (boundary[k] != buf[i]){
						isBoundary = false;
						break;
					}
				}
				if (isBoundary == true){
					// A match on the very first window means an empty file. Nothing was written,
					// so there is nothing to flush.
					if (begin){// boundary right at the start: nothing was written
						break;
					}
					
					output.flush();
					output.close();
					break;
				}
				

				// Only the oldest byte is safe to write, because the rest of the window may still
				// be the start of the boundary.
				output.write(buf[idx]);
				begin = false;
				int c = input.read();
				if (c < 0){ //end of file, boundary not found
					_trace.println("ERROR: boundary not found.");
					return false;
				}
				buf[idx] = (byte)c;
				// Moves idx to the next oldest byte, which is where the next comparison starts.
				idx =(idx + 1) % buf.length;
			}
		}
		catch (Exception e)
		{	
			// Read errors and vault write errors both make the copy fail, and the servlet then
			// replies VAULT_WRITE_ERROR.
			System.err.print("unable to write to vault.");
			e.printStackTrace(System.err);
			return false;
		}
		long endTime = System.currentTimeMillis();
		System.out.println("Elapsed time: read the file and write to the vault" +(endTime - startTime) );
		
		return true;
	}
	
	
	/**
	 * Copies exactly fileSize bytes, then requires the next bytes to equal the whole boundary,
	 * including its leading "\r\n--".
	 */
	private boolean writeToVault2(VaultDocOutputStream vaultDocOutputStream, InputStream input, byte[] boundary, long fileSize) {
		
		long startTime = System.currentTimeMillis();
		try
		{
			// it is a bufferdoutputstream to improve performance
			//its size is the "VaultClient_BlockSize" parameter
			int blockSize = PropertyManager.getIntegerValue("VaultClient", "VaultClient_BlockSize", 1048576);
			
			BufferedOutputStream output =new BufferedOutputStream(vaultDocOutputStream, blockSize );
			// skip the file part's Content-Type line and the blank line after it
			readLine(input);
			readLine(input);
			
			// Reads one byte at a time. The BufferedOutputStream groups the writes into blocks for
			// the vault.
			for (int i=0; i<fileSize; i++){
				int c = input.read();
				if (c < 0){ //premature end of file
					_trace.println("ERROR: premature end of file.");
					System.err.print("ERROR: premature end of file.");
					return false;
				}
				output.write(c);
			}
			output.flush();
			output.close();

			// check if the next bytes are the boundary 
			for (int i=0; i<boundary.length; i++){
				int c = input.read();
				// A mismatch or end of input here returns false after the file bytes have already
				// been flushed and closed into the vault.
				if (c < 0 || c != boundary[i] ){ // end of file, boundary not found
					_trace.println("ERROR: boundary not found at end of file.");
					System.err.print("ERROR: boundary not found at end of file.");
					return false;
				}
			}
		}
		
		catch (Exception e)
		{	
			_trace.println("unable to write to vault.");
			System.err.print("unable to write to vault.");
			
			e.printStackTrace(System.err);
			
			return false;
		}
		
		
		long endTime = System.currentTimeMillis();
		System.out.println("Elapsed time: read the file and write to the vault" +(endTime - startTime) );
		
		return true;
	}
	
	
	/**
	 * Writes the reply as UTF-8 and closes the response writer. A null output stream writes
	 * nothing, and write errors are only logged.
	 */
	private void writeReturnMessage(CATServletRequest request, String message) {
		try{
			OutputStream os = request.getOutput();
			if (os==null)
			{
				return;
			}
			
			OutputStreamWriter osw = new OutputStreamWriter (os, "UTF-8"); 
			BufferedWriter bw = new BufferedWriter (osw);
			PrintWriter pw = new PrintWriter (bw);
			pw.print(message);
			pw.flush();
			pw.close();
			
		}catch(Exception e){
			
			System.err.print("unable to write to HTTP response.");
			
			e.printStackTrace(System.err);
		}
		
	}
	
	/**
	 * Each non-file part is expected as a header line with name="<Base64>", then a blank line, the
	 * Base64 value line and a boundary line. Names and values are decoded as UTF-8, and a repeated
	 * name keeps its last value. If the body ends early, readLine returns null and trim throws,
	 * which request reports as a read error.
	 */
	private Hashtable parseParams(InputStream input) throws IOException {
		Hashtable ht = new Hashtable();
		// skip the first boundary
		String base64BoundaryEntry = readLine(input);		
		// read the first parameter
		base64BoundaryEntry = readLine(input);		
		base64BoundaryEntry = base64BoundaryEntry.trim();
		
		while (base64BoundaryEntry.lastIndexOf(FILENAME) == -1){
			// Parameter name is preceding "name=" and inside quotes      
			int idxName = base64BoundaryEntry.lastIndexOf(FIELDNAME) + FIELDNAME.length() + 1;
			// After trim, the value between the quotes runs from just past `name="` to the last
			// character, which must be the closing quote.
			String name = base64BoundaryEntry.substring(idxName, base64BoundaryEntry.length() -1 );
			
			base64BoundaryEntry = readLine(input);		
			// read value
			base64BoundaryEntry = readLine(input);		
			String base64Value = base64BoundaryEntry.trim(); 
			String pname = new String(CATBase64Utils.decode(name), "UTF8");
			base64Value = new String(CATBase64Utils.decode(base64Value), "UTF8");
			ht.put(pname, base64Value);
			System.out.println(pname + ":" + base64Value);
			
			// skip the boundary line
			base64BoundaryEntry = readLine(input);		
			// read the next parameter
			base64BoundaryEntry = readLine(input);		
			base64BoundaryEntry = base64BoundaryEntry.trim();
		}
		// if we arrived here, the file name parameter has been reached
        int idxName = base64BoundaryEntry.lastIndexOf(FILENAME) + FILENAME.length() + 1;
        // The file name is cut out the same way and stored under "FileName" last, replacing any
        // field that used that name.
        String base64FileName = base64BoundaryEntry.substring(idxName, base64BoundaryEntry.length() -1 );
        
        String fileName = new String(CATBase64Utils.decode(base64FileName), "UTF8");
        System.out.println("file name: " + fileName);
        
        ht.put("FileName", fileName);
        
        return ht;
	}
	
	/**
	 * Reads bytes up to '\r', skips the following byte without checking it, and decodes the rest
	 * as UTF-8, so "abc\r\n" gives "abc". End of input returns null, even when some bytes of the
	 * line were already read.
	 */
	private String readLine(InputStream input) throws IOException {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (;;){
			int c = input.read();
			if (c <0 ) return null;
			if (c == '\r'){
				c = input.read();
				break;
			}
			out.write((byte)c);
		}
		return out.toString("UTF8");
		
	}
	
	// Constructs the boundary pattern
	public byte[] extractBoundary(String contentType){
		// Takes the text after the last "boundary=" and adds "\r\n--" in front, so
		// "multipart/form-data; boundary=XYZ" gives the 7 bytes "\r\n--XYZ". The getBytes call
		// uses the platform's default charset.
		int idx = contentType.lastIndexOf("boundary=");
		if (idx == -1) {
			System.out.println("Boundary not found");
			return null;
		}  
		String boundarypattern = contentType.substring(idx + 9);
		byte[] bBoundary = boundarypattern.getBytes();
		

		byte[] result = new byte[bBoundary.length + 4];
		// the boundary line ends with "\r\n"
		// so we must read 2 chars before the boundary occurs
		// to detect the end of the boundary
		result[0] = (byte)'\r';
		result[1] = (byte)'\n';
		// The boundary start with "\r\n--"
		result[2] = (byte)'-';
		result[3] = (byte)'-';
		System.arraycopy(bBoundary, 0, result, 4, bBoundary.length);
		
		return result;
	}
}
