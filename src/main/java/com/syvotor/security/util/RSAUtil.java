/*
 * Loads an RSA private key from a JKS keystore and a public key from an X.509 certificate, then
 * uses them to encrypt a file with the private key and decrypt it with the public key. Both
 * directions read the whole source file into memory and pass it through doFinal, which splits it
 * into RSA-sized blocks; the joined result is written out or returned. A file made by
 * encryptWithPrv opens only with the matching public key and the same base64 flag.
 */
package com.syvotor.security.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA 工具：从 keystore 取私钥，从证书取公钥，分块加解密 license 文件
 */
public class RSAUtil {

	public PrivateKey getPriKeyFromKS(String ksFile, String storePass, String alias, String keyPass) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(ksFile)) {
			ks.load(in, storePass.toCharArray());
		}
		// KeyStore.getKey returns null when the alias names no key entry, so the caller then gets
		// null back.
		return (PrivateKey) ks.getKey(alias, keyPass.toCharArray());
	}

	/**
	 * Delegates unchanged to getPubKeyFromCRT2.
	 */
	public PublicKey getPubKeyFromCRT(String crtFile) throws Exception {
		return getPubKeyFromCRT2(crtFile);
	}

	public PublicKey getPubKeyFromCRT2(String crtFile) throws Exception {
		try (InputStream in = new FileInputStream(crtFile)) {
			return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
		}
	}

	//base64 为 true 时 license 文件是 Base64 文本
	public void encryptWithPrv(String srcFile, PrivateKey key, String destFile, boolean base64) throws Exception {
		byte[] data = doFinal(Cipher.ENCRYPT_MODE, key, read(srcFile));
		write(destFile, base64 ? Base64.getEncoder().encode(data) : data);
	}

	public byte[] decryptWithPub(String srcFile, PublicKey key, boolean base64, String destFile) throws Exception {
		byte[] data = read(srcFile);
		// Base64 decoding comes before decryption, the reverse of the order used in
		// encryptWithPrv.
		data = doFinal(Cipher.DECRYPT_MODE, key, base64 ? Base64.getDecoder().decode(data) : data);
		// A null destFile means the plaintext is only returned.
		if (destFile != null) {
			write(destFile, data);
		}
		return data;
	}

	//分块：密文每块为模长 k 字节，明文每块至多 k-11 字节
	private byte[] doFinal(int mode, Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		// getOutputSize(0) yields the modulus length k, and PKCS#1 padding costs 11 bytes; with a
		// 1024-bit key, encryption reads 117-byte chunks and decryption reads 128-byte chunks.
		int block = cipher.getOutputSize(0) - (mode == Cipher.ENCRYPT_MODE ? 11 : 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each chunk is a separate doFinal, so 300 plaintext bytes become 3 blocks and 384
		// ciphertext bytes; empty input gives empty output.
		for (int i = 0; i < data.length; i += block) {
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		}
		return out.toByteArray();
	}

	private byte[] read(String file) throws Exception {
		File f = new File(file);
		byte[] data = new byte[(int) f.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
			// readFully throws EOFException if the file holds fewer bytes than its earlier
			// reported length.
			in.readFully(data);
		}
		return data;
	}

	private void write(String file, byte[] data) throws Exception {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}
}
