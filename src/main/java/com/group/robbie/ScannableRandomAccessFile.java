package com.group.robbie;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/*
A wrapper file class for RandomAccessFile that makes it scannable
 */

public class ScannableRandomAccessFile extends RandomAccessFile
{
   /**
    * mLineEnd[i] is the offset of line i's terminating '\n', or of its last character if it has
    * none. Offsets are in ascending order.
    */
   long[] mLineEnd;						//Fast line acces addresses

   public ScannableRandomAccessFile(File file, String mode) throws FileNotFoundException
   {
      super(file, mode);
      commonInit();
   }

   public ScannableRandomAccessFile(String name, String mode) throws FileNotFoundException
   {
      super(name, mode);
      commonInit();
   }

   //One scan to analyze the file, save the line postions
   private void commonInit()
   {
      // The first pass counts lines to size the array, and the second fills it. Both passes start
      // from offset 0.
      int lineNum = 0;
      String str = getLine();
      while (str != null)
      {
         ++lineNum;
         str = getLine();
      }
      mLineEnd = new long[lineNum];
      gotoPos(0);
      lineNum = 0;
      str = getLine();
      while (str != null)
      {
         // readLine leaves the pointer just past the line ending, so minus 1 gives the '\n'. For
         // "ab\ncd\n" this gives ends 2 and 5.
         mLineEnd[lineNum++] = getPosition() - 1;
         str = getLine();
      }
      gotoPos(0);
   }
   //Get line, return line as string
   public String getLine()
   {
      String str = null;
      try
      {
         // Null means end of file. An IOException also gives null, which ends the scan loops.
         str = readLine();
      }
      catch (IOException ex)
      {
      }
      return str;
   }

   //Get char
   public char getChar()
   {
      char ch = (char)0xffff;
      try
      {
         // read returns -1 at end of file, which casts to 0xFFFF, the same value as the default.
         // End of file and errors look alike.
         ch = (char)read();
      }
      catch (IOException ex)
      {
      }
      return ch;
   }

   //Read in a token, presumably an integer.
   public int getInt()
   {
      // At end of file the token is empty, so parseInt throws NumberFormatException.
      return Integer.parseInt(getToken());
   }

   //This skips leading white space and reads tokens from the file
   public String getToken()
   {
      String str = "";
      // Starting with a space forces at least one read.
      char ch = ' ';
      while (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r')
      {
         try
         {
            ch = (char)read();
         }
         catch (IOException ex)
         {
            return "";
         }
      }
      // 0xFFFF is the cast of read's -1, meaning end of file before any token.
      if (ch == 0xFFFF) return "";
      str += ch;
      while (true)
      {
         try
         {
            ch = (char)read();
         }
         catch (IOException ex)
         {
            break;
         }
         if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == 0xFFFF)
         {
            break;
         }
         str += ch;
      }
      skipWhiteSpace();											//Leave the file pointer at the start of the next token
      return str;
   }

   //Move to the next non-whitespace char
   private void skipWhiteSpace()
   {
      long offset = 0;
      char ch = ' ';
      while (true)
      {
         if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n')
         {
            try
            {
               // The offset is taken before each read, so the seek below returns to the first
               // non-white character rather than past it.
               offset = getFilePointer();
               ch = (char)read();
            }
            catch (IOException ex)
            {
               break;
            }
         }
         else
            break;
      }
      try
      {
         seek(offset);
      }
      catch (IOException ex)
      {
      }
   }

   //Skip to the end of line
   public void skipToEoln()
   {
      char ch = ' ';
      while (ch != '\n' && ch != 0xFFFF)
         ch = getChar();
   }


   //Return file pointer position
   public long getPosition()
   {
      long offset = -1;
      try
      {
         offset = getFilePointer();
      }
      catch (IOException ex)
      {
      }
      return offset;
   }

   //Get number of lines in file
   public int getNumLines() // max line number
   {
      return mLineEnd.length;
   }

   // Get line number of current file pointer
   public int getLineNumber()
   {
      return getLineNumber(-1);
   }

   // Get line number of any file pointer
   public int getLineNumber(long position)
   {
      if (position < 0)
      {
         try
         {
            position = getFilePointer();
         }
         catch (IOException ex)
         {
            position = 0;
         }
      }
      int lineNum;
      for (lineNum=0; lineNum < mLineEnd.length; lineNum++)
      {
         if (mLineEnd[lineNum] >= position)
            break;
      }
      // Positions past the last end map to the last line. An empty file has no lines and gives -1.
      if (lineNum == mLineEnd.length)
         --lineNum;
      return lineNum;
   }

   //Set file point to a given position, presumably received by getPosition()
   public boolean gotoPos(long position)
   {
      try
      {
         seek(position);
         return true;
      }
      catch (IOException ex)
      {
         return false;
      }
   }
}
