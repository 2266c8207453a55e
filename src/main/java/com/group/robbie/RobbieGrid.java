package com.group.robbie;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

/*
Grid class that displays the grid image, including the cells, walls, Robbie and his direction 
and carried gems. It extends Region because it has nothing standard to gain from the top level
Panes like a BorderPane.
 */
public final class RobbieGrid extends Region
{
//Constants
private static final int GRID_H = 28;                                          //Default grid height cells
private static final int GRID_W = 28;                                      //Default grid width cells
private static final int CELL_SIZE = 30;                                   //Cell size in screen pixels
private static final Color BACKGROUND = Color.LIGHTGRAY;                    //Background color ouside of areas
private static final Color WALL_COLOR = Color.BLACK;                        //Color for a wall charcter (an X)

//Grid characters
private static final char BLANK = '.';                                     //empty grid character
private static final char WALL = 'X';                                      //wall character
private static final char ROBBIE = 'R';                                    //Robbie character

//Directions
private static final int RIGHT = 0;
private static final int UP = 1;
private static final int LEFT = 2;
private static final int DOWN = 3;

//Data members
private final Canvas mCanvas;
/**
 * Indexed [y][x]. Cells hold 'X' or '0' to '9', and a '.' is stored as '0' by every writer here.
 */
private char[][] mGrid;
private double mScaleX;
private double mScaleY;
/**
 * Must always match mGrid's dimensions, so change them only through setGridSize.
 */
public int mGridH = GRID_H;
public int mGridW = GRID_W;
private int mRobbieX = 0;
private int mRobbieY = 0;
private int mRobbieDir = RIGHT;
private int mRobbieGemCnt = 0;

//Methods
//Constructor
public RobbieGrid()
{
mGrid = new char[mGridH][mGridW];
// 28 by 28 cells at 30 pixels gives a preferred size of 840 by 840.
setPrefSize(mGridW*CELL_SIZE, mGridH*CELL_SIZE);
mCanvas = new Canvas();
getChildren().add(mCanvas);
setEmptyGrid();
}

//Set an empty grid
public void setEmptyGrid()                        // Clear all data members and call private draw
{
// Cells are cleared to '0' rather than '.', and drawGrid draws both as blank.
for(int i = 0; i < mGridH; i++)
   for(int j = 0; j < mGridW; j++)
         mGrid[i][j] = '0';
mRobbieX = 0;
mRobbieY = 0;
mRobbieDir = RIGHT;
mRobbieGemCnt = 0;
draw();                                    // Draws the empty grid
}

/*
 * Resize the grid to the given width and height; the new grid is empty.
 */
public boolean setGridSize(int w, int h)                  // Assign data members width and height, and resize objects
{
// Zero is accepted and gives a grid with no cells.
if (w < 0 || h < 0) return false;											//Not allowed
mGridW = w;
mGridH = h;
// The old contents are dropped. setEmptyGrid also returns Robbie to 0,0, facing right, with no
// gems.
mGrid = new char[mGridH][mGridW];
setPrefSize(mGridW*CELL_SIZE, mGridH*CELL_SIZE);
setEmptyGrid();                        //Create empty grid
draw();                                // Draw the grid
return true;
}

public int getRobbieX()                           //Return data member, Robbie's X coordinate
{
return mRobbieX;
}

public int getRobbieY()                           //Return data member, Robbie's Y coordinate
{
return mRobbieY;
}

public char getGridContent(int x, int y)             //Get grid cell content. Beyond edges returns X. Otherwise value in grid's cell (X or digit for gems).
{
// Off-grid reads return WALL, so callers see the edge as blocked.
if (x < 0 || x >= mGridW)
   return WALL;
if (y < 0 || y >= mGridH)
   return WALL;
return mGrid[y][x];
}

/*
Change grid cell content. Valid values are X, ., 0 to 9; '.' is stored as '0'.
 Illegal x or y or an illegal value will make it fail.
 */
public boolean setGridContent(int x, int y, char val)
{
if (x < 0 || x >= mGridW || y < 0 || y >= mGridH)
   return false;
// Only '.', 'X' and the digits '0' to '9' pass. A digit is the gem count drawn in that cell.
if (val != BLANK && val != WALL && (val < '0' || val > '9')) 			//Illegal char
   return false;
if (val == BLANK) val = '0';											//Canonical empty cell is "0"
mGrid[y][x] = val;													//Set grid cell
draw();																//Redraw grid
return true;
}

//Methods related to Robbie

public int getRobbieGemCount()
{
return mRobbieGemCnt;																
}

//Set Robbie's carried gems
public boolean setRobbieGemCount(int n)
{
if (n < 0) return false;												//Not allowed
mRobbieGemCnt = n;													//Set the count
draw();																//Redraw image
return true;
}

//Get Robbie's orientation in degrees, as 0 is right, 90 is up, etc.
public int getRobbieOrientation()
{
// RIGHT, UP, LEFT, DOWN are 0 to 3, so DOWN gives 3 * 90 = 270.
return mRobbieDir * 90;
}

//Return string verison of orientation
public String getRobbieStringOrientation()
{
String str = null;
int dir = getRobbieOrientation();
// mRobbieDir is only ever set to 0 to 3, so one of these cases always matches.
switch (dir)
{
case 0: str = "RIGHT"; break;
case 90 : str = "UP"; break;
case 180: str = "LEFT"; break;
case 270: str = "DOWN"; break;
}
return str;
}

/**
* This signature allows code to set the orientation in degrees.  Has to be a multiple of 90.
* @param dir An integer: 0=right, 90=up, 180=left, 270=down
* @return true on success
*/
public boolean setRobbieOrientation(int dir)										//Set Robbie's orientation
{
// Only 0, 90, 180 and 270 pass. For example 180 / 90 = 2 = LEFT, while -90, 45 and 360 are
// rejected.
if (dir < 0) return false;
if (dir > 270) return false;
if (dir % 90 != 0) return false;
dir /= 90;															//Convert to 0-3
mRobbieDir = dir;																
draw();
return true;
}

/*
* This signature allows code to set the orientation in Strings like "UP"
 * @param dir An string: "UP", "DOWN", "LEFT", "RIGHT"...orientation is unchanged if invalid
 * @return true on success
 */
public boolean setRobbieOrientation(String dir)										//Set Robbie's orientation
{
boolean success = true;
switch (dir)
{
case "UP": mRobbieDir = UP; break;
case "DOWN": mRobbieDir = DOWN; break;
case "LEFT": mRobbieDir = LEFT; break;
case "RIGHT": mRobbieDir = RIGHT; break;
default: success = false;
}
// The grid is redrawn even when the direction was rejected.
draw();
return success;
}

//Set Robbie's locatiion.  Can't move to negative locs. (off grid) or blocked spots.
public boolean setRobbieLocation(int x, int y)
{
if (x < 0 || x >= mGridW) return false;
if (y < 0 || y >= mGridH) return false;
// Gem cells are allowed; only walls block.
if (mGrid[y][x] == WALL) return false;
mRobbieX = x;
mRobbieY = y;
draw();
return true;
}

public boolean loadGrid(String fname)								//Read a grid off the disk as a file
{
Scanner scanner;
try
{
scanner = new Scanner(new File(fname));
}
catch (FileNotFoundException ex)
{
return false;
}
try
{
// The file is: a width line, a height line, then one line per row with at least width characters.
// Extra characters are ignored. Each size line must be a bare integer with no spaces.
int w = Integer.parseInt(scanner.nextLine());						//Get the grid width and height
int h = Integer.parseInt(scanner.nextLine());
// The grid is now empty with Robbie at 0,0, so a file without 'R' leaves him there. If a later
// line fails, the new size and any rows already read remain.
if (!setGridSize(w,h))
   return false;
boolean sawRobbie = false;
for (int y=0; y < mGridH; y++)										//Next read in each line of the grid
{
String line = scanner.nextLine();									//Get the line
for (int x=0; x < mGridW; x++)
{
// A line shorter than the width throws StringIndexOutOfBoundsException, which the catch below
// turns into false.
char cell = line.charAt(x);										//Get a character
if (cell == ROBBIE)												//It might be Robbie
{
cell = BLANK;												//Then make it an empty cell
if (!sawRobbie)												//If it is the first Robbie,
{															//    save its coordinate
// The cell still holds '0' from the resize, so this move always succeeds.
setRobbieLocation(x, y);
}
sawRobbie = true;											//Only first Robbie is used
}
if (cell == BLANK) cell = '0';									//Convert an empty cell char
if (cell != WALL && (cell < '0' || cell > '9'))					//Not a grid character
   return false;
mGrid[y][x] = cell;
}
}
}
catch (NoSuchElementException | NumberFormatException | IndexOutOfBoundsException ex)	//Too short or a bad size
{
return false;
}
finally
{
// The scanner is closed on success, on each early false, and on a caught exception.
scanner.close();													//All done
}
draw();
return true;
}

//This does the real drawing
public void draw()
{
GraphicsContext g = mCanvas.getGraphicsContext2D();
// save and restore keep the scale from compounding across draws.
g.save();
//get the Canvas Size
double w = mCanvas.getWidth();
double h = mCanvas.getHeight();

g.setFill(BACKGROUND);												//Just the background
g.fillRect(0, 0, w, h);
//Scale so whole grid fits in the canvas
mScaleX = w / (mGridW*CELL_SIZE);
mScaleY = h / (mGridH*CELL_SIZE);
// The smaller factor keeps cells square. A 28 by 28 grid on a 420 by 420 canvas scales by 420 /
// 840 = 0.5.
double minScale = Double.min(mScaleX, mScaleY);
g.scale(minScale, minScale);
//Draw the board
drawGrid(g);
drawRobbie(g, mRobbieX, mRobbieY);
g.restore();
}

private void drawGrid(GraphicsContext g)
{
for (int y=0; y < mGridH; y++)
{
for (int x=0; x < mGridW; x++)
{
char cell = mGrid[y][x];
// '.' and '0' draw blank. Digits '1' to '9' draw a gem with that digit.
switch (cell)
{
case BLANK:												//Draw. an empty cell
case '0':
drawBlank(g, x, y);
break;
case WALL: 												//Symbolize an immovable wall
drawWall(g, x, y);
break;
default:													//Otherwise its a jewel
drawIcon(g, x, y, "gem2.png");					//Draw a number on a "gem" icon
break;
}
}
}
}

//Draw at a blank at the given WEREABOUTS on the grid, in grid coordinates
private void drawBlank(GraphicsContext g, int col, int row)
{
int x = col * CELL_SIZE;
int y = row * CELL_SIZE;
g.setFill(BACKGROUND);
g.fillRect(x,y, CELL_SIZE, CELL_SIZE);
g.strokeRect(x, y, CELL_SIZE, CELL_SIZE);
}

//Draw a wall (X) at the given spot on the grid.
private void drawWall(GraphicsContext g, int col, int row)
{
int x = col * CELL_SIZE;
int y = row * CELL_SIZE;
g.setFill(WALL_COLOR);
g.fillRect(x, y, CELL_SIZE, CELL_SIZE);
g.strokeRect(x, y, CELL_SIZE, CELL_SIZE);
}

/*
Draws an icon with the cell's digit image merged over it.
 */
private void drawIcon(GraphicsContext g, int col, int row, String fname)
{
int x = col * CELL_SIZE;
int y = row * CELL_SIZE;
Image icon = new Image(fname);										//Use icon for a background image
// The character's code minus '0' gives the digit, so '7' becomes 7.
int cnt = mGrid[row][col] - '0';									//Get the digit's value
icon = generateDigitImage(icon, cnt);								//Add digit "image" to the background image "icon"
g.drawImage(icon, x, y, CELL_SIZE, CELL_SIZE);						//Finally draw it to the g
}

//Draw Robbie at the given spot
private void drawRobbie(GraphicsContext g, int col, int row)
{
int x = col * CELL_SIZE;
int y = row * CELL_SIZE;

String[] fnames =  { "RobbieRight.png", "RobbieUp.png", "RobbieLeft.png", "RobbieDown.png" };	//Robbie images in files by orientation

Image icon = new Image(fnames[mRobbieDir]);							//Get the image for Robbie's  orientation
// Only ten digit images exist, so counts above 9 show as 9.
icon = generateDigitImage(icon, Math.min(mRobbieGemCnt, 9));			//Add the bag of jewels # superimposed (9 for more)

g.drawImage(icon, x, y, CELL_SIZE, CELL_SIZE);
}


//Merge a digit image over the given image, keeping the smaller ARGB value per pixel
private Image generateDigitImage(Image image, int digit)
{
// digit must be 0 to 9 to index this array.
String[] fnames = { "zero.png", "one.png", "two.png", "three.png", "four.png", "five.png", "six.png",
      "seven.png", "eight.png", "nine.png" };

Image digitImage = new Image(fnames[digit]);

// Both readers are read at every pixel up to the larger size, so the two images must have the same
// dimensions.
int w = (int)Math.max(image.getWidth(), digitImage.getWidth());
int h = (int)Math.max(image.getHeight(), digitImage.getHeight());

PixelReader pixreader1 = image.getPixelReader();
PixelReader pixreader2 = digitImage.getPixelReader();
WritableImage out = new WritableImage(w, h);
PixelWriter writer = out.getPixelWriter();

for (int x = 0; x < w; x++)
{
for (int y = 0; y < h; y++)
{
int pix1 = pixreader1.getArgb(x, y);
int pix2 = pixreader2.getArgb(x, y);
// ARGB ints compare as signed, so any opaque pixel is negative and beats transparent 0. Between
// two opaque pixels the darker one usually wins: 0xFF000000 (-16777216) is less than 0xFFFFFFFF
// (-1).
writer.setArgb(x, y, Math.min(pix1, pix2));
}
}
return out;
}

/**
* This is just about all housekeeping stuff to keep the panel inside its contianer (the window, presumably)
* and still keep the column * row ratio.  The magic is "layoutInArea".
* This also calls our drawing function--otherwise we get nothing shown.
*/
@Override
protected void layoutChildren()											//Actually do layout
{
super.layoutChildren();
double width = getWidth();  //call getWidth(), getHeight() to know *this* node's height*width 
double height = getHeight();

Insets insets = getInsets();

double contentWidth = Math.max(0, width - insets.getLeft() - insets.getRight());
double contentHeight = Math.max(0, height - insets.getTop() - insets.getBottom());

// Grid aspect ratio. A square 28 by 28 grid gives 1.0 and takes the else branch.
double gAR = (double)mGridW / mGridH;
double cAR = contentWidth / contentHeight;

//gAR is a wide grid, ie. gAR > 1
if (gAR > 1)
{
// Content area is relatively wider than the grid
if (cAR > gAR)
{
// For a 40 by 20 grid (ratio 2) in a 1000 by 400 area (ratio 2.5), the canvas becomes 800 by 400.
mCanvas.setHeight(contentHeight);
mCanvas.setWidth(contentHeight * gAR);
}
else
{
mCanvas.setWidth(contentWidth);
mCanvas.setHeight(contentWidth * 1/gAR);
}
}
else
{
// gAR is a tall grid
if (cAR < gAR)
{
mCanvas.setWidth(contentWidth);
mCanvas.setHeight(contentWidth * 1/gAR);
}
else
{
mCanvas.setHeight(contentHeight);
mCanvas.setWidth(contentHeight * gAR);
}
}
// The canvas is centered in the content area, leaving equal margins on the long side.
layoutInArea(mCanvas, 0, 0, contentWidth, contentHeight, 0, HPos.CENTER, VPos.CENTER);	
// draw derives its scale from the canvas size just set, so it must run after the resize.
draw();																//We have to draw the image that's show.
}
}
