/*
 * Checks message encoding against hand-written frames. Each test either deserializes a frame and
 * asserts the fields read, or serializes a message and compares getData byte for byte. Every frame
 * starts with type, complement and a two-byte length that counts the bytes after those four, so
 * the length field and the array size must agree. The last test captures standard output to check
 * the trace format.
 */
package privaRel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class MessagesTest {

	/**
	 * Each int is cut to its low byte, so values such as 0xcf can be written without casts.
	 */
	private static byte[] octets(int... valeurs_P) {
		byte[] octets_l = new byte[valeurs_P.length];
		for (int i_l = 0; i_l < valeurs_P.length; i_l++) {
			octets_l[i_l] = (byte) valeurs_P[i_l];
		}
		return octets_l;
	}

	@Test
	public void initialisation() {
		MessageInit demande_l = new MessageInit();
		// The length 0x0003 covers the message number and the two bytes after it, seven bytes in
		// all.
		demande_l.deserialize(octets(0x30, 0xcf, 0x00, 0x03, 0x05, 0x00, 0x3f));
		assertEquals(0x3f, demande_l.getTypeDemande());
		assertEquals(5, demande_l.getNumeroMessage());

		MessageReponseInitialisation reponse_l = new MessageReponseInitialisation(demande_l.getNumeroMessage(), 7,
				demande_l.getTypeDemande(), octets(0x3b, 0x02), "L1", Arrays.asList("L1", "L2"), "os", "1.0", "ok");
		reponse_l.serialize();
		// The frame is 39 bytes, so the length field is 35 (0x23). After the message number come
		// an element count of 6, then elements 1 to 6 as tag, length and value: 7 as four bytes,
		// the ATR, the strings, and the two list entries joined. The comment follows as a length
		// byte and its bytes, then a last byte set by setCompteRendu, here 0.
		assertArrayEquals(octets(0x30, 0xcf, 0x00, 0x23, 0x05, 0x06, 0x01, 0x04, 0x00, 0x00, 0x00, 0x07, 0x02, 0x02,
				0x3b, 0x02, 0x03, 0x02, 0x4c, 0x31, 0x04, 0x04, 0x4c, 0x31, 0x4c, 0x32, 0x05, 0x02, 0x6f, 0x73, 0x06, 0x03,
				0x31, 0x2e, 0x30, 0x02, 0x6f, 0x6b, 0x00), reponse_l.getData());
	}

	@Test
	public void initialisationPartielle() {
		// seul l'ATR est demande : les autres elements ne sont ni lus ni ecrits
		MessageReponseInitialisation reponse_l = new MessageReponseInitialisation((byte) 1, 7, (short) 0x0002,
				octets(0x3b), null, null, null, null, "");
		reponse_l.setCompteRendu((byte) 0x09);
		reponse_l.serialize();
		// Request type 0x0002 keeps only element 2. The frame is count 1, tag 2, length 1, the ATR
		// byte, an empty comment (length 0) and the 0x09 byte: 11 bytes, so the length field is 7.
		assertArrayEquals(octets(0x30, 0xcf, 0x00, 0x07, 0x01, 0x01, 0x02, 0x01, 0x3b, 0x00, 0x09), reponse_l.getData());
	}

	@Test
	public void apdu() {
		MessageApdu demande_l = new MessageApdu();
		// The length is 0x11 = 17: the message number, connection identifier 0x0107 as four bytes,
		// state 1, two bytes, command count 2, then each command as a length byte and its bytes,
		// as CommandeApdu reads them.
		demande_l.deserialize(octets(0x10, 0xef, 0x00, 0x11, 0x06, 0x00, 0x00, 0x01, 0x07, 0x01, 0x00, 0x00, 0x02,
				0x04, 0x00, 0xa4, 0x04, 0x00, 0x02, 0x00, 0xb0));
		assertEquals(0x0107, demande_l.getIdentifiantConnecion());
		assertEquals(1, demande_l.getEtatConnexion());
		assertEquals(2, demande_l.getNombreCommandeApdu());
		assertArrayEquals(octets(0x00, 0xa4, 0x04, 0x00), demande_l.getListeCommandeApdu().get(0).getApdu());
		assertArrayEquals(octets(0x00, 0xb0), demande_l.getListeCommandeApdu().get(1).getApdu());

		MessageReponseApdu reponse_l = new MessageReponseApdu(demande_l.getNumeroMessage(), demande_l.getIdentifiantConnecion());
		reponse_l.addResponse(new ReponseApdu(octets(0x90, 0x00)));
		reponse_l.addResponse(new ReponseApdu(octets(0x6a, 0x82)));
		reponse_l.setCommentaire("ok");
		reponse_l.serialize();
		// The response repeats the request's number and identifier fields, then count 2, each
		// response as a length and its bytes, the comment and a last 0 byte: 23 bytes, so the
		// length field is 0x13.
		assertArrayEquals(octets(0x10, 0xef, 0x00, 0x13, 0x06, 0x00, 0x00, 0x01, 0x07, 0x01, 0x00, 0x00, 0x02,
				0x02, 0x90, 0x00, 0x02, 0x6a, 0x82, 0x02, 0x6f, 0x6b, 0x00), reponse_l.getData());

		// une reponse de 128 octets ou plus garde sa longueur sans signe
		MessageReponseApdu longue_l = new MessageReponseApdu((byte) 1, 1);
		// A length of 130 is 0x82, negative as a signed byte. The total is 4 prefix + 1 number + 4
		// identifier + 1 state + 2 + 1 count + 1 length + 130 + 1 comment length + 1 = 146. That
		// gives a length field of 142, with the response length at index 13.
		longue_l.addResponse(new ReponseApdu(new byte[130]));
		longue_l.serialize();
		assertEquals(146, longue_l.getData().length);
		assertEquals((byte) 142, longue_l.getData()[3]);
		assertEquals((byte) 130, longue_l.getData()[13]);
	}

	@Test
	public void status() {
		MessageStatus recu_l = new MessageStatus();
		recu_l.deserialize(octets(0x40, 0xbf, 0x00, 0x04, 0x07, 0x6f, 0x6b, 0x00));
		// The status text is kept with its trailing NUL byte.
		assertEquals("ok\0", recu_l.Status);
		assertEquals(7, recu_l.getNumeroMessage());

		MessageStatus envoye_l = new MessageStatus();
		// A MessageStatus built with no input serializes to the prefix with length 1 and message
		// number 0.
		envoye_l.serialize();
		assertArrayEquals(octets(0x40, 0xbf, 0x00, 0x01, 0x00), envoye_l.getData());
	}

	@Test
	public void trace() {
		PrintStream sortie_l = System.out;
		ByteArrayOutputStream capture_l = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer and restored in finally, even if printTrame
		// throws.
		System.setOut(new PrintStream(capture_l, true));
		try {
			Trace.printTrame("Recu", octets(0x40, 0xbf, 0x00, 0x01, 0x00));
		} finally {
			System.setOut(sortie_l);
		}
		// Each byte is printed in lowercase hex with no leading zero and followed by a dot, after
		// the label and a space.
		assertEquals("Recu 40.bf.0.1.0.", capture_l.toString().trim());
	}
}
