/*
 * Logs a label and then each frame byte in unpadded hex with a dot after it: {5, -1} gives
 * "5.ff.", and a null frame logs only the label.
 */
package privaRel;

import com.xerox.xscp.Globals;

public class Trace {
	public  static void printTrame ( String type, byte[] trame){
		
		String stringTrame = "";
		
		if (trame != null){
			for (int i_l = 0; i_l < trame.length; i_l++ ) {
				stringTrame = stringTrame + String.format("%x",trame[i_l])+".";
			}
		}
		Globals.Log(type+" "+stringTrame);
		 
	}
	
}
