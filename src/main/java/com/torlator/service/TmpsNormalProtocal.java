/*
 * Checks and builds '$'…'#' frames whose byte 2 picks the header layout: nonzero is a one-byte
 * length, lingo at 3, command at 4 and data at 5; zero marks a two-byte length at 3-4, with lingo,
 * command and data shifted to 5, 6 and 7. Every accessor tests byte 2 the same way, so
 * generateNullProtocal must write it before setLingoID and setCommandID.
 */
package com.torlator.service;

public class TmpsNormalProtocal extends TmpsProtocal{

	@Override
	public int checkCompleteProtocal(byte[] receive, int offset, int length) {
		if (!"$".equals(getHeadTail(receive, 0))) {
			return -2;
		}
		if (receive.length <= 2 || !"#".equals(getHeadTail(receive, length - 1))) {
			return -1;
		} else {
			return 1;
		}
	}

	/**
	 * Decodes the single byte at offset as a one-char string; an empty array gives null, which
	 * fails the '$' check.
	 */
	public static final String getHeadTail(byte[] receive, int offset) {
		if (receive.length <= 0) {
			return null;
		}
		try {
			return new String(receive, offset, 1, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return new String(receive, 2, receive.length - 4);
		}
	}
	public static final byte getLingoID(byte[] data) {
		if (data[2] == (byte) 0) {
			return data[5];
		} else {
			return data[3];
		}
	}

	public static final void setLingoID(byte lingoID, byte[] data) {
		if (data[2] == (byte) 0) {
			data[5] = lingoID;
		} else {
			data[3] = lingoID;
		}
	}

	public static final int getCommandID(byte[] data) {
		if (data[2] == (byte) 0) {
			return byte2int(data, 6, 1);
		} else {
			return byte2int(data, 4, 1);
		}
	}

	public static final void setCommandID(int id, byte[] data) {
		if (data[2] == (byte) 0) {
			int2byte(id, data, 6, 1);
		} else {
			int2byte(id, data, 4, 1);
		}
	}

	public static final byte getProtocalDataStartOffset(byte[] data) {
		if (data[2] == (byte) 0) {
			return (byte) 7;
		} else {
			return (byte) 5;
		}
	}

	public static final int getProtocalLength(byte[] data) {
		if (data[2] == (byte) 0) {
			return byte2int(data, 3, 2);
		} else {
			return byte2int(data, 2, 1);
		}
	}

	/**
	 * Subtracts 3 from the header length; e.g. length 10 leaves 7 data bytes.
	 */
	public static final int getProtocalDataLength(byte[] data) {
		return getProtocalLength(data) - 3;
	}

	/**
	 * Allocates an empty frame with its header filled; e.g. length 10 gives 14 bytes with byte 2 =
	 * 10, and length 300 gives 306 bytes with byte 2 = 0, byte 3 = 1, byte 4 = 44.
	 */
	public static final byte[] generateNullProtocal(int length, byte lingo, int cmdID) {
		byte[] data = null;
		if (length > 255) {
			data = new byte[length + 6];
			data[2] = (byte) 0;
			data[3] = (byte) (length >> 8 & 255);
			data[4] = (byte) (length & 255);
		} else {
			data = new byte[length + 4];
			data[2] = (byte) length;
		}
		data[0] = HEADCODE;
		data[1] = STARTFRAME;
		setLingoID(lingo, data);
		setCommandID(cmdID, data);
		return data;
	}
}
