/*
 * Converts between bytes and standard Base64 text over the A-Z, a-z, 0-9, '+', '/' alphabet with
 * '=' padding. encode packs each three input bytes into a 24-bit value and emits four six-bit
 * symbols, padding a final one or two bytes. decode passes the text to decodeTo, which writes one
 * to three bytes per four-character group into an in-memory stream, and returns the collected
 * array.
 */
package app.http.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {
   private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

   /**
    * Maps a symbol to its six-bit value, e.g. 'a' gives 97+26-97 = 26 and '0' gives 52; '=' counts
    * as 0 so padding adds no bits, and any other character throws.
    */
   private static int decodeChar(char c) {
      if (c >= 'A' && c <= 'Z') {
         return c - 65;
      } else if (c >= 'a' && c <= 'z') {
         return c + 26 - 97;
      } else if (c >= '0' && c <= '9') {
         return c + 26 + 26 - 48;
      } else if (c == '+') {
         return 62;
      } else if (c == '/') {
         return 63;
      } else if (c == '=') {
         return 0;
      } else {
         throw new RuntimeException("unexpected code: " + c);
      }
   }

   // Decodes groups of four characters, skipping whitespace before each group and stopping at padding.
   private static void decodeTo(String text, OutputStream out) throws IOException {
      int length = text.length();
      int index = 0;

      while(true) {
         // Characters at or below the space code, including tabs and newlines, are skipped, so the
         // spaces that encode inserts decode cleanly.
         if (index < length && text.charAt(index) <= ' ') {
            ++index;
            continue;
         }

         if (index == length) {
            return;
         }

         // A group reads four characters starting at index, so the text left after whitespace must
         // come in full groups of four.
         int value = (decodeChar(text.charAt(index)) << 18) + (decodeChar(text.charAt(index + 1)) << 12);
         int thirdIndex = index + 2;
         value += decodeChar(text.charAt(thirdIndex)) << 6;
         int fourthIndex = index + 3;
         value += decodeChar(text.charAt(fourthIndex));
         out.write(value >> 16 & 255);
         // Padding sets how many bytes a group yields: "TQ==" gives (19<<18) + (16<<12) = 5046272,
         // whose top byte 77 is written before the '=' in third place ends decoding.
         if (text.charAt(thirdIndex) == '=') {
            return;
         }

         out.write(value >> 8 & 255);
         if (text.charAt(fourthIndex) == '=') {
            return;
         }

         out.write(value & 255);
         index += 4;
      }
   }

   public static byte[] decode(String text) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();

      try {
         decodeTo(text, stream);
      } catch (IOException e) {
         throw new RuntimeException();
      }

      byte[] bytes = stream.toByteArray();

      try {
         stream.close();
      } catch (IOException e) {
         System.err.println("Error while decoding BASE64: " + e.toString());
      }

      return bytes;
   }

   public static String encode(byte[] data) {
      int length = data.length;
      StringBuffer buffer = new StringBuffer(data.length * 3 / 2);
      int end = length - 3;
      int index = 0;
      int groups = 0;

      while(index <= end) {
         // Masking with 255 stops negative bytes from sign-extending into the higher bits.
         int triple = (data[index] & 255) << 16 | (data[index + 1] & 255) << 8 | data[index + 2] & 255;
         buffer.append(ALPHABET[triple >> 18 & 63]);
         buffer.append(ALPHABET[triple >> 12 & 63]);
         buffer.append(ALPHABET[triple >> 6 & 63]);
         buffer.append(ALPHABET[triple & 63]);
         index += 3;
         // a space follows every 15 groups of four characters
         if (groups++ >= 14) {
            buffer.append(" ");
            groups = 0;
         }
      }

      if (index == length - 2) {
         int pair = (data[index] & 255) << 16 | (data[index + 1] & 255) << 8;
         buffer.append(ALPHABET[pair >> 18 & 63]);
         buffer.append(ALPHABET[pair >> 12 & 63]);
         buffer.append(ALPHABET[pair >> 6 & 63]);
         buffer.append("=");
      } else if (index == length - 1) {
         int single = (data[index] & 255) << 16;
         buffer.append(ALPHABET[single >> 18 & 63]);
         buffer.append(ALPHABET[single >> 12 & 63]);
         buffer.append("==");
      }

      return buffer.toString();
   }
}
