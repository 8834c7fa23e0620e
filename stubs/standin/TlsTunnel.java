// Stand-in for the backend's HTTPS side: the proxy that the JVM's https.proxyHost points at. It
// takes the client's CONNECT for a ….example host, ends TLS there with a certificate made for that
// host (by the JDK's keytool, once per host), and hands the request on to BackendServer's port.
// The app's HTTPS connections trust exactly the certificates it made; the host name check stays
// the JDK's own.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

class TlsTunnel {
	private static final String PASS = "standin";
	private static final Map<String, SSLContext> hosts = new HashMap<String, SSLContext>();
	private static final Set<X509Certificate> issued = ConcurrentHashMap.newKeySet();
	private static ServerSocket tunnel;

	/** Starts the proxy once, makes the app's HTTPS connections trust its certificates, and returns its port. */
	static synchronized int start(final int httpPort) throws Exception {
		if (tunnel == null) {
			tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			daemon(new Runnable() {
				public void run() {
					while (true) {
						try {
							final Socket s = tunnel.accept();
							daemon(new Runnable() {
								public void run() {
									serve(s, httpPort);
								}
							});
						} catch (IOException e) {
							return;
						}
					}
				}
			});
			SSLContext client = SSLContext.getInstance("TLS");
			client.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					throw new CertificateException("no client certificates");
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					if (chain.length == 0 || !issued.contains(chain[0])) {
						throw new CertificateException("not a certificate of the stand-in");
					}
				}

				public X509Certificate[] getAcceptedIssuers() {
					return issued.toArray(new X509Certificate[0]);
				}
			} }, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
		}
		return tunnel.getLocalPort();
	}

	private static void serve(Socket s, int httpPort) {
		try {
			// "CONNECT host:port HTTP/1.1", then headers
			String target = head(s.getInputStream()).split(" ")[1];
			OutputStream out = s.getOutputStream();
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			String host = target.substring(0, target.lastIndexOf(':'));
			final SSLSocket tls = (SSLSocket) context(host).getSocketFactory().createSocket(s, host, s.getPort(), true);
			tls.setUseClientMode(false);
			final Socket plain = new Socket(InetAddress.getByName("127.0.0.1"), httpPort);
			daemon(new Runnable() {
				public void run() {
					pipe(plain, tls);
				}
			});
			pipe(tls, plain);
		} catch (Exception e) {
			System.out.println("TlsTunnel: " + e);
			try {
				s.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
	}

	/** The request head up to its empty line, read byte by byte so that no TLS data is taken. */
	private static String head(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			b.write(c);
			String s = b.toString("US-ASCII");
			if (s.endsWith("\r\n\r\n")) {
				return s;
			}
		}
		throw new IOException("connection closed in the request head");
	}

	/** Copies one side to the other until either ends, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// the other side closed
		} finally {
			try {
				from.close();
				to.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
	}

	/** The server side's TLS for a host: a key and a self-signed certificate naming it, made by keytool. */
	private static synchronized SSLContext context(String host) throws Exception {
		SSLContext c = hosts.get(host);
		if (c == null) {
			File store = File.createTempFile("standin-", ".p12");
			store.delete();
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-alias", "host", "-keyalg", "EC",
					"-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-validity", "7").redirectErrorStream(true).start();
			String said = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				throw new IOException("keytool: " + said);
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				ks.load(in, PASS.toCharArray());
			}
			store.delete();
			issued.add((X509Certificate) ks.getCertificate("host"));
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASS.toCharArray());
			c = SSLContext.getInstance("TLS");
			c.init(kmf.getKeyManagers(), null, null);
			hosts.put(host, c);
		}
		return c;
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "TlsTunnel");
		t.setDaemon(true);
		t.start();
	}
}
