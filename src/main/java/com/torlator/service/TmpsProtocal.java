/*
 * Helpers for the byte and text framing of tire-pressure UART messages: big-endian conversion
 * between ints and byte runs, UTF-8 string extraction, a one-byte checksum whose method depends on
 * the static USBTMPS flag, and wrapping of text commands in HEAD and TAIL.
 */
package com.torlator.service;

import com.yt.uart.TmpsIUartProtocal;

import java.io.UnsupportedEncodingException;

public abstract class TmpsProtocal implements TmpsIUartProtocal {
	public final static byte HEADCODE = (byte) 0xFF;//帧头命令
	public final static byte STARTFRAME = (byte) 0x55;//起始帧标志
	public final static String HEAD = "$";
	public final static String TAIL = "#";
	public static boolean USBTMPS=true;// 计算校验和之类的需要用到,默认usb连接

	/**
	 * The checksum never includes the last byte, so writing it there does not change the value of
	 * a later recheck of the same array.
	 */
	public static final void calCheckSumAndWriteEndOfData(byte[] data) {
		byte checkSum = calCheckSum(data, 0, data.length);
		data[data.length - 1] = checkSum;
	}

	/**
	 * Big-endian: bytes {0x01, 0x02} with number 2 give 258; negative bytes are lifted by 256 so
	 * each adds 0 to 255.
	 */
	public static final int byte2int(byte[] data, int offset, int number ) {
		int value = 0;
		int v;
		for (int i = 0; i < number; i++) {
			v =data[offset + i]; 
			if(v<0){
				v+=256;
			}
			value=value| v << ((number - i - 1) * 8);
		}
		return value;
	}

	public static final void int2byte(int value, byte[] data, int offset, int number) {
		for (int i = 0; i < number; i++) {
			data[offset + i] = (byte) ((value >> (number - i - 1)*8) & 0xff);
		}
	}

	public static final String getString(byte[] data, int offset, int number) {
		String result = "";
		try {
			result = new String(data, offset, number - 1, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * With USBTMPS the sum covers every byte but the first and last; e.g. inner bytes 01 and 02
	 * sum to 3, giving 0xFD.
	 */
	public static final byte calCheckSum(byte[] data, int dataStart, int dataEnd) {//计算校验和
		int sum = 0;
		if(USBTMPS){
			if (data == null)
				return 0;
			for (int i = dataStart + 1; i < dataEnd - 1; i++) {
				sum += data[i]&0xff;
			}
		}else{
			for (int i = dataStart + 2; i < dataEnd - 1; i++) {
				sum += data[i]&0xff;
				sum=(byte)sum;
			}
		}

		return (byte) (0x100 - sum);
	}

	public static final String createATCommand(String r) {
		return HEAD + r + TAIL;
	}
}
