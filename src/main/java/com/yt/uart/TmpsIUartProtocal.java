package com.yt.uart;

public interface TmpsIUartProtocal {

	int CHECK_BAD_PROTOCAL = -2;
	int CHECK_INGORE = -3;
	int CHECK_UNCOMPLETE = -1;
	int CHECK_COMPLETE = 1;
	
	// return:
    // -1 protocal not complete yet
    // -2 bad protocal
    // -3 ignore the last byte
    // 1 -> protocal complete
    int checkCompleteProtocal(byte[] data, int offset, int byteCount);
}
