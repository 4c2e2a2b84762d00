package privaRel;

import java.io.IOException;

import socksviahttp.SocksViaHttp;

/**
 * Exchanges frames with SocksViaHttp through two queues: received frames go to queueInput, and
 * frames to send go to queueOutput.
 */
public class ProtocolTCPIP  {
	
	private final int longueur_deb_message = 4;
	private static int timeout = 10000;

	private SocksViaHttp socksViaHttp;

	private ProtQueue queueInput = new ProtQueue();
	private ProtQueue queueOutput = new ProtQueue();

	
    /****************************************************************
     * 																*
     * 					Methodes publique							*
     * 																*
     ****************************************************************/
    
    
	public ProtocolTCPIP(){
		super();
		
		socksViaHttp = new SocksViaHttp(queueInput, queueOutput);
		if (socksViaHttp.init() != true) {
		   Trace.printTrame("Erreur socksViaHttp.init",null);
		}
	}
	
	
	public void start() throws IOException {
		// A thread can only be started once, so calls after the first are ignored.
		if ( socksViaHttp.getState() == Thread.State.NEW) {
			socksViaHttp.start();
		}
	}

	public void stop() {
		// Only marks the output queue as disconnected; send then queues nothing and returns 0.
		if ( queueOutput != null )
			queueOutput.setConnected(false);
	}

	
	public int send (byte[] buf, int len) {
		int len_l = 0;
		if ( queueOutput.isConnected() == true) {
			// Returns the full buffer length when queued and 0 when disconnected.
			len_l = buf.length; 
			ProtMessage proMessage = new ProtMessage(buf);
			queueOutput.addProtMessage(proMessage);
		}
		return len_l;
	}

	/****
	 * Read/Recupere de la file d'entree la commande envoyee par le client 
	 * @return La commande APDU Recu ou fin de connexion.
	 ****/

	public byte[] read()  {
		byte[] longueurMessage = new byte[4];
		byte[] buff = null;
		int longueurMess = 0;
		ProtMessage protMessage = null;
		
		int r_L = 0;
		
		
		int cptTimeout=0;
		try {
			// Polls every 100 ms, so 10000 polls wait about 1000 s. The loop stops on a message,
			// on timeout, or when the input queue is disconnected.
			do{
				
				protMessage = queueInput.getMessage();
				
				if ( protMessage == null) { 
					Thread.sleep(100);
					cptTimeout++;
				}
				else {
					buff = protMessage.getMessage();
					r_L = buff.length;
					
					queueInput.removeMessage();
				}

			}while ((protMessage == null)&&(cptTimeout<timeout)&&(queueInput.isConnected()==true));
		} catch (InterruptedException e) {
			r_L=0; // Si erreur => cas comme si cannal husey
		} 
		int cpt;

		// A frame needs at least the 4-byte prefix, and bytes 2 and 3 hold the big-endian body
		// length. For example, 0x00 0x11 gives 17, so a whole frame is 21 bytes.
		if (r_L >= longueur_deb_message){
			//recuperation du champ longueur du message
			for (cpt =0;cpt<2;cpt++ ) {
				longueurMessage[cpt]= buff[2+cpt];
			}
			//convertion en entier
			longueurMess= (longueurMessage[0]&0xFF)*256 +(longueurMessage[1]&0xFF);
			//verification si tout le message a ete lu
			if (r_L != longueurMess + longueur_deb_message){
				//Le message est tronque. Il ne faut pas y toucher => annulation de sa lecture
				buff=null;
			}

		}else{
			// null covers timeout, interruption, disconnection and short frames alike.
			buff=null;
		}

		return buff;
	}


	@Override
	public void finalize() {
		this.socksViaHttp.finalize();
	}
	
}
