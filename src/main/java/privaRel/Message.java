package privaRel;

public class Message {
	protected byte type;
	protected byte complement;
	protected byte numeroMessage;

	// Longueur de ce qui suit le prefixe de 4 octets (numero de message compris)
	protected int longeurMessage;
	protected int offset;
	protected byte[] data;

	public Message(){
	}

	public Message(byte type_P, byte complement_P, byte numeroMessage_P){
		type=type_P;
		complement=complement_P;
		numeroMessage=numeroMessage_P;
	}

	public byte getNumeroMessage(){
		return numeroMessage;
	}

	public byte[] getData(){
		return data;
	}

	// Lecture du prefixe (type, complement, longueur) et du numero de message
	public void deserialize(byte[] buff) {
		type = buff[0];
		complement = buff[1];
		offset = 2;
		// Masked: a length field of 0x8000 or more would otherwise be negative.
		longeurMessage = deserializeInt16(buff) & 0xFFFF;
		numeroMessage = buff[4];
		offset = 5;
	}

	// Ecriture du prefixe et du numero de message dans data, dimensionne par la classe fille
	public void serialize() {
		// data must already hold at least 5 bytes.
		data[0] = type;
		data[1] = complement;
		// Big-endian; only the low 16 bits are written.
		data[2] = (byte) (longeurMessage >> 8);
		data[3] = (byte) longeurMessage;
		data[4] = numeroMessage;
		offset = 5;
	}

	protected short deserializeInt16(byte[] buff) {
		// Reads at offset without moving it; callers advance offset.
		return (short) (((buff[offset] & 0xFF) << 8) | (buff[offset+1] & 0xFF));
	}

	protected int deserializeInt32(byte[] buff) {
		int valeur_l = 0;
		for (int i_l=0;i_l<4;i_l++){
			valeur_l = (valeur_l << 8) | (buff[offset+i_l] & 0xFF);
		}
		return valeur_l;
	}

	protected void SerializeInt32(byte[] data_P, int valeur_P) {
		for (int i_l=0;i_l<4;i_l++){
			// Big-endian: 0x0107 is written as 00 00 01 07.
			data_P[offset+i_l] = (byte) (valeur_P >> (8*(3-i_l)));
		}
	}

	protected void serialize(byte[] source_P, byte[] destination_P, int offset_P) {
		System.arraycopy(source_P, 0, destination_P, offset_P, source_P.length);
	}

}
