/*
 * Lists each address of every network interface that reports a hardware address, paired with that
 * MAC as uppercase hex pairs joined by hyphens. Each address gets its own map with the keys "ip"
 * and "mac". An interface with two addresses yields two maps with the same mac; interfaces without
 * a MAC are skipped.
 */
package com.syvotor.security.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本机各网卡的 IP 与 MAC（MAC 按 Windows 写法：00-1A-2B-3C-4D-5E）
 */
public class WindowsInfoUtil {

	public static List<Map<String, Object>> getLocalInetMac() throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] mac = ni.getHardwareAddress();
			if (mac == null) {
				continue;
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				// A hyphen goes before every pair but the first; %02X prints a negative byte such
				// as 0xAB as "AB".
				sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b));
			}
			for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("ip", addr.getHostAddress());
				data.put("mac", sb.toString());
				list.add(data);
			}
		}
		return list;
	}
}
