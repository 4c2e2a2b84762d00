/*
 * Runs the TCP side of the link. init opens the socket, either directly or through an HTTP CONNECT
 * proxy, and must succeed before start for run to do any work. run then loops: it writes the
 * messages waiting in queueOutput and cuts the received byte stream into whole frames, which it
 * pushes to queueInput. When queueOutput is no longer connected, or the peer closes or errors, run
 * marks queueInput disconnected and closes the socket.
 */
package socksviahttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import privaRel.ProtMessage;
import privaRel.ProtQueue;

/****
 * Thread de transport : ecrit sur la connexion TCP les messages de queueOutput
 * et range dans queueInput chaque message complet recu (prefixe de 4 octets + longueur).
 * Passe par un proxy HTTP (CONNECT) si socksviahttp.proxyHost est renseigne.
 ****/
public class SocksViaHttp extends Thread {
	private ProtQueue queueInput;
	private ProtQueue queueOutput;
	private Socket socket;

	public SocksViaHttp(ProtQueue queueInput_P, ProtQueue queueOutput_P){
		queueInput=queueInput_P;
		queueOutput=queueOutput_P;
	}

	/**
	 * Returns false, with socket left null, on any connection or proxy failure. Host and port
	 * default to localhost:8200, and the proxy port to 8080.
	 */
	public boolean init() {
		String host_l = System.getProperty("socksviahttp.host", "localhost");
		int port_l = Integer.getInteger("socksviahttp.port", 8200);
		String proxyHost_l = System.getProperty("socksviahttp.proxyHost");
		try {
			if (proxyHost_l == null) {
				socket = new Socket(host_l, port_l);
				return true;
			}
			socket = new Socket(proxyHost_l, Integer.getInteger("socksviahttp.proxyPort", 8080));
			String cible_l = host_l+":"+port_l;
			OutputStream sortie_l = socket.getOutputStream();
			sortie_l.write(("CONNECT "+cible_l+" HTTP/1.1\r\nHost: "+cible_l+"\r\n\r\n").getBytes("ISO-8859-1"));
			sortie_l.flush();
			// Lecture octet par octet de la reponse du proxy : ce qui la suit reste dans la socket
			InputStream entree_l = socket.getInputStream();
			StringBuilder reponse_l = new StringBuilder();
			// The loop stops at the blank line that ends the proxy headers. A proxy that closes
			// first makes init fail.
			while (!reponse_l.toString().endsWith("\r\n\r\n")) {
				int octet_l = entree_l.read();
				if (octet_l < 0) {
					throw new IOException("Proxy ferme");
				}
				reponse_l.append((char) octet_l);
			}
			// The status code is the second space-separated token, so HTTP/1.1 200 gives 200. Any
			// other code, or a line with no space, makes init fail.
			String[] statut_l = reponse_l.toString().split(" ");
			if (statut_l.length < 2 || !statut_l[1].startsWith("200")) {
				throw new IOException("Proxy refuse : "+statut_l[0]);
			}
			return true;
		} catch (IOException e) {
			// Closing and nulling the socket makes run return at once, and run's finally block
			// still marks queueInput disconnected.
			finalize();
			socket = null;
			return false;
		}
	}

	@Override
	public void run() {
		try {
			if (socket == null) {
				return;
			}
			// The 100 ms timeout bounds each read, so the loop comes back often to send new
			// messages and to see a stop request.
			socket.setSoTimeout(100);
			InputStream entree_l = socket.getInputStream();
			OutputStream sortie_l = socket.getOutputStream();
			byte[] lu_l = new byte[4096];
			byte[] tampon_l = new byte[0];
			while (true) {
				// The stop flag is read before draining, so messages queued before the stop are
				// still written and flushed before run returns.
				boolean arret_l = !queueOutput.isConnected();
				ProtMessage message_l;
				while ((message_l = queueOutput.getMessage()) != null) {
					sortie_l.write(message_l.getMessage());
					// A message is removed only after its write has returned.
					queueOutput.removeMessage();
				}
				sortie_l.flush();
				if (arret_l) {
					return;
				}
				int nbLus_l;
				try {
					nbLus_l = entree_l.read(lu_l);
				} catch (SocketTimeoutException e) {
					continue;
				}
				if (nbLus_l < 0) {
					return;
				}
				int ancien_l = tampon_l.length;
				tampon_l = Arrays.copyOf(tampon_l, ancien_l+nbLus_l);
				System.arraycopy(lu_l, 0, tampon_l, ancien_l, nbLus_l);
				// Decoupage des messages complets
				while (tampon_l.length >= 4) {
					// A frame's size is the 4-byte prefix plus the big-endian length in bytes 2
					// and 3. For 30 cf 00 03 that gives 4+3 = 7, and any bytes beyond it stay
					// buffered for the next frame.
					int longueur_l = 4+((tampon_l[2] & 0xFF) << 8 | (tampon_l[3] & 0xFF));
					if (tampon_l.length < longueur_l) {
						break;
					}
					queueInput.addProtMessage(new ProtMessage(Arrays.copyOf(tampon_l, longueur_l)));
					tampon_l = Arrays.copyOfRange(tampon_l, longueur_l, tampon_l.length);
				}
			}
		} catch (IOException e) {
			// connexion en erreur : fin du thread
		} finally {
			// Readers of queueInput learn here that no more frames will come, whether run ended on
			// a stop, an end of stream or an error.
			queueInput.setConnected(false);
			finalize();
		}
	}

	@Override
	public void finalize() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// deja fermee
		}
	}

}
