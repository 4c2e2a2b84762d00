/*
 * Wraps the bytes of one frame, kept by reference, for a ProtQueue.
 */
package privaRel;

public class ProtMessage {
	private byte[] message;

	public ProtMessage(byte[] message_P){
		message=message_P;
	}

	public byte[] getMessage(){
		return message;
	}

}
