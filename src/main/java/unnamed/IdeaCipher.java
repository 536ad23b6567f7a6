/*
 * Decrypts hex-encoded text with a 64-bit block cipher that follows the IDEA structure: eight
 * rounds mixing XOR, addition mod 65536 and multiplication mod 65537 on four 16-bit words, under
 * 52 subkeys expanded from a 128-bit key. setKey stores the key that decrypt later uses, so it
 * must be called first. decrypt converts hex to bytes and runs encryptData in decrypt mode.
 * encryptData splits the data into 8-byte blocks and, for each block, builds the subkey schedule
 * (inverted for decryption) and runs cryptRounds. decrypt then strips the padding that padBytes
 * adds on encryption.
 */
package unnamed;

public class IdeaCipher {
	/**
	 * Set by setKey and null until then; in that case decrypt fails inside its try and returns
	 * failed.
	 */
	private byte[] key; // 密钥

	/**
	 * 设置加密或解密密钥。
	 * 
	 * @param pwd 
	 *            密码。超过16个字符则截断，不足则在末尾补"0"
	 * @return 密钥
	 */
	public byte[] setKey(String pwd) {
		// 长度不足16时补"0"
		int n = pwd.length();
		if (n < 16) {
			for (int i = 0; i < 16 - n; i++) {
				pwd += "0";
			}
		} else {
			pwd = pwd.substring(0, 16); //第二参数被截断，注意不是结束位置
		}
		// getBytes uses the platform default encoding, so characters outside single-byte ranges
		// can yield more than 16 bytes; encryptData later uses only the first 16.
		this.key = pwd.getBytes(); //把密码字符串转换为字节数组
		return this.key;
	}

	/**
	 * Any exception, such as odd-length or non-hex input or a key that was never set, is printed
	 * and becomes the failed return value.
	 */
	public String decrypt(String epwd) {
		byte[] cipherBytes = null;
		byte[] plainBytes = null;
		String failed = "";
		try {
			cipherBytes = hexToBytes(epwd.getBytes());
			plainBytes = encryptData(this.key, cipherBytes, false);
			// 去掉加密时补的填充（每个填充字节的值即填充长度）
			String plainText = new String(plainBytes, 0, plainBytes.length - plainBytes[plainBytes.length - 1]);
			return plainText;
		} catch (Exception e) {
			e.printStackTrace();
			return failed;
		} finally {
			cipherBytes = null;
			plainBytes = null;
		}
	}

	/**
	 * 根据keyBytes加密或解密一个8字节数据块
	 * 
	 * @param keyBytes 密钥
	 * @param block 加密解密数据
	 * @param encrypt 加密为true，解密为false
	 */
	private byte[] processBlock(byte[] keyBytes, byte[] block,
			boolean encrypt) {
		byte[] outbuf = new byte[8];
		int[] subKeys = selectKeySchedule(encrypt, keyBytes);
		cryptRounds(subKeys, block, outbuf);
		return outbuf;
	}

	/**
	 * Reads a big-endian 16-bit word; the masks undo the byte's sign extension, so bytes 0x12 and
	 * 0xF0 give 0x12F0.
	 */
	private int readWord(byte[] buf, int offset) {
		int msb = (buf[offset + 0] << 8) & 0xff00;
		int lsb = (buf[offset + 1] << 0) & 0x00ff;
		return msb + lsb;
	}

	/**
	 * @param n 16位数字
	 * @param buf 存储转换后的字节数
	 * @param offset 向buf偏移
	 */
	private void writeWord(int n, byte[] buf, int offset) 
	{ // 将一个整数的低16位写入缓冲区
		buf[offset] = (byte) (n >>> 8);
		buf[offset + 1] = (byte) n;
	}

	/** 模 65537 乘法，0 视为 65536 */
	private int mulMod(int a, int b) {
		int result;
		// A zero operand stands for 65536, which is congruent to -1, so the product is -b mod
		// 65537; truncated to 16 bits, that is 1 - b.
		if (a == 0) {
			result = (1 - b) & 0xffff;
		} else if (b == 0) {
			result = (1 - a) & 0xffff;
		} else {
			// a * b can exceed the int range, but its low and high 16-bit halves are read as
			// unsigned bits. Since 65536 is congruent to -1, the residue is low - high, plus 65537
			// (seen as +1 after masking) when negative. For 256 * 256 = 65536, low is 0 and high
			// is 1, so the result is 0, which stands for 65536.
			int product = a * b;
			a = product & 0xffff;
			b = product >>> 16;
			result = (a - b) + ((a < b) ? 1 : 0);
			result = result & 0xffff;
		}
		return result;
	}

