/*
 * Loads Spring placeholder properties from a license file decrypted with an RSA public key taken
 * from a certificate file. The constructor runs parseLicense, which accepts the key only when its
 * hashCode equals a fixed constant. It then decrypts the license into a static Properties shared
 * by every instance, and validate checks the date window and the local IP and MAC addresses. Only
 * after those checks pass are the properties handed to the parent configurer, and getProp exposes
 * a copy of that shared state.
 */
package com.syvotor.comm.spring;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * 从经公钥校验的 license 文件中加载属性
 */
public class GollfPropertyPlaceholderConfigurer extends  PropertyPlaceholderConfigurer{
	
	
	String msg="publicKey error!";
	
	
	
	 private static Properties prop=null;
	 
	 
	 
	    
	 
	 /*
	  * 返回已加载属性的副本
	  * 
	  * */
	public static Properties getProp() {
		// Gives null until a license has loaded, otherwise a fresh copy, so caller edits never
		// reach the shared prop.
		Properties ps=new Properties();
		if(prop!=null){
			ps.putAll(prop);
			return ps;
		} 
		return null;
	}

	

	public GollfPropertyPlaceholderConfigurer(String licenseFile,String crtFile) throws Exception {
		parseLicense(licenseFile, crtFile);
	}
	

	private void parseLicense(String licenseFile, String crtFile) throws Exception {
		com.syvotor.security.util.RSAUtil rsa=new com.syvotor.security.util.RSAUtil();
		PublicKey pubKeyFromCrt = rsa.getPubKeyFromCRT(crtFile);
		// Any other key hash throws msg before the license is read.
		if(678150==pubKeyFromCrt.hashCode()){
				byte[] temp = rsa.decryptWithPub(licenseFile, pubKeyFromCrt, true, null);
				prop = new Properties();
				InputStream is = new ByteArrayInputStream(temp);	
				prop.load(is);
				// validate reads the static prop, so it has to follow load.
				validate();
		    setProperties(prop);
		}else{
			throw new Exception(msg);
		}
	}
	
	
	
	private void validate() throws Exception {
		String startDataStr = prop.getProperty("lic.startData");
		String endDataStr = prop.getProperty("lic.endData");
		String macaddress = prop.getProperty("lic.macaddress");  //多个 逗号隔开
		String ipstr = prop.getProperty("lic.ip");               //多个 逗号隔开
		System.out.println(new StringBuilder("IPS:").append(ipstr).toString());
		List<Map<String, Object>> ipAndMac = com.syvotor.security.util.WindowsInfoUtil.getLocalInetMac();
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Date startData = sdf.parse(startDataStr);
		Date endData = sdf.parse(endDataStr);
		Date now = new Date();
		// Both bounds parse as midnight of their day, so any moment after midnight on the end day
		// already fails.
		if(now.getTime()>=startData.getTime()&&now.getTime()<=endData.getTime()){
		// Entries are split on commas without trimming, so a space after a comma stops that entry
		// from matching.
		String[] macs = macaddress.split(",");
		String[] ips = ipstr.split(",");
			boolean ipflag=false;
			boolean macflag=false;
			// The two flags are set independently, so the matching IP and the matching MAC may
			// come from different interfaces.
			for (Map<String, Object> data : ipAndMac) {
				String localip = (String)data.get("ip"); 
				String localmac = (String)data.get("mac");
				for (String ip : ips) {
					if(localip.equals(ip)){
						ipflag=true;
						break;
					}
				}
				for (String mac : macs) {
					if(localmac.equals(mac)){
						macflag=true;
						break;
					}
				}
			}
			if(!ipflag){
				throw new Exception("ip地址不合法：");
			}
			if(!macflag){
				throw new Exception("mac地址不合法：");
			}
		    
		}else{
			throw new Exception("系统有效日期为："+startDataStr+"至"+endDataStr);
		}
		setProperties(prop);
		
	}
	

	

}
