/*
 * Status message. deserialize copies the body after the header into a byte array and decodes it
 * into Status with the platform default charset. serialize sets a body length of 1, sizes data to
 * match and writes only the header.
 */
package privaRel;

public class MessageStatus extends Message {
	private byte[] StatusArray;
	private short typeDemande;
	public String Status="";
	
	public short getTypeDemande(){
		return typeDemande;
	}
	
	@Override
	public void deserialize(byte[] buff) {
		super.deserialize(buff);
		
		StatusArray= new byte[Math.max(longeurMessage-1, 0)];
		
		// The copy is capped by what remains in buff: a length of 10 with 5 bytes left copies 5.
		int nbOctets_l = Math.min(longeurMessage-2, buff.length-offset);
		
		//Deserialisation du message
		for (int i_l=0;i_l<nbOctets_l;i_l++){
			
			StatusArray[i_l]=buff[offset];
			offset ++;
		}
		Status = new String(StatusArray);
	}
	
	

	public MessageStatus() {
		super((byte) (0x40),(byte) 0xBF,(byte)0x0);
		this.longeurMessage=1;
	}


	@Override
	public void serialize() {
		this.longeurMessage=1;
		
		
		//Cree tableau de bytes pour message serialize
		data = new byte[longeurMessage+4];
		
		
		super.serialize();
		
	}



}
