package DormeRel;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Byte-Hilfen fuer die TLV-Werte: was die Kodierer schreiben, lesen die Dekodierer zurueck.
 */
public class Basic
{
	/**
	 * Zwei Ziffern je Byte, hohes Halbbyte zuerst; bei ungerader Anzahl wird eine 0 vorangestellt.
	 */
	public static List<Byte> toBCD(String digits)
	{
		if(digits.length()%2!=0){
			digits="0"+digits;
		}
		List<Byte> result=new ArrayList<Byte>();
		for(int i=0;i<digits.length();i+=2){
			result.add((byte)(((digits.charAt(i)-'0')<<4)|(digits.charAt(i+1)-'0')));
		}
		return result;
	}

	/**
	 * Dezimaltext als vorzeichenlose Big-Endian-Zahl in so wenigen Bytes wie moeglich, mindestens einem.
	 */
	public static List<Byte> toUnsignedInt(String decimal)
	{
		byte[] b=new BigInteger(decimal).toByteArray();
		if(b.length>1 && b[0]==0){
			b=Arrays.copyOfRange(b, 1, b.length);
		}
		return toByteList(b);
	}

	public static List<Byte> toASCII(String source)
	{
		return toByteList(source.getBytes(StandardCharsets.US_ASCII));
	}

	public static Byte[] toBytes(List<Byte> list)
	{
		return list.toArray(new Byte[0]);
	}

	public static byte[] toPrimitives(Byte[] bytes)
	{
		byte[] result=new byte[bytes.length];
		for(int i=0;i<bytes.length;i++){
			result[i]=bytes[i];
		}
		return result;
	}

	public static List<Byte> toByteList(byte[] bytes)
	{
		List<Byte> result=new ArrayList<Byte>(bytes.length);
		for(byte b:bytes){
			result.add(b);
		}
		return result;
	}

	public static String bytesToHex(byte[] bytes)
	{
		StringBuilder hex=new StringBuilder();
		for(byte b:bytes){
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	public static byte[] hexStringToByteArray(String hex)
	{
		byte[] result=new byte[hex.length()/2];
		for(int i=0;i<result.length;i++){
			result[i]=(byte)Integer.parseInt(hex.substring(2*i, 2*i+2), 16);
		}
		return result;
	}

	/**
	 * tlv ist ein ganzer Eintrag (Tag, Laenge, Wert); ein fehlender Eintrag (null) ergibt "".
	 */
	public static String fromTagedBCDtoString(byte[] tlv)
	{
		if(tlv==null) return "";
		StringBuilder digits=new StringBuilder();
		for(int i=2;i<tlv.length;i++){
			digits.append((tlv[i]>>4)&0x0F).append(tlv[i]&0x0F);
		}
		return digits.toString();
	}

	public static String fromTagedbytesToInt(byte[] tlv)
	{
		if(tlv==null) return "";
		return new BigInteger(1, Arrays.copyOfRange(tlv, 2, tlv.length)).toString();
	}

	public static String fromTagedASCIItoString(byte[] tlv)
	{
		if(tlv==null) return "";
		return new String(tlv, 2, tlv.length-2, StandardCharsets.US_ASCII);
	}
}
