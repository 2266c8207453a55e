package com.group.robbie;

import com.group.tcpserver.MyServer;

import javafx.application.Application;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/*
Main class that represents the application with GUI. Contains:
The BorderPane root panel
The outer app Scene
The grid display panel
The output console
The command interface object
 */
public class App extends Application
{
   private Stage mStage;
   private Scene mScene;
   private BorderPane mRoot;
   private RobbieGrid mGrid;
   private TextArea mConsole;
   private CommandInterface mCmdIF;


   public static void main(String args[])								//STARTING POINT !!
   {
      launch(args);
   }

   @Override
   public void start(Stage primaryStage)
   {
      //We need access to the stage for positioning while popping up other windows
      mStage = primaryStage;

      mRoot = new BorderPane();

      //First the top Grid Panel
      mGrid = new RobbieGrid();

      //then the bottom Out Console.  Needs to be wrapped in a scroll pane for that sort of thing.
      mConsole = new TextArea();
      mConsole.setEditable(false);
      ScrollPane scroll = new ScrollPane(mConsole);
      Label lbl = new Label("OUTPUT");
      lbl.setStyle("-fx-font-weight: bold");
      VBox consolevbox = new VBox(lbl, scroll);

      //Make sure the text area widens and heightens with the conatining VBox
      mConsole.prefWidthProperty().bind(consolevbox.widthProperty());
      mConsole.prefHeightProperty().bind(consolevbox.heightProperty());

      //Use a split pane to split the screen into the grid (top) and console (bottom)
      //Put them together in the split pane and then in the border layout
      SplitPane vsplit = new SplitPane(mGrid, consolevbox);
      vsplit.setOrientation(Orientation.VERTICAL);

      // Divider 0 is the only divider. At 0.75 the grid gets the top three quarters of the window
      // and the console the bottom quarter.
      vsplit.setDividerPosition(0, 0.75);

      mRoot.setCenter(vsplit);

      //Set up the scene, stage etc
      mStage.setTitle("Robbie");

      // The scene has to exist before the accelerator below is added, because accelerators are
      // registered on this scene.
      mScene = new Scene(mRoot);

      primaryStage.setScene(mScene);

      //Set window title
      String myAddr = MyServer.getMyAddress(false);
      primaryStage.setTitle("Robbie " + myAddr);

      //No one else needs to know this exists--just get the command interface working
      mCmdIF = new CommandInterface(mGrid, this, 1024);
      
      //If the programmer wants to get "fancy", this is how they can suppress
      // display in the Output window of commands received and responses
      // It's a real app level command because it has to do with the operation
      // of the app itself.

      // Add an accelerator to suppress/unsuppress command display
      // This one is also actually two steps.  First a KeyCombination.
      KeyCombination kc = new KeyCodeCombination(KeyCode.M, KeyCombination.ALT_DOWN);

      // Second the response (using a Runnable that's another Lambda expression.)
      Runnable rn = () -> mCmdIF.toggleMessages();

      // Now map the response to the subject key
      mScene.getAccelerators().put(kc, rn);
      
      //Now all set up, show....
      primaryStage.show();
   }

   @Override
   public void stop()
   {
      // Runs when the application exits and closes the server's connections. mCmdIF is set in
      // start, before the window is shown.
      mCmdIF.appExiting();
   }

   //Text out to the data output console
   public void println(String str)
   {
      // Every call adds exactly one line break, so println("") produces an empty line.
      mConsole.appendText(str + "\n");
   }

   public void print(String str)
   {
      mConsole.appendText(str);
   }

   public void clearConsole()
   {
      mConsole.clear();
   }

   //Force the main window to resize to accommodate a grid panel size change.
   public void resize()
   {
      // The stage is resized to the scene's preferred size, which follows the grid's preferred
      // size.
      mStage.sizeToScene();
   }

   //Pop up a modal message dialog
   private void popup(String title, String msg)
   {
      Alert alert = new Alert(Alert.AlertType.INFORMATION);
      alert.setTitle(title);
      alert.setHeaderText(msg);
      alert.showAndWait();
   }
}
