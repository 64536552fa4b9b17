package app.license.check;

class HexEncoder {
  /**
   * Lower-case hex of the bytes from offset to the end: {0x0a, 0xff} from 0 gives "0aff".
   */
  public static String encode(byte[] bytes, int offset) {
    StringBuilder hex = new StringBuilder();
    for (int i = offset; i < bytes.length; i++) {
      hex.append(String.format("%02x", bytes[i] & 0xff));
    }
    return hex.toString();
  }
}
