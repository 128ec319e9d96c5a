/*
 * Checks license creation end to end. Before each test, the bundled keystore and certificate are
 * copied to fixed paths and Main.main runs, which is expected to produce the license file. After
 * each test, all three files are deleted. The tests decrypt the license against the template,
 * compare Main's key hash with the certificate's, and expect the configurer to reject this
 * certificate.
 */
package com.syvotor.security;

import static org.junit.Assert.*;

import com.syvotor.comm.spring.GollfPropertyPlaceholderConfigurer;
import com.syvotor.security.util.RSAUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MainTest {
	/**
	 * KS, CRT and LIC share this prefix and differ only in extension.
	 */
	static final String FILE = "E:\\mywork\\密钥\\veh\\client\\veh_cust.";
	static final String KS = FILE + "keystor", CRT = FILE + "crt", LIC = FILE + "license";
	RSAUtil rsa = new RSAUtil();

	/**
	 * Reads a classpath resource byte by byte; a missing resource gives a null stream and a
	 * NullPointerException.
	 */
	static byte[] bytes(String res) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = MainTest.class.getResourceAsStream(res)) {
			for (int c; (c = in.read()) >= 0;) {
				out.write(c);
			}
		}
		return out.toByteArray();
	}

	@Before
	public void createLicense() throws Exception {
		try (FileOutputStream ks = new FileOutputStream(KS); FileOutputStream crt = new FileOutputStream(CRT)) {
			ks.write(bytes("/veh.keystore"));
			crt.write(bytes("/veh.crt"));
		}
		// Runs only after the try block has written and closed both files.
		Main.main(null);
	}

	@After
	public void removeFiles() {
		for (String f : new String[] { KS, CRT, LIC }) {
			new File(f).delete();
		}
	}

	//模板长于一个 RSA 块
	@Test
	public void licenseDecryptsToTemplateOnlyWithItsPair() throws Exception {
		// The license is Base64 text, and the null destination skips writing the plaintext.
		assertArrayEquals(bytes("/templater.properties"), rsa.decryptWithPub(LIC, rsa.getPubKeyFromCRT(CRT), true, null));
		KeyPairGenerator other = KeyPairGenerator.getInstance("RSA");
		other.initialize(1024);
		try {
			// A fresh 1024-bit public key should fail the padding check; any other exception fails
			// the test.
			rsa.decryptWithPub(LIC, other.generateKeyPair().getPublic(), true, null);
			fail();
		} catch (javax.crypto.BadPaddingException e) {
		}
	}

	@Test
	public void hashCodeIsThatOfCertificatesKey() throws Exception {
		assertEquals(CertificateFactory.getInstance("X.509").generateCertificate(getClass().getResourceAsStream("/veh.crt"))
				.getPublicKey().hashCode(), Main.getHashCodeOfpubKey());
	}

	@Test
	public void beanRefusesCertificateNotTheVendors() throws Exception {
		try {
			// The constructor must throw with exactly this message and leave the static properties
			// unset.
			new GollfPropertyPlaceholderConfigurer(LIC, CRT);
			fail();
		} catch (Exception e) {
			assertEquals("publicKey error!", e.getMessage());
		}
		assertNull(GollfPropertyPlaceholderConfigurer.getProp());
	}
}