	/**
	 * @param subKeys
	 *            selectKeySchedule 生成的子密钥
	 * @param buf
	 *            输入数据
	 * @param result
	 *            返回数据
	 */
	private void cryptRounds(int[] subKeys, byte[] buf, byte[] result) 
	{
		int x1, x2, x3, x4, t1, t2, t3, t4;
		int X1, X2, X3, X4;
		int keyIndex, r;
		int addedX2, addedX3;

		keyIndex = 0; //迭代
		r = 8;
		x1 = readWord(buf, 0);
		x2 = readWord(buf, 2);
		x3 = readWord(buf, 4);
		x4 = readWord(buf, 6);

		// Each round uses six subkeys: four applied to the words, then two in the multiply-add
		// step. The new x2 is derived from the old third word and the new x3 from the old second,
		// which swaps the middle pair. After 8 rounds keyIndex is 48.
		do 
		{
			t1 = mulMod(x1, subKeys[keyIndex++]);
			t2 = (x2 + subKeys[keyIndex++]) & 0xffff;
			t3 = (x3 + subKeys[keyIndex++]) & 0xffff;
			t4 = mulMod(x4, subKeys[keyIndex++]);
			addedX2 = t2;
			addedX3 = t3;
			t2 = t1 ^ t3;
			t3 = t4 ^ addedX2;
			t2 = mulMod(t2, subKeys[keyIndex++]);
			t3 = (t3 + t2) & 0xffff;
			t3 = mulMod(t3, subKeys[keyIndex++]);
			t2 = (t2 + t3) & 0xffff;
			x1 = t1 ^ t3;
			x4 = t4 ^ t2;
			t3 = t3 ^ addedX3;
			x2 = t3;
			t3 = t2 ^ addedX2;
			x3 = t3;
		} while (--r != 0);
		// The output transform uses subkeys 48 to 51. Writing X3 at offset 2 and X2 at offset 4
		// undoes the last round's swap of the middle words.
		X1 = mulMod(x1, subKeys[keyIndex++]);
		X3 = (x3 + subKeys[keyIndex++]) & 0xffff;
		X2 = (x2 + subKeys[keyIndex++]) & 0xffff;
		X4 = mulMod(x4, subKeys[keyIndex++]);
		writeWord(X1, result, 0);
		writeWord(X3, result, 2);
		writeWord(X2, result, 4);
		writeWord(X4, result, 6);
	}

	/**
	 * 由密钥生成52个加密子密钥
	 */
	private int[] expandKey(byte[] buf) {
		/** 如果输入数组不足16字节，就在前面补0 */
		int[] result = new int[52];
		// A key shorter than 16 bytes is zero-padded at the front; only the first 16 bytes of a
		// longer key are read.
		if (buf.length < 16) {
			byte[] paddedBuf = new byte[16]; // 包含在8个结果字
			int offset = paddedBuf.length - buf.length;
			System.arraycopy(buf, 0, paddedBuf, offset, buf.length);
			buf = paddedBuf;
		}
		for (int i = 0; i < 16; i += 2) {
			/**高低拼接*/
			result[i / 2] = readWord(buf, i);
		}
		// The first 8 subkeys are the key's big-endian words. Each later group of 8 is the
		// previous 128 bits rotated left by 25, built word by word from the 7 low bits of one
		// earlier word and the 9 high bits of the next.
		for (int i = 8; i < 52; i++) {
			// Positions 6 and 7 of a group wrap to the start of the previous group: i = 14 pairs
			// result[7] with result[0], and i = 15 pairs result[0] with result[1].
			if ((i & 0x7) < 6) {
				result[i] = ((result[i - 7] & 0x7f) << 9 | result[i - 6] >> 7) & 0xffff;
			} else if ((i & 0x7) == 6) {
				result[i] = ((result[i - 7] & 0x7f) << 9 | result[i - 14] >> 7) & 0xffff;
			} else {
				result[i] = ((result[i - 15] & 0x7f) << 9 | result[i - 14] >> 7) & 0xffff;
			}
		}
		return result;
	}

	/**
	 * Computes the inverse modulo 65537 by the extended Euclidean algorithm, kept in 16 bits; 0
	 * (standing for 65536) and 1 are their own inverses. For x = 2, the first division leaves
	 * remainder 1, giving (1 - 32768) & 0xffff = 32769, and 2 * 32769 = 65538, which is congruent
	 * to 1.
	 */
	private int mulInv(int x) {
		int t0, t1;
		int q, y;
		if (x < 2) {
			return x;
		}
		t1 = 0x10001 / x;
		y = 0x10001 % x;
		if (y == 1) {
			return (1 - t1) & 0xffff;
		}
		t0 = 1;
		do {
			q = x / y;
			x = x % y;
			t0 = (t0 + q * t1) & 0xffff;
			if (x == 1)
				return t0;
			q = y / x;
			y = y % x;
			t1 = (t1 + q * t0) & 0xffff;
		} while (y != 1);
		return (1 - t1) & 0xffff;
	}

	/**
	 * Additive inverse mod 65536, so addInv(1) = 65535.
	 */
	private int addInv(int x) {
		return (0 - x) & 0xffff;
	}

