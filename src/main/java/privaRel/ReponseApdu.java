/*
 * Wraps one APDU response. serialize writes a length byte and then its bytes, and returns the
 * position just after them.
 */
package privaRel;

public class ReponseApdu {
	private byte[] apdu;
	
	public ReponseApdu(byte[] apdu_P){
		apdu=apdu_P;
	}
	
	public int serialize(byte[] buff,int offset ){
		int offset_L =  offset;
		buff[offset_L]= (byte) apdu.length;
		offset_L++;
		for (int i_l=0;i_l<apdu.length;i_l++){
			buff[offset_L]= apdu[i_l];
			offset_L++;
		}
		return offset_L;
	}
	
	public int getLongueurReponse(){
		return apdu.length;
	}

}
