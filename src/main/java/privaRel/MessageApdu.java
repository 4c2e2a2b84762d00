/*
 * Parses an incoming message that carries APDU commands. After the Message header it reads a
 * 4-byte connection identifier, a state byte, two reserved bytes and a command count. It then
 * reads that many CommandeApdu entries, each advancing the shared offset by the length it returns.
 * The getters expose the parsed values, and the list is returned as is.
 */
package privaRel;

import java.util.ArrayList;
import java.util.List;

public class MessageApdu extends Message {
	private int identifiantConnexion;
	private  byte etatConnexion;
	private byte  reserve1;
	private byte  reserve2;

	private byte nombreCommandeApdu;
	private List<CommandeApdu> listeCommandeApdu = new ArrayList<CommandeApdu>();
	
	public int getIdentifiantConnecion(){
		return identifiantConnexion;
	}
	
	@Override
	public void deserialize(byte[] buff) {
		super.deserialize(buff);
		
		// Desarialisation du message
		identifiantConnexion  =	deserializeInt32(buff); 
		// deserializeInt32 takes no position, so it reads at the shared offset, which is then
		// moved past the 4 bytes by hand.
		offset+=4;
		
		etatConnexion = buff[offset];
		offset++;
		
		reserve1 = buff[offset];
		offset++;

		reserve2 = buff[offset];
		offset++;

		
		nombreCommandeApdu = buff[offset];
		offset++;

		
		// The count is a signed byte, so a value of 0x80 or more is negative and no command is
		// read.
		for (int i_l=0;i_l<nombreCommandeApdu;i_l++){
			//Ajout d'une commande APDU a la liste
			CommandeApdu cmd = new CommandeApdu();
			int lgcmd= cmd.deserialize(buff, offset);
			offset +=lgcmd;
			listeCommandeApdu.add(cmd);
		}

	}

	public byte getEtatConnexion() {
		return etatConnexion;
	}

	public byte getNombreCommandeApdu() {
		return nombreCommandeApdu;
	}

	public List<CommandeApdu> getListeCommandeApdu() {
		return listeCommandeApdu;
	}

}