	/**
	 * 由加密子密钥生成解密子密钥（乘法逆元与加法逆元）
	 */
	private int[] invertKey(int[] encryptKey)
	{
		int t1, t2, t3, t4;
		int keyIndex = 0;
		int r;
		int p = 52;
		int[] decryptKey = new int[52];

		t1 = mulInv(encryptKey[keyIndex++]);
		t2 = addInv(encryptKey[keyIndex++]);
		t3 = addInv(encryptKey[keyIndex++]);
		t4 = mulInv(encryptKey[keyIndex++]);
		decryptKey[--p] = t4;
		decryptKey[--p] = t3;
		decryptKey[--p] = t2;
		decryptKey[--p] = t1;
		for (r = 1; r < 8; r++) {
			t1 = encryptKey[keyIndex++];
			t2 = encryptKey[keyIndex++];
			decryptKey[--p] = t2;// 变量交换
			decryptKey[--p] = t1;
			t1 = mulInv(encryptKey[keyIndex++]);
			t2 = addInv(encryptKey[keyIndex++]);
			t3 = addInv(encryptKey[keyIndex++]);
			t4 = mulInv(encryptKey[keyIndex++]);
			decryptKey[--p] = t4;
			decryptKey[--p] = t2;// 变量被交换
			decryptKey[--p] = t3;
			decryptKey[--p] = t1;
		}
		t1 = encryptKey[keyIndex++];
		t2 = encryptKey[keyIndex++];
		decryptKey[--p] = t2;
		decryptKey[--p] = t1;
		t1 = mulInv(encryptKey[keyIndex++]);
		t2 = addInv(encryptKey[keyIndex++]);
		t3 = addInv(encryptKey[keyIndex++]);
		t4 = mulInv(encryptKey[keyIndex++]);
		decryptKey[--p] = t4;
		decryptKey[--p] = t3;
		decryptKey[--p] = t2;
		decryptKey[--p] = t1;
		return decryptKey;
	}

	/**
	 * Encryption uses the expanded schedule directly, while decryption inverts it. Either way the
	 * schedule is rebuilt on every call, which means once per block.
	 */
	private int[] selectKeySchedule(boolean encrypting, byte[] key) {
		if (encrypting)
			return expandKey(key);
		else
			return invertKey(expandKey(key));
	}

	/**
	 * 填充到 modVal 的整数倍，填充值为填充长度
	 */
	private byte[] padBytes(byte[] data, int modVal) {
		int dataLen = data.length;
		// Always adds between 1 and modVal bytes. 5 bytes padded to a multiple of 8 get three
		// bytes of value 3, while 8 bytes get a full block of 8s, so the last byte always tells
		// how much to strip.
		int padLen = modVal - (dataLen % modVal);
		int newLen = padLen + dataLen;
		byte[] padded = new byte[newLen];
		System.arraycopy(data, 0, padded, 0, dataLen);
		for (int i = dataLen; i < newLen; i++) {
			padded[i] = (byte) padLen;
		}
		return padded;
	}

	/**
	 * 将整个数组按8字节分块，逐块加密或解密
	 * 
	 * @param keyBytes 密钥
	 * @param text 需要加密或解密的数组
	 * @param encrypt 加密true/false解密
	 */
	public byte[] encryptData(byte[] keyBytes, byte[] text, boolean encrypt) {
		// 填充密钥
		byte[] paddedKey = padBytes(keyBytes, 16);
		// 内容拆成8位；密文已是8的整数倍，解密时不再填充
		byte[] paddedText = encrypt ? padBytes(text, 8) : text;
		// In decrypt mode the text is used unpadded, so its length should be a multiple of 8;
		// blockCount rounds down, and any trailing bytes come out as zeros.
		int paddedLength = paddedText.length;
		int blockCount = paddedLength / 8;
		byte[] returnBytes = new byte[paddedLength];
		for (int i = 0; i < blockCount; i++) {
			byte[] keyTempBytes = new byte[16];
			byte[] textTempBytes = new byte[8];
			// Only the first 16 key bytes reach each block: a 16-byte key padded to 32 by padBytes
			// still yields the same 16. Every block is processed on its own under the same key.
			System.arraycopy(paddedKey, 0, keyTempBytes, 0, 16);
			System.arraycopy(paddedText, i * 8, textTempBytes, 0, 8);
			byte[] outbuf = processBlock(keyTempBytes, textTempBytes,
					encrypt);
			System.arraycopy(outbuf, 0, returnBytes, i * 8, 8);
		}
		return returnBytes;
	}

	/**
	 * 16进制 ASCII码转字节数据，两个16进制字符对应一个字节
	 */
	public static byte[] hexToBytes(byte[] hex) {
		// An odd length throws, and non-hex characters make Integer.parseInt throw
		// NumberFormatException. Values above 127 wrap in the byte cast: "ff" parses to 255 and is
		// stored as -1.
		if ((hex.length % 2) != 0)
			throw new IllegalArgumentException("Length Not Double Num");
		byte[] bytes = new byte[hex.length / 2];
		for (int i = 0; i < hex.length; i += 2) {
			String hexPair = new String(hex, i, 2);
			bytes[i / 2] = (byte) Integer.parseInt(hexPair, 16);
		}
		return bytes;
	}
}
