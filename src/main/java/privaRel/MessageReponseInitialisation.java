/*
 * Builds the binary reply to an initialisation request. The request type is a bit set, and for
 * each of six known bits that is set, serialize writes a block made of a type byte, a length byte
 * and the value. A first pass adds up the sizes so the data array can be allocated before
 * Message.serialize writes the header. A second pass then writes the block count, the blocks in a
 * fixed order, the comment with its length, and the result code. All values come from the
 * constructor except the result code.
 */
package privaRel;

import java.util.List;

public class MessageReponseInitialisation extends Message {
	
	
	private final static short dmdIdentifiant = 0x0001;
	private final static short dmdAtr = 0x0002;
	private final static short dmdNomLecteurEnCours = 0x0004;
	private final static short dmdNomTousLecteurs = 0x0008;
	private final static short dmdversionOS = 0x0010;
	private final static short dmdVersionApplet = 0x0020;
    
	private int identifiantConnexion;
	private short typedemande;
	private byte[] atr;
	private String LecteurEnCours;
	private List<String> ListeDesLecteurs;
	private String versionApplet;
	private String versionOS;
	private String commentaire;
	private byte compteRendu;
	
	// Somme des rangs (a partir de 1) des bits positionnes
	private short IndiceBit(short dmd ){
		short indice_l=0;
		// For a single-bit flag this gives the bit position counted from 1: dmdAtr 0x0002 has only
		// bit 1 set, giving 2, and dmdVersionApplet 0x0020 gives 6.
		for (short i_l=0;i_l<16;i_l++){
			if ((dmd &(1<<i_l))!=0){
				indice_l+=i_l+1;
			}
		}
		return indice_l; 
	}
	
	
	
	public MessageReponseInitialisation (byte numeroMessage_P,int identifiantConnexion_P, short typedemande_P, byte[] atr_P,String LecteurEnCours_P,List<String> ListeDesLecteurs_P,String versionOS_P,String versionApplet_P,String commentaire_P){
		super((byte) 0x30,(byte) 0xCF,numeroMessage_P);
		
		identifiantConnexion=identifiantConnexion_P;
		typedemande=typedemande_P;
		atr=atr_P;
		LecteurEnCours=LecteurEnCours_P;
		ListeDesLecteurs=ListeDesLecteurs_P;
		versionOS=versionOS_P;
		versionApplet=versionApplet_P;
		commentaire=commentaire_P;
	}
	
