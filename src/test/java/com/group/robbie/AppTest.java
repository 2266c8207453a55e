/*
 * Launches the App once on a daemon thread, waits for its first window, and then opens a fresh TCP
 * client to localhost port 1024 for each test. Each test sends one-line commands and checks each
 * one-line reply. Reads of JavaFX state, such as the title, the console text and the accelerators,
 * go through onFx, which runs the job on the FX thread and waits for its result. Every test ends
 * by sending STOP and expecting ACK STOP before its socket is closed, and the next test then
 * connects anew.
 */
package com.group.robbie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.group.tcpserver.MyServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/*
Starts the real App and drives it as a client on port 1024.
 */
class AppTest
{
   /**
    * Static because startApp finds it once and every test instance uses it, since JUnit builds a
    * new instance for each test.
    */
   private static Stage mStage;											//The App's window
   private Socket mSocket;												//This test's client connection
   private BufferedReader mIn;
   private PrintWriter mOut;

   @BeforeAll
   static void startApp() throws Exception
   {
      // Application.launch blocks until the App exits, so it runs on its own thread; as a daemon,
      // that thread cannot keep the JVM alive after the tests.
      Thread launcher = new Thread(() -> Application.launch(App.class));
      launcher.setDaemon(true);
      launcher.start();
      for (int i = 0; mStage == null; i++)								//Wait for the window to show
      {
         Thread.sleep(200);
         // The check comes after the sleep, so it throws at i = 151, after 152 waits of 200 ms,
         // about 30 seconds.
         if (i > 150)
            throw new IllegalStateException("App window did not show");
         // The first open window is taken to be the App's Stage; the window list is read on the FX
         // thread.
         mStage = onFx(() -> Window.getWindows().isEmpty() ? null : (Stage)Window.getWindows().get(0));
      }
   }

   @AfterAll
   static void stopApp()
   {
      // Ends the FX toolkit, so the launch call on the launcher thread returns.
      Platform.exit();
   }

   @BeforeEach
   void connect() throws IOException
   {
      mSocket = new Socket("localhost", 1024);
      // With a 10 second read timeout, a missing reply makes readLine throw instead of hanging the
      // test.
      mSocket.setSoTimeout(10000);
      mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
      // Autoflush makes each println send the command at once.
      mOut = new PrintWriter(mSocket.getOutputStream(), true);
   }

   @AfterEach
   void disconnect() throws IOException
   {
      assertEquals("ACK STOP", send("STOP"));
      mSocket.close();
   }

   private String send(String cmd) throws IOException
   {
      mOut.println(cmd);
      // One command gets one reply line; the result is null once the server has closed the
      // connection.
      return mIn.readLine();
   }

   private static <T> T onFx(Callable<T> job) throws Exception
   {
      FutureTask<T> task = new FutureTask<>(job);
      Platform.runLater(task);
      // Waits at most 10 seconds and then throws TimeoutException; an exception from the job is
      // rethrown wrapped in ExecutionException.
      return task.get(10, TimeUnit.SECONDS);
   }

   private String console() throws Exception
   {
      // Takes the first node with the text-area style class as the console.
      return onFx(() -> ((TextArea)mStage.getScene().lookup(".text-area")).getText());
   }

   @Test
   void windowIsTitledWithTheHostAddress() throws Exception
   {
      assertEquals("Robbie " + MyServer.getMyAddress(false), onFx(() -> mStage.getTitle()));
   }

   @Test
   void gridAndRobbieCommandsAnswer() throws Exception
   {
      // Cells are given as x then y, so on a 6 by 5 grid, y = 5 is off the grid; off-grid cells
      // read back as X, and "." reads back as 0.
      assertEquals("ACK SETSIZE 6 5", send("SETSIZE 6 5"));
      assertEquals("GRIDSIZE 6 5", send("GETSIZE"));
      assertEquals("ACK SETGRID 3 2 5", send("SETGRID 3 2 5"));
      assertEquals("GRID 3 2 5", send("GETGRID 3 2"));
      assertEquals("ACK SETGRID 3 2 .", send("SETGRID 3 2 ."));
      assertEquals("GRID 3 2 0", send("GETGRID 3 2"));
      assertEquals("GRID -1 0 X", send("GETGRID -1 0"));
      assertEquals("GRID 0 5 X", send("GETGRID 0 5"));
      assertEquals("ACK GOTO 4 4", send("GOTO 4 4"));
      assertEquals("ROBISAT 4 4", send("GETLOC"));
      assertEquals("ACK FACE DOWN", send("FACE DOWN"));
      assertEquals("ROBISFACING DOWN", send("GETDIR"));
      assertEquals("ACK GIVEROB 12", send("GIVEROB 12"));			//Over nine gems: drawn as 9, still answered
      assertEquals("ROBHAS 12", send("GETJEWELCNT"));
      // CLEARGRID is expected to put Robbie back at 0 0, facing RIGHT, with no jewels.
      assertEquals("ACK CLEARGRID", send("CLEARGRID"));
      assertEquals("ROBISAT 0 0", send("GETLOC"));
      assertEquals("ROBISFACING RIGHT", send("GETDIR"));
      assertEquals("ROBHAS 0", send("GETJEWELCNT"));
   }

