package privaRel;

public class CommandeApdu {
	private byte[] apdu;

	// Lecture d'une commande : un octet de longueur puis les octets de l'APDU
	public int deserialize(byte[] buff, int offset){
		// Mask keeps lengths 128 to 255 positive.
		int longueur_l = buff[offset] & 0xFF;
		apdu = new byte[longueur_l];
		System.arraycopy(buff, offset+1, apdu, 0, longueur_l);
		// Bytes consumed, length byte included.
		return 1+longueur_l;
	}

	public byte[] getApdu(){
		return apdu;
	}

}
