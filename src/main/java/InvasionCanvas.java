/*
 * Runs one base-defence match on a scrolling map. The player buys weapons from a six-item panel
 * and places them with a cursor, then starts a wave of enemies that enter from red-marked points
 * on the level map; each weapon's hitTest decides which enemies it can hit. resetGame scans the
 * level map for up to 16 entry points and sizes the enemy array from them, so levelMap must hold
 * the current map before it runs. Key events switch the mode flags (menuActive, placing, invading,
 * scoreScreen, paused, gameOver) and set the cursor direction. Each tick call advances timers,
 * cursor, spawning and combat and asks for a repaint, and paint draws whatever those flags select.
 * Images come in through loadImages and are dropped by unloadImages whenever the display goes back
 * to the menu.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A MIDP Canvas, so the platform calls paint, keyPressed and keyReleased. tick is the only method
 * here that advances game time.
 */
public final class InvasionCanvas
  extends Canvas
{
  /**
   * Shared game object. This class reads its screen size and font, and through it reaches the menu
   * canvas, the display and the game loop when play stops.
   */
  RapidAction action;
  
  /**
   * Set true when play is left for the menu with the game kept (that path also pauses), and set
   * false when a finished game returns to the menu.
   */
  boolean fromMenu;
  /**
   * While true, tick freezes all game state and paint draws only the PAUSE bar. Key code -7 or the
   * pound key toggles it outside the score screen.
   */
  boolean paused;
  /**
   * Ends play: tick stops updating and paint shows the result screen, with the win text when level
   * is 7. The fire key then records the score and leaves for the menu.
   */
  boolean gameOver = false;
  /**
   * True from the moment a wave is started until the next level begins. Only then are enemies
   * spawned, moved and fired on, and while it is set the 0 key does nothing.
   */
  boolean invading;
  /**
   * True while the weapon panel is open. The arrow keys then move the panel selection instead of
   * the cursor, and fire tries to buy the selected weapon.
   */
  boolean menuActive;
  
  /**
   * True after a weapon is bought and before it is put down. paint previews it with its range ring
   * at the cursor, fire places it, and 0 cancels it.
   */
  boolean placing;
  /**
   * Set by tick when every enemy slot of the wave has been handed to spawnEnemy and none is
   * active. Play then waits until fire, the star path or the pound path moves on.
   */
  boolean scoreScreen;
  
  /**
   * While true, the base eye swaps to the closed image on even blinkTimer values, for ten ticks.
   */
  boolean blinking = false;
  /**
   * Set when jets are placed and cleared by tick after 30 ticks; paint flashes a warning strip at
   * the top of the screen meanwhile.
   */
  boolean bombersWarning = false;
  /**
   * Drives the phase 3 scan. tick ends the scan when it reaches 175, and paint lights progress
   * boxes from its value modulo 50.
   */
  int scanTick = 0;
  
  /**
   * Counts up to 30 ticks while no wave runs. The level banner is shown only while it is below 30
   * and nothing is being placed.
   */
  int panelTimer = 0;
  /**
   * Ticks since the bombers warning began. At 30 tick clears bombersWarning, and paint shows the
   * text only in five short windows so that it blinks.
   */
  int warningTimer = 0;
  /**
   * Ticks into the current blink. tick resets it to 0 at 10, and unloadImages also resets it.
   */
  int blinkTimer = 0;
  
  /**
   * Zero-based level. Each enemy group has 3 + level members, the banner shows level + 1, and
   * advancing to 7 ends the game with the win text.
   */
  int level;
  /**
   * Pixels the backdrop transition has slid, stepped by 10 per tick up to 240. Phases 2 and 3 use
   * it as the clip edge between map and background.
   */
  int slideOffset = 0;
  /**
   * Selects the backdrop. 0 is the background image and 1 is the level map. 2 is the map sliding
   * off to reveal the background when a wave starts. 3 is the background sliding off to reveal the
   * map while routes are scanned.
   */
  int phase;
  /**
   * Damage taken by the base. The red part of the health bar is 40 - damage / 2 pixels wide, so 80
   * damage empties it.
   */
  int damage;
  /**
   * Held cursor direction: -1 none, 0 up, 1 down, 2 right, 3 left. tick moves the cursor one
   * 10-pixel step per call in that direction until keyReleased sets it back to -1.
   */
  int moveDirection;
  /**
   * View offset subtracted from every map coordinate when drawing. tick moves it only while the
   * cursor is inside a central band, so the view stays still near either end of the map.
   */
  int scrollX;
  int scrollY;
  /**
   * Final score, set when the game-over screen is dismissed: the money shown plus 800 per level
   * reached.
   */
  int totalScore;
  
  /**
   * Cursor position in map pixels. tick moves it in steps of 10 and keeps it between 0 and 380 on
   * each axis, and a new weapon is placed at exactly this point.
   */
  int cursorX;
  int cursorY;
  
  /**
   * Ticks since the last spawn; each time it reaches 40, one more enemy is spawned.
   */
  int spawnTimer;
  /**
   * Number of enemy slots already handed to spawnEnemy. The combat loops look only at slots below
   * it, and the wave can end only once it equals enemies.length.
   */
  int spawnIndex;
  /**
   * How many of the 16 candidate entry points had a red pixel. Together with level it sets the
   * wave size.
   */
  int spawnPointCount;
  /**
   * Index into spawnX/spawnY of the entry point the current enemy group comes from.
   */
  int nextSpawnPoint;
  
  /**
   * Panel choice from 0 to 5, laid out as two columns of three: 0-2 on the left and 3-5 on the
   * right. It is passed to the new Sprite when the weapon is placed.
   */
  int selectedWeapon;
  
  /**
   * Cash. It starts at 1200, pays for weapons at the prices shown in the panel and gains 500 per
   * level. The game-over screen shows it as the score.
   */
  int money;
  
  /**
   * Number of filled entries at the front of weapons. Entries are only ever appended here, so
   * indexes stay stable for the whole game.
   */
  int weaponCount;
  /**
   * Placed weapons in placement order; the array holds 256.
   */
  Sprite[] weapons;
  
  /**
   * One-element buffer that getRGB fills with a single ARGB pixel during the entry-point scan.
   * resetGame creates it.
   */
  int[] pixel;
  /**
   * Entry point per candidate position 0 to 15, in level-map pixels. A -1 pair marks a position
   * where no red pixel was found.
   */
  int[] spawnX;
  int[] spawnY;
  
  /**
   * The base, drawn at map position 170,170. During a blink paint shows eyeClosed instead on even
   * blinkTimer values.
   */
  Image eyeOpen;
  /**
   * Drawn over the base at map position 186,163.
   */
  Image crosshair;
  
  /**
   * Cursor image when nothing is being placed. bunkerReady sits under the cursor while placing and
   * under each idle placed weapon. bunkerFlash replaces it on even frames of a shot.
   */
  Image bunker;
  Image bunkerFlash;
  Image bunkerReady;
  
  /**
   * Four facings of each weapon, indexed by dir 0 to 3 in drawWeapon. The matching Alt fields
   * cover dir 4 to 7.
   */
  Image canonFrame0;
  Image canonFrame1;
  Image canonFrame2;
  Image canonFrame3;
  Image gunFrame0;
  Image gunFrame1;
  Image gunFrame2;
  Image gunFrame3;
  Image launcherFrame0;
  Image launcherFrame1;
  Image launcherFrame2;
  Image launcherFrame3;
  Image mortarFrame0;
  Image mortarFrame1;
  Image mortarFrame2;
  Image mortarFrame3;
  Image rpgFrame0;
  Image rpgFrame1;
  Image rpgFrame2;
  Image rpgFrame3;
  
  /**
   * Shown on the score screen between waves.
   */
  Image levelUpImage;
  
  /**
   * Level banner, drawn behind levelDigits[level + 1] while panelTimer is below 30.
   */
  Image levelBackground;
  Image eyeClosed;
  
  /**
   * Not loaded by loadImages; drawn as the backdrop in phases 0, 2 and 3.
   */
  Image backgroundImage;
  
  /**
   * Not loaded by loadImages. It must be set before resetGame, which reads its pixels for entry
   * points, and it is drawn in phases 1, 2 and 3.
   */
  Image levelMap;
  
  /**
   * Panel artwork drawn while the weapon menu is open. panelBorder is also drawn on top of every
   * play frame and of the score screen.
   */
  Image panelBorder;
  Image weaponPanel;
  Image moneyBackground;
  Image moneyIcon;
  Image selectFrame;
  Image star;
  Image infoIcon;
  /**
   * Drawn for placed jets only while a wave is running.
   */
  Image planeImage;
  
  /**
   * Muzzle flashes for dir 0 to 3, drawn during frames 0 to 2 of a shot. The Alt set below is for
   * dir 4 to 7.
   */
  Image muzzleFlash1;
  Image muzzleFlash2;
  Image muzzleFlash3;
  Image muzzleFlash4;
  
  Image muzzleFlashAlt1;
  Image muzzleFlashAlt2;
  Image muzzleFlashAlt3;
  Image muzzleFlashAlt4;
  
  /**
   * Weapon images for dir 4 to 7 in drawWeapon.
   */
  Image canonAlt0;
  Image canonAlt1;
  Image canonAlt2;
  Image canonAlt3;
  Image gunAlt0;
  Image gunAlt1;
  Image gunAlt2;
  Image gunAlt3;
  
  Image launcherAlt0;
  Image launcherAlt1;
  Image launcherAlt2;
  Image launcherAlt3;
  
  Image mortarAlt0;
  Image mortarAlt1;
  Image mortarAlt2;
  Image mortarAlt3;
  
  Image rpgAlt0;
  Image rpgAlt1;
  Image rpgAlt2;
  Image rpgAlt3;
  
  /**
   * Small digits 0 to 9 for the five-digit money counter in the panel.
   */
  Image[] panelDigits = new Image[10];
  
  /**
   * Large digits 0 to 9 for the level banner and the four-digit game-over score.
   */
  Image[] levelDigits = new Image[10];
  
  /**
   * Twelve frames per vehicle type, loaded from files numbered 1 to 12.
   */
  Image[] jeepFrames = new Image[12];
  
  Image[] tankerFrames = new Image[12];
  
  Image[] truckFrames = new Image[12];
  
  /**
   * Eight slots, of which loadImages fills indexes 0 to 6. paint reads index frames / 2 with
   * frames below 3, which is always 0 or 1.
   */
  Image[] smallFireFrames = new Image[8];
  
  /**
   * Seven frames. drawFire picks hitIndex / 4, so hitIndex values 0 to 27 map to frames 0 to 6.
   */
  Image[] fireFrames = new Image[7];
  
  /**
   * One slot per enemy of the current wave, sized spawnPointCount * (3 + level). A slot stays null
   * until spawnEnemy fills it, and stays null for good if no entry point is left for it.
   */
  Enemy[] enemies;
  Random random;
  
  /**
   * Allocates the 16 entry-point slots and room for 256 weapons. Images come from loadImages and
   * the game state from resetGame.
   */
  public InvasionCanvas(RapidAction action)
  {
    this.spawnX = new int[16];
    this.spawnY = new int[16];
    this.weapons = new Sprite[256];
    this.action = action;
    this.random = new Random();
  }
  
  /**
   * Loads every image this canvas draws from the application's resources, in a fixed order.
   */
  final void loadImages()
  {
    // The single catch covers the whole block. If any load fails, the error is discarded and that
    // field and every field after it keep their previous values.
    try
    {
      this.bunker = Image.createImage("/bnt.png");
      this.bunkerReady = Image.createImage("/bnt0.png");
      this.bunkerFlash = Image.createImage("/bnt1.png");
      
      this.panelBorder = Image.createImage("/panel/brdr.png");
      this.moneyBackground = Image.createImage("/panel/moneybg.png");
      this.weaponPanel = Image.createImage("/panel/panel1.png");
      this.moneyIcon = Image.createImage("/panel/mo.png");
      this.selectFrame = Image.createImage("/panel/select.png");
      this.star = Image.createImage("/panel/star.png");
      this.infoIcon = Image.createImage("/panel/info.png");
      
      this.canonFrame0 = Image.createImage("/weapons/canon0.png");
      this.canonFrame1 = Image.createImage("/weapons/canon1.png");
      this.canonFrame2 = Image.createImage("/weapons/canon2.png");
      this.canonFrame3 = Image.createImage("/weapons/canon3.png");
      this.gunFrame0 = Image.createImage("/weapons/gun0.png");
      this.gunFrame1 = Image.createImage("/weapons/gun1.png");
      this.gunFrame2 = Image.createImage("/weapons/gun2.png");
      this.gunFrame3 = Image.createImage("/weapons/gun3.png");
      this.launcherFrame0 = Image.createImage("/weapons/launcher0.png");
      this.launcherFrame1 = Image.createImage("/weapons/launcher1.png");
      this.launcherFrame2 = Image.createImage("/weapons/launcher2.png");
      this.launcherFrame3 = Image.createImage("/weapons/launcher3.png");
      this.mortarFrame0 = Image.createImage("/weapons/mortar0.png");
      this.mortarFrame1 = Image.createImage("/weapons/mortar1.png");
      this.mortarFrame2 = Image.createImage("/weapons/mortar2.png");
      this.mortarFrame3 = Image.createImage("/weapons/mortar3.png");
      this.rpgFrame0 = Image.createImage("/weapons/rpg0.png");
      this.rpgFrame1 = Image.createImage("/weapons/rpg1.png");
      this.rpgFrame2 = Image.createImage("/weapons/rpg2.png");
      this.rpgFrame3 = Image.createImage("/weapons/rpg3.png");
      this.planeImage = Image.createImage("/weapons/plane1.png");
      
      this.muzzleFlash1 = Image.createImage("/shoot1.png");
      this.muzzleFlash2 = Image.createImage("/shoot2.png");
      this.muzzleFlash3 = Image.createImage("/shoot3.png");
      this.muzzleFlash4 = Image.createImage("/shoot4.png");
      this.muzzleFlashAlt1 = Image.createImage("/shoot1a.png");
      this.muzzleFlashAlt2 = Image.createImage("/shoot2a.png");
      this.muzzleFlashAlt3 = Image.createImage("/shoot3a.png");
      this.muzzleFlashAlt4 = Image.createImage("/shoot4a.png");
      this.canonAlt0 = Image.createImage("/weapons/canon0a.png");
      this.canonAlt1 = Image.createImage("/weapons/canon1a.png");
      this.canonAlt2 = Image.createImage("/weapons/canon2a.png");
      this.canonAlt3 = Image.createImage("/weapons/canon3a.png");
      this.gunAlt0 = Image.createImage("/weapons/gun0a.png");
      this.gunAlt1 = Image.createImage("/weapons/gun1a.png");
      this.gunAlt2 = Image.createImage("/weapons/gun2a.png");
      this.gunAlt3 = Image.createImage("/weapons/gun3a.png");
      this.launcherAlt0 = Image.createImage("/weapons/launcher0a.png");
      this.launcherAlt1 = Image.createImage("/weapons/launcher1a.png");
      this.launcherAlt2 = Image.createImage("/weapons/launcher2a.png");
      this.launcherAlt3 = Image.createImage("/weapons/launcher3a.png");
      this.mortarAlt0 = Image.createImage("/weapons/mortar0a.png");
      this.mortarAlt1 = Image.createImage("/weapons/mortar1a.png");
      this.mortarAlt2 = Image.createImage("/weapons/mortar2a.png");
      this.mortarAlt3 = Image.createImage("/weapons/mortar3a.png");
      this.rpgAlt0 = Image.createImage("/weapons/rpg0a.png");
      this.rpgAlt1 = Image.createImage("/weapons/rpg1a.png");
      this.rpgAlt2 = Image.createImage("/weapons/rpg2a.png");
      this.rpgAlt3 = Image.createImage("/weapons/rpg3a.png");
      
      this.crosshair = Image.createImage("/point.png");
      this.eyeOpen = Image.createImage("/eye0.png");
      this.eyeClosed = Image.createImage("/eye1.png");
      
      this.levelBackground = Image.createImage("/level/bg.png");
      this.levelUpImage = Image.createImage("/levelUp.png");
      
      // panelDigits and levelDigits both have 10 entries, so one loop fills both from files 0 to
      // 9.
      for (int i = 0; i < this.panelDigits.length; i++)
      {
        this.panelDigits[i] = Image.createImage("/panel/" + i + ".png");
        this.levelDigits[i] = Image.createImage("/level/" + i + ".png");
      }
      // Frame files are numbered from 1, so index i loads file i + 1.
      for (int i = 0; i < 12; i++)
      {
        this.jeepFrames[i] = Image.createImage("/jeep/" + (i + 1) + ".png");
        this.tankerFrames[i] = Image.createImage("/tanker/" + (i + 1) + ".png");
        this.truckFrames[i] = Image.createImage("/truck/" + (i + 1) + ".png");
      }
      // Runs 7 times, which fills smallFireFrames 0 to 6 and all of fireFrames.
      for (int i = 0; i < 7; i++)
      {
        this.smallFireFrames[i] = Image.createImage("/smallFire/" + (i + 1) + ".png");
        this.fireFrames[i] = Image.createImage("/fire/" + (i + 1) + ".png");
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Drops the references to most play images before the menu takes the display. The eye, level
   * banner, level-up, bunkerReady, bunkerFlash, levelDigits and backdrop images keep theirs.
   * loadImages must run again before this canvas is painted.
   */
  private void unloadImages()
  {
    this.bunker = null;
    this.panelBorder = null;
    this.moneyBackground = null;
    this.weaponPanel = null;
    this.moneyIcon = null;
    this.selectFrame = null;
    this.star = null;
    this.infoIcon = null;
    this.blinkTimer = 0;
    this.canonFrame0 = null;
    this.canonFrame1 = null;
    this.canonFrame2 = null;
    this.canonFrame3 = null;
    this.gunFrame0 = null;
    this.gunFrame1 = null;
    this.gunFrame2 = null;
    this.gunFrame3 = null;
    this.launcherFrame0 = null;
    this.launcherFrame1 = null;
    this.launcherFrame2 = null;
    this.launcherFrame3 = null;
    this.mortarFrame0 = null;
    this.mortarFrame1 = null;
    this.mortarFrame2 = null;
    this.mortarFrame3 = null;
    this.rpgFrame0 = null;
    this.rpgFrame1 = null;
    this.rpgFrame2 = null;
    this.rpgFrame3 = null;
    
    this.planeImage = null;
    this.muzzleFlash1 = null;
    this.muzzleFlash2 = null;
    this.muzzleFlash3 = null;
    this.muzzleFlash4 = null;
    this.muzzleFlashAlt1 = null;
    this.muzzleFlashAlt2 = null;
    this.muzzleFlashAlt3 = null;
    this.muzzleFlashAlt4 = null;
    this.canonAlt0 = null;
    this.canonAlt1 = null;
    this.canonAlt2 = null;
    this.canonAlt3 = null;
    this.gunAlt0 = null;
    this.gunAlt1 = null;
    this.gunAlt2 = null;
    this.gunAlt3 = null;
    this.launcherAlt0 = null;
    this.launcherAlt1 = null;
    this.launcherAlt2 = null;
    this.launcherAlt3 = null;
    this.mortarAlt0 = null;
    this.mortarAlt1 = null;
    this.mortarAlt2 = null;
    this.mortarAlt3 = null;
    this.rpgAlt0 = null;
    this.rpgAlt1 = null;
    this.rpgAlt2 = null;
    this.rpgAlt3 = null;
    this.crosshair = null;
    
    for (int i = 0; i < this.panelDigits.length; i++) {
      this.panelDigits[i] = null;
    }
    for (int i = 0; i < 12; i++)
    {
      this.jeepFrames[i] = null;
      this.tankerFrames[i] = null;
      this.truckFrames[i] = null;
    }
    for (int i = 0; i < 7; i++)
    {
      this.smallFireFrames[i] = null;
      this.fireFrames[i] = null;
    }
  }
  
  /**
   * Starts a new game at level 0 with 1200 money and no weapons, then rescans the entry points and
   * sizes the first wave. levelMap must already hold the map to play.
   */
  public final void resetGame()
  {
    this.moveDirection = -1;
    this.scoreScreen = (this.paused = this.invading = this.menuActive = this.placing = this.gameOver = false);
    // spawnPointCount is cleared here before initSpawnPoints adds to it, so a second reset does
    // not count any point twice.
    this.level = (this.spawnIndex = this.spawnPointCount = this.nextSpawnPoint = this.cursorX = this.cursorY = 0);
    // scrollX and scrollY are zeroed here and then set to -10 a few lines below.
    this.damage = (this.totalScore = this.selectedWeapon = this.weaponCount = this.spawnTimer = this.scrollX = this.scrollY = 0);
    // Starting cash equals the price of the costliest weapon, the jets.
    this.money = 1200;
    this.slideOffset = (this.phase = 0);
    this.warningTimer = (this.scanTick = this.panelTimer = 0);
    this.blinking = false;
    this.bombersWarning = false;
    // The view starts 10 pixels before the map origin on both axes. The cursor bands in tick then
    // move it in steps of 10, up to 90 horizontally and 170 vertically.
    this.scrollY = (this.scrollX = -10);
    // The scan writes each pixel into this buffer, so it must exist before initSpawnPoints runs.
    this.pixel = new int[1];
    // Fills spawnX/spawnY and spawnPointCount, which the next line needs.
    initSpawnPoints();
    // At level 0 each found point gets a group of 3 enemies; for example, 5 found points give 15
    // slots.
    this.enemies = new Enemy[this.spawnPointCount * (3 + this.level)];
  }
  
  // Walks a fixed path near each of the 16 map edge positions looking for a
  // pure red pixel on the level map; that pixel becomes an enemy entry point.
  private void initSpawnPoints()
  {
    // Reset for each candidate position. It is set either when a red pixel is found or when the
    // path runs out.
    boolean found = false;
    int x = 0;
    int y = 0;
    // Each of the 16 positions has its own start and path, and its result goes into the same index
    // of spawnX/spawnY, found or not. Indexes run top 0-2, top-left 3, left 4-6, top-right 7,
    // right 8-10, bottom 11-13, then the two bottom corners, so enemy groups arrive in that order.
    for (int point = 0; point < 16; point++)
    {
      found = false;
      switch (point)
      {
      // Top edge at y = 5: checks x from 200 down to 160, then jumps to 201 and checks up to 241.
      // Past 241 no branch matches and the position is given up.
      case 0: 
        x = 200;
        y = 5;
        while (!found)
        {
          // Reads the one pixel at x,y into pixel[0], using offset 0 and scan length 1.
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          // -65536 is the int form of opaque pure red, 0xFFFF0000, so any other colour or alpha
          // does not match.
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            // Only found points are counted. Failed positions keep -1, and spawnEnemy skips them.
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((x > 160) && (x <= 200))
            {
              x--;
            }
            else if (x == 160)
            {
              x = 201;
            }
            else if ((x > 200) && (x <= 240))
            {
              x++;
            }
            else
            {
              // No red pixel on this path. The -1 pair stored for this index tells spawnEnemy to
              // skip it, and setting found ends the loop.
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Same pattern along y = 5: x from 120 down to 80, then 121 up to 161.
      case 1: 
        x = 120;
        y = 5;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((x > 80) && (x <= 120))
            {
              x--;
            }
            else if (x == 80)
            {
              x = 121;
            }
            else if ((x > 120) && (x <= 160))
            {
              x++;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Same pattern along y = 5: x from 280 down to 240, then 281 up to 321.
      case 2: 
        x = 280;
        y = 5;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((x > 240) && (x <= 280))
            {
              x--;
            }
            else if (x == 240)
            {
              x = 281;
            }
            else if ((x > 280) && (x <= 320))
            {
              x++;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Top-left corner: first along y = 5 from x 5 to 80, then down the left edge at x = 5 from y
      // 31 to 81. After the jump, y is 31, so the first test no longer matches and only y
      // advances.
      case 3: 
        x = 5;
        y = 5;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((x >= 5) && (x < 80) && (y == 5))
            {
              x++;
            }
            else if (x == 80)
            {
              x = 5;
              y = 31;
            }
            else if ((y > 5) && (y <= 80))
            {
              y++;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Left edge at x = 5: y from 200 down to 160, then 201 up to 241.
      case 4: 
        x = 5;
        y = 200;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((y > 160) && (y <= 200))
            {
              y--;
            }
            else if (y == 160)
            {
              y = 201;
            }
            else if ((y > 200) && (y <= 240))
            {
              y++;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Left edge at x = 5: y from 280 down to 240, then 281 up to 321.
      case 5: 
        x = 5;
        y = 280;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((y > 240) && (y <= 280))
            {
              y--;
            }
            else if (y == 240)
            {
              y = 281;
            }
            else if ((y > 280) && (y <= 320))
            {
              y++;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Left edge at x = 5: y from 120 down to 80, then 121 up to 161.
      case 6: 
        x = 5;
        y = 120;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((y > 80) && (y <= 120))
            {
              y--;
            }
            else if (y == 80)
            {
              y = 121;
            }
            else if ((y > 120) && (y <= 160))
            {
              y++;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Top-right corner: along y = 5 from x 395 down to 320, then down the right edge at x = 395
      // from y 31 to 81.
      case 7: 
        x = 395;
        y = 5;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((x > 320) && (x <= 395) && (y == 5))
            {
              x--;
            }
            else if (x == 320)
            {
              x = 395;
              y = 31;
            }
            else if ((y > 5) && (y <= 80))
            {
              y++;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Right edge at x = 395: y from 120 down to 80, then 121 up to 161.
      case 8: 
        x = 395;
        y = 120;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((y > 80) && (y <= 120))
            {
              y--;
            }
            else if (y == 80)
            {
              y = 121;
            }
            else if ((y > 120) && (y <= 160))
            {
              y++;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Right edge at x = 395: y from 280 down to 240, then 281 up to 321.
      case 9: 
        x = 395;
        y = 280;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((y > 240) && (y <= 280))
            {
              y--;
            }
            else if (y == 240)
            {
              y = 281;
            }
            else if ((y > 280) && (y <= 320))
            {
              y++;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Right edge at x = 395: y from 200 down to 160, then 201 up to 241.
      case 10: 
        x = 395;
        y = 200;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((y > 160) && (y <= 200))
            {
              y--;
            }
            else if (y == 160)
            {
              y = 201;
            }
            else if ((y > 200) && (y <= 240))
            {
              y++;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Bottom edge at y = 395: x from 280 down to 240, then 281 up to 321.
      case 11: 
        x = 280;
        y = 395;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((x > 240) && (x <= 280))
            {
              x--;
            }
            else if (x == 240)
            {
              x = 281;
            }
            else if ((x > 280) && (x <= 320))
            {
              x++;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Bottom edge at y = 395: x from 200 down to 160, then 201 up to 241.
      case 12: 
        x = 200;
        y = 395;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((x > 160) && (x <= 200))
            {
              x--;
            }
            else if (x == 160)
            {
              x = 201;
            }
            else if ((x > 200) && (x <= 240))
            {
              x++;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Bottom edge at y = 395: x from 120 down to 80, then 121 up to 161.
      case 13: 
        x = 120;
        y = 395;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((x > 80) && (x <= 120))
            {
              x--;
            }
            else if (x == 80)
            {
              x = 121;
            }
            else if ((x > 120) && (x <= 160))
            {
              x++;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Bottom-left corner: up the left edge at x = 5 from y 395 to 320, then along y = 395 from x
      // 31 to 81.
      case 14: 
        x = 5;
        y = 395;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((y > 320) && (y <= 395) && (x == 5))
            {
              y--;
            }
            else if (y == 320)
            {
              y = 395;
              x = 31;
            }
            else if ((x > 5) && (x <= 80))
            {
              x++;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
        break;
      // Bottom-right corner: along y = 395 from x 395 down to 320, then up the right edge at x =
      // 395 from y 369 down to 319.
      case 15: 
        x = 395;
        y = 395;
        while (!found)
        {
          this.levelMap.getRGB(this.pixel, 0, 1, x, y, 1, 1);
          if (this.pixel[0] == -65536)
          {
            this.spawnX[point] = x;
            this.spawnY[point] = y;
            this.spawnPointCount += 1;
            found = true;
          }
          else
          {
            if ((x > 320) && (x <= 395) && (y == 395))
            {
              x--;
            }
            else if (x == 320)
            {
              x = 395;
              y = 369;
            }
            else if ((y >= 320) && (y < 395))
            {
              y--;
            }
            else
            {
              x = -1;
              y = -1;
              this.spawnX[point] = -1;
              this.spawnY[point] = -1;
              found = true;
            }
          }
        }
      }
    }
  }
  
  /**
   * Draws one frame. Three full-screen modes are checked first and return early, in this order:
   * pause bar, game-over result, score screen. Otherwise the play view is layered as backdrop,
   * idle weapons, enemies, shot effects, explosions, base and health bar, cursor, bombers warning,
   * panel or prompt, and the scan overlay on top.
   */
  public final void paint(Graphics graphics)
  {
    // Every frame starts with a full-screen clip. The phase 2 and 3 branches narrow it and then
    // restore this same rectangle.
    graphics.setClip(0, 0, this.action.screenWidth, this.action.screenHeight);
    // Only the grey PAUSE bar is drawn; nothing else on screen is redrawn while paused.
    if (this.paused)
    {
      graphics.setColor(158, 158, 158);
      graphics.fillRect(5, 150, 230, 20);
      this.action.font.setFrame(2);
      this.action.font.drawString(graphics, "PAUSE", 120, 156, 17, 1);
      return;
    }
    if (this.gameOver)
    {
      this.action.font.setFrame(1);
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, this.action.screenWidth, this.action.screenHeight);
      // level reaches 7 only by clearing the score screen of the last level, so this is the win
      // text. Any other game over, including one chosen on the score screen, shows the loss text.
      if (this.level == 7)
      {
        this.action.font.drawString(graphics, "Well Done!", this.action.halfScreenWidth, 90, 17, 2);
        this.action.font.drawString(graphics, "Invasion Averted!", this.action.halfScreenWidth, 104, 17, 2);
      }
      else
      {
        this.action.font.drawString(graphics, "Game Over!", this.action.halfScreenWidth, 80, 17, 2);
        this.action.font.drawString(graphics, "Target Seized", this.action.halfScreenWidth, 94, 17, 2);
        this.action.font.drawString(graphics, "by enemy!", this.action.halfScreenWidth, 108, 17, 2);
      }
      this.action.font.drawString(graphics, "Score:", this.action.halfScreenWidth, 150, 17, 2);
      // Money is shown as four large digits, zero-padded by range; for example 345 draws 0, 3, 4,
      // 5. Any value outside 0 to 9999, negative ones included, shows as 9999.
      if ((this.money >= 0) && (this.money < 10))
      {
        graphics.drawImage(this.levelDigits[0], 92, 170, 20);
        graphics.drawImage(this.levelDigits[0], 126, 170, 20);
        graphics.drawImage(this.levelDigits[0], 160, 170, 20);
        graphics.drawImage(this.levelDigits[this.money], 194, 170, 20);
      }
      else if ((this.money >= 10) && (this.money < 100))
      {
        // The decimal string is cut one character at a time, and each character is parsed back to
        // an index into levelDigits.
        String digits = "" + this.money;
        graphics.drawImage(this.levelDigits[0], 92, 170, 20);
        graphics.drawImage(this.levelDigits[0], 126, 170, 20);
        graphics.drawImage(this.levelDigits[Integer.parseInt(digits.substring(0, 1))], 160, 170, 20);
        graphics.drawImage(this.levelDigits[Integer.parseInt(digits.substring(1))], 194, 170, 20);
      }
      else if ((this.money >= 100) && (this.money < 1000))
      {
        String digits = "" + this.money;
        graphics.drawImage(this.levelDigits[0], 92, 170, 20);
        graphics.drawImage(this.levelDigits[Integer.parseInt(digits.substring(0, 1))], 126, 170, 20);
        graphics.drawImage(this.levelDigits[Integer.parseInt(digits.substring(1, 2))], 160, 170, 20);
        graphics.drawImage(this.levelDigits[Integer.parseInt(digits.substring(2))], 194, 170, 20);
      }
      else if ((this.money >= 1000) && (this.money < 10000))
      {
        String digits = "" + this.money;
        graphics.drawImage(this.levelDigits[Integer.parseInt(digits.substring(0, 1))], 92, 170, 20);
        graphics.drawImage(this.levelDigits[Integer.parseInt(digits.substring(1, 2))], 126, 170, 20);
        graphics.drawImage(this.levelDigits[Integer.parseInt(digits.substring(2, 3))], 160, 170, 20);
        graphics.drawImage(this.levelDigits[Integer.parseInt(digits.substring(3))], 194, 170, 20);
      }
      else
      {
        graphics.drawImage(this.levelDigits[9], 92, 170, 20);
        graphics.drawImage(this.levelDigits[9], 126, 170, 20);
        graphics.drawImage(this.levelDigits[9], 160, 170, 20);
        graphics.drawImage(this.levelDigits[9], 194, 170, 20);
      }
      return;
    }
    // Between waves: level-up picture and two labels on a black strip. Fire or the star path goes
    // on to the next level, and the pound path ends the game.
    if (this.scoreScreen)
    {
      this.action.font.setFrame(2);
      graphics.drawImage(this.levelUpImage, this.action.halfScreenWidth, 50, 17);
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 300, this.action.screenWidth, 14);
      this.action.font.drawString(graphics, "Submit Score", 190, 303, 17, 1);
      this.action.font.drawString(graphics, "Continue", 36, 303, 17, 1);
      graphics.drawImage(this.panelBorder, 0, 0, 20);
      return;
    }
    // The black fill clears the frame first because the backdrop need not cover the screen; with
    // scrollX at -10 the image starts 10 pixels in from the left.
    this.action.font.setFrame(2);
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, this.action.screenWidth, this.action.screenHeight);
    // Backdrops are drawn at minus the scroll, so map point (x, y) lands on screen at (x -
    // scrollX, y - scrollY). Every later map drawing uses the same rule.
    switch (this.phase)
    {
    case 0: 
      graphics.drawImage(this.backgroundImage, 0 - this.scrollX, 0 - this.scrollY, 20);
      break;
    case 1: 
      graphics.drawImage(this.levelMap, 0 - this.scrollX, 0 - this.scrollY, 20);
      break;
    case 2: 
      graphics.drawImage(this.backgroundImage, 0 - this.scrollX, 0 - this.scrollY, 20);
      // Phase 2: the map covers only the top screenHeight - slideOffset rows, so the background is
      // uncovered from the bottom up as tick raises slideOffset. At 240 tick switches to phase 0.
      graphics.setClip(0, 0, this.action.screenWidth, this.action.screenHeight - this.slideOffset);
      graphics.drawImage(this.levelMap, 0 - this.scrollX, 0 - this.scrollY, 20);
      graphics.setClip(0, 0, this.action.screenWidth, this.action.screenHeight);
      break;
    case 3: 
      graphics.drawImage(this.levelMap, 0 - this.scrollX, 0 - this.scrollY, 20);
      // Phase 3: the background covers only the rows from slideOffset down, so the map is
      // uncovered from the top down as slideOffset rises to 240.
      graphics.setClip(0, this.slideOffset, this.action.screenWidth, this.action.screenHeight);
      graphics.drawImage(this.backgroundImage, 0 - this.scrollX, 0 - this.scrollY, 20);
      graphics.setClip(0, 0, this.action.screenWidth, this.action.screenHeight);
    }
    // First pass draws weapon bodies under the enemies. A weapon whose fire effect is running
    // (hitIndex >= 0) is skipped here and shown only as fire in the second pass, and jets appear
    // only while flashing.
    if (this.weaponCount != 0) {
      for (int i = 0; i < this.weaponCount; i++) {
        if ((!this.weapons[i].finished) && (this.weapons[i].hitIndex < 0) && (
          (this.weapons[i].kind != 5) || ((this.weapons[i].kind == 5) && (this.weapons[i].flashing)))) {
          drawWeapon(graphics, this.weapons[i].x, this.weapons[i].y, this.weapons[i].kind, this.weapons[i].dir, this.weapons[i].flashing, this.weapons[i].frames);
        }
      }
    }
    // Each active enemy draws itself with the current scroll so it stays aligned with the map.
    for (int i = 0; i < this.enemies.length; i++) {
      if ((this.enemies[i] != null) && (this.enemies[i].active)) {
        this.enemies[i].draw(graphics, this.scrollX, this.scrollY);
      }
    }
    // Second pass draws shot effects above the enemies. A running hitIndex gives the fire
    // animation at the weapon; otherwise, during frames 0 to 2 of a shot by a non-jet weapon, a
    // small fire shows on the targeted enemy.
    if (this.weaponCount != 0) {
      for (int i = 0; i < this.weaponCount; i++) {
        if (!this.weapons[i].finished) {
          if (this.weapons[i].hitIndex >= 0) {
            drawFire(graphics, this.weapons[i].x, this.weapons[i].y, this.weapons[i].hitIndex);
          } else if ((this.weapons[i].flashing) && (this.weapons[i].frames < 3) && (this.weapons[i].kind != 5) && (this.weapons[i].frames < 4)) {
            // Enemy positions are kept in hundredths of a pixel, so dividing by 100 gives map
            // pixels. The target index comes from the combat code in tick, which sets it when a
            // shot begins.
            graphics.drawImage(this.smallFireFrames[(this.weapons[i].frames / 2)], this.enemies[this.weapons[i].target].posX / 100 - this.scrollX, this.enemies[this.weapons[i].target].posY / 100 - this.scrollY, 20);
          }
        }
      }
    }
    // A dying enemy keeps its explosion on screen for frames 0 to 24.
    for (int i = 0; i < this.enemies.length; i++) {
      if ((this.enemies[i] != null) && (this.enemies[i].frame < 25) && (this.enemies[i].dying)) {
        this.enemies[i].drawExplosion(graphics, this.scrollX, this.scrollY);
      }
    }
    // The open eye is the default; only during a blink, on even blinkTimer values, is the closed
    // eye drawn.
    if ((!this.blinking) || (this.blinkTimer % 2 != 0)) {
      graphics.drawImage(this.eyeOpen, 170 - this.scrollX, 170 - this.scrollY, 20);
    } else {
      graphics.drawImage(this.eyeClosed, 170 - this.scrollX, 170 - this.scrollY, 20);
    }
    graphics.drawImage(this.crosshair, 186 - this.scrollX, 163 - this.scrollY, 20);
    // Health bar at map 180,158: a white 40-pixel track, a red fill 40 - damage / 2 wide, and a
    // black outline drawn last. For example, damage 30 gives a red width of 25.
    graphics.setColor(255, 255, 255);
    graphics.fillRect(180 - this.scrollX, 158 - this.scrollY, 40, 6);
    graphics.setColor(255, 0, 0);
    graphics.fillRect(180 - this.scrollX, 158 - this.scrollY, 40 - this.damage / 2, 6);
    graphics.setColor(0, 0, 0);
    graphics.drawRect(180 - this.scrollX, 158 - this.scrollY, 40, 6);
    // While placing, the selected weapon's dir 0 image and its range ring are previewed at the
    // cursor, with the same offsets and ring sizes drawWeapon uses for that kind.
    if (this.placing)
    {
      switch (this.selectedWeapon)
      {
      case 0: 
        graphics.drawImage(this.gunFrame0, this.cursorX - this.scrollX + 3, this.cursorY - this.scrollY + 1, 20);
        
        graphics.setColor(0, 153, 0);
        // Outlines 60, 62 and 64 wide make a thick ring centred on cursor + 5 on both axes, radius
        // 30 to 32.
        graphics.drawArc(this.cursorX - 25 - this.scrollX, this.cursorY - 25 - this.scrollY, 60, 60, 0, 360);
        graphics.drawArc(this.cursorX - 26 - this.scrollX, this.cursorY - 26 - this.scrollY, 62, 62, 0, 360);
        graphics.drawArc(this.cursorX - 27 - this.scrollX, this.cursorY - 27 - this.scrollY, 64, 64, 0, 360);
        
        break;
      case 1: 
        graphics.drawImage(this.mortarFrame0, this.cursorX - this.scrollX + 3, this.cursorY - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        // Mortar ring: radius 32 to 34 around cursor + 5.
        graphics.drawArc(this.cursorX - 27 - this.scrollX, this.cursorY - 27 - this.scrollY, 64, 64, 0, 360);
        graphics.drawArc(this.cursorX - 28 - this.scrollX, this.cursorY - 28 - this.scrollY, 66, 66, 0, 360);
        graphics.drawArc(this.cursorX - 29 - this.scrollX, this.cursorY - 29 - this.scrollY, 68, 68, 0, 360);
        
        break;
      case 2: 
        graphics.drawImage(this.launcherFrame0, this.cursorX - this.scrollX + 3, this.cursorY - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        // Launcher ring: radius 50 to 52 around cursor + 5.
        graphics.drawArc(this.cursorX - 45 - this.scrollX, this.cursorY - 45 - this.scrollY, 100, 100, 0, 360);
        graphics.drawArc(this.cursorX - 46 - this.scrollX, this.cursorY - 46 - this.scrollY, 102, 102, 0, 360);
        graphics.drawArc(this.cursorX - 47 - this.scrollX, this.cursorY - 47 - this.scrollY, 104, 104, 0, 360);
        
        break;
      case 3: 
        graphics.drawImage(this.rpgFrame0, this.cursorX - this.scrollX + 1, this.cursorY - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        // RPG ring: radius 38 to 40 around cursor + 5.
        graphics.drawArc(this.cursorX - 33 - this.scrollX, this.cursorY - 33 - this.scrollY, 76, 76, 0, 360);
        graphics.drawArc(this.cursorX - 34 - this.scrollX, this.cursorY - 34 - this.scrollY, 78, 78, 0, 360);
        graphics.drawArc(this.cursorX - 35 - this.scrollX, this.cursorY - 35 - this.scrollY, 80, 80, 0, 360);
        
        break;
      case 4: 
        graphics.drawImage(this.canonFrame0, this.cursorX - this.scrollX + 3, this.cursorY - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        // Canon ring: radius 46 to 48 around cursor + 5.
        graphics.drawArc(this.cursorX - 41 - this.scrollX, this.cursorY - 41 - this.scrollY, 92, 92, 0, 360);
        graphics.drawArc(this.cursorX - 42 - this.scrollX, this.cursorY - 42 - this.scrollY, 94, 94, 0, 360);
        graphics.drawArc(this.cursorX - 43 - this.scrollX, this.cursorY - 43 - this.scrollY, 96, 96, 0, 360);
        
        break;
      // Jets have no preview image, only the widest ring: radius 100 to 102 centred on cursor + 4.
      case 5: 
        graphics.setColor(0, 153, 0);
        graphics.drawArc(this.cursorX - 96 - this.scrollX, this.cursorY - 96 - this.scrollY, 200, 200, 0, 360);
        graphics.drawArc(this.cursorX - 97 - this.scrollX, this.cursorY - 97 - this.scrollY, 202, 202, 0, 360);
        graphics.drawArc(this.cursorX - 98 - this.scrollX, this.cursorY - 98 - this.scrollY, 204, 204, 0, 360);
      }
      // bunkerReady is drawn after the preview, so it sits on top of the weapon image.
      graphics.drawImage(this.bunkerReady, this.cursorX - this.scrollX, this.cursorY - this.scrollY, 20);
    }
    else
    {
      // With nothing being placed, the cursor is the plain bunker image.
      graphics.drawImage(this.bunker, this.cursorX - this.scrollX, this.cursorY - this.scrollY, 20);
    }
    if (this.bombersWarning)
    {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, this.action.screenWidth, 20);
      // Blinks the warning: the text shows for warningTimer 0-3, 7-9, 13-15, 19-21 and 25-27 and
      // is hidden in the gaps between.
      if ((this.warningTimer < 4) || ((this.warningTimer > 6) && (this.warningTimer < 10)) || ((this.warningTimer > 12) && (this.warningTimer < 16)) || ((this.warningTimer > 18) && (this.warningTimer < 22)) || ((this.warningTimer > 24) && (this.warningTimer < 28)))
      {
        this.action.font.setFrame(1);
        this.action.font.drawString(graphics, "Bombers on the way!", 30, 9, 20, 1);
      }
    }
    this.action.font.setFrame(2);
    if (this.menuActive)
    {
      // The start prompt is hidden during a wave and during the scan, since 0 does nothing then.
      if ((!this.invading) && (this.phase != 3))
      {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 220, this.action.screenWidth, 14);
        this.action.font.drawString(graphics, "Press 0 to start the invasion", this.action.halfScreenWidth, 223, 17, 1);
      }
      // Panel frame, money box and cash icon are drawn before the counter digits that sit on them.
      graphics.drawImage(this.panelBorder, 0, 0, 20);
      graphics.drawImage(this.moneyBackground, 242, 0, 20);
      graphics.drawImage(this.moneyIcon, 257, 18, 20);
      // Money as five small digits, zero-padded; for example 1200 draws 0, 1, 2, 0, 0. Outside 0
      // to 99999 it shows 99999.
      if ((this.money >= 0) && (this.money < 10))
      {
        graphics.drawImage(this.panelDigits[0], 266, 19, 20);
        graphics.drawImage(this.panelDigits[0], 274, 19, 20);
        graphics.drawImage(this.panelDigits[0], 282, 19, 20);
        graphics.drawImage(this.panelDigits[0], 290, 19, 20);
        graphics.drawImage(this.panelDigits[this.money], 298, 19, 20);
      }
      else if ((this.money >= 10) && (this.money < 100))
      {
        String digits = "" + this.money;
        graphics.drawImage(this.panelDigits[0], 266, 19, 20);
        graphics.drawImage(this.panelDigits[0], 274, 19, 20);
        graphics.drawImage(this.panelDigits[0], 282, 19, 20);
        graphics.drawImage(this.panelDigits[Integer.parseInt(digits.substring(0, 1))], 290, 19, 20);
        graphics.drawImage(this.panelDigits[Integer.parseInt(digits.substring(1))], 298, 19, 20);
      }
      else if ((this.money >= 100) && (this.money < 1000))
      {
        String digits = "" + this.money;
        graphics.drawImage(this.panelDigits[0], 266, 19, 20);
        graphics.drawImage(this.panelDigits[0], 274, 19, 20);
        graphics.drawImage(this.panelDigits[Integer.parseInt(digits.substring(0, 1))], 282, 19, 20);
        graphics.drawImage(this.panelDigits[Integer.parseInt(digits.substring(1, 2))], 290, 19, 20);
        graphics.drawImage(this.panelDigits[Integer.parseInt(digits.substring(2))], 298, 19, 20);
      }
      else if ((this.money >= 1000) && (this.money < 10000))
      {
        String digits = "" + this.money;
        graphics.drawImage(this.panelDigits[0], 266, 19, 20);
        graphics.drawImage(this.panelDigits[Integer.parseInt(digits.substring(0, 1))], 274, 19, 20);
        graphics.drawImage(this.panelDigits[Integer.parseInt(digits.substring(1, 2))], 282, 19, 20);
        graphics.drawImage(this.panelDigits[Integer.parseInt(digits.substring(2, 3))], 290, 19, 20);
        graphics.drawImage(this.panelDigits[Integer.parseInt(digits.substring(3))], 298, 19, 20);
      }
      else if ((this.money >= 10000) && (this.money < 100000))
      {
        String digits = "" + this.money;
        graphics.drawImage(this.panelDigits[Integer.parseInt(digits.substring(0, 1))], 266, 19, 20);
        graphics.drawImage(this.panelDigits[Integer.parseInt(digits.substring(1, 2))], 274, 19, 20);
        graphics.drawImage(this.panelDigits[Integer.parseInt(digits.substring(2, 3))], 282, 19, 20);
        graphics.drawImage(this.panelDigits[Integer.parseInt(digits.substring(3, 4))], 290, 19, 20);
        graphics.drawImage(this.panelDigits[Integer.parseInt(digits.substring(4))], 298, 19, 20);
      }
      else
      {
        graphics.drawImage(this.panelDigits[9], 266, 19, 20);
        graphics.drawImage(this.panelDigits[9], 274, 19, 20);
        graphics.drawImage(this.panelDigits[9], 282, 19, 20);
        graphics.drawImage(this.panelDigits[9], 290, 19, 20);
        graphics.drawImage(this.panelDigits[9], 298, 19, 20);
      }
      // Weapon grid, then the info area where the selected weapon's details are written.
      graphics.drawImage(this.weaponPanel, 242, 41, 20);
      graphics.drawImage(this.infoIcon, 120, 43, 20);
      // Highlights the chosen cell and writes its name, price, star rating, range and rate. The
      // prices match the amounts keyPressed checks and deducts for the same index.
      switch (this.selectedWeapon)
      {
      case 0: 
        // Left-column cells step 26 pixels down (y 50, 76, 102), and the right column uses x 280.
        // This matches the 0-2 / 3-5 layout the arrow keys move through.
        graphics.drawImage(this.selectFrame, 251, 50, 20);
        
        this.action.font.drawString(graphics, "MACHINE GUN", 130, 47, 20, 1);
        
        this.action.font.drawString(graphics, "$ 120", 169, 62, 20, 1);
        graphics.drawImage(this.star, 169, 82, 20);
        graphics.drawImage(this.star, 177, 82, 20);
        graphics.drawImage(this.star, 185, 82, 20);
        graphics.drawImage(this.star, 193, 82, 20);
        
        this.action.font.drawString(graphics, "350 m", 169, 99, 20, 1);
        
        this.action.font.drawString(graphics, "1.6 sec", 169, 118, 20, 1);
        
        break;
      case 1: 
        graphics.drawImage(this.selectFrame, 251, 76, 20);
        
        this.action.font.drawString(graphics, "MORTAR", 130, 47, 20, 1);
        
        this.action.font.drawString(graphics, "$ 200", 169, 62, 20, 1);
        graphics.drawImage(this.star, 169, 82, 20);
        graphics.drawImage(this.star, 177, 82, 20);
        graphics.drawImage(this.star, 185, 82, 20);
        graphics.drawImage(this.star, 193, 82, 20);
        graphics.drawImage(this.star, 201, 82, 20);
        
        this.action.font.drawString(graphics, "380 m", 169, 99, 20, 1);
        
        this.action.font.drawString(graphics, "1.6 sec", 169, 118, 20, 1);
        
        break;
      case 2: 
        graphics.drawImage(this.selectFrame, 251, 102, 20);
        
        this.action.font.drawString(graphics, "MISSILE LAUNCHER", 130, 47, 20, 1);
        
        this.action.font.drawString(graphics, "$ 800", 169, 62, 20, 1);
        graphics.drawImage(this.star, 169, 82, 20);
        graphics.drawImage(this.star, 177, 82, 20);
        graphics.drawImage(this.star, 185, 82, 20);
        graphics.drawImage(this.star, 193, 82, 20);
        graphics.drawImage(this.star, 201, 82, 20);
        graphics.drawImage(this.star, 209, 82, 20);
        graphics.drawImage(this.star, 217, 82, 20);
        graphics.drawImage(this.star, 225, 82, 20);
        
        this.action.font.drawString(graphics, "700 m", 169, 99, 20, 1);
        
        this.action.font.drawString(graphics, "0.8 sec", 169, 118, 20, 1);
        
        break;
      case 3: 
        graphics.drawImage(this.selectFrame, 280, 50, 20);
        
        this.action.font.drawString(graphics, "RPG ROCKET", 130, 47, 20, 1);
        
        this.action.font.drawString(graphics, "$ 300", 169, 62, 20, 1);
        graphics.drawImage(this.star, 169, 82, 20);
        graphics.drawImage(this.star, 177, 82, 20);
        graphics.drawImage(this.star, 185, 82, 20);
        graphics.drawImage(this.star, 193, 82, 20);
        graphics.drawImage(this.star, 201, 82, 20);
        graphics.drawImage(this.star, 209, 82, 20);
        
        this.action.font.drawString(graphics, "480 m", 169, 99, 20, 1);
        
        this.action.font.drawString(graphics, "1.6 sec", 169, 118, 20, 1);
        
        break;
      case 4: 
        graphics.drawImage(this.selectFrame, 280, 76, 20);
        
        this.action.font.drawString(graphics, "105MM CANON", 130, 47, 20, 1);
        
        this.action.font.drawString(graphics, "$ 420", 169, 62, 20, 1);
        graphics.drawImage(this.star, 169, 82, 20);
        graphics.drawImage(this.star, 177, 82, 20);
        graphics.drawImage(this.star, 185, 82, 20);
        graphics.drawImage(this.star, 193, 82, 20);
        graphics.drawImage(this.star, 201, 82, 20);
        graphics.drawImage(this.star, 209, 82, 20);
        graphics.drawImage(this.star, 217, 82, 20);
        
        this.action.font.drawString(graphics, "620 m", 169, 99, 20, 1);
        
        this.action.font.drawString(graphics, "1.1 sec", 169, 118, 20, 1);
        
        break;
      // Jets list no range, and their price equals the starting cash.
      case 5: 
        graphics.drawImage(this.selectFrame, 280, 102, 20);
        
        this.action.font.drawString(graphics, "FIGHTER JETS", 130, 47, 20, 1);
        
        this.action.font.drawString(graphics, "$ 1200", 169, 62, 20, 1);
        graphics.drawImage(this.star, 169, 82, 20);
        graphics.drawImage(this.star, 177, 82, 20);
        graphics.drawImage(this.star, 185, 82, 20);
        graphics.drawImage(this.star, 193, 82, 20);
        graphics.drawImage(this.star, 201, 82, 20);
        graphics.drawImage(this.star, 209, 82, 20);
        graphics.drawImage(this.star, 217, 82, 20);
        graphics.drawImage(this.star, 225, 82, 20);
        graphics.drawImage(this.star, 233, 82, 20);
        
        this.action.font.drawString(graphics, "-", 169, 99, 20, 1);
        
        this.action.font.drawString(graphics, "0.5 sec", 169, 118, 20, 1);
      }
    }
    else
    {
      // Panel closed. When idle between waves, the 0-key prompt shows, and during the first 30
      // ticks of the level (unless placing) the level banner also shows.
      if ((!this.invading) && (this.phase != 3))
      {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 220, this.action.screenWidth, 14);
        this.action.font.drawString(graphics, "Press 0 to activate menu", this.action.halfScreenWidth, 223, 17, 1);
        if ((!this.placing) && (this.panelTimer < 30))
        {
          graphics.drawImage(this.levelBackground, this.action.halfScreenWidth, 50, 17);
          // level is zero-based, so level 0 shows digit 1.
          graphics.drawImage(this.levelDigits[(this.level + 1)], this.action.halfScreenWidth, 95, 17);
        }
      }
      // panelBorder is drawn last in either branch, so it frames the whole play view.
      graphics.drawImage(this.panelBorder, 0, 0, 20);
    }
    // Scan overlay: ten outlined boxes with a run of up to three filled boxes moving right by one
    // box every 4 ticks in a 50-tick cycle.
    if (this.phase == 3)
    {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(100, 140, 120, 50);
      graphics.setColor(6749952);
      // For example, scanTick 60 gives 60 % 50 = 10, which is in 8..11 and fills boxes 0, 1 and 2.
      // Values 48 and 49 of each cycle fill none.
      if (this.scanTick % 50 < 4) {
        graphics.fillRect(107, 145, 7, 9);
      } else if ((this.scanTick % 50 >= 4) && (this.scanTick % 50 < 8))
      {
        graphics.fillRect(107, 145, 7, 9);
        graphics.fillRect(118, 145, 7, 9);
      }
      else if ((this.scanTick % 50 >= 8) && (this.scanTick % 50 < 12))
      {
        graphics.fillRect(107, 145, 7, 9);
        graphics.fillRect(118, 145, 7, 9);
        graphics.fillRect(129, 145, 7, 9);
      }
      else if ((this.scanTick % 50 >= 12) && (this.scanTick % 50 < 16))
      {
        graphics.fillRect(118, 145, 7, 9);
        graphics.fillRect(129, 145, 7, 9);
        graphics.fillRect(140, 145, 7, 9);
      }
      else if ((this.scanTick % 50 >= 16) && (this.scanTick % 50 < 20))
      {
        graphics.fillRect(129, 145, 7, 9);
        graphics.fillRect(140, 145, 7, 9);
        graphics.fillRect(151, 145, 7, 9);
      }
      else if ((this.scanTick % 50 >= 20) && (this.scanTick % 50 < 24))
      {
        graphics.fillRect(140, 145, 7, 9);
        graphics.fillRect(151, 145, 7, 9);
        graphics.fillRect(162, 145, 7, 9);
      }
      else if ((this.scanTick % 50 >= 24) && (this.scanTick % 50 < 28))
      {
        graphics.fillRect(151, 145, 7, 9);
        graphics.fillRect(162, 145, 7, 9);
        graphics.fillRect(173, 145, 7, 9);
      }
      else if ((this.scanTick % 50 >= 28) && (this.scanTick % 50 < 32))
      {
        graphics.fillRect(162, 145, 7, 9);
        graphics.fillRect(173, 145, 7, 9);
        graphics.fillRect(184, 145, 7, 9);
      }
      else if ((this.scanTick % 50 >= 32) && (this.scanTick % 50 < 36))
      {
        graphics.fillRect(173, 145, 7, 9);
        graphics.fillRect(184, 145, 7, 9);
        graphics.fillRect(195, 145, 7, 9);
      }
      else if ((this.scanTick % 50 >= 36) && (this.scanTick % 50 < 40))
      {
        graphics.fillRect(184, 145, 7, 9);
        graphics.fillRect(195, 145, 7, 9);
        graphics.fillRect(206, 145, 7, 9);
      }
      else if ((this.scanTick % 50 >= 40) && (this.scanTick % 50 < 44))
      {
        graphics.fillRect(195, 145, 7, 9);
        graphics.fillRect(206, 145, 7, 9);
      }
      else if ((this.scanTick % 50 >= 44) && (this.scanTick % 50 < 48)) {
        graphics.fillRect(206, 145, 7, 9);
      }
      graphics.setColor(255, 255, 255);
      // Box outlines at x = 107 + 11 * i are drawn after the fills, so every box keeps its white
      // border.
      for (int i = 0; i < 10; i++) {
        graphics.drawRect(107 + i * 11, 145, 7, 9);
      }
      this.action.font.setFrame(1);
      // tick opens the panel once scanTick reaches 175, which is three full and one half sweep of
      // this animation.
      this.action.font.drawString(graphics, "Scanning possible", this.action.halfScreenWidth, 160, 17, 1);
      this.action.font.drawString(graphics, "attack routes....", this.action.halfScreenWidth, 173, 17, 1);
    }
  }
  
  /**
   * Draws the hit-fire animation shifted 9 pixels up and left of x, y, with frame / 4 picking one
   * of seven images; frame must be 0 to 27.
   */
  private void drawFire(Graphics graphics, int x, int y, int frame)
  {
    graphics.drawImage(this.fireFrames[(frame / 4)], x - 9 - this.scrollX, y - 9 - this.scrollY, 20);
  }
  
  /**
   * Draws one placed weapon at its map position. kind picks the weapon with the panel's numbering
   * (0 gun, 1 mortar, 2 launcher, 3 RPG, 4 canon, 5 jets), and dir picks one of eight facings: 0-3
   * use the main images and 4-7 the Alt images. Every kind but jets draws its range ring, a muzzle
   * flash during frames 0 to 2 of a shot, and then a base image on top.
   */
  private void drawWeapon(Graphics graphics, int x, int y, int kind, int dir, boolean firing, int frames)
  {
    switch (kind)
    {
    case 0: 
      // The flash offsets put dir 0 to 3 above, right of, below and left of the weapon. Dir 4 to 7
      // go above-right, below-right, below-left and above-left. A dir outside 0 to 7 draws only
      // the base.
      switch (dir)
      {
      case 0: 
        graphics.drawImage(this.gunFrame0, x - this.scrollX + 3, y - this.scrollY + 1, 20);
        
        graphics.setColor(0, 153, 0);
        // Gun ring: radius 30 to 32 around x + 5, y + 5, the same ring as the placement preview.
        graphics.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
        graphics.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash1, x - this.scrollX + 3, y - this.scrollY - 15, 20);
        }
        break;
      case 1: 
        graphics.drawImage(this.gunFrame1, x - this.scrollX + 1, y - this.scrollY + 3, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
        graphics.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash2, x - this.scrollX + 11, y - this.scrollY + 3, 20);
        }
        break;
      case 2: 
        graphics.drawImage(this.gunFrame2, x - this.scrollX + 3, y - this.scrollY + 1, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
        graphics.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash3, x - this.scrollX + 3, y - this.scrollY + 11, 20);
        }
        break;
      case 3: 
        graphics.drawImage(this.gunFrame3, x - this.scrollX + 1, y - this.scrollY + 3, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
        graphics.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash4, x - this.scrollX - 15, y - this.scrollY + 3, 20);
        }
        break;
      case 4: 
        graphics.drawImage(this.gunAlt0, x + 2 - this.scrollX, y - this.scrollY + 2, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
        graphics.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt1, x - this.scrollX + 9, y - this.scrollY - 12, 20);
        }
        break;
      case 5: 
        graphics.drawImage(this.gunAlt1, x + 2 - this.scrollX, y + 2 - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
        graphics.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt2, x - this.scrollX + 9, y - this.scrollY + 8, 20);
        }
        break;
      case 6: 
        graphics.drawImage(this.gunAlt2, x + 2 - this.scrollX, y + 2 - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
        graphics.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt3, x - this.scrollX - 12, y - this.scrollY + 8, 20);
        }
        break;
      case 7: 
        graphics.drawImage(this.gunAlt3, x + 2 - this.scrollX, y + 2 - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 25 - this.scrollX, y - 25 - this.scrollY, 60, 60, 0, 360);
        graphics.drawArc(x - 26 - this.scrollX, y - 26 - this.scrollY, 62, 62, 0, 360);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt4, x - this.scrollX - 12, y - this.scrollY - 12, 20);
        }
        break;
      }
      break;
    // Mortar: same eight facings with its own image offsets, and a ring of radius 32 to 34 around
    // x + 5, y + 5.
    case 1: 
      switch (dir)
      {
      case 0: 
        graphics.drawImage(this.mortarFrame0, x - this.scrollX + 3, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        graphics.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
        graphics.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash1, x - this.scrollX + 3, y - this.scrollY - 16, 20);
        }
        break;
      case 1: 
        graphics.drawImage(this.mortarFrame1, x - this.scrollX, y - this.scrollY + 3, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        graphics.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
        graphics.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash2, x - this.scrollX + 10, y - this.scrollY + 3, 20);
        }
        break;
      case 2: 
        graphics.drawImage(this.mortarFrame2, x - this.scrollX + 3, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        graphics.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
        graphics.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash3, x - this.scrollX + 3, y - this.scrollY + 10, 20);
        }
        break;
      case 3: 
        graphics.drawImage(this.mortarFrame3, x - this.scrollX, y - this.scrollY + 3, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        graphics.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
        graphics.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash4, x - this.scrollX - 16, y - this.scrollY + 3, 20);
        }
        break;
      case 4: 
        graphics.drawImage(this.mortarAlt0, x + 1 - this.scrollX, y - this.scrollY + 1, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        graphics.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
        graphics.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt1, x - this.scrollX + 9, y - this.scrollY - 12, 20);
        }
        break;
      case 5: 
        graphics.drawImage(this.mortarAlt1, x + 1 - this.scrollX, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        graphics.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
        graphics.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt2, x - this.scrollX + 9, y - this.scrollY + 8, 20);
        }
        break;
      case 6: 
        graphics.drawImage(this.mortarAlt2, x + 1 - this.scrollX, y + 1 - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        graphics.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
        graphics.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt3, x - this.scrollX - 12, y - this.scrollY + 8, 20);
        }
        break;
      case 7: 
        graphics.drawImage(this.mortarAlt3, x + 1 - this.scrollX, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 27 - this.scrollX, y - 27 - this.scrollY, 64, 64, 0, 360);
        graphics.drawArc(x - 28 - this.scrollX, y - 28 - this.scrollY, 66, 66, 0, 360);
        graphics.drawArc(x - 29 - this.scrollX, y - 29 - this.scrollY, 68, 68, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt4, x - this.scrollX - 12, y - this.scrollY - 12, 20);
        }
        break;
      }
      break;
    // Launcher: same eight facings with its own image offsets, and a ring of radius 50 to 52.
    case 2: 
      switch (dir)
      {
      case 0: 
        graphics.drawImage(this.launcherFrame0, x - this.scrollX + 3, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
        graphics.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
        graphics.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash1, x - this.scrollX + 3, y - this.scrollY - 16, 20);
        }
        break;
      case 1: 
        graphics.drawImage(this.launcherFrame1, x - this.scrollX, y - this.scrollY + 3, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
        graphics.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
        graphics.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash2, x - this.scrollX + 10, y - this.scrollY + 3, 20);
        }
        break;
      case 2: 
        graphics.drawImage(this.launcherFrame2, x - this.scrollX + 3, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
        graphics.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
        graphics.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash3, x - this.scrollX + 3, y - this.scrollY + 10, 20);
        }
        break;
      case 3: 
        graphics.drawImage(this.launcherFrame3, x - this.scrollX, y - this.scrollY + 3, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
        graphics.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
        graphics.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash4, x - this.scrollX - 16, y - this.scrollY + 3, 20);
        }
        break;
      case 4: 
        graphics.drawImage(this.launcherAlt0, x - this.scrollX, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
        graphics.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
        graphics.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt1, x - this.scrollX + 9, y - this.scrollY - 12, 20);
        }
        break;
      case 5: 
        graphics.drawImage(this.launcherAlt1, x - this.scrollX, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
        graphics.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
        graphics.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt2, x - this.scrollX + 9, y - this.scrollY + 8, 20);
        }
        break;
      case 6: 
        graphics.drawImage(this.launcherAlt2, x - this.scrollX, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
        graphics.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
        graphics.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt3, x - this.scrollX - 12, y - this.scrollY + 8, 20);
        }
        break;
      case 7: 
        graphics.drawImage(this.launcherAlt3, x - this.scrollX, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 45 - this.scrollX, y - 45 - this.scrollY, 100, 100, 0, 360);
        graphics.drawArc(x - 46 - this.scrollX, y - 46 - this.scrollY, 102, 102, 0, 360);
        graphics.drawArc(x - 47 - this.scrollX, y - 47 - this.scrollY, 104, 104, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt4, x - this.scrollX - 12, y - this.scrollY - 12, 20);
        }
        break;
      }
      break;
    // RPG: same eight facings with its own image offsets, and a ring of radius 38 to 40.
    case 3: 
      switch (dir)
      {
      case 0: 
        graphics.drawImage(this.rpgFrame0, x - this.scrollX + 1, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
        graphics.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
        graphics.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash1, x - this.scrollX + 1, y - this.scrollY - 16, 20);
        }
        break;
      case 1: 
        graphics.drawImage(this.rpgFrame1, x - this.scrollX, y - this.scrollY + 1, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
        graphics.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
        graphics.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash2, x - this.scrollX + 10, y - this.scrollY + 1, 20);
        }
        break;
      case 2: 
        graphics.drawImage(this.rpgFrame2, x - this.scrollX + 1, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
        graphics.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
        graphics.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash3, x - this.scrollX + 1, y - this.scrollY + 10, 20);
        }
        break;
      case 3: 
        graphics.drawImage(this.rpgFrame3, x - this.scrollX, y - this.scrollY + 1, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
        graphics.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
        graphics.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash4, x - this.scrollX - 16, y - this.scrollY + 1, 20);
        }
        break;
      case 4: 
        graphics.drawImage(this.rpgAlt0, x - this.scrollX, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
        graphics.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
        graphics.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt1, x - this.scrollX + 9, y - this.scrollY - 12, 20);
        }
        break;
      case 5: 
        graphics.drawImage(this.rpgAlt1, x - this.scrollX + 1, y - this.scrollY + 1, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
        graphics.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
        graphics.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt2, x - this.scrollX + 9, y - this.scrollY + 8, 20);
        }
        break;
      case 6: 
        graphics.drawImage(this.rpgAlt2, x - this.scrollX, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
        graphics.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
        graphics.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt3, x - this.scrollX - 12, y - this.scrollY + 8, 20);
        }
        break;
      case 7: 
        graphics.drawImage(this.rpgAlt3, x - this.scrollX + 1, y - this.scrollY + 1, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 33 - this.scrollX, y - 33 - this.scrollY, 76, 76, 0, 360);
        graphics.drawArc(x - 34 - this.scrollX, y - 34 - this.scrollY, 78, 78, 0, 360);
        graphics.drawArc(x - 35 - this.scrollX, y - 35 - this.scrollY, 80, 80, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt4, x - this.scrollX - 12, y - this.scrollY - 12, 20);
        }
        break;
      }
      break;
    // Canon: same eight facings with its own image offsets, and a ring of radius 46 to 48.
    case 4: 
      switch (dir)
      {
      case 0: 
        graphics.drawImage(this.canonFrame0, x - this.scrollX + 3, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
        graphics.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
        graphics.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash1, x - this.scrollX + 3, y - this.scrollY - 16, 20);
        }
        break;
      case 1: 
        graphics.drawImage(this.canonFrame1, x - this.scrollX, y - this.scrollY + 3, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
        graphics.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
        graphics.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash2, x - this.scrollX + 10, y - this.scrollY + 3, 20);
        }
        break;
      case 2: 
        graphics.drawImage(this.canonFrame2, x - this.scrollX + 3, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
        graphics.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
        graphics.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash3, x - this.scrollX + 2, y - this.scrollY + 10, 20);
        }
        break;
      case 3: 
        graphics.drawImage(this.canonFrame3, x - this.scrollX, y - this.scrollY + 3, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
        graphics.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
        graphics.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlash4, x - this.scrollX - 16, y - this.scrollY + 1, 20);
        }
        break;
      case 4: 
        graphics.drawImage(this.canonAlt0, x - this.scrollX, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
        graphics.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
        graphics.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt1, x - this.scrollX + 9, y - this.scrollY - 12, 20);
        }
        break;
      case 5: 
        graphics.drawImage(this.canonAlt1, x - this.scrollX, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
        graphics.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
        graphics.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt2, x - this.scrollX + 9, y - this.scrollY + 8, 20);
        }
        break;
      case 6: 
        graphics.drawImage(this.canonAlt2, x - this.scrollX, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
        graphics.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
        graphics.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt3, x - this.scrollX - 12, y - this.scrollY + 8, 20);
        }
        break;
      case 7: 
        graphics.drawImage(this.canonAlt3, x - this.scrollX, y - this.scrollY, 20);
        
        graphics.setColor(0, 153, 0);
        graphics.drawArc(x - 41 - this.scrollX, y - 41 - this.scrollY, 92, 92, 0, 360);
        graphics.drawArc(x - 42 - this.scrollX, y - 42 - this.scrollY, 94, 94, 0, 360);
        graphics.drawArc(x - 43 - this.scrollX, y - 43 - this.scrollY, 96, 96, 0, 360);
        if ((firing) && (frames < 3)) {
          graphics.drawImage(this.muzzleFlashAlt4, x - this.scrollX - 12, y - this.scrollY - 12, 20);
        }
        break;
      }
      break;
    case 5: 
      if (this.invading) {
        // Jets are drawn at x, y as given, without the scroll offset, and get no ring or base.
        graphics.drawImage(this.planeImage, x, y, 20);
      }
      break;
    }
    // While firing, the base shows bunkerFlash on even frames and bunkerReady on odd ones, so it
    // flickers through the shot.
    if (kind != 5) {
      if ((firing) && (frames % 2 == 0)) {
        graphics.drawImage(this.bunkerFlash, x - this.scrollX, y - this.scrollY, 20);
      } else {
        graphics.drawImage(this.bunkerReady, x - this.scrollX, y - this.scrollY, 20);
      }
    }
  }
  
  /**
   * Handles one key press according to the current mode. Directions move the panel selection while
   * the menu is open and otherwise set moveDirection for tick. Fire confirms the current step:
   * leave game over, next level, place, or buy. Keys that map to no matching game action fall to
   * the default branch, which tests the raw key code.
   */
  public final void keyPressed(int keyCode)
  {
    // The cases compare the game action from getGameAction; the default branch checks keyCode
    // itself.
    switch (getGameAction(keyCode))
    {
    case Canvas.UP: 
    case Canvas.KEY_NUM2: 
      if (this.menuActive)
      {
        // 0 and 3 are the top cells of the two columns, so up stops there.
        if ((this.selectedWeapon != 0) && (this.selectedWeapon != 3))
        {
          this.selectedWeapon -= 1;
          return;
        }
        // A blocked move breaks out of the switch without touching moveDirection, so nothing
        // happens.
        break;
      }
      this.moveDirection = 0;
      return;
    case Canvas.LEFT: 
    case Canvas.KEY_NUM4: 
      if (this.menuActive)
      {
        // Left jumps from the right column (3-5) to the same row of the left column.
        if (this.selectedWeapon >= 3)
        {
          this.selectedWeapon -= 3;
          return;
        }
        break;
      }
      this.moveDirection = 3;
      return;
    case Canvas.RIGHT: 
    case Canvas.KEY_NUM6: 
      if (this.menuActive)
      {
        // Right jumps from the left column (0-2) to the same row of the right column.
        if (this.selectedWeapon < 3)
        {
          this.selectedWeapon += 3;
          return;
        }
        break;
      }
      this.moveDirection = 2;
      return;
    case Canvas.DOWN: 
    case Canvas.KEY_NUM8: 
      if (this.menuActive)
      {
        // 2 and 5 are the bottom cells of the two columns, so down stops there.
        if ((this.selectedWeapon != 2) && (this.selectedWeapon != 5))
        {
          this.selectedWeapon += 1;
          return;
        }
        break;
      }
      this.moveDirection = 1;
      return;
    case Canvas.FIRE: 
    case Canvas.KEY_NUM5: 
      // Game over: fire records the score and hands the display back to the menu.
      if (this.gameOver)
      {
        // At level 0 no more than 400 of the money counts toward the score.
        if ((this.level == 0) && (this.money > 400)) {
          this.money = 400;
        }
        // For example, money 950 at level 3 scores 950 + 3 * 800 = 3350.
        this.totalScore = (this.money + this.level * 800);
        this.action.menu.screen = 29;
        // This canvas drops its images before the menu loads its own, and loadImages must run
        // again before this canvas is shown.
        unloadImages();
        this.action.menu.loadImages();
        this.fromMenu = false;
        this.action.menu.selection = 0;
        // The first main-menu entry goes back to Start Game, the opposite of the Continue Game
        // label set when the star path leaves a game paused.
        GameCanvas.mainItems[0] = "Start Game";
        this.action.gameLoop.phase = 0;
        this.action.display.setCurrent(this.action.menu);
        return;
      }
      // Score screen: fire moves to the next level with the same steps as the star path further
      // down.
      if (this.scoreScreen)
      {
        this.level += 1;
        // Clearing the score screen at level 6 makes level 7, which ends the game with the win
        // text.
        if (this.level == 7) {
          this.gameOver = true;
        }
        this.slideOffset = 0;
        this.money += 500;
        // A new enemy array for the larger groups. The entry points from resetGame are reused,
        // since initSpawnPoints is not called again.
        this.enemies = new Enemy[this.spawnPointCount * (3 + this.level)];
        this.spawnIndex = (this.spawnTimer = this.nextSpawnPoint = 0);
        // Weapon targets are indexes into the old enemy array, so tracking is switched off and
        // each weapon searches afresh next wave.
        for (int i = 0; i < this.weaponCount; i++) {
          this.weapons[i].tracking = false;
        }
        this.invading = (this.scoreScreen = this.menuActive = this.placing = false);
        this.phase = 0;
        // Zeroing panelTimer shows the level banner again, and zeroing scanTick lets the next 0
        // press replay the full scan.
        this.panelTimer = (this.scanTick = 0);
        return;
      }
      // Placing: fire puts the weapon down at the cursor unless the spot is blocked, then charges
      // for it.
      if (this.placing)
      {
        // only the jets may be placed over the base itself
        if ((this.cursorX >= 170) && (this.cursorX < 230) && (this.cursorY >= 170) && (this.cursorY < 230) && (this.selectedWeapon != 5)) {
          // Over the base square only jets may be placed; for other kinds the key does nothing and
          // placing stays on.
          break;
        }
        if (this.weaponCount != 0)
        {
          for (int i = 0; i < this.weaponCount; i++) {
            // A weapon already at exactly these coordinates blocks placement. The cursor moves in
            // steps of 10 from 0, so matching positions repeat exactly.
            if ((this.weapons[i].x == this.cursorX) && (this.weapons[i].y == this.cursorY)) {
              return;
            }
          }
          this.placing = false;
          // Appended after the last weapon; the array holds 256.
          this.weapons[this.weaponCount] = new Sprite(this.cursorX, this.cursorY, this.selectedWeapon, 0);
          this.weaponCount += 1;
        }
        else
        {
          this.placing = false;
          this.weapons[this.weaponCount] = new Sprite(this.cursorX, this.cursorY, this.selectedWeapon, 0);
          this.weaponCount += 1;
        }
        // After placing, the map backdrop is shown and the panel reopens.
        this.phase = 1;
        this.slideOffset = 0;
        // The price is deducted only now; the menu branch below only checked that it was
        // affordable when placing began.
        switch (this.selectedWeapon)
        {
        case 0: 
          this.money -= 120;
          break;
        case 1: 
          this.money -= 200;
          break;
        case 2: 
          this.money -= 800;
          break;
        case 3: 
          this.money -= 300;
          break;
        case 4: 
          this.money -= 420;
          break;
        case 5: 
          this.money -= 1200;
          // Placing jets also starts the 30-tick bombers warning.
          this.bombersWarning = true;
          this.warningTimer = 0;
        }
        this.menuActive = true;
        return;
      }
      // Menu open: fire starts placing only if money covers the selected weapon's price; otherwise
      // the key has no effect.
      if (this.menuActive)
      {
        switch (this.selectedWeapon)
        {
        case 0: 
          if (this.money >= 120)
          {
            this.placing = true;
            this.menuActive = false;
          }
          break;
        case 1: 
          if (this.money >= 200)
          {
            this.placing = true;
            this.menuActive = false;
          }
          break;
        case 2: 
          if (this.money >= 800)
          {
            this.placing = true;
            this.menuActive = false;
          }
          break;
        case 3: 
          if (this.money >= 300)
          {
            this.placing = true;
            this.menuActive = false;
          }
          break;
        case 4: 
          if (this.money >= 420)
          {
            this.placing = true;
            this.menuActive = false;
          }
          break;
        case 5: 
          if (this.money >= 1200)
          {
            this.placing = true;
            this.menuActive = false;
          }
          break;
        }
        return;
      }
      break;
    default: 
      // Raw key codes: -6 and star lead to the last block, -7 and pound lead to the pause/end
      // block, and every other key only checks for 0.
      if ((keyCode != -6) && (keyCode != Canvas.KEY_STAR))
      {
        if ((keyCode != -7) && (keyCode != Canvas.KEY_POUND))
        {
          // The 0 key steps through the setup between waves. It is ignored during a wave and while
          // the scan runs.
          if ((keyCode == Canvas.KEY_NUM0) && (!this.invading) && (this.phase != 3))
          {
            if (!this.menuActive)
            {
              if (!this.placing)
              {
                // The first press of a level starts the scan (phase 3), and tick opens the panel
                // when the scan finishes.
                if (this.phase == 0)
                {
                  this.phase = 3;
                  this.slideOffset = 0;
                }
                else
                {
                  // In any other phase only the map backdrop is selected.
                  this.phase = 1;
                }
                this.placing = false;
                return;
              }
              // With a weapon in hand, 0 cancels the placement without charging and reopens the
              // panel.
              this.placing = false;
              this.menuActive = true;
              return;
            }
            // With the panel open, 0 starts the wave: the map slides off in phase 2 while tick
            // begins spawning.
            this.invading = true;
            this.menuActive = false;
            this.placing = false;
            this.phase = 2;
            this.slideOffset = 0;
          }
          break;
        }
        // Key code -7 or pound on the score screen ends the game; anywhere else it toggles pause.
        if (this.scoreScreen)
        {
          this.gameOver = true;
          return;
        }
        this.paused = (!this.paused);
        return;
      }
      // Key code -6 or star on the score screen advances to the next level exactly as fire does.
      if (this.scoreScreen)
      {
        this.level += 1;
        if (this.level == 7) {
          this.gameOver = true;
        }
        this.slideOffset = 0;
        this.money += 500;
        this.enemies = new Enemy[this.spawnPointCount * (3 + this.level)];
        this.spawnIndex = (this.spawnTimer = this.nextSpawnPoint = 0);
        for (int i = 0; i < this.weaponCount; i++) {
          this.weapons[i].tracking = false;
        }
        this.invading = (this.scoreScreen = this.menuActive = this.placing = false);
        this.phase = 0;
        this.panelTimer = (this.scanTick = 0);
        return;
      }
      // Otherwise the game is paused and kept, and the display goes to the menu with Continue Game
      // as its first entry.
      this.fromMenu = true;
      this.paused = true;
      unloadImages();
      this.action.menu.loadImages();
      GameCanvas.mainItems[0] = "Continue Game";
      this.action.menu.selection = 0;
      this.action.menu.screen = 3;
      this.action.gameLoop.phase = 0;
      this.action.display.setCurrent(this.action.menu);
      return;
    }
  }
  
  // Enemies come in groups of (3 + level), each group from the next usable entry point.
  private void spawnEnemy(int slot)
  {
    // Once all 16 positions have been used up, each further call leaves its slot null.
    if (this.nextSpawnPoint < 16)
    {
      // The first member of a group skips positions marked -1 to reach the next usable one.
      if (slot % (3 + this.level) == 0)
      {
        while (this.spawnX[this.nextSpawnPoint] == -1) {
          if (this.nextSpawnPoint < 16)
          {
            this.nextSpawnPoint += 1;
            // Running out of positions returns with the slot still null, so no enemy comes from
            // it.
            if (this.nextSpawnPoint == 16) {
              return;
            }
          }
        }
        if (this.nextSpawnPoint < 16)
        {
          this.enemies[slot] = new Enemy(this.action);
          // Positions are kept in hundredths of a pixel, so map pixel 200 becomes 20000.
          this.enemies[slot].posX = (this.spawnX[this.nextSpawnPoint] * 100);
          this.enemies[slot].posY = (this.spawnY[this.nextSpawnPoint] * 100);
          this.enemies[slot].speed = 100;
          // Every enemy starts with speed 100. chooseHeading sets targetDirection, which is copied
          // into direction right away.
          this.enemies[slot].chooseHeading();
          this.enemies[slot].direction = this.enemies[slot].targetDirection;
          this.enemies[slot].active = true;
        }
      }
      else
      {
        // Later members of a group reuse its entry point without the -1 check, because the group's
        // first member already moved nextSpawnPoint onto a usable position.
        this.enemies[slot] = new Enemy(this.action);
        this.enemies[slot].posX = (this.spawnX[this.nextSpawnPoint] * 100);
        this.enemies[slot].posY = (this.spawnY[this.nextSpawnPoint] * 100);
        this.enemies[slot].speed = 100;
        this.enemies[slot].chooseHeading();
        this.enemies[slot].direction = this.enemies[slot].targetDirection;
        this.enemies[slot].active = true;
        // The last member, at index 2 + level within its group, moves on to the next position. For
        // example at level 0, slots 0-2 come from the first usable point, slot 2 advances, and
        // slot 3 skips -1 entries to find the next group's point.
        if (slot % (3 + this.level) == 2 + this.level) {
          this.nextSpawnPoint += 1;
        }
      }
    }
  }
  
  /**
   * Releasing any direction key stops cursor movement; other keys are ignored.
   */
  public final void keyReleased(int keyCode)
  {
    switch (getGameAction(keyCode))
    {
    case Canvas.UP: 
    case Canvas.KEY_NUM2: 
      this.moveDirection = -1;
      break;
    case Canvas.RIGHT: 
    case Canvas.KEY_NUM6: 
      this.moveDirection = -1;
      break;
    case Canvas.LEFT: 
    case Canvas.KEY_NUM4: 
      this.moveDirection = -1;
      break;
    case Canvas.DOWN: 
    case Canvas.KEY_NUM8: 
      this.moveDirection = -1;
    }
  }
  
  /**
   * Advances the game by one step and then always asks for a repaint. Timers, backdrop slides,
   * cursor movement, spawning and combat run only while no pause, score screen or game over is
   * showing.
   */
  public final void tick()
  {
    if ((!this.paused) && (!this.scoreScreen) && (!this.gameOver))
    {
      // The bombers warning ends after 30 ticks.
      if (this.bombersWarning)
      {
        this.warningTimer += 1;
        if (this.warningTimer == 30) {
          this.bombersWarning = false;
        }
      }
      // A blink lasts 10 ticks, then blinking is cleared.
      if (this.blinking)
      {
        this.blinkTimer += 1;
        if (this.blinkTimer == 10)
        {
          this.blinkTimer = 0;
          this.blinking = false;
        }
      }
      if (this.phase == 3)
      {
        // The background slides off in 24 steps of 10 and then stays at 240.
        if (this.slideOffset < 240) {
          this.slideOffset += 10;
        }
        this.scanTick += 1;
        // The scan lasts 175 ticks, after which the map is shown with the panel open for buying.
        if (this.scanTick >= 175)
        {
          this.phase = 1;
          this.menuActive = true;
        }
      }
      else if (this.phase == 2)
      {
        // Wave-start slide: after 24 steps of 10, the plain background (phase 0) takes over.
        this.slideOffset += 10;
        if (this.slideOffset >= 240) {
          this.phase = 0;
        }
      }
      // The cursor moves 10 pixels per tick. The view follows only inside a central band, y 100 to
      // 280 and x 140 to 240, so near either end the cursor moves while the view stays put.
      switch (this.moveDirection)
      {
      case 0: 
        if (this.cursorY > 0)
        {
          this.cursorY -= 10;
          // Tested after the move: going up from 110 to 100 scrolls, but from 100 to 90 does not.
          // Going down uses the mirror test, so the scroll always returns to where it started.
          if ((this.cursorY >= 100) && (this.cursorY < 280)) {
            this.scrollY -= 10;
          }
        }
        break;
      case 1: 
        // 370 is the last value that can step down, so the cursor stops at 380.
        if (this.cursorY < 380)
        {
          this.cursorY += 10;
          if ((this.cursorY > 100) && (this.cursorY <= 280)) {
            this.scrollY += 10;
          }
        }
        break;
      case 2: 
        if (this.cursorX < 380)
        {
          this.cursorX += 10;
          // Same rule across: each step that lands on 150 through 240 scrolls, so scrollX ranges
          // from -10 to 90.
          if ((this.cursorX > 140) && (this.cursorX <= 240)) {
            this.scrollX += 10;
          }
        }
        break;
      case 3: 
        if (this.cursorX > 0)
        {
          this.cursorX -= 10;
          if ((this.cursorX >= 140) && (this.cursorX < 240)) {
            this.scrollX -= 10;
          }
        }
        break;
      }
      // Wave in progress: spawn, fire weapons, move enemies, then check whether the wave is over.
      if (this.invading)
      {
        // One enemy every 40 ticks, until every slot has been handed to spawnEnemy.
        if (this.spawnIndex < this.enemies.length)
        {
          this.spawnTimer += 1;
          if (this.spawnTimer == 40)
          {
            spawnEnemy(this.spawnIndex);
            this.spawnTimer = 0;
            this.spawnIndex += 1;
          }
        }
        if (this.weaponCount != 0) {
          for (int i = 0; i < this.weaponCount; i++) {
            // A weapon with a shot or fire effect under way only advances it through update and
            // looks for no targets this tick.
            if ((this.weapons[i].flashing) || (this.weapons[i].finished))
            {
              this.weapons[i].update();
            }
            else if (this.weapons[i].kind == 5)
            {
              // jets strike every enemy in range at once
              this.weapons[i].x = this.weapons[i].savedX;
              this.weapons[i].y = this.weapons[i].savedY;
              // Every active, living enemy that has not reached its target and passes the jets'
              // hitTest loses the jets' power; any at zero health or below starts dying.
              for (int e = 0; e < this.spawnIndex; e++) {
                if ((this.enemies[e] != null) && (this.enemies[e].active) && (!this.enemies[e].dying) && (!this.enemies[e].targetReached) && 
                  (this.weapons[i].hitTest(this.enemies[e].posX / 100, this.enemies[e].posY / 100)))
                {
                  this.enemies[e].health -= this.weapons[i].power;
                  if (this.enemies[e].health <= 0) {
                    this.enemies[e].dying = true;
                  }
                }
              }
              // Unless the jets' hit counter is 3, they are moved to x = -50 after the strike.
              // Setting hitIndex to 0 then starts their fire effect.
              if (this.weapons[i].hits != 3) {
                this.weapons[i].x = -50;
              }
              this.weapons[i].flashing = true;
              this.weapons[i].hitIndex = 0;
            }
            else if (this.weapons[i].tracking)
            {
              // A tracking weapon first tries its last target again, and searches only if that
              // enemy is gone, dying, arrived or out of range.
              Enemy target = this.enemies[this.weapons[i].target];
              if ((target != null) && (target.active) && (!target.targetReached) && 
                (!target.dying) && (this.weapons[i].hitTest(target.posX / 100, target.posY / 100)))
              {
                // Restarting frames at 0 replays the muzzle flash and the small fire on the
                // target.
                this.weapons[i].flashing = true;
                this.weapons[i].frames = 0;
                target.health -= this.weapons[i].power;
                if (target.health <= 0) {
                  target.dying = true;
                }
              }
              else
              {
                for (int e = 0; e < this.spawnIndex; e++) {
                  // The !flashing test stops the search after the first hit, so one shot damages
                  // only the lowest-indexed eligible enemy in range.
                  if ((this.enemies[e] != null) && (this.enemies[e].active) && (!this.weapons[i].flashing) && 
                    (!this.enemies[e].dying) && (!this.enemies[e].targetReached) && 
                    (this.weapons[i].hitTest(this.enemies[e].posX / 100, this.enemies[e].posY / 100)))
                  {
                    this.weapons[i].target = e;
                    this.weapons[i].flashing = true;
                    this.weapons[i].frames = 0;
                    this.enemies[e].health -= this.weapons[i].power;
                    if (this.enemies[e].health <= 0) {
                      this.enemies[e].dying = true;
                    }
                  }
                }
              }
            }
            else
            {
              // An idle weapon takes the first eligible enemy in range, damages it and starts
              // tracking it.
              for (int e = 0; e < this.spawnIndex; e++) {
                if ((this.enemies[e] != null) && (this.enemies[e].active) && (!this.weapons[i].flashing) && 
                  (!this.enemies[e].dying) && (!this.enemies[e].targetReached) && 
                  (this.weapons[i].hitTest(this.enemies[e].posX / 100, this.enemies[e].posY / 100)))
                {
                  this.weapons[i].target = e;
                  this.weapons[i].tracking = true;
                  this.weapons[i].flashing = true;
                  this.weapons[i].frames = 0;
                  this.enemies[e].health -= this.weapons[i].power;
                  if (this.enemies[e].health <= 0) {
                    this.enemies[e].dying = true;
                  }
                }
              }
            }
          }
        }
        // Counts active enemies and lets each one move; slots never filled count as none.
        int alive = 0;
        for (int e = 0; e < this.enemies.length; e++) {
          if ((this.enemies[e] != null) && (this.enemies[e].active))
          {
            if (!this.enemies[e].active)
            {
              this.enemies[e] = null;
            }
            else
            {
              this.enemies[e].update();
              alive++;
            }
          }
        }
        // The wave ends once every slot has been handed to spawnEnemy and nothing is active,
        // including slots left null for lack of an entry point.
        if ((this.spawnIndex == this.enemies.length) && (alive == 0)) {
          this.scoreScreen = true;
        }
      }
      else if (this.panelTimer < 30)
      {
        // Between waves, tick only counts the level banner's 30 ticks here.
        this.panelTimer += 1;
      }
    }
    // Runs even when paused or on a result screen, so those early-return screens in paint are
    // still redrawn.
    repaint();
  }
}
