/*
 * Runs uploads end to end through the CATPortal HTTP server and checks both the XML the servlet
 * answers and the bytes left in the vault folders. The server is started once for the class on a
 * free loopback port. VaultRoot points at a temporary folder that holds one vault folder per test,
 * so each test can read back exactly one stored file. Each test builds a multipart body with
 * upload(), posts it, and compares the whole reply string. The error test also calls
 * LCAJFileUploadServerHandler directly to reach a case the portal never sends, a session without a
 * logon token.
 */
package com.ds.lcajctntmgmt.lcajctntmgmtservlets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dassault_systemes.catjsystem.CATPortal;
import com.dassault_systemes.catjsystem.CATSession;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LCAJFileUploadServletTest
{
	/**
	 * The content holds lone CRs, CRLFs, dashes and a "--C--" run that look like pieces of a
	 * multipart delimiter, so an upload only matches if none of them ends the part early. It also
	 * holds two non-ASCII characters, which take two UTF-8 bytes each, so CONTENT.length counts
	 * bytes, not characters.
	 */
	private static final byte[] CONTENT = "line\r\r\n-\r\n--\r\n--C-- \u00e9\u00ff end".getBytes(StandardCharsets.UTF_8);

	/**
	 * As a static field it is created before startPortal runs and is shared by all tests in the
	 * class.
	 */
	@TempDir
	static Path vaultRoot;

	private static HttpServer portal;

	/**
	 * Only NotAHandler's static initializer sets this, and a class literal does not run that
	 * initializer. The flag stays false unless the upload path initializes the class named in
	 * ServerHandler.
	 */
	static boolean notAHandlerLoaded;

	public static class NotAHandler
	{
		static {
			notAHandlerLoaded = true;
		}
	}

	@BeforeAll
	static void startPortal() throws Exception
	{
		// Vault files are resolved against this property, so it must be set before any upload.
		System.setProperty("VaultRoot", vaultRoot.toString());
		// Each test uses its own vault. "NoSuchVault" is deliberately not created, so that vault
		// answers error 21.
		for (String vault : new String[] { "Known", "Unknown", "Errors" })
			Files.createDirectory(vaultRoot.resolve(vault));
		// Port 0 lets the system pick a free port; upload() reads the real port back from the
		// server address.
		portal = CATPortal.start(0);
	}

	@AfterAll
	static void stopPortal()
	{
		portal.stop(0);
	}

	@Test
	void uploadsAFileOfKnownSizeAndAnswersItsAttributes() throws Exception
	{
		Map<String, String> fields = fields("Known", String.valueOf(CONTENT.length));
		fields.put("CustomAttributes", "V_last_ci_name,V514_FileSize,V_format_type");
		// The file name comes back XML-escaped: & becomes &amp; and the quote becomes &quot;. The
		// attributes follow the order of CustomAttributes, and .txt maps to text/plain.
		assertEquals("<Message><Status value=\"success\" ></Status><CustomMessage>"
				+ "<Attribute name=\"V_last_ci_name\" value=\"a&amp;&quot;b.txt\" />"
				+ "<Attribute name=\"V514_FileSize\" value=\"" + CONTENT.length + "\" />"
				+ "<Attribute name=\"V_format_type\" value=\"text/plain\" />"
				+ "</CustomMessage></Message>", upload(fields, "a&\"b.txt", CONTENT, true));
		assertArrayEquals(CONTENT, vaultFile("Known"));
	}

	@Test
	void uploadsAFileOfUnknownSizeUpToTheBoundary() throws Exception
	{
		// A size of -1 makes the servlet find the end of the file at the closing boundary. The
		// check below shows that the CRLF before "--B--" is not stored with the content.
		Map<String, String> fields = fields("Unknown", "-1");
		fields.put("CustomAttributes", "V_format_type");
		assertEquals("<Message><Status value=\"success\" ></Status><CustomMessage>"
				+ "<Attribute name=\"V_format_type\" value=\"application/octet-stream\" />"
				+ "</CustomMessage></Message>", upload(fields, "data.unknownext", CONTENT, true));
		assertArrayEquals(CONTENT, vaultFile("Unknown"));
	}

	@Test
	void answersEachErrorWithItsCode() throws Exception
	{
		String size = String.valueOf(CONTENT.length);
		Map<String, String> fields = fields("Errors", size);
		// Error 2 is expected for a missing handler field, for a class that does not exist, and
		// for a class that exists but is not a handler.
		fields.remove("ServerHandler");
		assertEquals(failure(2), upload(fields, "a.txt", CONTENT, true));
		fields.put("ServerHandler", "com.ds.lcajctntmgmt.NoSuchHandler");
		assertEquals(failure(2), upload(fields, "a.txt", CONTENT, true));
		fields.put("ServerHandler", NotAHandler.class.getName());
		assertEquals(failure(2), upload(fields, "a.txt", CONTENT, true));
		assertFalse(notAHandlerLoaded);
		// With no file name, the body closes right after the fields, so there is no file part at
		// all.
		assertEquals(failure(1), upload(fields("Errors", size), null, null, false));
		// These three bodies give error 5: a known size with no closing boundary, an unknown size
		// with no closing boundary, and a declared size one byte short of the content sent.
		assertEquals(failure(5), upload(fields("Errors", size), "a.txt", CONTENT, false));
		assertEquals(failure(5), upload(fields("Errors", "-1"), "a.txt", CONTENT, false));
		assertEquals(failure(5), upload(fields("Errors", String.valueOf(CONTENT.length - 1)), "a.txt", CONTENT, true));
		fields = fields("Errors", size);
		fields.remove("ENOVIAType");
		assertEquals(failure(23), upload(fields, "a.txt", CONTENT, true));
		fields = fields("Errors", size);
		fields.remove("SelectedVault");
		assertEquals(failure(24), upload(fields, "a.txt", CONTENT, true));
		// Removing CustomAttributes as well still gives 24.
		fields.remove("CustomAttributes");
		assertEquals(failure(24), upload(fields, "a.txt", CONTENT, true));
		assertEquals(failure(21), upload(fields("NoSuchVault", size), "a.txt", CONTENT, true));
		// An empty file declared with size 0 is refused with 25.
		assertEquals(failure(25), upload(fields("Errors", "0"), "a.txt", new byte[0], true));
		// None of the failed uploads above may leave a vault file open.
		assertEquals(0, openVaultFiles());

		// The handler takes a Hashtable, which rejects null values; none of the fields are null.
		Hashtable<String, String> params = new Hashtable<>(fields("Errors", size));
		CATSession loggedOut = new CATSession(null);
		LCAJFileUploadServerHandler handler = new LCAJFileUploadServerHandler();
		// This one-element array is where the handler puts the vault stream it opens; with no
		// logon token it stays empty.
		Object[] streamObjHolder = new Object[1];
		int errorCode = handler.prepareVaultStream(loggedOut, params, streamObjHolder);
		assertNull(streamObjHolder[0]);
		assertEquals(failure(26), handler.prepareReturnMessage(loggedOut, params, errorCode));
	}

	/**
	 * A LinkedHashMap keeps the insertion order, so the fields are sent as parts in exactly this
	 * order.
	 */
	private static Map<String, String> fields(String vault, String fileSize)
	{
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("ServerHandler", LCAJFileUploadServerHandler.class.getName());
		fields.put("ENOVIAType", "DocRevision");
		fields.put("SelectedVault", vault);
		fields.put("FileSize", fileSize);
		fields.put("FilePath", "/home/user/upload");
		fields.put("CustomAttributes", "");
		return fields;
	}

	/**
	 * The whole reply expected for a failed upload, with the error code as the only variable part.
	 */
	private static String failure(int errorCode)
	{
		return "<Message><Status value=\"failure\" ><Error>" + errorCode + "</Error></Status></Message>";
	}

	private static byte[] vaultFile(String vault) throws Exception
	{
		try (var files = Files.list(vaultRoot.resolve(vault))) {
			// reduce throws as soon as a second file is seen, and orElseThrow fails if the vault
			// is empty.
			return Files.readAllBytes(files.reduce((a, b) -> { throw new AssertionError("more than one file in " + vault); }).orElseThrow());
		}
	}

	// the vault files that this process still holds open (Linux)
	private static long openVaultFiles() throws Exception
	{
		// The links in /proc/self/fd name real paths, so the root must be resolved too, or
		// startsWith would miss files under a symlinked temporary folder.
		Path root = vaultRoot.toRealPath();
		try (var fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					// A descriptor that closes while the list is read, or is not a link, throws
					// here and is counted as not a vault file.
					return Files.readSymbolicLink(fd).startsWith(root);
				} catch (Exception e) {
					return false;
				}
			}).count();
		}
	}

	// the body as the portal's client sends it: names and values in base64, the file part last
	private static String upload(Map<String, String> fields, String fileName, byte[] content, boolean closed) throws Exception
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> field : fields.entrySet())
			body.writeBytes(("--B\r\nContent-Disposition: form-data; name=\"" + base64(field.getKey()) + "\"\r\n\r\n" + base64(field.getValue()) + "\r\n").getBytes(StandardCharsets.US_ASCII));
		// With no file name, the body ends after the fields with the closing delimiter.
		if (fileName == null) {
			body.writeBytes("--B--\r\n".getBytes(StandardCharsets.US_ASCII));
		} else {
			body.writeBytes(("--B\r\nContent-Disposition: form-data; name=\"" + base64("file") + "\"; filename=\"" + base64(fileName) + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			body.writeBytes(content);
			// When closed is false, the body ends with the raw content and no delimiter, as a
			// truncated upload would.
			if (closed)
				body.writeBytes("\r\n--B--\r\n".getBytes(StandardCharsets.US_ASCII));
		}
		// The last path segment selects the dispatcher route. TargetServlet must go in the query
		// string, because CATServletRequest.getParameter reads only the URL and leaves the body
		// for getInput.
		String url = "http://" + portal.getAddress().getHostString() + ":" + portal.getAddress().getPort()
				+ "/lcajfileupload?TargetServlet=" + LCAJFileUploadServlet.class.getName();
		HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "multipart/form-data; boundary=B")
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
		// The reply is returned as text so that tests can compare the whole XML message.
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	private static String base64(String text)
	{
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
