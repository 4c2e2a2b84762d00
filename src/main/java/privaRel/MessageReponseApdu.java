package privaRel;

import java.util.ArrayList;
import java.util.List;

public class MessageReponseApdu extends Message {
	private int identifiantConnexion;
	private  byte connexionActive = 0x01;
	private byte  reserve1 = 0x00;
	private byte  reserve2 = 0x00;

	private List<ReponseApdu> listeReponseApdu = new ArrayList<ReponseApdu>();
	
	private byte compteRenduCommande;
	private String commentaire="";
	public void setCommentaire(String commentaire_P){
		commentaire=commentaire_P;
	}
	public MessageReponseApdu(byte numeroMessage_P,int identifiantConnexion_P){
		super((byte) 0x10,(byte) 0xEF,numeroMessage_P);
		identifiantConnexion =identifiantConnexion_P;
	}

	public int getIdentifiantConnecion(){
		return identifiantConnexion;
	}
	
	public void setConnexionActive(byte connexionActive){
		this.connexionActive=connexionActive;
	}
	
	
	public void setCompteRenduCommande(byte compteRenduCommande){
		this.compteRenduCommande =compteRenduCommande;
	}
	
	public void addResponse(ReponseApdu response_P) {
		listeReponseApdu.add(response_P);
	}
	
	
	@Override
	public void serialize() {

		// getBytes uses the platform default charset, so the comment length is counted in bytes,
		// not characters.
		byte[] arrayComment  = commentaire.getBytes();
		
		//Calcul longueurMessage
		longeurMessage = 10;
		for (ReponseApdu response:listeReponseApdu){
			longeurMessage+=1+response.getLongueurReponse() ;
		}
		longeurMessage+= 1+arrayComment.length;
		
		
		//Cree tableau de bytes pour message serialize
		data = new byte[longeurMessage+4];
		

		//Serialisation entete 
		super.serialize();
		
		//Ajout identifiant de connexion (4 octets)
		SerializeInt32(data,identifiantConnexion);
		offset+=4;
	
		
		//Ajout Etat connexion
		data[offset] = connexionActive;
		offset++;
		
		
		//ajout reserves
		data[offset] = reserve1;
		offset++;

		//ajout reserves
		data[offset]= reserve2;
		offset++;

		
		//ajout nombre de reponse APDU
		data[offset] = (byte) listeReponseApdu.size();
		offset++;
		
		//ajout reponses APDU
		for (ReponseApdu response:listeReponseApdu){
			response.serialize( data, offset);
			// Advance by the length byte plus the APDU, which matches what ReponseApdu.serialize
			// writes.
			offset+=1+response.getLongueurReponse() ;
		}
		
		//ajout longueur commentaire
		data[offset] = (byte) arrayComment.length;
		offset++;
		
		//ajout commentaire
		serialize( arrayComment, data, offset);
		offset+=arrayComment.length;
		
		//Ajout du compte rendu execution commandes APDU
		data[offset]=compteRenduCommande;
		offset++;

	}

}
