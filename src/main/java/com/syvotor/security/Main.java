/*
 * Produces a license by loading a private key from a keystore file and encrypting
 * templater.properties from the classpath root into a license file. getHashCodeOfpubKey reports
 * the hashCode of a certificate's public key, the kind of value the configurer compares with its
 * constant.
 */
package com.syvotor.security;

import java.security.PrivateKey;
import java.security.PublicKey;

public class Main {
     public static void main(String[] args) {
		try {
			// Exceptions are only printed, so main ends normally even when no license was written.
			createLicense();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	//用私钥加密模板文件，生成 license 文件
	public static void createLicense() throws Exception{
		com.syvotor.security.util.RSAUtil rsa  = new com.syvotor.security.util.RSAUtil();
		PrivateKey priKeyFromKs = rsa.getPriKeyFromKS("E:\\mywork\\密钥\\veh\\client\\veh_cust.keystor", "<keystore-password>", "veh", "<key-password>");
		//模板文件 templater.properties 需在 classpath 根目录下
		rsa.encryptWithPrv( Main.class.getClassLoader().getResource("templater.properties").getPath() ,
					   priKeyFromKs, "E:\\mywork\\密钥\\veh\\client\\veh_cust.license", true);
	}
	
	public static int getHashCodeOfpubKey() throws Exception{
		com.syvotor.security.util.RSAUtil rsa  = new com.syvotor.security.util.RSAUtil();
		PublicKey pubKeyFromCrt = rsa.getPubKeyFromCRT2("E:\\mywork\\密钥\\veh\\client\\veh_cust.crt");
		return pubKeyFromCrt.hashCode();
	}
	
}
