package com.belvora.chemoo.sortlist;

import java.nio.charset.Charset;

/**
 * Turns Chinese text into the initials of its pinyin ("奥迪" gives "ad"), enough to sort and index
 * by first letter. Works from the GB2312 code of each character: the level-1 characters (areas
 * 16-55) are ordered by pinyin, so the code range tells the initial. Other characters (letters,
 * digits, rarer characters) are kept as they are.
 */
public class CharacterParser {

	private static final Charset GB2312 = Charset.forName("GB2312");

	/**
	 * Area-position codes (area * 100 + position) where each initial begins; no pinyin starts with
	 * i, u or v.
	 */
	private static final int[] STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
			3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	/**
	 * STARTS must hold one entry more than INITIALS: STARTS[i + 1] is the end of the range for
	 * INITIALS[i].
	 */
	private static final char[] INITIALS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
			'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

	/**
	 * Built eagerly; it holds no state, so the one instance serves every caller.
	 */
	private static CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * The initials of the text, one per character.
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char ch = chs.charAt(i);
			// ASCII letters and digits are kept as they are, in their own case; chs must not be
			// null.
			buffer.append(ch < 0x80 ? ch : initialOf(ch));
		}
		return buffer.toString();
	}

	private char initialOf(char ch) {
		byte[] bytes = String.valueOf(ch).getBytes(GB2312);
		// A character GB2312 cannot encode comes out as a single replacement byte and is kept as
		// it is.
		if (bytes.length != 2) {
			return ch;
		}
		// For example, the bytes 0xB0 0xA1 give (0xB0 - 0xA0) * 100 + (0xA1 - 0xA0) = 1601, the
		// first code under 'a'.
		int code = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
		for (int i = 0; i < INITIALS.length; i++) {
			if (code >= STARTS[i] && code < STARTS[i + 1]) {
				return INITIALS[i];
			}
		}
		// Codes below 1601 or from 5590 on (symbols and the level-2 characters) are kept as they
		// are.
		return ch;
	}
}
