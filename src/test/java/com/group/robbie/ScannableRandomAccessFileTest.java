/*
 * Writes a three-line file and checks the reads of tokens, ints and whole lines, the results at
 * end of file, line numbers by offset, and returning to a saved position with gotoPos.
 */
package com.group.robbie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScannableRandomAccessFileTest
{
   @Test
   void readsTokensIntsAndLines(@TempDir Path dir) throws Exception
   {
      File file = dir.resolve("scan.txt").toFile();
      Files.writeString(file.toPath(), "12 abc\n  7\nlast line\n");
      try (ScannableRandomAccessFile in = new ScannableRandomAccessFile(file, "r"))
      {
         assertEquals(3, in.getNumLines());
         assertEquals(12, in.getInt());
         assertEquals("abc", in.getToken());
         // Line numbers count from 0.
         assertEquals(1, in.getLineNumber());						//Left at the next token, the 7
         long seven = in.getPosition();
         assertEquals(7, in.getInt());
         assertEquals("last line", in.getLine());
         assertEquals("", in.getToken());								//End of file
         assertEquals((char)0xffff, in.getChar());
         assertEquals(0, in.getLineNumber(0));
         // The last byte is the final newline, which belongs to the third line.
         assertEquals(2, in.getLineNumber(file.length() - 1));

         in.gotoPos(seven);
         assertEquals("7", in.getToken());
         in.gotoPos(0);
         in.skipToEoln();
         assertEquals("  7", in.getLine());
      }
   }
}
