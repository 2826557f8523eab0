/*
 * Converts bytes to standard Base64 text and back, using the alphabet A-Z, a-z, 0-9, '+' and '/'
 * with '=' padding. A static block fills two lookup tables once, at class load. encode maps each
 * 6-bit value through ENCODE_TABLE, and decode maps each character back through DECODE_TABLE.
 * encode pads its output to a multiple of four characters. decode strips spaces, tabs, CR and LF
 * first, then returns null instead of throwing on malformed input.
 */
package cn.jj.log;

/**
 * <p/>
 * Encodes and decodes to and from Base64 notation.
 * 
 */
public final class Base64 {

	/**
	 * Indexed by ASCII code 0 to 127. Each alphabet character holds its 6-bit value and every
	 * other code holds -1. For example, 'a' (97) maps to 0 + 25 + 1 = 26, and '0' (48) maps to 0 +
	 * 25 + 25 + 2 = 52.
	 */
	public static byte[] DECODE_TABLE;// 保存A-Za-z0-9+/ 对应的6位值
	public static char[] ENCODE_TABLE;

	static {
		DECODE_TABLE = new byte[128];
		for (int i = 0; i < 128; i++) {
			DECODE_TABLE[i] = -1;// 将所有字符的ascii码对应的的值设置为-1
		}
		for (int i = 65; i <= 90; i++) {// A-Z
			DECODE_TABLE[i] = (byte) (i - 65);
		}
		for (int i = 97; i <= 122; i++) {// a-z
			DECODE_TABLE[i] = (byte) (i - 97 + ('Z' - 'A') + 1);
		}
		for (int i = 48; i <= 57; i++) {// 0-9
			DECODE_TABLE[i] = (byte) (i - 48 + ('z' - 'a') + ('Z' - 'A') + 2);
		}
		DECODE_TABLE[43] = 62;// +
		DECODE_TABLE[47] = 63;// /
		// 保存6位值对应的字符
		ENCODE_TABLE = new char[64];
		for (int i = 0; i <= 25; i++) {
			ENCODE_TABLE[i] = (char) ('A' + i);
		}

		for (int i = 26, j = 0; i <= 51; i++, j++) {
			ENCODE_TABLE[i] = (char) ('a' + j);
		}

		for (int i = 52, j = 0; i <= 61; i++, j++) {
			ENCODE_TABLE[i] = (char) ('0' + j);
		}

		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	public static boolean isBase64Char(char c) {
		// The c < 128 test must come first so non-ASCII characters never index past the table; '='
		// holds -1, so it is not counted.
		return (c < 128) && (DECODE_TABLE[c] != -1);
	};

	private static boolean isWhiteSpace(char charactor){
		return charactor == ' ' || charactor == '\r' || charactor == '\n'
				|| charactor == '\t';
	}
	
	public static boolean isPadding(char charactor){
		return charactor == '=';
	}
	
	public static String encode(byte[] inputArrays) {
		if (inputArrays == null) {
			return null;
		}

		final int inputArrayBits = inputArrays.length * 8;

		if (inputArrayBits == 0) {
			return "";
		}
		int inputPos = 0;
		//系统的字节为八位，每三个byte会被分为4组，每组六位，也就是24.
		final int bits24Groups = inputArrayBits/24;
		// mod can only be 0, 8 or 16. Each full or partial three-byte group yields four
		// characters, so 4 input bytes give one full group plus mod 8, for 8 characters.
		final int mod = inputArrayBits % 24;
		
		//按照6bits保存，每三个字节编码成四个字符
		int outputLen = bits24Groups * 4;
		if (mod != 0){//在需要补“=”的情况下outputLen应该再加一组4个字符
			outputLen += 4;
		}

		char[] resultArrays = new char[outputLen];
		int codePos = 0;// 保存第一个字符
		// Masking each byte before shifting keeps sign extension of negative bytes out. For "Man"
		// (0x4D 0x61 0x6E) this gives 19, (1<<4)|6 = 22, (1<<2)|1 = 5 and 46, which is "TWFu".
		for (int i = 0; i < bits24Groups; i++) {
			byte byteA = inputArrays[inputPos++];
			byte byteB = inputArrays[inputPos++];
			byte byteC = inputArrays[inputPos++];
			
			byte A = (byte)((byteA & 0xfc)>>2); //丢弃最后的两位
			byte A1 = (byte)(byteA & 0x03);
			byte B = (byte)((byteB & 0xf0)>>4);
			byte B1 = (byte)(byteB & 0x0f);
			byte C = (byte)((byteC & 0xc0)>>6);
			byte C1 = (byte)(byteC & 0x3f);
			
			resultArrays[codePos++] = ENCODE_TABLE[A];
			resultArrays[codePos++] = ENCODE_TABLE[(A1<< 4) | B];
			resultArrays[codePos++] = ENCODE_TABLE[(B1 << 2)| C];
			resultArrays[codePos++] = ENCODE_TABLE[C1];
		}
		
		// A single leftover byte gives two characters, the second from its low two bits shifted
		// up, followed by "==".
		if (mod == 8) {
			byte byteA = inputArrays[inputPos];
			byte A = (byte)((byteA & 0xfc)>>2); //丢弃最后的两位
			byte A1 = (byte)(byteA & 0x03);
			
			resultArrays[codePos++] = ENCODE_TABLE[A];
			resultArrays[codePos++] = ENCODE_TABLE[A1<<4];//剩余两位后补0凑成6bits
			resultArrays[codePos++] = '=';
			resultArrays[codePos++] = '=';
		} else if (mod == 16) {
			// Two leftover bytes give three characters, the last from the second byte's low four
			// bits with two zero bits appended, followed by one '='.
			byte byteA = inputArrays[inputPos++];
			byte byteB = inputArrays[inputPos++];
			byte A = (byte)((byteA & 0xfc)>>2);
			byte A1 = (byte)(byteA & 0x03);
			byte B = (byte)((byteB & 0xf0)>>4);
			byte B1 = (byte)(byteB & 0x0f);
			
			resultArrays[codePos++] = ENCODE_TABLE[A];
			resultArrays[codePos++] = ENCODE_TABLE[(A1 << 4)|B];
			resultArrays[codePos++] = ENCODE_TABLE[B1 << 2];
			resultArrays[codePos++] = '=';
		}
		return new String(resultArrays);

	}

	
	/**
	 * Returns null when the non-whitespace count is not a multiple of four, when a character is
	 * outside the alphabet, or when the padding is bad. Empty or all-whitespace input gives an
	 * empty array.
	 */
	public static byte[] decode(String encoded) {
		if (encoded == null) {
			return null;
		}

		 // toCharArray yields a new array, so the whitespace compaction below rewrites it in
		 // place; charCnt ends as the number of kept characters.
		 final char[] inputArrayChar = encoded.toCharArray() ;

		int charCnt = 0;

		if (inputArrayChar == null) {
			charCnt = 0;
		} else {
			int length = inputArrayChar.length;

			for (int i = 0; i < length; i++) {

				char chTemp = inputArrayChar[i];
				if (isWhiteSpace(chTemp)){// 所有不用于解码的空白字符删除
					// do nothing
				} else {

					inputArrayChar[charCnt++] = inputArrayChar[i];
				}
			}
		}

		if (charCnt % 4 != 0) {
			return null;
		}

		final int numberQuadruple = charCnt / 4;
		if (numberQuadruple == 0) {
			return new byte[0];
		}

		byte[] result3ByteArrays = new byte[3 * numberQuadruple];
		char chA;
		char chB;
		char chC;
		char chD;

		int outPos = 0;
		int inPos = 0;

		// 每四个定为一组，最后一组单独处理
		for (int i = 0; i < numberQuadruple - 1; i++) {
			// Every group except the last must hold four alphabet characters, so a '=' before the
			// final group gives null.
			chA = inputArrayChar[inPos++];
			chB = inputArrayChar[inPos++];
			chC = inputArrayChar[inPos++];
			chD = inputArrayChar[inPos++];

			if (!isBase64Char(chA) || !isBase64Char(chB) || !isBase64Char(chC)
					|| !isBase64Char(chD)) {
				return null;
			}
			
			byte byte0 = DECODE_TABLE[chA];
			byte byte1 = DECODE_TABLE[chB];
			byte byte2 = DECODE_TABLE[chC];
			byte byte3 = DECODE_TABLE[chD];

			//ABCD四个6位值共24bits，解码出3个字节
			byte o0 = (byte) ((byte0 << 2) | (byte1>>4));
			byte o1 = (byte) (((byte1&0xf) << 4) | ((byte2>>2)&0xf));
			byte o2 = (byte) ((byte2<<6) | byte3);
			result3ByteArrays[outPos++] = o0;
			result3ByteArrays[outPos++] = o1;
			result3ByteArrays[outPos++] = o2;
		}

		// 处理最后一组的四个字符
		chA = inputArrayChar[inPos++];
		chB = inputArrayChar[inPos++];
		if (!isBase64Char(chA) || !isBase64Char(chB)) {
			return null;
		}
		//获取A,B编码字符对应的6位值
		byte byteA = DECODE_TABLE[chA];
		byte byteB = DECODE_TABLE[chB];
		byte[] result;
		chC = inputArrayChar[inPos++];
		chD = inputArrayChar[inPos++];
		if (isBase64Char(chC) && isBase64Char(chD)) {
			//获取C,D编码字符对应的6位值
			byte byteC = DECODE_TABLE[chC];
			byte byteD = DECODE_TABLE[chD];

			result = result3ByteArrays;
			result[outPos++] = (byte) ((byteA << 2) | (byteB>>4));
			result[outPos++] = (byte) ((byteB&0xf)<<4 | ((byteC>>2)&0xf));
			result[outPos++] = (byte) (byteD|(byteC<<6));
		} else {
			
			// With "==" there is one output byte, and the second value's low four bits are filler
			// that must be zero. "TQ==" (19, 16) gives (19 << 2) | 1 = 77, while "TR==" returns
			// null.
			if (isPadding(chC) && isPadding(chD)) {
				if ((byteB&0xf) == 0) {//检查丢弃的4bits是否为0
					result = new byte[3 * (numberQuadruple - 1) + 1];
					System.arraycopy(result3ByteArrays, 0, result, 0, 3 * (numberQuadruple - 1));
					result[outPos++] = (byte) ((byteA << 2) | (byteB>>4));
				} else {
					return null;
				}
			} else if (isBase64Char(chC) && isPadding(chD)) {
				// With a single '=' there are two output bytes, and the third value's low two bits
				// must be zero.
				byte byteC = DECODE_TABLE[chC];
				if ((byteC&0x03) == 0) {
					result = new byte[3 * (numberQuadruple - 1) + 2];
					System.arraycopy(result3ByteArrays, 0, result, 0, 3 * (numberQuadruple - 1));
					result[outPos++] = (byte) ((byteA << 2) | (byteB>>4));
					result[outPos++] = (byte) ((byteB&0xf)<<4|((byteC>>2)&0xf));
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		return result;
	}

}
