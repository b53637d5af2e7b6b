/*
 * Runs a small HTTP or HTTPS server for tests that records every request and answers with a status
 * and body set per path. answer sets the reply for a path, handle runs on server threads to record
 * each request and reply, and requests returns a copy so tests can read it while requests still
 * arrive. One lock on the instance guards the maps and the list. For https, ssl builds one key
 * store per JVM on first use and installs it as the process-wide default, so later https clients
 * accept this server.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * An HTTP(S) server on 127.0.0.1 for tests: keeps each request and answers each path with the
 * status and body set for it (404 otherwise). The fixed hosts the code names resolve here through
 * src/test/resources/hosts; https uses a certificate made for them, which this JVM then trusts.
 */
public class LocalServer implements AutoCloseable {
	/**
	 * contentType is null when the client sent no Content-Type header.
	 */
	public static class Request {
		public String method;
		public String uri;
		public String contentType;
		public String body;
	}

	/**
	 * Built on first use and shared by every https instance in the JVM.
	 */
	private static SSLContext s_ssl = null;

	private final HttpServer m_server;
	/**
	 * Keyed by path without query, and read under the instance lock from server threads.
	 */
	private final Map<String, Integer> m_status = new HashMap<String, Integer>();
	private final Map<String, String> m_bodies = new HashMap<String, String>();
	public final List<Request> requests = new ArrayList<Request>();

	public LocalServer(int port, boolean https) throws Exception {
		// Port 0 lets the system pick a free port, which port() then reports.
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		if (https) {
			HttpsServer server = HttpsServer.create(address, 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl()));
			m_server = server;
		} else {
			m_server = HttpServer.create(address, 0);
		}
		// A single context at / receives every path, so unset paths get their 404 from handle.
		m_server.createContext("/", this::handle);
		// Answers may still be set after start, since handle looks them up for each request.
		m_server.start();
	}

	public LocalServer(int port) throws Exception {
		this(port, false);
	}

	public int port() {
		return m_server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	/**
	 * Setting a path again replaces its answer, which tests use to switch from 500 to 200 between
	 * runs.
	 */
	public LocalServer answer(String path, int status, String body) {
		synchronized (this) {
			m_status.put(path, status);
			m_bodies.put(path, body);
		}
		return this;
	}

	public synchronized List<Request> requests() {
		// A copy, so callers can iterate while server threads add requests.
		return new ArrayList<Request>(requests);
	}

	/** The requests to this path (the query aside), in order. */
	public synchronized List<Request> requests(String path) {
		List<Request> out = new ArrayList<Request>();
		for (Request request : requests)
			if (request.uri.split("\\?")[0].equals(path))
				out.add(request);
		return out;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.uri = exchange.getRequestURI().toString();
		request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		// The body is read in full before the lock is taken, so a slow upload does not hold up
		// other requests or the test thread.
		try (InputStream in = exchange.getRequestBody()) {
			request.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		int status;
		String body;
		synchronized (this) {
			// Recorded before the reply is sent, so a client that has its reply will find its
			// request already listed.
			requests.add(request);
			String path = exchange.getRequestURI().getPath();
			// Looks up by path without query; an unset path gets 404 and an empty body.
			status = m_status.getOrDefault(path, 404);
			body = m_bodies.getOrDefault(path, "");
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// For HttpServer, -1 means no body, while 0 would mean a chunked body of unknown length.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Override
	public void close() {
		// Stops at once, without waiting for exchanges still in progress.
		m_server.stop(0);
	}

	/**
	 * A key for the fixed hosts, made once with keytool, trusted by this JVM's https clients. A
	 * client that takes the default trust once (Apache HttpClient's) needs this called before it.
	 */
	public static synchronized SSLContext ssl() throws Exception {
		if (s_ssl != null)
			return s_ssl;
		File store = File.createTempFile("local", ".p12");
		// Only a fresh path is wanted: the empty temp file is deleted because keytool cannot load
		// an empty file as a key store.
		store.delete();
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "local", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-storetype", "PKCS12",
				"-ext", "SAN=dns:localhost,dns:push.example,dns:pay.example,dns:get.reward-cdn.example,dns:get.reward-api.example,ip:127.0.0.1",
				"-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
				.inheritIO().start();
		// A non-zero exit code means no usable store was written.
		if (process.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "changeit".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as key store and trust store, so clients using this context trust
		// the self-signed certificate.
		trust.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		// Installing the context as the default for both HttpsURLConnection and SSLContext makes
		// clients that use either default accept this server.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		SSLContext.setDefault(context);
		// The trust-store properties reach clients that build their own trust from system
		// properties instead of the default context.
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		// Cached so later calls and later servers reuse the same key instead of running keytool
		// again.
		s_ssl = context;
		return context;
	}
}
