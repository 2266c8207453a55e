package com.group.robbie;

import com.group.tcpserver.MyServer;

import javafx.animation.AnimationTimer;

/*
Class that accepts server commands from the client and responds as
needed.  It's a really simple minded server, it just executes every
command as received and can't multithread.  It creates an instance of
MyServer to do the work.
 */

// Note the GOF Observer pattern. This is a callback, in this case so MyServer
// can send us server updates and status reports.  You can choose whether or
// not to show this information in the Output Console.
public class CommandInterface implements MyServer.ServerCallback
{

//Constants

   private static final int TIMER_MSEC = 100;								//Milliseconds to wait for a connection or message

//Data
   private RobbieGrid mGrid;											//The data grid model
   private App mApp;													//The App main class (used for console output)

   private MyServer mServer;											//The server
   private boolean mIsConnected;											//Connection state
   private boolean mOneTimeShown;											//Helper to limit unconnected reports to once

   /**
    * AnimationTimer calls handle on the JavaFX application thread. Every command therefore runs,
    * and touches the grid and console, on that thread.
    */
   private final AnimationTimer mTimer;										//The main (core) timer for the interface

   private boolean mShowMessages;										//Show commands and responses in the console

//Methods

   public CommandInterface(RobbieGrid grid, App app, int port)				//Constructor (sets up things)
   {
      mIsConnected = false;
      mOneTimeShown = false;
      mShowMessages = true;											//Show command and responses when true
      mGrid = grid;
      mApp = app;

      //Start up the server

      try
      {
         // If this throws, mServer stays null. onTimer then returns early on every frame, and
         // appExiting skips the close.
         mServer = new MyServer(this, port);								//Create server on given port
      }
      catch (Exception ex)
      {
         mApp.println("Server Error: " + ex.getMessage());
      }

      /***************
 Start the timer.
 The timer is an AnimationTimer, from JavaFX libraries, whose abstract
 handle method is called once per frame.  It is overridden here in an
 anonymous subclass to poll the server.
       **************/
      mTimer = new AnimationTimer()
      {
         @Override
         public void handle(long now)
         {
            onTimer(now);
         }
      };
      mTimer.start();																//NOW OFF WE GO!
   }

   private void onTimer(long now)
   {
      if (mServer == null)										//Server could not be created
         return;

      if (mIsConnected)											//If we had a prior connection
      {
         // Null means no command arrived within TIMER_MSEC. The client may still be connected.
         String command = mServer.waitForMessage(TIMER_MSEC);	//Then wait for a command and respond to it
         if (command != null)
         {
            try
            {
               // A missing argument or a non-number is answered with CMDERR. Two examples: "GOTO
               // 3" fails on tokens[2], and "GOTO a 1" fails in parseInt.
               doCommand(command);
            }
            catch (NumberFormatException | IndexOutOfBoundsException ex)	//A missing or non-numeric argument
            {
               sendMessage("CMDERR " + command);
            }
         }
         else if (!mServer.isConnected())							//The client has gone without STOP
            clientStopping();										//    so look for a new one
      }
      else																			//connectionless
      {
         // Once this returns true, the next frame starts reading commands from the new client.
         mIsConnected = mServer.acceptConnection(TIMER_MSEC);	//Then wait for a connection
      }
   }
 
   public void toggleMessages()
   {
      mShowMessages = !mShowMessages;
      mApp.println("Show messages toggled to " + mShowMessages);
   }

