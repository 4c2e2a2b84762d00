/*
 * Runs ProtocolTCPIP against loopback sockets opened by the test, with socksviahttp properties set
 * for each test and cleared after it. The tests cover frames split across TCP writes and packed
 * within one. They check that queued data is sent before stop closes the link. They run the
 * CONNECT handshake through a fake proxy that sends a frame right behind its reply. They check
 * that read returns null once the peer closes or nobody listens.
 */
package privaRel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;

public class ProtocolTCPIPTest {
	/**
	 * Seven bytes: the 4-byte prefix plus the three counted by the length field 0x0003.
	 */
	private static final byte[] INIT = { 0x30, (byte) 0xcf, 0x00, 0x03, 0x05, 0x00, 0x3f };
	private static final byte[] STATUS = { 0x40, (byte) 0xbf, 0x00, 0x01, 0x00 };

	/**
	 * System properties are shared across the JVM, so each is cleared here to keep one test's
	 * proxy settings out of the next.
	 */
	@After
	public void nettoyage() {
		System.clearProperty("socksviahttp.port");
		System.clearProperty("socksviahttp.proxyHost");
		System.clearProperty("socksviahttp.proxyPort");
	}

	private static ServerSocket serveur() throws Exception {
		// Port 0 picks a free port, and binding to loopback keeps the server local.
		return new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	}

	private static void attendRecu(Socket pair_P, byte[] attendu_P) throws Exception {
		byte[] recu_l = new byte[attendu_P.length];
		// readFully blocks until the expected count has arrived, so partial TCP reads don't fail
		// the comparison.
		new DataInputStream(pair_P.getInputStream()).readFully(recu_l);
		assertArrayEquals(attendu_P, recu_l);
	}

	@Test(timeout = 20000)
	public void echangeDirectPuisStop() throws Exception {
		try (ServerSocket serveur_l = serveur()) {
			System.setProperty("socksviahttp.port", "" + serveur_l.getLocalPort());
			ProtocolTCPIP protocole_l = new ProtocolTCPIP();
			// accept runs only after the constructor returns, so the test relies on the
			// constructor having opened the connection. start then launches the reader.
			Socket pair_l = serveur_l.accept();
			protocole_l.start();

			// une trame coupee en deux envois, la seconde collee a la fin de la premiere
			OutputStream sortie_l = pair_l.getOutputStream();
			sortie_l.write(INIT, 0, 3);
			sortie_l.flush();
			// The pause is longer than the 100 ms read timeout, so the reader holds three bytes,
			// too few for a prefix, before the rest arrives.
			Thread.sleep(300);
			sortie_l.write(INIT, 3, INIT.length - 3);
			// STATUS may arrive in the same read as the end of INIT, so one buffer must yield two
			// frames in order.
			sortie_l.write(STATUS);
			assertArrayEquals(INIT, protocole_l.read());
			assertArrayEquals(STATUS, protocole_l.read());

			// apres stop(), ce qui est en file part, puis la connexion est fermee
			protocole_l.send(STATUS, STATUS.length);
			protocole_l.stop();
			attendRecu(pair_l, STATUS);
			// A -1 shows the socket was closed after the queued frame was sent.
			assertEquals(-1, pair_l.getInputStream().read());
			assertNull(protocole_l.read());
			pair_l.close();
		}
	}

	@Test(timeout = 20000)
	public void echangeParProxyPuisFermeture() throws Exception {
		try (ServerSocket proxy_l = serveur()) {
			// Port 8201 appears only as the target in the CONNECT line; nothing listens there.
			System.setProperty("socksviahttp.port", "8201");
			System.setProperty("socksviahttp.proxyHost", "localhost");
			System.setProperty("socksviahttp.proxyPort", "" + proxy_l.getLocalPort());
			// The fake proxy runs on another thread because the constructor waits in the handshake
			// until the reply arrives.
			Future<Socket> pair_l = Executors.newSingleThreadExecutor().submit(() -> {
				Socket socket_l = proxy_l.accept();
				InputStream entree_l = socket_l.getInputStream();
				String requete_l = "";
				while (!requete_l.endsWith("\r\n\r\n")) {
					requete_l += (char) entree_l.read();
				}
				assertTrue(requete_l, requete_l.startsWith("CONNECT localhost:8201 HTTP/1.1\r\n"));
				// la trame suit la reponse du proxy dans le meme envoi
				byte[] reponse_l = "HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1");
				byte[] envoi_l = Arrays.copyOf(reponse_l, reponse_l.length + INIT.length);
				System.arraycopy(INIT, 0, envoi_l, reponse_l.length, INIT.length);
				// One write carries both the reply and INIT, so INIT can only be read if the
				// handshake left it unread in the socket.
				socket_l.getOutputStream().write(envoi_l);
				return socket_l;
			});
			ProtocolTCPIP protocole_l = new ProtocolTCPIP();
			Socket socketPair_l = pair_l.get();
			protocole_l.start();

			assertArrayEquals(INIT, protocole_l.read());
			protocole_l.send(STATUS, STATUS.length);
			attendRecu(socketPair_l, STATUS);
			// Closing the peer ends the reader on end of stream, after which read returns null.
			socketPair_l.close();
			assertNull(protocole_l.read());
		}
	}

	@Test(timeout = 20000)
	public void personneALEcoute() throws Exception {
		int port_l;
		// Opening and then closing a server yields a port with nobody listening, so the connection
		// is refused.
		try (ServerSocket serveur_l = serveur()) {
			port_l = serveur_l.getLocalPort();
		}
		System.setProperty("socksviahttp.port", "" + port_l);
		ProtocolTCPIP protocole_l = new ProtocolTCPIP();
		protocole_l.start();
		long debut_l = System.currentTimeMillis();
		assertNull(protocole_l.read());
		// read must return null promptly when the connection fails, here within 2 seconds.
		assertTrue(System.currentTimeMillis() - debut_l < 2000);
	}
}
