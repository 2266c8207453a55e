package com.group.tcpserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/*
A simple TCP server for one client at a time. It starts no threads: its owner
polls it with short waits, for a connection and then for each message.
Every message, either way, is one line of text ended by a newline.
 */
public class MyServer
{
   //The owner hears what the server does through this callback
   public interface ServerCallback
   {
      void serverStatus(String msg);
   }

   private final ServerCallback mCallback;								//Who hears the status reports
   private final ServerSocket mListener;								//Listens for clients
   private Socket mClient;												//The connected client, or null
   private final ByteArrayOutputStream mLine = new ByteArrayOutputStream();	//Start of a line not yet ended

   /**
    * Throws when the port cannot be bound, and no status is reported then.
    */
   public MyServer(ServerCallback callback, int port) throws Exception
   {
      mCallback = callback;
      mListener = new ServerSocket(port);								//On all of this host's addresses
      mCallback.serverStatus("Listening on port " + port);
   }

   //Wait at most timeoutMsec for a client; true when one connected
   public boolean acceptConnection(int timeoutMsec)
   {
      try
      {
         // Each call sets its own wait; a timeout of 0 waits with no limit.
         mListener.setSoTimeout(timeoutMsec);
         mClient = mListener.accept();
         // Cleared for each new client, so unended bytes left by a client that has gone never
         // begin the next client's first line.
         mLine.reset();
         mCallback.serverStatus("Client Connected");
         return true;
      }
      catch (SocketTimeoutException ex)
      {
         mCallback.serverStatus("Waiting for a client on port " + mListener.getLocalPort());
      }
      catch (IOException ex)
      {
         mCallback.serverStatus("Accept failed: " + ex.getMessage());
      }
      return false;
   }

   //The next line from the client without its line end, or null if none came in time
   public String waitForMessage(int timeoutMsec)
   {
      if (mClient == null)
         return null;
      try
      {
         // Set on every call, because after each accept the client is a new socket without this
         // timeout.
         mClient.setSoTimeout(timeoutMsec);
         // Bytes are read one at a time and decoded only once the line is whole, so a UTF-8
         // character split over two waits stays intact.
         int ch = mClient.getInputStream().read();
         while (ch != '\n')
         {
            if (ch < 0)													//The client has gone
            {
               closeClient();
               return null;
            }
            // Dropping CR makes CRLF and LF line ends read the same.
            if (ch != '\r')
               mLine.write(ch);
            ch = mClient.getInputStream().read();
         }
      }
      catch (SocketTimeoutException ex)									//Keep a part line for the next wait
      {
         return null;
      }
      catch (IOException ex)
      {
         mCallback.serverStatus("Read failed: " + ex.getMessage());
         closeClient();
         return null;
      }
      String msg = mLine.toString(StandardCharsets.UTF_8);
      mLine.reset();
      return msg;
   }

   //True while a client is connected
   public boolean isConnected()
   {
      return mClient != null;
   }

   //Send one line to the client
   public void sendMessage(String msg)
   {
      if (mClient == null)
         return;
      try
      {
         // A message holding its own newline reaches the client as more than one line.
         mClient.getOutputStream().write((msg + "\n").getBytes(StandardCharsets.UTF_8));
      }
      catch (IOException ex)
      {
         mCallback.serverStatus("Send failed: " + ex.getMessage());
      }
   }

   //Drop the client; the server goes on listening for the next one
   public void closeClient()
   {
      if (mClient == null)
         return;
      try
      {
         mClient.close();
      }
      catch (IOException ex)
      {
      }
      // Cleared even when close throws, so isConnected turns false either way.
      mClient = null;
      mCallback.serverStatus("Client closed");
   }

   //Close the client and stop listening
   public void closeAll()
   {
      closeClient();
      try
      {
         mListener.close();
      }
      catch (IOException ex)
      {
      }
      mCallback.serverStatus("Server closed");
   }

   //This host's IP address as text, or the loopback address when asked or when there is no other
   public static String getMyAddress(boolean loopback)
   {
      try
      {
         // The first non-loopback IPv4 address in interface order wins, and IPv6 addresses are
         // passed over. With loopback true nothing in the loop returns.
         for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress addr : Collections.list(nif.getInetAddresses()))
               if (!loopback && addr instanceof Inet4Address && !addr.isLoopbackAddress())
                  return addr.getHostAddress();
      }
      catch (IOException ex)											//No interfaces to be read
      {
      }
      return InetAddress.getLoopbackAddress().getHostAddress();
   }
}
