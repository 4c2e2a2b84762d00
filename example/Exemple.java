// Exemple d'appelant de la bibliotheque : repond aux demandes du pair distant jusqu'a la fin de la connexion.
// java -cp target/classes -Dsocksviahttp.port=8200 example/Exemple.java
import java.util.Arrays;

import privaRel.Message;
import privaRel.MessageApdu;
import privaRel.MessageInit;
import privaRel.MessageReponseApdu;
import privaRel.MessageReponseInitialisation;
import privaRel.MessageStatus;
import privaRel.CommandeApdu;
import privaRel.ProtocolTCPIP;
import privaRel.ReponseApdu;
import privaRel.Trace;

public class Exemple {
	public static void main(String[] args) throws Exception {
		ProtocolTCPIP protocole_l = new ProtocolTCPIP();
		protocole_l.start();
		byte[] trame_l;
		// read() gives null once the connection is closed or stopped, which ends the loop.
		while ((trame_l = protocole_l.read()) != null) {
			Trace.printTrame("Recu", trame_l);
			Message reponse_l;
			// The first byte is the message type; frames of any other type get no reply.
			switch (trame_l[0]) {
			case 0x30:
				MessageInit init_l = new MessageInit();
				init_l.deserialize(trame_l);
				// The reply keeps the request's message number and requested type; elements not
				// requested are not written.
				reponse_l = new MessageReponseInitialisation(init_l.getNumeroMessage(), 1, init_l.getTypeDemande(),
						new byte[] { 0x3b, 0x02, 0x14, 0x50 }, "Lecteur 1", Arrays.asList("Lecteur 1", "Lecteur 2"),
						"os 1.0", "applet 1.0", "exemple");
				break;
			case 0x10:
				MessageApdu apdu_l = new MessageApdu();
				apdu_l.deserialize(trame_l);
				MessageReponseApdu reponseApdu_l = new MessageReponseApdu(apdu_l.getNumeroMessage(), apdu_l.getIdentifiantConnecion());
				// Pas de carte ici : chaque commande est renvoyee telle quelle comme reponse
				for (CommandeApdu commande_l : apdu_l.getListeCommandeApdu()) {
					reponseApdu_l.addResponse(new ReponseApdu(commande_l.getApdu()));
				}
				reponse_l = reponseApdu_l;
				break;
			case 0x40:
				MessageStatus status_l = new MessageStatus();
				status_l.deserialize(trame_l);
				System.out.println("Status : " + status_l.Status);
				// la reponse reprend le numero du message recu
				reponse_l = status_l;
				break;
			default:
				continue;
			}
			// serialize() fills data, so getData() is only read after it.
			reponse_l.serialize();
			Trace.printTrame("Envoye", reponse_l.getData());
			protocole_l.send(reponse_l.getData(), reponse_l.getData().length);
		}
		protocole_l.stop();
	}
}