	/**
	 * The result code is the last byte written and stays 0 if this is never called.
	 */
	public void setCompteRendu(byte compteRendu_P){
		compteRendu=compteRendu_P;
	}
	@Override
	public void serialize() {

		longeurMessage = 4;//4 préfixe
		
		byte nbdmd=0;
		//Ajout longueur des parametres a serialiser
				
				if ((typedemande &dmdIdentifiant)!=0){
					// Each block costs 2 bytes for type and length plus its value, so the
					// identifier adds 2+4=6.
					longeurMessage+=2+4; 
					nbdmd++;
				}
				
				if ((typedemande &dmdAtr)!=0){
					// The value for each set bit must be non-null here, since its length is read
					// without a check; the comment is always read and must be non-null too.
					longeurMessage+=2+atr.length; 
					nbdmd++;
				}
				
				if ((typedemande &dmdNomLecteurEnCours)!=0){
					longeurMessage+=2+LecteurEnCours.getBytes().length;
					nbdmd++;
				}
				
				int lgdmdTousLesLecteurs=0;
				
				if ((typedemande &dmdNomTousLecteurs)!=0){
					longeurMessage+=2;
					for (String Strlecteur:ListeDesLecteurs){
						int lg=Strlecteur.getBytes().length;
						lgdmdTousLesLecteurs+=lg;
						longeurMessage+= lg;
					}
					nbdmd++;
				}
				
				
				if ((typedemande &dmdversionOS)!=0){
					longeurMessage+=2+versionOS.getBytes().length; 
					nbdmd++;
				}

				if ((typedemande &dmdVersionApplet)!=0){
					longeurMessage+=2+versionApplet.getBytes().length; 
					nbdmd++;
				}
				
				longeurMessage+= commentaire.getBytes().length;
				
				
				//Cree tableau de bytes pour message serialize
				data = new byte[longeurMessage+4];
				
				//Serialisation entete 
				super.serialize();
				
				
				//Ajout du compteur Demande
				data[offset] = nbdmd;
				offset++;
				
				
				//ajout parametres de la requete
				
				
				if ((typedemande &dmdIdentifiant)!=0){
					//Type de demnde
					data[offset]= (byte) IndiceBit(dmdIdentifiant);
					offset++;
					
					// Longueur indentifiant
					data[offset]= 4;
					offset++;
					
					//parametre
					SerializeInt32(data,identifiantConnexion);
					// SerializeInt32 takes no position, so it writes at the shared offset, which
					// is then moved past the 4 bytes by hand.
					offset+=4;
					
					
				}
				
				// Blocks are written in the same order and under the same tests as the sizing
				// pass; if one pass changes without the other, the array is too small or ends with
				// unwritten zeros.
				if ((typedemande &dmdAtr)!=0){
					
					//	Type de demnde
					data[offset]= (byte) IndiceBit(dmdAtr);
					offset++;
					
					//Longueur ATR
					data[offset] = (byte) atr.length; 
					offset++;
					
					//Parametre = ATR 
					serialize(atr, data,offset);
					offset+=atr.length;
		
				}
				if ((typedemande &dmdNomLecteurEnCours)!=0){
					
					// Type de demnde
					data[offset] =(byte)IndiceBit(dmdNomLecteurEnCours);
					offset++;
					
					//Longueur nom Lecteur
					data[offset] = (byte) LecteurEnCours.getBytes().length;
					// The cast keeps only the low 8 bits, so a 300-byte name would be recorded as
					// 44.
					offset++;
					
					//Serialisation du nom du lecteur
					serialize(LecteurEnCours.getBytes(), data,offset);
					offset+=LecteurEnCours.getBytes().length;

				}
				if ((typedemande &dmdNomTousLecteurs)!=0){
					//Type de demnde
					data[offset] = (byte) IndiceBit(dmdNomTousLecteurs);
					// Reader names are written back to back with no separator, and one length byte
					// holds their summed byte count.
					offset++;
					
					//Longueur totale
					data[offset] = (byte) lgdmdTousLesLecteurs;
					offset++;
					
					
					
					//Serialisation des noms des lecteurs
					
					for (String Strlecteur:ListeDesLecteurs){
						serialize(Strlecteur.getBytes(), data, offset);
						offset+=Strlecteur.getBytes().length;
					}

				}
				if ((typedemande &dmdversionOS)!=0){
					//Type de demnde
					data[offset] = (byte) IndiceBit(dmdversionOS);
					offset++;
					
					//Longueur
					data[offset] = (byte) versionOS.getBytes().length;
					offset++;
					
					//Serialisation de la version OS
					serialize(versionOS.getBytes(), data, offset);
					offset+=versionOS.getBytes().length;

				}
				if ((typedemande &dmdVersionApplet)!=0){
					//Type de demnde
					data[offset] = (byte) IndiceBit(dmdVersionApplet);
					offset++;

					//Longueur
					data[offset] = (byte) versionApplet.getBytes().length;
					offset++;

					//Serialisation de la version applet
					serialize(versionApplet.getBytes(), data, offset);
					offset+=versionApplet.getBytes().length;

				}
				
				
				//Ajout commentaire

				//Longueur
				data[offset] = (byte) commentaire.getBytes().length;
				offset++;

				//Serialisation du commentaire
				serialize(commentaire.getBytes(), data, offset);
				offset+=commentaire.getBytes().length;

				
				//Ajout compte rendu
				data[offset] = compteRendu;
				offset++;

	}

	
}
