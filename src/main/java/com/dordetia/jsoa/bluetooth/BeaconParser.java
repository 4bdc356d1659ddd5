/*
 * Turns a Bluetooth LE scan record into a BeaconDevice copied from one shared prototype, held by a
 * lazily created single instance. parseAdvertisement looks at offsets 2 to 5 for a two-byte marker
 * that opens a UUID, major, minor and tx-power layout, or for either of two four-byte markers that
 * give a placeholder device; otherwise it returns null. A parsed beacon already in the caller's
 * cache only gets its rssi refreshed. A new one gets an extra value from a byte search, parseTlv
 * or decryptPayload, a dashed upper-case UUID and a distance, and is added to the cache.
 */
package com.dordetia.jsoa.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.dordetia.utils.StringUtil;

import java.util.List;

public class BeaconParser {

	BeaconDevice prototype = null;

	private static class SingletonHolder {

		private static final BeaconParser INSTANCE = new BeaconParser();
	}

	private BeaconParser() {
		prototype = new BeaconDevice();
	}

	public static final BeaconParser getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Null comes back for a null or short record, for no marker, or for a cache hit; a null cache
	 * skips both the lookup and the append.
	 */
	public BeaconDevice parseAdvertisement(BluetoothDevice device, int rssi, byte[] scanRecord, List<BeaconDevice> cache) {
		Boolean patternFound = false;
		int startByte = 2;
		BeaconDevice result = null;
		// Set by the two checks below and later used to pick decryptPayload's start; once set they
		// carry over to later offsets.
		boolean isSpare = false;
		int remainIndex = 34;
		if (scanRecord == null)
			return null;
		while (startByte <= 5) {
			if (startByte + 3 >= scanRecord.length)
				return null;
			if (startByte + 31 < scanRecord.length
					&& ((int) scanRecord[startByte + 30] & 0xff) == 0x86
					&& ((int) scanRecord[startByte + 31] & 0xff) == 0x43) {
				isSpare = true;
				remainIndex = 34;
			}
			// When both pairs match, this later check wins: with startByte 2, a pair at 33 and 34
			// gives remainIndex 35, while a pair only at 32 and 33 gives 34.
			if (startByte + 32 < scanRecord.length
					&& ((int) scanRecord[startByte + 31] & 0xff) == 0x86
					&& ((int) scanRecord[startByte + 32] & 0xff) == 0x43) {
				isSpare = true;
				remainIndex = 35;
			}
			if (((int) scanRecord[startByte + 2] & 0xff) == 0x02
					&& ((int) scanRecord[startByte + 3] & 0xff) == 0x15) {
				// yes! This is an iBeacon
				patternFound = true;
				break;
			} else if (((int) scanRecord[startByte] & 0xff) == 0x2d
					&& ((int) scanRecord[startByte + 1] & 0xff) == 0x24
					&& ((int) scanRecord[startByte + 2] & 0xff) == 0xbf
					&& ((int) scanRecord[startByte + 3] & 0xff) == 0x16) {
				// The placeholder has zero major and minor, an empty uuid and txPower -55, and is
				// never looked up in or added to the cache.
				try {
					result = prototype.copy();
					result.major = 0;
					result.minor = 0;
					result.uuid = "";
					result.txPower = -55;
					result.device = device;
					return result;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

			} else if (((int) scanRecord[startByte] & 0xff) == 0xad
					&& ((int) scanRecord[startByte + 1] & 0xff) == 0x77
					&& ((int) scanRecord[startByte + 2] & 0xff) == 0x00
					&& ((int) scanRecord[startByte + 3] & 0xff) == 0xc6) {
				try {
					result = prototype.copy();
					result.major = 0;
					result.minor = 0;
					result.uuid = "";
					result.txPower = -55;
					result.device = device;
					return result;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

			}
			startByte++;
		}
		if (!patternFound)
			return null;
		// The layout read below is UUID at startByte+4 to +19, major at +20 and +21, minor at +22
		// and +23, and tx power at +24, so index startByte+24 must exist.
		if (startByte + 24 >= scanRecord.length)
			return null;

		// Big-endian unsigned: bytes 0x01 and 0x02 give 1 * 256 + 2 = 258.
		Integer major = (scanRecord[startByte + 20] & 0xff) * 0x100
				+ (scanRecord[startByte + 21] & 0xff);
		Integer minor = (scanRecord[startByte + 22] & 0xff) * 0x100
				+ (scanRecord[startByte + 23] & 0xff);
		Byte txPower = (Byte) scanRecord[startByte + 24];
		byte[] proximityUuidBytes = new byte[16];
		System.arraycopy(scanRecord, startByte + 4, proximityUuidBytes, 0, 16);
		String hexString = com.dordetia.utils.ByteUtils.bytesToHexString(proximityUuidBytes);
		if (cache != null) {
			for (BeaconDevice d : cache) {
				// A known beacon matches on major, minor and UUID, ignoring dashes and case; only
				// its rssi is updated and null is returned.
				if (minor == d.minor && major == d.major && d.uuid.replace("-", "").equalsIgnoreCase(hexString)) {
					d.rssi = rssi;
					return null;
				}
			}
		}
		String name = "unknown device";
		try {
			result = prototype.copy();
			result.major = major;
			result.minor = minor;
			result.txPower = txPower;
			result.rssi = rssi;
			result.address = device.getAddress();
			try {
				String BLName = device.getName();
				if (BLName != null) {
					name = BLName;
				}
			} catch (Exception ex) {

			}
			result.name = name;
			// Searches the bytes from index 0x2b (43) on for the pair 0x6f, 0x65 and takes the
			// byte three places after its first byte: {0x6f, 0x65, 7, 9} gives extra 9, while a
			// record of 43 bytes or fewer leaves extra unchanged.
			if (result.name.contains("")) {
				int subLength = Math.max(0, scanRecord.length - 0x2b);
				byte[] subData = new byte[subLength];
				System.arraycopy(scanRecord, Math.min(0x2b, scanRecord.length), subData, 0, subLength);
				for (int i = 0; i + 3 < subData.length; i++) {
					if (subData[i] == 0x6f && subData[i + 1] == 0x65) {
						result.extra = subData[i + 3];
						break;
					}
				}
			} else if (result.name.contains("MiniBeacon")
					|| result.name.contains("DtcBeacon")) {
				result.extra = parseTlv(scanRecord);

			} else if (isSpare && remainIndex + 26 < scanRecord.length) {
				// Reached only when a marker was seen and 27 bytes fit from remainIndex; extra is
				// the fourth decoded byte.
				byte[] data = decryptPayload(scanRecord, remainIndex);
				result.extra = data[3];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		result.device = device;

		// Splits the hex text of the 16 UUID bytes into 8-4-4-4-12 groups by index, so it needs at
		// least 32 characters.
		StringBuilder sb = new StringBuilder();
		sb.append(hexString.substring(0, 8));
		sb.append("-");
		sb.append(hexString.substring(8, 12));
		sb.append("-");
		sb.append(hexString.substring(12, 16));
		sb.append("-");
		sb.append(hexString.substring(16, 20));
		sb.append("-");
		sb.append(hexString.substring(20, 32));
		result.uuid = sb.toString().toUpperCase();
		double distance = com.dordetia.utils.ByteUtils.calculateDistance((int) txPower,
				rssi);
		result.distance = StringUtil.sub("#0.00", distance);
		if (cache != null)
			cache.add(result);
		return result;
	}

	/**
	 * XORs the 27 bytes from offset with the one at offset+26, so that last byte decodes to 0; key
	 * 0x5A and byte 0x5B give 0x01.
	 */
	private byte[] decryptPayload(byte[] data, int offset) {
		byte[] decryptList = new byte[27];
		for (int i = 0; i < 27; i++) {
			decryptList[i] = (byte) (data[(i + offset)] ^ data[(offset + 26)]);
		}
		return decryptList;
	}

	/**
	 * Walks entries made of a length byte, a type byte and length-1 value bytes. Only type 0x16
	 * sets the result, and a later 0x16 entry overwrites an earlier one. A zero length, the end of
	 * data or any exception ends the walk with the current result; a length byte above 127 reads
	 * as negative, and that also ends it.
	 */
	private int parseTlv(byte[] data) {
		if (data == null || data.length == 0) {
			return 0;
		}
		byte[] globalData = data.clone();
		int result = 0;
		while (true) {
			try {
				if (data == null || data.length == 0) {
					return result;
				}
				byte length = data[0]; // length of the current entry (type + value)
				if (length == 0)
					return result;
				byte[] temp = new byte[length];

				// copy the entry without its length byte: {length, type, value...} => {type, value...}
				for (int i = 0; i < length; i++) {
					temp[i] = data[i + 1];
				}

				byte[] type = new byte[1];
				// split the entry into its type byte and its value bytes
				type[0] = temp[0];
				byte[] value = new byte[length - 1];
				for (int i = 0; i < value.length; i++) {
					value[i] = temp[i + 1];
				}

				// process the value by type
				if ((type[0] & 0xff) == 0x02) {
					byte[] data16 = new byte[value.length];
					for (int i = 0; i < value.length; i++) {
						data16[i] = value[value.length - i - 1];
					}
				}
				else if ((type[0] & 0xff) == 0x03) {
					for (int i = 0; i < value.length / 2; i++) {
						// not evaluated
					}
				}
				else if ((type[0] & 0xff) == 0x04) {
					byte[] data32 = new byte[value.length];
					for (int i = 0; i < value.length; i++) {
						data32[i] = value[value.length - i - 1];
					}
				}
				else if ((type[0] & 0xff) == 0x05) {
					for (int i = 0; i < value.length / 4; i++) {
						// not evaluated
					}
				}
				else if ((type[0] & 0xff) == 0x06) {
					byte[] data64 = new byte[value.length];
					for (int i = 0; i < value.length; i++) {
						data64[i] = value[value.length - i - 1];
					}
				}
				else if ((type[0] & 0xff) == 0x07) {
					for (int i = 0; i < value.length / 16; i++) {
						// not evaluated
					}
				} else if ((type[0] & 0xff) == 0x08) {
				} else if ((type[0] & 0xff) == 0x09) {
				} else if ((type[0] & 0xff) == 0x0a) {
				}
				else if ((type[0] & 0xff) == 0x14) {
					for (int i = 0; i < value.length / 2; i++) {
						// not evaluated
					}
				}
				else if ((type[0] & 0xff) == 0x15) {
					for (int i = 0; i < value.length / 16; i++) {
						// not evaluated
					}
				} else if ((type[0] & 0xff) == 0x16) {
					// the hex form of the nested value carries the result
					result = parseHexByte(com.dordetia.utils.ByteUtils.bytesToHexString(value));
				} else if ((type[0] & 0xff) == 0x12) {

				}
				// continue with the data after the current entry
				if (data.length - length - 1 > 0) {
					// Keeps the bytes after the entry and its length byte; 10 bytes with length 3
					// leave 6 for the next pass.
					byte[] newData = new byte[data.length - length - 1];
					for (int i = 0; i < newData.length; i++) {
						newData[i] = data[i + (length + 1)];
					}
					data = newData;
				}else {
					// no entries left
					return result;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return result;
			}

		}
	}

	/**
	 * Needs more than 6 characters and parses the third pair as hex: "01020304" gives "03", which
	 * is 3, while "010203" gives 0.
	 */
	private int parseHexByte(String value) {
		if (value == null || value.length() <= 6)
			return 0;
		return Integer.parseInt(value.substring(4, 6), 16);
	}

	/**
	 * Public mutable record; copy is a shallow clone, so copies share device and String
	 * references.
	 */
	public static class BeaconDevice implements Cloneable {

		public int major;
		public int minor;
		public int txPower;
		public int rssi;
		public String address;
		public String uuid;
		public String distance;
		public int extra;
		public String name;
		public BluetoothDevice device;

		@Override
		public Object clone() {
			return copy();
		}

		public BeaconDevice copy() {
			try {
				return (BeaconDevice) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		}

	}

}
