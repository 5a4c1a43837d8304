/*
 * Converts between bytes and standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '=' padding)
 * using two lookup tables built once in the static block. encode turns every three input bytes
 * into four characters and pads the tail. decode reads four characters at a time and trims its
 * output to the length the padding implies.
 */
package com.fenberix.mobads.utils;

public final class Base64
{
  private static final char[] encodeTable;
  private static final byte[] decodeTable;

  static
  {
    // Indices 0..25 get 'A'..'Z' (65 is 'A'), 26..51 get 'a'..'z', and 52..61 get '0'..'9'.
    encodeTable = new char[64];
    for (int i = 0; i < 26; i++)
      encodeTable[i] = (char)(i + 65);
    int i = 26; int j = 0;
    while (i < 52)
    {
      encodeTable[i] = (char)(j + 97);
      i++; j++;
    }
    i = 52; j = 0;
    while (i < 62)
    {
      encodeTable[i] = (char)(j + 48);
      i++; j++;
    }
    encodeTable[62] = '+';
    encodeTable[63] = '/';
    // Unlisted characters stay -1; '=' maps to 0, so padding adds only zero bits to a group.
    decodeTable = new byte[256];
	for( int i2 = 0; i2 < 256; i2++ )
		decodeTable[i2] = -1;
	for( int i2 = 90; i2 >= 65; i2-- ) 
		decodeTable[i2] = (byte)(i2 - 65);
	for( int i2 = 122; i2 >= 97; i2-- ) 
		decodeTable[i2] = (byte)(i2 - 97 + 26);
	for( int i2 = 57; i2 >= 48; i2-- ) 
		decodeTable[i2] = (byte)(i2 - 48 + 52);
	decodeTable[43] = 62; //+
	decodeTable[47] = 63; // /
	decodeTable[61] = 0; // =
  }

  private Base64()
  {
  }

  public static String encode(byte[] a)
  {
    int aLen = a.length;
    int numFullGroups = aLen / 3;
    int numBytesInPartialGroup = aLen - 3 * numFullGroups;
    // Rounds up to whole four-character groups, so 4 bytes give 4*((4+2)/3) = 8 characters.
    int resultLen = 4 * ((aLen + 2) / 3);
    StringBuilder result = new StringBuilder(resultLen);

    int inCursor = 0;
    for (int i = 0; i < numFullGroups; i++) {
      int byte0 = a[(inCursor++)] & 0xFF;
      int byte1 = a[(inCursor++)] & 0xFF;
      int byte2 = a[(inCursor++)] & 0xFF;
  
      // Each 24-bit group splits into four 6-bit indices: "Man" (77, 97, 110) gives 19, 22, 5, 46,
      // which is "TWFu".
      result.append(encodeTable[(byte0 >> 2)]);
      result.append(encodeTable[(byte0 << 4 & 0x3F | byte1 >> 4)]);
      result.append(encodeTable[(byte1 << 2 & 0x3F | byte2 >> 6)]);
      result.append(encodeTable[(byte2 & 0x3F)]); }

    // One leftover byte yields two characters plus "==", and two leftover bytes yield three plus
    // "=".
    if (inCursor < aLen)
    {
      int byte0 = a[(inCursor++)] & 0xFF;
      result.append(encodeTable[(byte0 >> 2)]);
      if (inCursor < aLen) {
        int byte1 = a[inCursor] & 0xFF;
        result.append(encodeTable[(byte0 << 4 & 0x3F | byte1 >> 4)]);
        result.append(encodeTable[(byte1 << 2 & 0x3F)]);
      } else {
        result.append(encodeTable[(byte0 << 4 & 0x3F)]);
        result.append('=');
      }
      result.append('=');
    }

    return result.toString();
  }

  public static byte[] decode(String s)
  {
    int numberTrailingEquals = 0;
    for (int i = s.length() - 1; i >= 0 && s.charAt(i) == '='; i--) {
      numberTrailingEquals++;
    }
    // For "TWE=", 4*6/8 = 3, minus one '=', gives 2 bytes.
    int numberPrecedingBytes = s.length() * 6 / 8 - numberTrailingEquals;

    byte[] result = new byte[numberPrecedingBytes];

    int inCursor = 0; int outCursor = 0;
    // Each pass consumes four characters, so the input length must be a multiple of four or charAt
    // throws.
    while (inCursor < s.length()) {
      byte byte0 = decodeTable[s.charAt(inCursor++)];
      byte byte1 = decodeTable[s.charAt(inCursor++)];
      byte byte2 = decodeTable[s.charAt(inCursor++)];
      byte byte3 = decodeTable[s.charAt(inCursor++)];

      int group = (byte0 << 18) + (byte1 << 12) + (byte2 << 6) + byte3;

      // The bound stops the zero bytes that padding produces in the last group from being written.
      for (int i = 0; (i < 3) && (outCursor + i < result.length); i++) {
        result[(outCursor + i)] = ((byte)(group >> 8 * (2 - i)));
      }

      outCursor += 3;
    }

    return result;
  }
}
