/*
 * Holds one TIM's parameters; each field starts as an empty string, never null.
 */
package DorteZo;

public class TimParams {
	public String timVersion="";
	public String tpId="";
	public String tpIdNo="";
	public String lifeCycle="";
	public String itemProfile="";
	public String certificate="";
}
