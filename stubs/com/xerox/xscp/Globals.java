// Stand-in for the host platform's class com.xerox.xscp.Globals, which can't be had here:
// only the member that Trace calls; each line goes to the standard output.
package com.xerox.xscp;

public class Globals {
	public static void Log(String ligne_P){
		System.out.println(ligne_P);
	}
}
