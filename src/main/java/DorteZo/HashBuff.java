package DorteZo;

import DormeRel.Basic;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class HashBuff
{
	
	public List<Byte> hash;
	public String certificate;
	public HashBuff(){
		this.hash=new ArrayList<Byte>();
		this.certificate="";
	}
		
	/**
	 * Appends the tag, one length byte, then the value. byteValue keeps only the low 8 bits, so a
	 * 300-byte value records length 44.
	 */
	public void addTLV(Integer tag,List<Byte> buff){
		hash.add(tag.byteValue());
		if(buff!=null){
			Integer L = buff.size();
			this.hash.add(L.byteValue());
			this.hash.addAll(buff);
			
		}
		else {
			// A null value is written as length 0, which the flag tags use since they carry no
			// data.
			Byte e=(byte)0x00;
			this.hash.add(e);
		}
	}
	public List<Byte> sha1hash() throws NoSuchAlgorithmException{
		    MessageDigest md = MessageDigest.getInstance("SHA-1");
		    byte [] digest = md.digest(Basic.toPrimitives(Basic.toBytes(hash)));
		    return Basic.toByteList(digest);
		 }
	public byte[] sha1hash_row() throws NoSuchAlgorithmException{
		    MessageDigest md = MessageDigest.getInstance("SHA-1");
		    byte [] digest = md.digest(Basic.toPrimitives(Basic.toBytes(hash)));
		    return digest;
		 }
}
