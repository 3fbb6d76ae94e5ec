/*
 * Encrypts and decrypts strings with AES under a key supplied by the caller. Encrypt UTF-8-encodes
 * the text, runs the cipher with the IV in _ivBytes and Base64-encodes the result, and Decrypt
 * reverses these steps. The transformation starts as AES/CTR/NoPadding and can be changed through
 * SetEncryptionMethod for later calls on this instance. Any failure, such as a 10-byte key that is
 * not a valid AES key size, returns an empty string.
 */
package com.garrorex.lib;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionLib {

	//AES
	private String _encryptType = "AES";   	

	private String _encryptMethod = "AES/CTR/NoPadding"; 
	
	private byte[] _ivBytes = "UkUjTve96NgwI84T".getBytes();

	
	public void SetEncryptionMethod(String cipherMethod) {
		// The new value must be an AES transformation that accepts a 16-byte IV; otherwise both
		// methods return empty strings.
		_encryptMethod = cipherMethod;
	}

		  
	 public String Encrypt(String key, String clearText) {
		 String btohtext = "";
		 	 
	    try {
	        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), _encryptType);
	        IvParameterSpec ivSpec = new IvParameterSpec(_ivBytes);

	        Cipher cipher = Cipher.getInstance(_encryptMethod);
	        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);

	        byte[] stringBytes = clearText.getBytes("UTF-8");
	        byte[] encryptedBytes = cipher.doFinal(stringBytes);
	        
	         btohtext = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

	    } catch (Exception ex) {
	    	btohtext = "";
	    }
	  
	    return btohtext;  
	 }
	
	
	 /**
	  * Same as Decrypt.
	  */
	 public String DecryptString(String key, String encryptedText) {
		 return Decrypt(key, encryptedText);
	 }

	 public String Decrypt(String key, String clearText) {
		 String btohtext = "";
		
	    try {
	        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), _encryptType);
	        IvParameterSpec ivSpec = new IvParameterSpec(_ivBytes);
	        
	        Cipher c = Cipher.getInstance(_encryptMethod);
	        c.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec); 
	
	        byte[] encryptedTextBytes = Base64.decode(clearText, Base64.DEFAULT);
	        byte[] decryptedTextBytes = c.doFinal(encryptedTextBytes);
	        btohtext = new String(decryptedTextBytes, "UTF-8");

	    } catch (Exception ex) {
	    	btohtext = "";
	    }
	
	    return btohtext;
	 }
}