   private void doCommand(String command)									//Perform a command  (BIG)
   {
      // Splitting is on single spaces. "GOTO 1  2" yields an empty token, which fails parseInt and
      // gets CMDERR. An empty command gives one empty token and falls to default.
      String[] tokens = command.split(" ");							  	//Split command line into pieces (space separated)
													//first token is the command itself
      if (mShowMessages)
         mApp.println(command);

      // Matching is case-sensitive, so "goto" gets CMDERR.
      switch (tokens[0])													//Decode kind of command
      {
      
       // Command: SHOWMSGS ON|OFF
       // Response: ACK
       // If user wants to toggle command display in the Output window display
      case "SHOWMSGS":													
        
    	  //Echo the command when turning display back on
         if (tokens[1].equals("ON"))
         {
            // Any argument other than "ON" turns display off. When turning off, the command was
            // already echoed above, while the flag was still true.
            mShowMessages = true;
            mApp.println(command);
         }
         else
            mShowMessages = false;
         // The flag is updated before the reply, so the reply's local echo follows the new
         // setting.
         sendMessage("ACK " + command);
         break;

       // Command: STOP
       // Response: ACK
       // Server drops the client connection. This will make the server look for a new incoming connection
      case "STOP":											
         // The ACK goes out before the connection is closed, so the client still receives it.
         sendMessage("ACK " + command);				
         clientStopping();
         break;

       //Command: GOTO [X] [Y]
       // Response: ACK if legal move, CMDFAIL if was a blocked cell (move to off grid is defined by the app as always blocked)
      case "GOTO":															//Set Robbie's location
         {
            // Off-grid or wall targets return false and get CMDFAIL. Robbie then keeps his old
            // position.
            boolean success = mGrid.setRobbieLocation(Integer.parseInt(tokens[1]),
               Integer.parseInt(tokens[2]));
            if (success)
               sendMessage("ACK " + command);
            else
               sendMessage("CMDFAIL " + command);
         }
         break;

     // Command: FACE UP|DOWN|LEFT|RIGHT
      // Response: ACK if a legal direction, CMDFAIL otherwise
      case "FACE":															//Set Robbie's orientation
         {
            // An unknown word leaves the orientation unchanged.
            boolean success = mGrid.setRobbieOrientation(tokens[1]);
            if (success)
               sendMessage("ACK " + command);
            else
               sendMessage("CMDFAIL " + command);
         }
         break;

      //Command: GETDIR
      // Response: ROBISFACING UP|DOWN|LEFT|RIGHT
      case "GETDIR":
         {
            String orient = mGrid.getRobbieStringOrientation();
            sendMessage("ROBISFACING " + orient);
         }
         break;

      // Command: GETLOC
      // Response: ROBISAT [X][Y]
      case "GETLOC":												//Get Robbie's location
         {
            sendMessage("ROBISAT " + mGrid.getRobbieX() + " " + mGrid.getRobbieY());
         }
         break;

     // Command: GIVEROB [JEWELS]
      // Response: ACK, CMDFAIL if the count is negative
      case "GIVEROB":											//Set Robbie's number of jewels in bag
         {
            // "GIVEROB -1" gets CMDFAIL, but "GIVEROB x" gets CMDERR from parseInt.
            boolean success = mGrid.setRobbieGemCount(Integer.parseInt(tokens[1]));
            if (success)
               sendMessage("ACK " + command);
            else
               sendMessage("CMDFAIL " + command);
         }
         break;

        // Command: GETJEWELCNT
      //Response: ROBHAS [JEWELS]
      case "GETJEWELCNT":											//Get Robbie's number of jewels in the bag
         {
            sendMessage("ROBHAS " + mGrid.getRobbieGemCount());
         }
         break;

      // Command: PRINT [STRING TO PRINT]
      // Response: ACK
      // String can't contain spaces, so underscores are sent instead and reversed here
      case "PRINT":												//Print the remainder of the command to the console
         if (tokens.length > 1)
         {
            // Only the first token is printed, so "PRINT a b" prints just "a". "PRINT Hello_World"
            // prints "Hello World".
            tokens[1] = tokens[1].replace('_', ' ');
            mApp.print(tokens[1]);
         }
         sendMessage("ACK " + command);
         break;

       // Command: PRINTLN [STRING TO PRINT]
       // Response: ACK
       // String can't contain spaces, so underscores are sent instead and reversed here
      case "PRINTLN":												//Print the remainder of the command to the console and newline
         if (tokens.length > 1)
         {
            tokens[1] = tokens[1].replace('_', ' ');
            mApp.println(tokens[1]);
         }
         else
            mApp.println("");
         sendMessage("ACK " + command);
         break;
    
    // Command: SETGRID [X] [Y] [CHAR]
       // Response: ACK if cell exists and char is legal, CMDFAIL otherwise
      case "SETGRID":										//Set the Char in the grid
         {
            int x = Integer.parseInt(tokens[1]);
            int y = Integer.parseInt(tokens[2]);
            // Only the first character of the token is used, so "SETGRID 1 2 XY" stores 'X'.
            boolean success = mGrid.setGridContent(x, y, tokens[3].charAt(0));
            if (success)
               sendMessage("ACK " + command);
            else
               sendMessage("CMDFAIL " + command);
         }
         break;

    // Command: GETGRID [X] [Y]
       // Response:  GRID [X] [Y] [Char]
       // Returned Char is 'X' for a wall or off-grid, otherwise a digit as a char
      case "GETGRID":										//Get the char from the grid
         {
            int x = Integer.parseInt(tokens[1]);
            int y = Integer.parseInt(tokens[2]);
            // Coordinates off the grid are echoed back unchanged, with 'X' as the content.
            char val = mGrid.getGridContent(x, y);
            sendMessage("GRID " + x + " " + y + " " + val);
         }
         break;

   // Command: CLEARGRID
       // Response:  ACK
       // Clear the grid. All jewels are removed and all X (blocks) removed, Robbie is moved to location 0,0
      case "CLEARGRID":										
         mGrid.setEmptyGrid();
         sendMessage("ACK " + command);
         break;

    // Command: CLEARCONSOLE
       // Response:  ACK
       // This command clears the Output console so parsing through the responses is simplified
      case "CLEARCONSOLE":										
         mApp.clearConsole();
         sendMessage("ACK " + command);
         break;

      // Command: GETSIZE
      // Response: GRIDSIZE [W] [H]
      case "GETSIZE":											//Get the grid size
         // These are read straight from the grid's public fields.
         sendMessage("GRIDSIZE " + mGrid.mGridW + " " + mGrid.mGridH);
         break;

      // Command: SETSIZE [W] [H]
      // Response: ACK
      case "SETSIZE":											//Set the grid size
         {
            int w = Integer.parseInt(tokens[1]);
            int h = Integer.parseInt(tokens[2]);
            // A successful resize empties every cell and moves Robbie to 0,0 with no gems, facing
            // right. Negative sizes get CMDFAIL.
            boolean success = mGrid.setGridSize(w, h);
            if (success)
               sendMessage("ACK " + command);
            else
               sendMessage("CMDFAIL " + command);
         }
         break;

         // Command: LOADGRID [FILENAME]
      // Response: ACK if there is a file of that name that is legit grid file
       // Response: CMDFAIL if there is no file of that name, or it is not a legit grid file
      case "LOADGRID":											//Load a grid from a file. First two numbers specify width and height
         {
            // The filename is one token, so it cannot contain spaces.
            boolean success = mGrid.loadGrid(tokens[1]);
            if (success)
               sendMessage("ACK " + command);
            else
               sendMessage("CMDFAIL " + command);
         }
         break;

      default:														//Somebody messed up! Can't
         sendMessage("CMDERR " + command);							//    identify what they meant
      }																//  to send.
   }

   private void sendMessage(String msg)
   {
      // mServer is non-null here, because onTimer returns before any command when it is null.
      mServer.sendMessage(msg);										//Actually send message
      if (mShowMessages)
         mApp.println(msg);											//And echo locally when messages are shown
   }

   private void clientStopping()										//Client has quit their AI, but wants to try again
   {
      // Resetting both flags makes the next frame wait for a new client. It also lets the next
      // unconnected status message print once more.
      mServer.closeClient();
      mIsConnected = false;
      mOneTimeShown = false;
   }
   public void appExiting()											//Shut 'er down!
   {
      if (mServer != null)
         mServer.closeAll();
   }

//The ServerCallback interface method
   @Override
   public void serverStatus(String msg)								//Execute message from Server
   {
      if (!mShowMessages)
         return;
		//Print the message when connected, when the client connects,
		// or only once while unconnected
      
      if (mIsConnected || !mOneTimeShown || msg.equals("Client Connected"))
      {
         // While unconnected, only the first status message is shown. "Client Connected" is always
         // shown. The flag is set even when connected, so after a later disconnect the repeats
         // stay quiet until clientStopping resets it.
         mApp.println("Server: " + msg);
         mOneTimeShown = true;
      }
   }
}
