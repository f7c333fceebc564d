package DorteZo;

import DormeRel.Basic;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class HashBuff
{
	
	public List<Byte> data;
	public String certificate;
	public HashBuff(){
		this.data=new ArrayList<Byte>();
		this.certificate="";
	}
		
	/**
	 * Appends the tag, one length byte, then the value. The length byte keeps only the low 8 bits,
	 * so a 300-byte value records length 44.
	 */
	public void addTLV(Integer tag,List<Byte> buff){
		data.add(tag.byteValue());
		if(buff!=null){
			this.data.add((byte) buff.size());
			this.data.addAll(buff);
			
		}
		else {
			// A null value is written as length 0, which the flag tags use since they carry no
			// data.
			this.data.add((byte)0x00);
		}
	}
	public List<Byte> sha1hash() throws NoSuchAlgorithmException{
		    MessageDigest md = MessageDigest.getInstance("SHA-1");
		    byte [] digest = md.digest(Basic.toPrimitives(Basic.toBytes(data)));
		    return Basic.toByteList(digest);
		 }
	public byte[] sha1hashRaw() throws NoSuchAlgorithmException{
		    MessageDigest md = MessageDigest.getInstance("SHA-1");
		    return md.digest(Basic.toPrimitives(Basic.toBytes(data)));
		 }
}
