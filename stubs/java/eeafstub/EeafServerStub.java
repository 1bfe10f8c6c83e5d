// Stand-in for the EEAF tracking server https://ssl.pc.eeaf.jp, which can't be had here: a small
// JDK-only HTTPS server on 127.0.0.1:443 (root only) with a self-signed certificate for
// ssl.pc.eeaf.jp. A JVM reaches it with -Djdk.net.hosts.file=stubs/eeaf-server/hosts and
// -Djavax.net.ssl.trustStore=stubs/eeaf-server/ssl.pc.eeaf.jp.p12 (password eeafstub), as the
// tests do through pom.xml. It prints each request, answers /qsp_flgcheck with
// {"status":S,"flag":F} and every other path with 200. S and F are the start arguments ("1" and
// "0" when absent); /stub/set?status=S&flag=F&code=C changes them and the flag check's HTTP code.
// It runs in its own process, from the project folder, until its standard input closes.
package eeafstub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EeafServerStub {

	static final String KEYSTORE = "stubs/eeaf-server/ssl.pc.eeaf.jp.p12";
	static final char[] PASSWORD = "eeafstub".toCharArray();
	static final String READY = "EEAF stand-in listening on 127.0.0.1:443";

	static volatile String status = "1";
	static volatile String flag = "0";
	static volatile int code = 200;

	public static void main(String[] args) throws Exception {
		if (args.length > 0) status = args[0];
		if (args.length > 1) flag = args[1];
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			System.out.println("EEAF stand-in got: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
			int answer = 200;
			String body = "OK";
			if (path.equals("/stub/set") && query != null) {
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv[0].equals("status")) status = kv[1];
					if (kv[0].equals("flag")) flag = kv[1];
					if (kv[0].equals("code")) code = Integer.parseInt(kv[1]);
				}
			} else if (path.equals("/qsp_flgcheck")) {
				answer = code;
				body = "{\"status\":\"" + status + "\",\"flag\":\"" + flag + "\"}";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answer, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.out.println(READY + ", status " + status + ", flag " + flag);
		while (System.in.read() != -1) {
		}
		server.stop(0);
	}

	/**
	 * Starts the stand-in in a process of its own with this JVM's class path, once it listens.
	 * Its output goes on to System.out; Process#destroy stops it.
	 */
	public static Process start(String... args) throws IOException {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), EeafServerStub.class.getName()));
		command.addAll(Arrays.asList(args));
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String first = out.readLine();
		System.out.println(first);
		if (first == null || !first.startsWith(READY)) {
			process.destroy();
			throw new IOException("the EEAF stand-in did not start (port 443 needs root and must be free)");
		}
		Thread copy = new Thread(() -> out.lines().forEach(System.out::println));
		copy.setDaemon(true);
		copy.start();
		return process;
	}

	/**
	 * Sets the flag check's status, flag and HTTP code on the running stand-in.
	 */
	public static void set(String status, String flag, int code) throws IOException {
		URL url = new URL("https://ssl.pc.eeaf.jp/stub/set?status=" + status + "&flag=" + flag + "&code=" + code);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			if (connection.getResponseCode() != 200) {
				throw new IOException("the EEAF stand-in refused " + url);
			}
		} finally {
			connection.disconnect();
		}
	}
}
