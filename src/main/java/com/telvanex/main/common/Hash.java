/*
 * Turns text into a SHA-1 hex string, and a stream or a file into an MD5 hex string; failures are
 * printed, not thrown.
 */
package com.telvanex.main.common;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The Hash class is used to do a hash operation
 */
public class Hash {

	public static String Sha1Hash(String pass) {
		return HexToString(Sha1HashBytes(pass));
	}

	/**
	 * Hashes the bytes of pass in the platform default charset, and returns null if SHA-1 is
	 * unavailable.
	 */
	public static byte[] Sha1HashBytes(String pass) {
		byte[] result = null;
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			result = md.digest(pass.getBytes());
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}
		
		return result;
	}
	
	public static String HexToString(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < buf.length; i++) {
			// %02x pads each byte to two lowercase digits and prints negative bytes as unsigned,
			// e.g. 0x0a gives 0a and -1 gives ff.
			sb.append(String.format("%02x", buf[i]));
		}

		return sb.toString();
	}
	
    /**
     * Reads 8 KB at a time until read() reports the end of the stream and returns uppercase hex,
     * or an empty string on any error; the caller closes the stream.
     */
    public static String GetMd5Hash(InputStream fs) {
    	String re = "";
 
    	try{
    	    //生成实例 
    		MessageDigest digester = MessageDigest.getInstance("MD5"); 
    		//当前输入流内容，保存在byte里
    		byte[] bytes = new byte[8192]; 
            //本次读取的字节数 
    		int byteCount; 
    		//循环读取，每次8192
    		while ((byteCount = fs.read(bytes)) > 0) {
    			//这个过程，长文本要执行很久
    			digester.update(bytes, 0, byteCount); 
    		}
    		//转换为MD5码 
    		byte[] data = digester.digest(); 
	        //output 
	        StringBuilder sBuilder = new StringBuilder();
	        for (int i = 0; i < data.length; i++) {
	            sBuilder.append(String.format("%02X", data[i]));
	        }
	        re = sBuilder.toString();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
		}
    	
    	return re;
      }
    
    public static String GetMd5Hash(String FilePath) {
    	String re = "";
    	try{
	        //生成文件 
	        FileInputStream fs = new FileInputStream(FilePath); 
	        re = GetMd5Hash(fs);
	        fs.close(); 
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return re;
    }
}
