/*
 * Drives every non-gameplay screen of the game on one MIDP canvas: the loading bar, sound prompt,
 * intro, main and pause menus, top and global scores, the TV briefing, the spinning globe, the
 * location map, the country picker for score submission and the map-loading bar. The int field
 * screen selects what paint draws and how keyPressed and handleAction react. Many paint cases only
 * set screen to another value and draw nothing, so the target screen appears on the next repaint.
 * tick advances the current screen's animation counters, keeps the intro music running and
 * requests a repaint. Global scores are fetched over HTTP on a separate thread and parsed into
 * scores, while submissions and the chosen map location are handed to other objects of the app.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas {

    /**
     * Owner object whose font, screen sizes, display, score store, forms and game canvas the
     * screens read; set once in the constructor.
     */
    RapidAction app;
    /**
     * Map loader started from the location screen; screen 62 polls its done flag, and paint drops
     * the reference once the game canvas is shown.
     */
    MapLoader loader;
    /**
     * Drives the moving loading bar on screen 62; tick counts it from 0 to 49 and then wraps.
     */
    int loadingTick;
    /**
     * Counts how many times the globe has come round to frame 4; on the second time the expansion
     * screen hands over to the map screen and this resets to 0.
     */
    int zoomStep;
    int frameTimer; // timer to move from one zoom level to the other
    /**
     * Index 0 to 7 into globe1 to globe8; tick steps it every third tick and wraps from 8 back to
     * 0.
     */
    int globeFrame;//used in expansion screen
    /**
     * Left edge of the scrolling hint text on the map screen; it starts at 240 and moves 3 pixels
     * left per tick.
     */
    int textX;
    /**
     * Which of the ten map targets, 0 to 9, is shown; the left and right keys wrap it, and paint
     * sets location and city from it.
     */
    int locationIndex;
    /**
     * State selector shared by paint, keyPressed, handleAction and tick; values such as 10, 11, 20
     * to 23 and 61 only redirect to another screen or start the game.
     */
    int screen;
    /**
     * Shared frame counter: the loading screen adds 5 per paint up to 100, and the TV screen
     * counts it from 0 to 74 per tick.
     */
    int frame;
    /**
     * Highlighted row for the main menu, the pause menu and the two-row screen 25; handleAction
     * adds it to 10 or 20 to pick the next screen.
     */
    int selection;
    /**
     * 0 means music on and 1 means off; tick only restarts the music while this is 0.
     */
    int soundOff;
    /**
     * Index of the first global score shown; the keys keep it between 0 and 5, and screen 28 shows
     * five rows starting from it.
     */
    int scorePage;
    /**
     * Entry count read from the server reply; parseScores sizes scores to it.
     */
    int scoreCount;
    /**
     * Which of tvDigit0 to tvDigit3 the TV shows, 0 to 3; it advances each time frame reaches 75.
     */
    int digitFrame;
    /**
     * x of the briefing ticker on the TV screen; set to 260 when the game is started from the
     * menu, and wrapped back there after it passes -460.
     */
    int scrollOffset;
    /**
     * Counts 0 to 19 on the map screen; from 5 the inner red ring shows and from 10 the outer ring
     * as well, which makes the rings pulse.
     */
    int pulseTick;
    /**
     * Ordered entries from the server reply, split on "~~"; screen 28 reads them offset by
     * scorePage.
     */
    String[] scores;//fetched from the server
    /**
     * Set by paint on screen 30 from locationIndex and read by handleAction to build the map
     * query; the default matches target 4, the target the globe hands over with.
     */
    String location = "Sears Towers";//used to store location selected from map
    String city = "Chicago"; // from the map
    /**
     * Ticker text drawn centred at scrollOffset on the TV screen.
     */
    String briefing = "Terrorists strike targets across the globe. Rapid Action Force to be deployed to quell terrorists.";
    /**
     * Raw reply text built by fetchScores and consumed piece by piece by parseScores.
     */
    private String responseBody;//from the webserver

    /**
     * MIDI player for the intro theme, created and prefetched in the constructor; every later
     * start and stop sits inside a catch, so any failure there is ignored.
     */
    Player introMusic;

    //Images
    Image tvBackground;
    /**
     * Four picture frames for the TV screen; paint picks one from frame: A below 40, then B, C, D,
     * A, B, C and D for five ticks each up to 75.
     */
    Image tvFrameA;
    Image tvFrameB;
    Image tvFrameC;
    Image tvFrameD;
    /**
     * tvDigit0 to tvDigit3 alternate according to digitFrame; tvDigit4 is drawn over them on every
     * TV paint.
     */
    Image tvDigit0;
    Image tvDigit1;
    Image tvDigit2;
    Image tvDigit3;
    Image tvDigit4;
    Image startButton;
    Image introImage;
    Image soundImg;
    /**
     * Dim strip drawn behind the briefing ticker at 111,181.
     */
    Image tvBackgroundDim;
    /**
     * btn0 is the selected button, btn1 an unselected one, and btn2 an overlay drawn 1 pixel
     * higher on the selected row.
     */
    Image btn0;
    Image btn1;
    Image menuBackground;
    Image logoImg;

    /**
     * Drawn below the country list on screen 60.
     */
    Image pressedButton;
    /**
     * Marker drawn at each map target; the red rings are drawn 2 and 5 pixels outside its corner.
     */
    Image cursor;
    Image btn2;
    /**
     * Eight globe frames shared by the expansion animation, which picks one by globeFrame, and the
     * map screen, which uses one fixed frame per target.
     */
    Image globe1;
    Image globe2;
    Image globe3;
    Image globe4;
    Image globe5;
    Image globe6;
    Image globe7;
    Image globe8;

    //used by Menu screen
    static String mainItems[] = {"Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard", "About Examplesoft", "Exit"};
    /**
     * Row i leads to screen 20 + i: continue, new game, main menu, exit.
     */
    static String pauseItems[] = {"Continue Game", "New Game", "Main menu", "Exit"};
    /**
     * Lines of the about screen, drawn one per row 14 pixels apart.
     */
    static String aboutText[] = {"Did you know that Fugu", "is a fatal delicacy?", "Now experience the same", "heart pounding but yet",
        "deliciously prepared", "menu of games @", "www.examplesoft.example.", "What r u waiting for?", "Get Hooked!"};
    static String globalInfo[] = {"Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset compatibility"};
    static String submitInfo[] = {"Submit your score to", "compete with gamers", "all round the globe.", "(This feature will", "depend on carrier ", "networks and handset", "compatibility.)"};
    /**
     * Scrolling hint on the map screen; the keys it names are handled in keyPressed and
     * handleAction.
     */
    static String locationInfo = "Press 0 to Enter Location of your choice. Press 5/Joystick to select current location.";

    /**
     * The 26 letters of the country picker; each index matches a row of countries.
     */
    String letters[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    //country list
    int countryLetter;
    /**
     * Row within the chosen letter's list; reset to 0 on every letter change because the lists
     * differ in length.
     */
    int countryIndex;
    /**
     * 26 lists, one per letter in the order of letters, each ending in "other", so no letter has
     * an empty list.
     */
    String countries[][];

    /**
     * Builds the canvas with the intro assets, every menu image, the country table and a
     * prefetched music player; screen defaults to 0, so the loading screen comes first.
     */
    public GameCanvas(RapidAction app) {
        this.app = app;
        // If a resource fails to load, the empty catch stops the constructor from aborting, but
        // any image after the failing one in this block stays null.
        try {
            introImage = Image.createImage("/intro.png");
            soundImg = Image.createImage("/sound.png");
            logoImg = Image.createImage("/fuguLogo.png");
        } catch (Exception e) {
        }
        // Menu, globe and TV images are loaded up front; releaseImages drops them when the game
        // starts.
        loadImages();

        countries = new String[][]{{"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"}, {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"}, {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"}, {"Denmark", "other"}, {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"}, {"Finland", "France", "other"}, {"Germany", "Ghana", "Greece", "other"}, {"Hong Kong", "Hungary", "other"}, {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"}, {"Jamaica", "Japan", "Jordan", "other"}, {"Kazakhstan", "Kenya", "Kuwait", "other"}, {"Latvia", "Lebanon", "Libya", "Lithuania", "other"}, {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"}, {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"}, {"Oman", "other"}, {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"}, {"Qatar", "other"}, {"Romania", "Russia", "other"}, {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"}, {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"}, {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"}, {"Venezuela", "Vietnam", "other"}, {"other"}, {"other"}, {"Yemen", "other"}, {"Zambia", "Zimbabwe", "other"}};


        try {
            // The MIDI resource is streamed from the jar, and prefetch acquires its resources now
            // so a later start has less to do.
            introMusic = Manager.createPlayer(getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
            //initialize player instance
            introMusic.prefetch();
            introMusic.realize();
        } catch (IOException ioe) {
            // Failures are only printed; the player may then be null or unprefetched.
            System.out.println("" + ioe);
        } catch (MediaException me) {
            me.printStackTrace();
        }
    }

    /**
     * Loads the menu, globe and TV images in one block; a failure leaves that image and all later
     * ones in the block unloaded because the catch is empty.
     */
    final void loadImages() {
        try {
            menuBackground = Image.createImage("/menubg.png");
            pressedButton = Image.createImage("/pess.png");
            btn0 = Image.createImage("/btn0.png");
            btn1 = Image.createImage("/btn1.png");
            btn2 = Image.createImage("/btn2.png");
            cursor = Image.createImage("/cursor.png");

            globe1 = Image.createImage("/1.png");
            globe2 = Image.createImage("/2.png");
            globe3 = Image.createImage("/3.png");
            globe4 = Image.createImage("/4.png");
            globe5 = Image.createImage("/5.png");
            globe6 = Image.createImage("/6.png");
            globe7 = Image.createImage("/7.png");
            globe8 = Image.createImage("/8.png");

            //load tv images
            tvBackground = Image.createImage("/tv/tbg.png");
            tvFrameA = Image.createImage("/tv/f0.png");
            tvFrameB = Image.createImage("/tv/f1.png");
            tvFrameC = Image.createImage("/tv/f2.png");
            tvFrameD = Image.createImage("/tv/f3.png");
            tvDigit0 = Image.createImage("/tv/0.png");
            tvDigit1 = Image.createImage("/tv/1.png");
            tvDigit2 = Image.createImage("/tv/2.png");
            tvDigit3 = Image.createImage("/tv/3.png");
            tvDigit4 = Image.createImage("/tv/4.png");
            startButton = Image.createImage("/tv/start.png");
            tvBackgroundDim = Image.createImage("/tv/tbg1.png");
        } catch (Exception e) {
        }
    }

    /**
     * Drops the references to every image that loadImages sets, so the garbage collector can
     * reclaim them before the game loads its own; the intro images are freed separately on screen
     * -2.
     */
    final void releaseImages() {
        menuBackground = null;
        pressedButton = null;
        btn0 = null;
        btn1 = null;
        btn2 = null;
        cursor = null;

        globe1 = null;
        globe2 = null;
        globe3 = null;
        globe4 = null;
        globe5 = null;
        globe6 = null;
        globe7 = null;
        globe8 = null;

        tvBackground = null;
        tvFrameA = null;
        tvFrameB = null;
        tvFrameC = null;
        tvFrameD = null;
        tvDigit0 = null;
        tvDigit1 = null;
        tvDigit2 = null;
        tvDigit3 = null;
        tvDigit4 = null;
        startButton = null;
        tvBackgroundDim = null;
    }
    /**
     * Draws each string centred at x, one row every gap pixels starting at y, with no selection
     * highlight and no background.
     */
    private void drawCenteredMenu(Graphics graphics, String[] options, int x, int y, int gap) {
        app.font.setFrame(2);
        for (int i = 0; i < options.length; i++) {
            app.font.drawString(graphics, options[i], x, y + i * gap, Graphics.HCENTER | Graphics.TOP, 1);
        }
    }

    /**
     * Draws one 25-pixel row per option, centred on the screen, with the text 4 pixels below the
     * row top. Example: with y 70, option 2 has its button at 120 and its text at 124; the
     * selected row also gets btn2 at 119, drawn over its text.
     */
    private void drawButtonMenu(Graphics graphics, String[] options, int selected, int y) {
        app.font.setFrame(2);
        for (int i = 0; i < options.length; i++) {
            if (i == selected) {
                graphics.drawImage(btn0, app.halfScreenWidth, y + i * 25, Graphics.HCENTER | Graphics.TOP);
                app.font.drawString(graphics, options[i], app.halfScreenWidth, (4 + y + i * 25), Graphics.HCENTER | Graphics.TOP, 1);
                graphics.drawImage(btn2, app.halfScreenWidth, y - 1 + i * 25, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawImage(btn1, app.halfScreenWidth, y + i * 25, Graphics.HCENTER | Graphics.TOP);
                app.font.drawString(graphics, options[i], app.halfScreenWidth, (4 + y + i * 25), Graphics.HCENTER | Graphics.TOP, 1);
            }
        }
    }
    // Screens
    //-2:Release intro images
    //0:Loading screen
    //1:Intro screen
    //2:Main Menu screen
    //3:Pause Menu
    //10:TV screen
    //26:Expansion Screen
    //30:Map Screen
    // -1:Sound On/Off
    // 14:Global scorecard info screen
    //29:submit score screen
    //60:Select Country Screen
    //13:Top Score Screen
    //12:Sound On/Off game
    //15:About Screen
    //28:global score display Screen
    //24:Play Tv screen before game

    public final void paint(Graphics graphics) {
        // Redirect cases set screen but draw nothing in this pass; the new screen shows on the
        // next repaint, which tick requests.
        switch (screen) {
            //Loading and Intro
            case 0: //Loading screen
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, app.screenWidth, app.screenHeight);
                // Each paint adds 5, so the bar grows 5 pixels per paint and fills its 100 pixels
                // after 20 paints; the exact check for 100 depends on stepping by 5 from 0.
                frame += 5;
                graphics.drawImage(logoImg, app.halfScreenWidth, app.halfScreenHeight, Graphics.HCENTER | Graphics.VCENTER);
                graphics.setColor(255, 0, 0);
                graphics.fillRect(110, 220, 100, 8);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(110, 220, frame, 8);
                if (frame == 100) {
                    // Loading ends on the sound prompt; frame is reset because the TV screen
                    // reuses it.
                    screen = -1;
                    frame = 0;
                }
                break;

            case 1:// Intro Screen
                // Waits for fire or star, which handleAction turns into screen -2.
                graphics.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;

            case -2: // intro done, free its images
                // The intro images are used only before the menu, so they are dropped here; this
                // case draws nothing itself.
                introImage = null;
                soundImg = null;
                logoImg = null;
                screen = 2;
                break;

            case -1: // Sound ON/OFF
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, app.screenWidth, app.screenHeight);
                // Answered in keyPressed: star or -6 turns sound on, pound or -7 turns it off, and
                // both go on to the intro.
                graphics.drawImage(soundImg, app.halfScreenWidth, app.halfScreenHeight, Graphics.VCENTER | Graphics.HCENTER);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, app.screenHeight - 20, app.screenWidth, 20);
                app.font.setFrame(2);
                // The two labels sit at the fixed x values 300 and 20 rather than positions
                // derived from screenWidth.
                app.font.drawString(graphics, "(#)No", 300, app.screenHeight - 13, Graphics.HCENTER | Graphics.TOP, 1);
                app.font.drawString(graphics, "Yes(*)", 20, app.screenHeight - 13, Graphics.HCENTER | Graphics.TOP, 1);
                break;

            //Menu Screen

            case 2: //Main Menu
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Buttons start at y 70 and are spaced 25 pixels apart.
                drawButtonMenu(graphics, mainItems, selection, 70);
                break;

            case 3: //Pause Menu
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawButtonMenu(graphics, pauseItems, selection, 70);
                break;

            case 10: //transition screen from main menu to intro
                // When app.game.fromMenu is true the briefing is skipped and screen 61 starts the
                // game at once; otherwise the TV briefing on screen 24 plays first.
                if (app.game.fromMenu) {
                    screen = 61;
                } else {
                    screen = 24;
                }
                break;

            case 11: //main menu
                // Menu row 1 lands here and goes straight back to the main menu.
                screen = 2;
                break;

            case 20: //transition screen from pause menu
                // Continue from the pause menu reuses the start path on screen 10, which checks
                // fromMenu.
                screen = 10;
                break;

            case 21: //New Game From Pause Menu
                // Clearing fromMenu sends the new game through the TV briefing.
                app.game.fromMenu = false;
                screen = 10;
                selection = 0;
                break;

            case 22: //main menu from pausemenu
                selection = 0;
                screen = 2;
                break;

            case 23: //Exit from Pause Menu
                // Goes through screen 16, so the pause menu and the main menu share one exit path.
                screen = 16;
                break;

            case 16: //Exit
                // destroyApp is called first, then notifyDestroyed tells the platform that the
                // MIDlet has ended.
                app.destroyApp(false);
                app.notifyDestroyed();

                break;


            //Sound ON/OFF
            case 12: //Sound ON/OFF
                // Flips the music and rewrites menu entry 2 to match, then returns to the main
                // menu and asks for a repaint, since this case draws nothing.
                if (soundOff == 0) {
                    try {
                        introMusic.stop();
                    } catch (Exception e) {
                    }
                    soundOff = 1;
                    mainItems[2] = "Sound OFF";//instead of "Sound On", "Sound Off" is displayed
                    screen = 2;
                    repaint();
                } else {
                    try {
                        introMusic.start();
                    } catch (Exception e) {
                    }
                    soundOff = 0;
                    mainItems[2] = "Sound ON";
                    screen = 2;
                    repaint();
                }
                break;


            case 13: { //Top scores
                app.font.setFrame(2);
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Entry 0 of each array is the header; entries 1 to 5 come from the first five
                // stored scores. Rows are 25 pixels apart, with a red rule 13 pixels below each.
                String names[] = {"Top5", "1", "2", "3", "4", "5"};
                // This local scores array hides the field of the same name within this block.
                String scores[] = {"Score", "" + app.scoreStore.scores[0], "" + app.scoreStore.scores[1], "" + app.scoreStore.scores[2], "" + app.scoreStore.scores[3], "" + app.scoreStore.scores[4]};
                for (int i = 0; i < names.length; i++) {
                    app.font.drawString(graphics, names[i], 120, 77 + i * 25, Graphics.HCENTER | Graphics.TOP, 1);
                    app.font.drawString(graphics, scores[i], 200, 77 + i * 25, Graphics.HCENTER | Graphics.TOP, 1);
                    graphics.setColor(255, 0, 0);
                    graphics.drawLine(63, 90 + i * 25, 250, 90 + i * 25);
                }
                break;
            }

            case 14: //Global Scorecard initial Screen
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Star continues to the network fetch and pound goes back; both are handled in
                // keyPressed.
                drawCenteredMenu(graphics, globalInfo, app.halfScreenWidth, 100, 14);
                app.font.drawString(graphics, "(#)Back", 230, 220, Graphics.HCENTER | Graphics.TOP, 1);
                app.font.drawString(graphics, "Continue(*)", 100, 220, Graphics.HCENTER | Graphics.TOP, 1);
                break;

            
            case 15: //Help/About
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawCenteredMenu(graphics, aboutText, app.halfScreenWidth, 80, 14);
                break;

            case 24: //display tv
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, app.screenWidth, app.screenHeight);
                // Draw order sets the layering: the ticker strip and its text come first, the TV
                // background is drawn over them, and then the start button and the digit.
                graphics.drawImage(tvBackgroundDim, 111, 181, Graphics.TOP | Graphics.LEFT);
                app.font.drawString(graphics, briefing, scrollOffset, 189, Graphics.HCENTER | Graphics.TOP, 1);
                graphics.drawImage(tvBackground, 40, 14, Graphics.TOP | Graphics.LEFT); //display TV background
                graphics.drawImage(startButton, app.halfScreenWidth, 214, Graphics.HCENTER | Graphics.TOP);
                // digitFrame 0 to 3 picks the base digit; digit 1 is drawn one pixel further left.
                switch (digitFrame) {
                    case 0:
                        graphics.drawImage(tvDigit0, 150, 31, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        graphics.drawImage(tvDigit1, 149, 31, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        graphics.drawImage(tvDigit2, 150, 31, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3:
                        graphics.drawImage(tvDigit3, 150, 31, Graphics.TOP | Graphics.LEFT);
                        break;
                }
                graphics.drawImage(tvDigit4, 150, 31, Graphics.TOP | Graphics.LEFT);
                // Frame 0 to 39 holds picture A; after that the picture changes every 5 ticks
                // through B, C, D, A, B, C and D until 75, where tick resets frame.
                if (frame < 40) {
                    graphics.drawImage(tvFrameA, 87, 63, Graphics.TOP | Graphics.LEFT);
                } else if (frame >= 40 && frame < 45) {
                    graphics.drawImage(tvFrameB, 86, 63, Graphics.TOP | Graphics.LEFT);
                } else if (frame >= 45 && frame < 50) {
                    graphics.drawImage(tvFrameC, 87, 63, Graphics.TOP | Graphics.LEFT);
                } else if (frame >= 50 && frame < 55) {
                    graphics.drawImage(tvFrameD, 87, 63, Graphics.TOP | Graphics.LEFT);
                } else if (frame >= 55 && frame < 60) {
                    graphics.drawImage(tvFrameA, 87, 63, Graphics.TOP | Graphics.LEFT);
                } else if (frame >= 60 && frame < 65) {
                    graphics.drawImage(tvFrameB, 86, 63, Graphics.TOP | Graphics.LEFT);
                } else if (frame >= 65 && frame < 70) {
                    graphics.drawImage(tvFrameC, 87, 63, Graphics.TOP | Graphics.LEFT);
                } else if (frame >= 70 && frame < 75) {
                    graphics.drawImage(tvFrameD, 87, 63, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setColor(0, 0, 0);
                // Black bars 40 pixels wide at x 0 and x 280 cover the ticker outside the TV.
                graphics.fillRect(0, 0, 40, app.screenHeight);
                graphics.fillRect(280, 0, 40, app.screenHeight);
                break;

            case 26: //displays TV in expansion , actually part of game
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, app.screenWidth, app.screenHeight);
                // globeFrame values 0 to 7 map to globe1 to globe8.
                switch (globeFrame) {
                    case 0:
                        graphics.drawImage(globe1, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 1:
                        graphics.drawImage(globe2, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 2:
                        graphics.drawImage(globe3, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 3:
                        graphics.drawImage(globe4, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 4:
                        graphics.drawImage(globe5, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 5:
                        graphics.drawImage(globe6, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 6:
                        graphics.drawImage(globe7, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 7:
                        graphics.drawImage(globe8, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        break;
                }
                break;

            case 30: //location menu
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, app.screenWidth, app.screenHeight);
                // Each target draws a fixed globe frame and cursor and sets location and city as a
                // side effect of painting; handleAction reads those fields, so they describe the
                // target painted last.
                switch (locationIndex) {
                    case 0:
                        graphics.drawImage(globe1, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawImage(cursor, 81, 74, Graphics.TOP | Graphics.LEFT);
                        location = "Burj";
                        city = "Dubai";
                        // For this target the cursor is at 81,74; the 16-pixel inner ring at 79,72
                        // shows while pulseTick is 5 or more, and the 22-pixel outer ring at 76,69
                        // from 10, so both rings show for half of the 20-tick cycle.
                        if (pulseTick >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(79, 72, 16, 16, 0, 360);
                        }
                        if (pulseTick >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(76, 69, 22, 22, 0, 360);
                        }
                        break;

                    case 1:
                        graphics.drawImage(globe2, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawImage(cursor, 111, 64, Graphics.TOP | Graphics.LEFT);
                        location = "Taipei 101";
                        city = "Taipei";
                        if (pulseTick >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(109, 62, 16, 16, 0, 360);
                        }
                        if (pulseTick >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(106, 59, 22, 22, 0, 360);
                        }
                        break;

                    case 2:
                        graphics.drawImage(globe2, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawImage(cursor, 171, 168, Graphics.TOP | Graphics.LEFT);
                        location = "Melbourne Tennis Park";
                        city = "Melbourne";
                        if (pulseTick >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(169, 166, 16, 16, 0, 360);
                        }
                        if (pulseTick >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(166, 163, 22, 22, 0, 360);
                        }
                        break;

                    case 3:
                        graphics.drawImage(globe4, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawImage(cursor, 182, 42, Graphics.TOP | Graphics.LEFT);
                        location = "Chinatown";
                        city = "San Fransisco";
                        if (pulseTick >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(180, 40, 16, 16, 0, 360);
                        }
                        if (pulseTick >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(177, 37, 22, 22, 0, 360);
                        }
                        break;
                    case 4:
                        graphics.drawImage(globe5, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawImage(cursor, 145, 33, Graphics.TOP | Graphics.LEFT);
                        location = "Sears Towers";
                        city = "Chicago";
                        if (pulseTick >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(142, 31, 16, 16, 0, 360);
                        }
                        if (pulseTick >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(139, 28, 22, 22, 0, 360);
                        }
                        break;
                    case 5:
                        graphics.drawImage(globe5, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawImage(cursor, 160, 32, Graphics.TOP | Graphics.LEFT);
                        location = "Lincoln Memorial";
                        city = "Washington D.C.";
                        if (pulseTick >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(158, 30, 16, 16, 0, 360);
                        }
                        if (pulseTick >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(155, 27, 22, 22, 0, 360);
                        }
                        break;
                    case 6:
                        graphics.drawImage(globe5, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawImage(cursor, 166, 41, Graphics.TOP | Graphics.LEFT);
                        location = "Stock Exchange";
                        city = "New York";
                        if (pulseTick >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(164, 39, 16, 16, 0, 360);
                        }
                        if (pulseTick >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(161, 36, 22, 22, 0, 360);
                        }
                        break;
                    case 7:
                        graphics.drawImage(globe7, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawImage(cursor, 147, 22, Graphics.TOP | Graphics.LEFT);
                        location = "Trafalgar Square";
                        city = "London";
                        if (pulseTick >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(145, 20, 16, 16, 0, 360);
                        }
                        if (pulseTick >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(142, 17, 22, 22, 0, 360);
                        }
                        break;
                    case 8:
                        graphics.drawImage(globe8, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawImage(cursor, 104, 29, Graphics.TOP | Graphics.LEFT);
                        location = "Kremlin";
                        city = "Russia";
                        if (pulseTick >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(102, 27, 16, 16, 0, 360);
                        }
                        if (pulseTick >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(99, 24, 22, 22, 0, 360);
                        }
                        break;
                    case 9:
                        graphics.drawImage(globe8, app.halfScreenWidth, 5, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawImage(cursor, 97, 74, Graphics.TOP | Graphics.LEFT);
                        location = "Cairo Tower";
                        city = "Cairo";
                        if (pulseTick >= 5) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(95, 72, 16, 16, 0, 360);
                        }
                        if (pulseTick >= 10) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawArc(92, 69, 22, 22, 0, 360);
                        }
                        break;
                }
                // The title is drawn in font frame 1, then the font is set back to frame 2 for the
                // scrolling hint at textX.
                String title = city + ", " + location;
                app.font.setFrame(1);
                app.font.drawString(graphics, title, app.halfScreenWidth, 200, Graphics.HCENTER | Graphics.TOP, 1);
                app.font.setFrame(2);
                app.font.drawString(graphics, locationInfo, textX, 220, Graphics.LEFT | Graphics.TOP, 1);
                break;

            case 28: //global scorecard result screen
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                app.font.drawString(graphics, "GLOBAL SCORECARD", app.halfScreenWidth, 77, Graphics.HCENTER | Graphics.TOP, 1);
                // Shows five rows starting at scorePage; rows past the end of scores stay blank.
                // Example: with 8 entries and scorePage 5, the rows show entries 5, 6 and 7 and
                // then two blanks.
                for (int i = 0; i < 5; i++) {
                    graphics.setColor(255, 0, 0);
                    graphics.drawLine(63, 120 + i * 25, 250, 120 + i * 25);
                    if (i + scorePage < scores.length) {
                        app.font.drawString(graphics, scores[i + scorePage], app.halfScreenWidth, 102 + i * 25, Graphics.HCENTER | Graphics.TOP, 1);
                    }
                }
                // '{' shows when earlier rows exist and '}' while scorePage is below 5; both
                // markers use the same position.
                if (scorePage > 0) {
                    app.font.drawString(graphics, "{", app.halfScreenWidth, 230, Graphics.HCENTER | Graphics.TOP, 1);
                }
                if (scorePage < 5) {
                    app.font.drawString(graphics, "}", app.halfScreenWidth, 230, Graphics.HCENTER | Graphics.TOP, 1);
                }
                break;

            case 29: //submit score
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawCenteredMenu(graphics, submitInfo, app.halfScreenWidth, 80, 14);
                // Star goes to the score form; pound saves the score locally if it beats a stored
                // score; both are handled in keyPressed.
                app.font.drawString(graphics, "(#)No", 230, 220, Graphics.HCENTER | Graphics.TOP, 1);
                app.font.drawString(graphics, "Yes(*)", 90, 220, Graphics.HCENTER | Graphics.TOP, 1);

                break;

            case 60: //country select main menu
                graphics.setColor(0, 0, 0);
                // Fills a fixed 240 by 320 area.
                graphics.fillRect(0, 0, 240, 320);
                app.font.setFrame(2);
                app.font.drawString(graphics, "select your country", app.halfScreenWidth, 10, Graphics.HCENTER | Graphics.TOP, 1);
                app.font.drawString(graphics, "<", 82, 30, Graphics.HCENTER | Graphics.TOP, 1);
                app.font.drawString(graphics, ">", 239, 30, Graphics.HCENTER | Graphics.TOP, 1);

                // Shows a window of 15 letters. Below letter 15 the window holds letters 0 to 14
                // with the chosen one highlighted; from 15 on, the window slides so the chosen
                // letter is last. Example: countryLetter 20 shows letters 6 to 20, with letter 20
                // highlighted at x 190.
                for (int i = 0; i < 15; i++) { // i: picks up letters
                    if (countryLetter < 15) {
                        if (i == countryLetter) {
                            app.font.setFrame(1);
                            app.font.drawString(graphics, letters[i], 50 + i * 10, 30, Graphics.HCENTER | Graphics.TOP, 1);
                        } else {
                            app.font.setFrame(2);
                            app.font.drawString(graphics, letters[i], 50 + i * 10, 30, Graphics.HCENTER | Graphics.TOP, 1);
                        }
                    } else {
                        if (i == 14) {
                            app.font.setFrame(1);
                            app.font.drawString(graphics, letters[i + (countryLetter - 14)], 50 + i * 10, 30, Graphics.HCENTER | Graphics.TOP, 1);
                        } else {
                            app.font.setFrame(2);
                            app.font.drawString(graphics, letters[i + (countryLetter - 14)], 50 + i * 10, 30, Graphics.HCENTER | Graphics.TOP, 1);
                        }
                    }
                }
                // Lists the chosen letter's countries 10 pixels apart from y 50, highlighting
                // countryIndex in font frame 1.
                for (int i = 0; i < countries[countryLetter].length; i++) {
                    if (i == countryIndex) {
                        app.font.setFrame(1);
                        app.font.drawString(graphics, countries[countryLetter][i], app.halfScreenWidth, 50 + i * 10, Graphics.HCENTER | Graphics.TOP, 1);
                    } else {
                        app.font.setFrame(2);
                        app.font.drawString(graphics, countries[countryLetter][i], app.halfScreenWidth, 50 + i * 10, Graphics.HCENTER | Graphics.TOP, 1);
                    }
                }
                graphics.drawImage(pressedButton, app.halfScreenWidth, 220, Graphics.HCENTER | Graphics.TOP);
                break;

            case 61: // start game
                // The menu images are dropped before the game loads its own; then phase 1 is set
                // and the game canvas is shown.
                releaseImages();
                app.game.loadImages();
                app.game.fromMenu = false;
                app.game.paused = false;
                app.gameLoop.phase = 1;
                app.display.setCurrent(app.game);
                break;

            case 62:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, app.screenWidth, app.screenHeight);
                // Checked on every paint; once the loader reports done, the game canvas takes over
                // and the loader reference is dropped.
                if (loader.done) {
                    app.gameLoop.phase = 1;
                    app.game.fromMenu = false;
                    app.display.setCurrent(app.game);
                    loader = null;//clearing up memory for more available space ft. map
                } else {
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(100, 140, 120, 30);
                    graphics.setColor(0x66FF00);//green
                    // loadingTick selects a window of up to three lit cells out of ten, placed 11
                    // pixels apart from x 107, and the window moves one cell every 4 ticks; ticks
                    // 44 to 47 light only the last cell and ticks 48 to 49 light none, before tick
                    // wraps at 50.
                    if (loadingTick < 4) {
                        graphics.fillRect(107, 145, 7, 9);
                    } else if (loadingTick >= 4 && loadingTick < 8) {
                        graphics.fillRect(107, 145, 7, 9);
                        graphics.fillRect(118, 145, 7, 9);
                    } else if (loadingTick >= 8 && loadingTick < 12) {
                        graphics.fillRect(107, 145, 7, 9);
                        graphics.fillRect(118, 145, 7, 9);
                        graphics.fillRect(129, 145, 7, 9);
                    } else if (loadingTick >= 12 && loadingTick < 16) {
                        graphics.fillRect(118, 145, 7, 9);
                        graphics.fillRect(129, 145, 7, 9);
                        graphics.fillRect(140, 145, 7, 9);
                    } else if (loadingTick >= 16 && loadingTick < 20) {
                        graphics.fillRect(129, 145, 7, 9);
                        graphics.fillRect(140, 145, 7, 9);
                        graphics.fillRect(151, 145, 7, 9);
                    } else if (loadingTick >= 20 && loadingTick < 24) {
                        graphics.fillRect(140, 145, 7, 9);
                        graphics.fillRect(151, 145, 7, 9);
                        graphics.fillRect(162, 145, 7, 9);
                    } else if (loadingTick >= 24 && loadingTick < 28) {
                        graphics.fillRect(151, 145, 7, 9);
                        graphics.fillRect(162, 145, 7, 9);
                        graphics.fillRect(173, 145, 7, 9);
                    } else if (loadingTick >= 28 && loadingTick < 32) {
                        graphics.fillRect(162, 145, 7, 9);
                        graphics.fillRect(173, 145, 7, 9);
                        graphics.fillRect(184, 145, 7, 9);
                    } else if (loadingTick >= 32 && loadingTick < 36) {
                        graphics.fillRect(173, 145, 7, 9);
                        graphics.fillRect(184, 145, 7, 9);
                        graphics.fillRect(195, 145, 7, 9);
                    } else if (loadingTick >= 36 && loadingTick < 40) {
                        graphics.fillRect(184, 145, 7, 9);
                        graphics.fillRect(195, 145, 7, 9);
                        graphics.fillRect(206, 145, 7, 9);
                    } else if (loadingTick >= 40 && loadingTick < 44) {
                        graphics.fillRect(195, 145, 7, 9);
                        graphics.fillRect(206, 145, 7, 9);
                    } else if (loadingTick >= 44 && loadingTick < 48) {
                        graphics.fillRect(206, 145, 7, 9);
                    }
                    graphics.setColor(255, 255, 255);
                    // The outlines of all ten cells are drawn after the fills, so each lit cell
                    // keeps a white border.
                    for (int i = 0; i < 10; i++) {
                        graphics.drawRect(107 + i * 11, 145, 7, 9);
                    }
                    app.font.setFrame(1);
                    app.font.drawString(graphics, "Loading...", app.halfScreenWidth, 160, Graphics.HCENTER | Graphics.TOP, 1);
                }
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        try {
            // Every branch runs inside the outer try, whose empty catch swallows any exception
            // raised while handling a key.
            switch (getGameAction(keyCode)) {
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    if (screen == 2) {
                        // Wraps around: up from row 0 goes to the last row, which is row 6 of the
                        // 7 main items.
                        selection = selection <= 0 ? selection + mainItems.length - 1 : selection - 1;
                    } else if (screen == 3) {
                        selection = selection <= 0 ? selection + pauseItems.length - 1 : selection - 1;
                    } else if (screen == 25 && selection == 1) {
                        selection--;
                    } else if (screen == 28) {
                        // Stops at 0.
                        if (scorePage > 0) {
                            scorePage--;
                        }
                    } else if (screen == 60) {
                        // Wraps within the chosen letter's list.
                        countryIndex = countryIndex <= 0 ? countryIndex + countries[countryLetter].length - 1 : countryIndex - 1;
                    }
                    break;

                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    if (screen == 2) {
                        selection = selection >= mainItems.length - 1 ? 0 : selection + 1;
                    } else if (screen == 3) {
                        selection = selection >= pauseItems.length - 1 ? 0 : selection + 1;
                    } else if (screen == 25 && selection == 0) {
                        selection++;
                    } else if (screen == 28) {
                        // Stops at 5.
                        if (scorePage < 5) {
                            scorePage++;
                        }
                    } else if (screen == 60) {
                        countryIndex = countryIndex >= countries[countryLetter].length - 1 ? 0 : countryIndex + 1;
                    }
                    break;

                case Canvas.RIGHT:
                case Canvas.KEY_NUM6:
                    if (screen == 60) {
                        // Wraps from z back to a; countryIndex is reset because the next letter
                        // may list fewer countries.
                        countryLetter = countryLetter >= 25 ? 0 : countryLetter + 1;
                        countryIndex = 0;
                    } else if (screen == 30) {
                        // Ten map targets, 0 to 9, wrapping at both ends.
                        locationIndex++;
                        if (locationIndex == 10) {
                            locationIndex = 0;
                        }
                    }
                    break;

                case Canvas.LEFT:
                case Canvas.KEY_NUM4:
                    if (screen == 60) {
                        countryLetter = countryLetter <= 0 ? countryLetter + 25 : countryLetter - 1;
                        countryIndex = 0;
                    } else if (screen == 30) {
                        locationIndex--;
                        if (locationIndex == -1) {
                            locationIndex = 9;
                        }
                    }
                    break;

                case Canvas.FIRE:
                case Canvas.KEY_NUM5:
                    handleAction();
                    break;

                default:
                    // Keys matched by raw code: each branch pairs -6 with star or -7 with pound
                    // for one screen, and the first match wins.
                    if (keyCode == -6 && screen == 14 || keyCode == Canvas.KEY_STAR && screen == 14) {
                        // The fetch runs on its own thread; parseScores switches the screen later
                        // when the reply arrives.
                        new Thread() {
                            public void run() {
                                fetchScores();//from the webserver, off the key event thread
                            }
                        }.start();
                    } else if (keyCode == -7 && screen == 14 || keyCode == Canvas.KEY_POUND && screen == 14) { //back
                        screen = 2;
                    } else if (keyCode == -6 && screen == -1 || keyCode == Canvas.KEY_STAR && screen == -1) {//sound on
                        // Both answers continue to the intro and differ only in the flag and the
                        // menu label; the music itself is started later by tick.
                        soundOff = 0;
                        mainItems[2] = "Sound ON";
                        screen = 1;
                    } else if (keyCode == -7 && screen == -1 || keyCode == Canvas.KEY_POUND && screen == -1) {//sound off
                        soundOff = 1;
                        mainItems[2] = "Sound OFF";
                        screen = 1;
                    } else if (keyCode == -6 && screen == 29 || keyCode == Canvas.KEY_STAR && screen == 29) { //yes for submitting score
                        // ready marks that the score should be sent to the server once a country
                        // is picked on screen 60.
                        app.scoreForm.ready = true;
                        app.display.setCurrent(app.scoreForm);
                    } else if (keyCode == -7 && screen == 29 || keyCode == Canvas.KEY_POUND && screen == 29) {//no, continue with game
                        if (app.scoreStore.scores[0] >= app.game.totalScore && app.scoreStore.scores[1] >= app.game.totalScore && app.scoreStore.scores[2] >= app.game.totalScore && app.scoreStore.scores[3] >= app.game.totalScore && app.scoreStore.scores[4] >= app.game.totalScore) { //no new high score if every stored score is at least the current one
                            screen = 2;
                            return;
                        }
                        // The score is inserted and saved locally only when it beats at least one
                        // of the five stored scores.
                        app.scoreForm.insertScore();
                        app.scoreStore.save();
                        screen = 2;
                    } else if (keyCode == Canvas.KEY_NUM0 && screen == 30) {
                        // Key 0 on the map opens the place entry form.
                        app.display.setCurrent(app.placeForm);

                    } else if (keyCode == -6 || keyCode == Canvas.KEY_STAR) {
                        handleAction();
                    } else if (keyCode == -7 || keyCode == Canvas.KEY_POUND) {
                        screen = 2;
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }
    /**
     * Requests the global list with the store name and the player's encoded name and email, reads
     * the reply byte by byte into responseBody and hands it to parseScores; any failure returns to
     * the main menu.
     */
    private void fetchScores() {
        try {
            // Cleared first, so no text from an earlier fetch is left in front of the new reply.
            responseBody = "";
            HttpConnection connection = (HttpConnection) Connector.open("http://examplesoft.example/backend/globalhighscore1.asp?game=" + app.storeName + "&name=" + urlEncode(app.scoreForm.name) + "&email=" + urlEncode(app.scoreForm.email));
            InputStream inputStream = connection.openInputStream();
            connection.getLength();
            connection.getResponseCode();
            int currentChar;
            while ((currentChar = inputStream.read()) != -1) {
                // Each byte read becomes one char of the text.
                responseBody = responseBody + (char) currentChar;

            }
            inputStream.close();
            connection.close();
            parseScores();
        } catch (Exception e) {
            // Runs on the worker thread, so this only changes the field; the next repaint
            // requested by tick shows the menu.
            screen = 2;
            e.printStackTrace();
        }
    }

    /**
     * Expects entries that each end in "~~", followed by '{' and the entry count. Example:
     * "A~~B~~C~~{3" gives a count of 3 and three separators, so scores becomes A, B, C, and the
     * screen switches to 28 once the second entry is stored.
     */
    private void parseScores() {
        try {
            // Everything after the first '{' must be a number; otherwise parseInt throws, and the
            // catch leaves the screen unchanged.
            scoreCount = Integer.parseInt(responseBody.substring(responseBody.indexOf('{') + 1, responseBody.length()));
            // A count below 1 or above the number of separators is rejected before the array is
            // built.
            int entries = 0;
            int pos = responseBody.indexOf("~~");
            while (pos != -1) {
                entries++;
                pos = responseBody.indexOf("~~", pos + 2);
            }
            if (scoreCount < 1 || scoreCount > entries) {
                return;
            }
            scores = new String[scoreCount];
            int counter = 0;
            while (responseBody.indexOf("~~") != -1) {
                // Takes the text before the next separator, then cuts that text and the separator
                // off the front.
                scores[counter] = responseBody.substring(0, responseBody.indexOf("~~"));
                responseBody = responseBody.substring(responseBody.indexOf("~~") + 2);
                // counter stops at the last slot, and every later pass writes into that slot.
                if (counter < scoreCount - 1) {
                    counter++;
                }
                if (counter == scoreCount - 1) {
                    // The screen and the display are switched from the worker thread, and app.menu
                    // is shown.
                    screen = 28;
                    app.display.setCurrent(app.menu);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A value for a URL's query: letters, digits and -_.* stay, a space is +, any other byte of its UTF-8 is %XX
    static String urlEncode(String value) {
        // Example: "a b/é" becomes "a+b%2F%C3%A9": letters are kept, the space becomes +, '/'
        // becomes %2F, and each of the two UTF-8 bytes of é is written as %XX.
        StringBuffer encoded = new StringBuffer();
        try {
            byte[] bytes = value.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                // Masking turns Java's signed bytes into 0 to 255, so bytes above 127 give two
                // valid hex digits.
                int b = bytes[i] & 0xFF;
                if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.*".indexOf(b) != -1) {
                    encoded.append((char) b);
                } else if (b == ' ') {
                    encoded.append('+');
                } else {
                    encoded.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
        // If the UTF-8 conversion threw, the catch leaves the result empty.
        return encoded.toString();
    }

    /**
     * Acts on fire, 5 or star for the current screen; screens with no case here ignore it.
     */
    private void handleAction() {
        switch (screen) {
            case 1:
                screen = -2;
                break;
            case 2:
                // Maps menu rows to screens: 0 start (10), 1 instructions (11, back to the menu),
                // 2 sound toggle (12), 3 top scores (13), 4 global info (14), 5 about (15), 6 exit
                // (16).
                screen = 10 + selection;
                if (screen == 10) {
                    // Starting the game resets the row and puts the briefing ticker back at its
                    // start x.
                    selection = 0;
                    scrollOffset = 260;
                }
                break;
            case 3:
                // Pause rows map to 20 continue, 21 new game, 22 main menu and 23 exit.
                screen = 20 + selection;
                break;
            case 15: //about screen -back to main menu
                screen = 2;
                break;
            case 11: //main menu control
                screen = 2;
                break;
            case 13: //Top Score
                screen = 2;
                break;
            case 24:
                // Leaving the briefing starts the globe at frame 4, the map hint at x 240 and the
                // map on target 4, which matches the default location.
                screen = 26;
                globeFrame = 4;
                textX = 240;
                locationIndex = 4;
                break;
            case 28: //global score control
                screen = 2;
                break;
            case 30: //Location Menu
                // Target 4 is loaded with mode 0 and an empty query; every other target uses mode
                // 1 with the painted location, its spaces turned into +.
                if (locationIndex == 4) {//sears towers
                    loader = new MapLoader(app, 0, "");
                } else {
                    if (locationIndex == 2) {
                        // Two targets send a query that differs from their label; Dubai's becomes
                        // "Dubai,+Burj" after the replace.
                        location = "Melbourne Tennis";
                    } else if (locationIndex == 0) {
                        location = "Dubai, Burj";
                    }
                    location = location.replace(' ', '+');
                    loader = new MapLoader(app, 1, location);
                }
                // The loader starts before the screen switches to 62, which polls its done flag;
                // loadingTick is reset so the bar starts over.
                loader.start();//running the url
                loadingTick = 0;
                screen = 62;
                break;
            case 60:    //country menu
                // Completes a submission: stores the chosen country, inserts the score and saves
                // it with the form fields joined by "::", then sends it only if ready was set by
                // answering yes on screen 29.
                app.scoreForm.country = countries[countryLetter][countryIndex];
                app.scoreForm.insertScore();
                app.scoreStore.formData = app.scoreForm.name + "::" + app.scoreForm.email + "::" + app.scoreForm.country + "::";
                app.scoreStore.save();
                if (app.scoreForm.ready) {
                    try {
                        // Spaces in the name become underscores before encoding; only the response
                        // code is requested, and the reply body is not read.
                        HttpConnection connection = (HttpConnection) Connector.open("http://examplesoft.example/backend/scoresubmission.asp?game=" + app.storeName + "&name=" + urlEncode(app.scoreForm.name.replace(' ', '_')) + "&score=" + app.scoreForm.score + "&series=" + app.screenSize + "&email=" + urlEncode(app.scoreForm.email) + "&country=" + urlEncode(app.scoreForm.country));
                        connection.getResponseCode();
                        connection.close();
                    } catch (Exception e) {
                        // On failure an error alert is shown, followed by app.menu.
                        app.display.setCurrent(new Alert("Submit your score", "Your score could not be sent.", null, AlertType.ERROR), app.menu);
                    }
                    // Sets the screen of app.menu rather than this object's screen field.
                    app.menu.screen = 2;
                } else {
                    screen = 2;
                }
                break;
        }
    }

    /**
     * Advances the current screen's animation counters by one step, restarts the music where
     * allowed, then requests a repaint.
     */
    public final void tick() {
        if (screen == 24) {//display tv
            frame++;
            // Each TV cycle lasts 75 ticks and steps the digit from 0 to 1, 2, 3 and back to 0.
            if (frame == 75) {
                digitFrame++;
                if (digitFrame == 4) {
                    digitFrame = 0;
                }
                frame = 0;
            }

            // The ticker moves 2 pixels left per tick; starting from 260 it passes -460 after 361
            // ticks and then restarts.
            scrollOffset -= 2;
            if (scrollOffset < -460) {
                scrollOffset = 260;
            }
        } else if (screen == 26) {// expansion screen
            frameTimer++;

            // The globe advances one frame every 3 ticks and wraps from 8 to 0, while zoomStep
            // counts its returns to frame 4. Starting at frame 4 after the briefing, two full
            // turns (16 frames, 48 ticks) lead to the map.
            if (frameTimer == 3) {
                globeFrame++;
                frameTimer = 0;
                if (globeFrame == 8) {
                    globeFrame = 0;
                } else if (globeFrame == 4) {
                    zoomStep++;
                    if (zoomStep == 2) {
                        screen = 30;
                        frameTimer = 0;
                        zoomStep = 0;
                    }
                }
            }
        } else if (screen == 30) {//map screen
            // Starting from 240, the hint reaches -490 after 244 ticks and then restarts.
            textX -= 3;
            if (textX <= -490) {
                textX = 240;
            }
            pulseTick++;
            // The target rings pulse on a 20-tick cycle.
            if (pulseTick == 20) {
                pulseTick = 0;
            }
        } else if (screen == 62 && !loader.done) {
            // Wraps at 50, two ticks after the last lit step at 47.
            loadingTick++;
            if (loadingTick >= 50) {
                loadingTick = 0;
            }
        }
        // The music is kept running on every screen except the sound prompt, the loading screen
        // and the country picker, and only while sound is on; failures are ignored.
        if (screen != -1 && screen != 0 && screen != 60 && soundOff == 0) {
            try {
                introMusic.start();
            } catch (Exception e) {
            }
        }

        // The repaint on each tick is also what lets redirect-only paint cases reach their target
        // screen.
        repaint();
    }
}