   @Test
   void refusedCommandsFail() throws Exception
   {
      // The reply is not checked; the 3 by 3 grid makes x = 3 fall off the grid.
      send("SETSIZE 3 3");
      assertEquals("ACK SETGRID 1 1 X", send("SETGRID 1 1 X"));
      assertEquals("CMDFAIL GOTO 1 1", send("GOTO 1 1"));				//Wall
      assertEquals("CMDFAIL GOTO 3 0", send("GOTO 3 0"));				//Off the grid
      assertEquals("CMDFAIL GOTO 0 -1", send("GOTO 0 -1"));
      assertEquals("ROBISAT 0 0", send("GETLOC"));
      assertEquals("CMDFAIL FACE NORTH", send("FACE NORTH"));
      assertEquals("ROBISFACING RIGHT", send("GETDIR"));
      assertEquals("CMDFAIL GIVEROB -1", send("GIVEROB -1"));
      assertEquals("CMDFAIL SETGRID 0 0 Z", send("SETGRID 0 0 Z"));
      assertEquals("CMDFAIL SETGRID 3 0 5", send("SETGRID 3 0 5"));
      assertEquals("CMDFAIL LOADGRID no-such-grid.txt", send("LOADGRID no-such-grid.txt"));
      // CMDERR marks a command that cannot be parsed, while CMDFAIL marks a well-formed command
      // that is refused.
      assertEquals("CMDERR JUMP 1", send("JUMP 1"));
      assertEquals("CMDERR GOTO 1", send("GOTO 1"));					//Missing argument
      assertEquals("CMDERR GIVEROB x", send("GIVEROB x"));				//Not a number
      assertEquals("CMDFAIL SETSIZE -1 2", send("SETSIZE -1 2"));
      assertEquals("GRIDSIZE 3 3", send("GETSIZE"));
   }

   @Test
   void loadGridReadsTheFile(@TempDir Path dir) throws Exception
   {
      Path file = dir.resolve("grid.txt");
      // The file gives the width, then the height, then one row per line, where R marks Robbie's
      // start at x = 1, y = 2.
      Files.writeString(file, "4\n3\n.X0.\n1..9\nXR..\n");
      assertEquals("ACK LOADGRID " + file, send("LOADGRID " + file));
      assertEquals("GRIDSIZE 4 3", send("GETSIZE"));
      assertEquals("ROBISAT 1 2", send("GETLOC"));
      assertEquals("GRID 1 0 X", send("GETGRID 1 0"));
      assertEquals("GRID 0 0 0", send("GETGRID 0 0"));
      assertEquals("GRID 3 1 9", send("GETGRID 3 1"));
      assertEquals("GRID 1 2 0", send("GETGRID 1 2"));				//Robbie's start is an empty cell
      assertEquals("CMDFAIL GOTO 0 2", send("GOTO 0 2"));
      Files.writeString(file, "2\n1\n.Q\n");
      assertEquals("CMDFAIL LOADGRID " + file, send("LOADGRID " + file));	//Q is no grid character
      assertEquals("ACK GOTO 0 0", send("GOTO 0 0"));						//The grid still draws
   }

   @Test
   void consoleShowsPrintsAndEchoes() throws Exception
   {
      assertEquals("ACK CLEARCONSOLE", send("CLEARCONSOLE"));
      // Each command is echoed, followed by its effect and then its ACK; PRINT adds no newline,
      // and underscores print as spaces, so "a b" runs straight into the following "ACK PRINT
      // a_b".
      assertEquals("ACK CLEARCONSOLE\n", console());
      assertEquals("ACK PRINT a_b", send("PRINT a_b"));
      assertEquals("ACK PRINTLN c_d", send("PRINTLN c_d"));
      assertEquals("ACK PRINTLN", send("PRINTLN"));
      assertEquals("ACK CLEARCONSOLE\nPRINT a_b\na bACK PRINT a_b\nPRINTLN c_d\nc d\nACK PRINTLN c_d\n"
         + "PRINTLN\n\nACK PRINTLN\n", console());

      send("CLEARCONSOLE");
      assertEquals("ACK SHOWMSGS OFF", send("SHOWMSGS OFF"));
      assertEquals("CMDERR JUMP", send("JUMP"));
      assertEquals("ACK PRINT x", send("PRINT x"));
      assertEquals("ACK SHOWMSGS ON", send("SHOWMSGS ON"));
      // While echo is off, the commands and replies are not logged, but text printed by PRINT
      // still is; the SHOWMSGS OFF command line itself and the ON ack both appear.
      assertEquals("ACK CLEARCONSOLE\nSHOWMSGS OFF\nxSHOWMSGS ON\nACK SHOWMSGS ON\n", console());
   }

   @Test
   void altMTogglesTheEcho() throws Exception
   {
      // Gets the action bound to Alt+M and runs it on the FX thread, in place of a key press.
      Runnable altM = onFx(() -> mStage.getScene().getAccelerators()
         .get(new KeyCodeCombination(KeyCode.M, KeyCombination.ALT_DOWN)));
      send("CLEARCONSOLE");
      onFx(() -> { altM.run(); return null; });
      assertEquals("CMDERR JUMP", send("JUMP"));
      onFx(() -> { altM.run(); return null; });
      assertEquals("CMDERR JUMP", send("JUMP"));
      assertEquals("ACK CLEARCONSOLE\nShow messages toggled to false\nShow messages toggled to true\n"
         + "JUMP\nCMDERR JUMP\n", console());
   }

   @Test
   void stopOrLeavingDropsTheClientAndANewOneIsServed() throws Exception
   {
      assertEquals("ACK STOP", send("STOP"));
      // At end of stream, readLine gives null.
      assertNull(mIn.readLine());											//The server closed this client
      mSocket.close();
      connect();
      assertEquals("CMDERR JUMP", send("JUMP"));
      mSocket.close();													//Leave without STOP
      connect();
      // The @AfterEach then sends STOP on this last connection.
      assertEquals("CMDERR JUMP", send("JUMP"));
   }
}
