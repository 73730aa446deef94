/*
 * Wraps DES in CBC mode with PKCS5 padding and Base64 text encoding, and derives a six-digit
 * time-based code. desDecryptWithIv takes both key and IV from the caller and signals failure by
 * returning the exception text. encrypt(String, String) Base64-encodes the input before encrypting
 * with the fixed IV, and decrypt undoes both layers given the same key. GetKey is independent of
 * the cipher methods and mixes the current minute with salt.
 */
package com.example.utils;

import it.sauronsoftware.base64.Base64;

import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Encrypt {
	/**
	 * GetKey hashes this value after the timestamp, so its output depends on both the current
	 * minute and this string.
	 */
	private static String salt="YOUR_SALT";
	private static String secretKey = "YOUR_SECRET_KEY";
	/// <summary>
	/// DES解密（CBC）
	/// </summary>
	/// <param name="strMi">待解密字符串</param>
	/// <param name="strKey">密钥值</param>
	/// <param name="strIv">密钥向量</param>
	/// <returns>原字符串，出错时返回异常信息</returns>
	public static String desDecryptWithIv(String strMi, String strKey, String strIv)
	{
		String s = "";
		try
	    {
	    	// getBytes uses the platform charset; the IV must come to exactly 8 bytes, and
	    	// DESKeySpec needs at least 8 key bytes and uses only the first 8.
	    	AlgorithmParameterSpec iv=new IvParameterSpec(strIv.getBytes());
	        SecretKeyFactory keyFactory=SecretKeyFactory.getInstance("DES");  
	        SecretKey deskey= keyFactory.generateSecret(new DESKeySpec(strKey.getBytes()));
	        Cipher cipher=Cipher.getInstance("DES/CBC/PKCS5Padding");
	        cipher.init(Cipher.DECRYPT_MODE, deskey, iv);
	        // strMi is Base64 text and is decoded before the cipher runs, so non-Base64 input also
	        // fails here and is reported through the catch.
	        byte[] byteFina=cipher.doFinal(Base64.decode(strMi.getBytes()));
	        s = new String(byteFina, "UTF8");
	    }
	    catch (Exception e)
	    { 
	    	// On failure the result is non-empty exception text, not JSON, and AnalyJson's JSON
	    	// parse then rejects it.
	    	s = e.toString();
	    }
	    return s;		
	}
	
	/** 
    * DES算法加密 
    *  
    * @param src 
    *            要进行加密的数据 
    * @param key 
    *            密钥 
    * @return 加密后的数据 
    */  
   public static String encrypt(byte[] src, byte[] key) throws Exception {  
       // 初始化向量  
       String iv="qdxjowin";
       // 从原始密钥数据创建DESKeySpec对象  
       DESKeySpec dks = new DESKeySpec(key);  
       // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象  
       SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
       Key securekey = keyFactory.generateSecret(dks);  
       // Cipher对象实际完成加密操作  
       Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
       // Here the IV bytes are taken as UTF-8; android.util.Base64.DEFAULT wraps the output at 76
       // characters and ends it with a newline.
       IvParameterSpec ips = new IvParameterSpec(iv.getBytes("UTF-8"));  
       AlgorithmParameterSpec paramSpec = ips; 
       // 用密匙初始化Cipher对象  
       cipher.init(Cipher.ENCRYPT_MODE, securekey, paramSpec);  
       // 加密  
       return android.util.Base64.encodeToString(cipher.doFinal(src), android.util.Base64.DEFAULT); 
   } 
   
   public final static String encrypt(String password, String key) 
	  {  
	      String s="";
	      try { 
			// The password is Base64-encoded before DES, so the cipher input is ASCII text; any
			// exception is printed and an empty string returned.
			s = Encrypt.encrypt(it.sauronsoftware.base64.Base64.encode(password).getBytes("UTF-8"), key.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	      return s;
	 }  
  
   public  static String decrypt(String src, String key
   	    ) 
   	  {      
   		String s="";
   		 try {  
        	String iv="qdxjowin";
            IvParameterSpec ips = new IvParameterSpec(iv.getBytes("UTF-8"));  
            AlgorithmParameterSpec paramSpec = ips;  
        DESKeySpec desKey = new DESKeySpec(key.getBytes());  
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
        SecretKey securekey = keyFactory.generateSecret(desKey);  
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
        cipher.init(Cipher.DECRYPT_MODE, securekey, paramSpec);  
         // The first decode strips the outer Base64 and the cipher removes the DES layer.
         byte[] b=cipher.doFinal(it.sauronsoftware.base64.Base64.decode(src.getBytes()));
   			// The second decode reverses the inner Base64 that encrypt(String, String) applied;
   			// the final String uses the platform charset.
   			s= new String(it.sauronsoftware.base64.Base64.decode(b));
   		} catch (Exception e) {
   			e.printStackTrace();
   		}
        return s;
   	 }  
   
	// 由当前时间(精确到分钟)和固定串的MD5值生成6位数字串
	public static String GetKey(){
		String s="";
		String timestamp="";	
		// Minute resolution: every call within the same minute hashes the same 12-digit
		// year-to-minute string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");                  
		Date dt = new Date(System.currentTimeMillis());                  
		timestamp= formatter.format(dt);         
		String content = timestamp;
		String key = salt;
		List<String> list = new ArrayList<String>();
	 try {  
	
	   MessageDigest messageDigest = null;  
	   byte[] plainText=content.getBytes("utf-8");
	   messageDigest = MessageDigest.getInstance("MD5");        
	   messageDigest.update(plainText); 
	   // Salt bytes are hashed after the timestamp, and swapping this order changes every digest.
	   messageDigest.update(key.getBytes("utf-8"));
	   byte[] m=messageDigest.digest(); 
	    int[] data1 = new int[m.length];       
	    for (int k = 0; k<m.length; k++) { 
	    	// Masking maps signed bytes to 0..255; for example, -1 becomes 255.
	    	data1[k] = m[k] & 0x000000FF;  
	    } 
	    for (int i = 0; i < data1.length; i++) { 
	        String tmp = "";  
	        // Worked window: bytes 12, 255, 7 join to "122557", exactly 6 digits, so it is kept;
	        // bytes 1, 2, 3 give "123" and are dropped. Windows starting at the last two bytes
	        // hold fewer than three values.
	        for (int j = 0; j < 3; j++) { 
	            if (i + j > data1.length - 1) { 
	                break;  
	            }  
	            tmp += Integer.toString(data1[i + j]);  
	        }  
	        // Three 3-digit values give 9 digits, which are cut to the first 6.
	        if (tmp.length() > 6) {  
	            tmp = tmp.substring(0, 6);  
	        }  
	        if (tmp.length() >= 6) {  

	            list.add(tmp);  
	        }  
	    } 
	    s=list.get((int)Math.random()*13);        

	 }

	 catch (Exception e) {  
	   // Any failure, including an empty candidate list, leaves the empty string as the result.
	   e.printStackTrace();  
	 } 
	 return  s;
	  
	}
}
