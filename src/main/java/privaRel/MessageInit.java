/*
 * Parses an initialisation request: after the Message header it reads a 16-bit request type.
 */
package privaRel;

public class MessageInit extends Message{
	//	type de demande	
	private short typeDemande;

	public short getTypeDemande(){
		return typeDemande;
	}
	
	@Override
	public void deserialize(byte[] buff) {
		super.deserialize(buff);
		typeDemande  =	deserializeInt16(buff); 
		offset+=2;
	}
	

}
