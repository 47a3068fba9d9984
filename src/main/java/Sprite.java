// This class maintains state for the weapons placed on the map: guns, launchers and fighter jets
public final class Sprite
{
    /**
     * For jets these are the current flight position rather than the placed position; the
     * constructor moves them off screen and update() advances x by 20 per tick.
     */
    int x, y;           // on-screen coordinates of sprite top left
    /**
     * The constructor gives each kind its power, and hitTest() and update() switch on this value
     * for hit ranges and flash lengths; a kind outside 0 to 5 keeps power 0 and never registers a
     * hit.
     */
    int kind;           // 0 = machine gun
                        // 1 = mortar
                        // 2 = missile launcher
                        // 3 = RPG rocket
                        // 4 = 105mm canon
                        // 5 = fighter jets

    int dir;            // direction index
    int target;         // index of the enemy it fires at
    /**
     * Starts at 0 in the constructor and is increased only by update() while flashing is true and
     * no hit animation is running; the stop checks compare it against a per-kind length.
     */
    int frames;         // tick counter while flashing
    /**
     * Set by the constructor: 1, 2, 5, 3 and 4 for kinds 0 to 4, and 20 for the jets.
     */
    int power;          // per-kind damage to an enemy's health
    /**
     * Written only for kind 5, holding the x and y passed to the constructor before the jets are
     * moved to their start point; other kinds leave them at 0.
     */
    int savedX, savedY; // original position of the jets
    /**
     * hitTest() sets it to 0 on a hit on the body, and update() then counts it up, one per tick,
     * to 25.
     */
    int hitIndex;       // hit animation counter, or -1 if not hit
    /**
     * update() increases it each time the jets pass x 240; while it is below 3, a finished hit
     * animation returns the jets to flying instead of setting finished.
     */
    int hits;           // for the jets, number of completed runs; 3 = finished

    boolean tracking;   // keeps firing at its target while in range
    /**
     * Set by update() when hitIndex reaches 25, unless the sprite is a jet with fewer than three
     * runs.
     */
    boolean finished;   // hit animation has completed
    /**
     * While true, update() advances frames and ends the flash after a per-kind number of ticks;
     * for the jets it also gates movement, and only the jets start with it set.
     */
    boolean flashing;


    /**
     * Builds a weapon at a map position; for kinds 0 to 4 it only sets power, while kind 5 is
     * moved off screen and starts flashing so update() runs its flight timer.
     */
    public Sprite(int x, int y, int kind, int dir)
    {
        this.x = x;
        this.y = y;
        this.frames = 0;
        // -1 keeps update() out of the hit-animation branch; any value from 0 up means the
        // animation is running.
        this.hitIndex = -1;     // not hit yet
        this.kind = kind;
        this.dir = dir; // compass direction
        this.tracking = false;
        this.finished = false;
        this.flashing = false;
        switch (kind)
        {
            case 0:
                this.power = 1;
                break; // machine gun
            case 1:
                this.power = 2;
                break; // mortar
            case 2:
                this.power = 5;
                break; // missile launcher
            case 3:
                this.power = 3;
                break; // RPG rocket
            case 4:
                this.power = 4;
                break; // 105mm canon
            case 5:
                // Saved before x and y are overwritten below, so the placed position is kept for
                // later use.
                this.savedX = this.x;       // remember the original position
                this.savedY = this.y;
                // From -50, update() adds 20 per tick, so it takes 15 moves to reach 250 and pass
                // the 240 limit: -30, -10, 10 and so on.
                this.x = -50;           // starts off screen on the left
                this.y = y - 10;
                this.hits = 0;          // number of completed runs
                // Without this, update() would never reach the jet branch, and the jets would stay
                // at x -50.
                this.flashing = true;
                this.power = 20;
                break;
        }
    }

    // Test if sprite exists at this position. A hit on the centre starts the hit animation;
    // a hit around it sets the matching direction. Returns true on either.
    final boolean hitTest(int x, int y)
    {
        // The probe is a 12 by 12 square with its top left at (x, y), and the body is the 10 by 10
        // square at (this.x, this.y); each test checks overlap, so y + 12 > this.y && y < this.y +
        // 10 means the probe's rows touch the body's rows. For kinds 0 to 4 the outer check lets
        // through a probe whose bottom-right corner (x + 12, y + 12) lies from R pixels before
        // this.x or this.y to R pixels past the body, where R is the band reach of that kind.
        switch (this.kind)
        {
            // The machine gun's reach is 25, so the outer box runs from this.x - 25 to this.x +
            // 35, both ends included.
            case 0: // machine gun
                // throw out obvious misses
                if (this.x - 25 <= x + 12 && this.x + 35 >= x + 12 && this.y - 25 <= y + 12 && this.y + 35 >= y + 12)
                {
                    // Only a hit on the body starts the hit animation; dir is not changed.
                    if (y + 12 > this.y && y < this.y + 10 && x + 12 > this.x && x < this.x + 10)
                    {
                        this.hitIndex = 0;
                        return true;
                    }// central weapon bitmap

                    // Twelve bands follow: three above, three on the left, three below and three
                    // on the right. The first match wins, and at each corner the two overlapping
                    // bands give the same value: 7 up-left, 0 above, 4 up-right, 3 left, 1 right,
                    // 6 down-left, 2 below, 5 down-right.
                    if (y + 12 > this.y - 25 && y < this.y && x + 12 > this.x - 18 && x < this.x - 3)
                    {
                        this.dir = 7;
                        return true;
                    }
                    // Example with the gun at (100,100) and the probe at (100,80): the corner
                    // (112,92) passes the outer box [75,135]; the body test fails because 92 is
                    // not more than 100; the up-left band fails because 100 is not below 97; this
                    // band matches because 92 > 75, 80 < 100, 112 > 97 and 100 < 113, so dir
                    // becomes 0.
                    if (y + 12 > this.y - 25 && y < this.y && x + 12 > this.x - 3 && x < this.x + 13)
                    {
                        this.dir = 0;
                        return true;
                    }
                    if (y + 12 > this.y - 25 && y < this.y && x + 12 > this.x + 13 && x < this.x + 28)
                    {
                        this.dir = 4;
                        return true;
                    }
                    // The left column is split at the same offsets as the top row (-18, -3, 13,
                    // 28), turned to run down the y axis.
                    if (y + 12 > this.y - 18 && y < this.y - 3 && x + 12 > this.x - 25 && x < this.x)
                    {
                        this.dir = 7;
                        return true;
                    }
                    if (y + 12 > this.y - 3 && y < this.y + 13 && x + 12 > this.x - 25 && x < this.x)
                    {
                        this.dir = 3;
                        return true;
                    }
                    if (y + 12 > this.y + 13 && y < this.y + 28 && x + 12 > this.x - 25 && x < this.x)
                    {
                        this.dir = 6;
                        return true;
                    }
                    // The bottom row starts at this.y + 10, the body's lower edge, while the top
                    // row ends at this.y, its upper edge; this makes the bands frame the 10 pixel
                    // body.
                    if (y + 12 > this.y + 10 && y < this.y + 35 && x + 12 > this.x - 18 && x < this.x - 3)
                    {
                        this.dir = 6;
                        return true;
                    }
                    if (y + 12 > this.y + 10 && y < this.y + 35 && x + 12 > this.x - 3 && x < this.x + 13)
                    {
                        this.dir = 2;
                        return true;
                    }
                    if (y + 12 > this.y + 10 && y < this.y + 35 && x + 12 > this.x + 13 && x < this.x + 28)
                    {
                        this.dir = 5;
                        return true;
                    }
                    // The right column likewise starts at this.x + 10, the body's right edge, and
                    // reaches out to the same 35 as the outer box.
                    if (y + 12 > this.y - 18 && y < this.y - 3 && x + 12 > this.x + 10 && x < this.x + 35)
                    {
                        this.dir = 4;
                        return true;
                    }
                    if (y + 12 > this.y - 3 && y < this.y + 13 && x + 12 > this.x + 10 && x < this.x + 35)
                    {
                        this.dir = 1;
                        return true;
                    }
                    if (y + 12 > this.y + 13 && y < this.y + 28 && x + 12 > this.x + 10 && x < this.x + 35)
                    {
                        this.dir = 5;
                        return true;
                    }
                }
                // A probe can pass the outer box and still match nothing. Example: gun at
                // (100,100), probe at (63,100): the corner (75,112) passes the inclusive outer
                // test, but the left bands need x + 12 > 75 strictly, and the other bands fail
                // too, so the method returns false.
                break;
            case 1: // mortar
                // Same layout as the machine gun, with a reach of 27 and band splits at -19, -3,
                // 13 and 29.
                if (this.x - 27 <= x + 12 && this.x + 37 >= x + 12 && this.y - 27 <= y + 12 && this.y + 37 >= y + 12)
                {
                    if (y + 12 > this.y && y < this.y + 10 && x + 12 > this.x && x < this.x + 10)
                    {
                        this.hitIndex = 0;
                        return true;
                    }

                    if (y + 12 > this.y - 27 && y < this.y && x + 12 > this.x - 19 && x < this.x - 3)
                    {
                        this.dir = 7;
                        return true;
                    }
                    if (y + 12 > this.y - 27 && y < this.y && x + 12 > this.x - 3 && x < this.x + 13)
                    {
                        this.dir = 0;
                        return true;
                    }
                    if (y + 12 > this.y - 27 && y < this.y && x + 12 > this.x + 13 && x < this.x + 29)
                    {
                        this.dir = 4;
                        return true;
                    }
                    if (y + 12 > this.y - 19 && y < this.y - 3 && x + 12 > this.x - 27 && x < this.x)
                    {
                        this.dir = 7;
                        return true;
                    }
                    if (y + 12 > this.y - 3 && y < this.y + 13 && x + 12 > this.x - 27 && x < this.x)
                    {
                        this.dir = 3;
                        return true;
                    }
                    if (y + 12 > this.y + 13 && y < this.y + 29 && x + 12 > this.x - 27 && x < this.x)
                    {
                        this.dir = 6;
                        return true;
                    }
                    if (y + 12 > this.y + 10 && y < this.y + 37 && x + 12 > this.x - 19 && x < this.x - 3)
                    {
                        this.dir = 6;
                        return true;
                    }
                    if (y + 12 > this.y + 10 && y < this.y + 37 && x + 12 > this.x - 3 && x < this.x + 13)
                    {
                        this.dir = 2;
                        return true;
                    }
                    if (y + 12 > this.y + 10 && y < this.y + 37 && x + 12 > this.x + 13 && x < this.x + 29)
                    {
                        this.dir = 5;
                        return true;
                    }
                    if (y + 12 > this.y - 19 && y < this.y - 3 && x + 12 > this.x + 10 && x < this.x + 37)
                    {
                        this.dir = 4;
                        return true;
                    }
                    if (y + 12 > this.y - 3 && y < this.y + 13 && x + 12 > this.x + 10 && x < this.x + 37)
                    {
                        this.dir = 1;
                        return true;
                    }
                    if (y + 12 > this.y + 13 && y < this.y + 29 && x + 12 > this.x + 10 && x < this.x + 37)
                    {
                        this.dir = 5;
                        return true;
                    }
                }
                break;
            case 2: // missile launcher
                // The widest ground reach: 45, with the band splits moved out to -33, -8, 18 and
                // 43.
                if (this.x - 45 <= x + 12 && this.x + 55 >= x + 12 && this.y - 45 <= y + 12 && this.y + 55 >= y + 12)
                {
                    if (y + 12 > this.y && y < this.y + 10 && x + 12 > this.x && x < this.x + 10)
                    {
                        this.hitIndex = 0;
                        return true;
                    }

                    if (y + 12 > this.y - 45 && y < this.y && x + 12 > this.x - 33 && x < this.x - 8)
                    {
                        this.dir = 7;
                        return true;
                    }
                    if (y + 12 > this.y - 45 && y < this.y && x + 12 > this.x - 8 && x < this.x + 18)
                    {
                        this.dir = 0;
                        return true;
                    }
                    if (y + 12 > this.y - 45 && y < this.y && x + 12 > this.x + 18 && x < this.x + 43)
                    {
                        this.dir = 4;
                        return true;
                    }
                    if (y + 12 > this.y - 33 && y < this.y - 8 && x + 12 > this.x - 45 && x < this.x)
                    {
                        this.dir = 7;
                        return true;
                    }
                    if (y + 12 > this.y - 8 && y < this.y + 18 && x + 12 > this.x - 45 && x < this.x)
                    {
                        this.dir = 3;
                        return true;
                    }
                    if (y + 12 > this.y + 18 && y < this.y + 43 && x + 12 > this.x - 45 && x < this.x)
                    {
                        this.dir = 6;
                        return true;
                    }
                    if (y + 12 > this.y + 10 && y < this.y + 55 && x + 12 > this.x - 33 && x < this.x - 8)
                    {
                        this.dir = 6;
                        return true;
                    }
                    if (y + 12 > this.y + 10 && y < this.y + 55 && x + 12 > this.x - 8 && x < this.x + 18)
                    {
                        this.dir = 2;
                        return true;
                    }
                    if (y + 12 > this.y + 10 && y < this.y + 55 && x + 12 > this.x + 18 && x < this.x + 43)
                    {
                        this.dir = 5;
                        return true;
                    }
                    if (y + 12 > this.y - 33 && y < this.y - 8 && x + 12 > this.x + 10 && x < this.x + 55)
                    {
                        this.dir = 4;
                        return true;
                    }
                    if (y + 12 > this.y - 8 && y < this.y + 18 && x + 12 > this.x + 10 && x < this.x + 55)
                    {
                        this.dir = 1;
                        return true;
                    }
                    if (y + 12 > this.y + 18 && y < this.y + 43 && x + 12 > this.x + 10 && x < this.x + 55)
                    {
                        this.dir = 5;
                        return true;
                    }
                }
                break;
            case 3: // RPG rocket
                // Reach 33, with band splits at -24, -5, 15 and 34.
                if (this.x - 33 <= x + 12 && this.x + 43 >= x + 12 && this.y - 33 <= y + 12 && this.y + 43 >= y + 12)
                {
                    if (y + 12 > this.y && y < this.y + 10 && x + 12 > this.x && x < this.x + 10)
                    {
                        this.hitIndex = 0;
                        return true;
                    }

                    if (y + 12 > this.y - 33 && y < this.y && x + 12 > this.x - 24 && x < this.x - 5)
                    {
                        this.dir = 7;
                        return true;
                    }
                    if (y + 12 > this.y - 33 && y < this.y && x + 12 > this.x - 5 && x < this.x + 15)
                    {
                        this.dir = 0;
                        return true;
                    }
                    if (y + 12 > this.y - 33 && y < this.y && x + 12 > this.x + 15 && x < this.x + 34)
                    {
                        this.dir = 4;
                        return true;
                    }
                    if (y + 12 > this.y - 24 && y < this.y - 5 && x + 12 > this.x - 33 && x < this.x)
                    {
                        this.dir = 7;
                        return true;
                    }
                    if (y + 12 > this.y - 5 && y < this.y + 15 && x + 12 > this.x - 33 && x < this.x)
                    {
                        this.dir = 3;
                        return true;
                    }
                    if (y + 12 > this.y + 15 && y < this.y + 34 && x + 12 > this.x - 33 && x < this.x)
                    {
                        this.dir = 6;
                        return true;
                    }
                    if (y + 12 > this.y + 10 && y < this.y + 43 && x + 12 > this.x - 24 && x < this.x - 5)
                    {
                        this.dir = 6;
                        return true;
                    }
                    if (y + 12 > this.y + 10 && y < this.y + 43 && x + 12 > this.x - 5 && x < this.x + 15)
                    {
                        this.dir = 2;
                        return true;
                    }
                    if (y + 12 > this.y + 10 && y < this.y + 43 && x + 12 > this.x + 15 && x < this.x + 34)
                    {
                        this.dir = 5;
                        return true;
                    }
                    if (y + 12 > this.y - 24 && y < this.y - 5 && x + 12 > this.x + 10 && x < this.x + 43)
                    {
                        this.dir = 4;
                        return true;
                    }
                    if (y + 12 > this.y - 5 && y < this.y + 15 && x + 12 > this.x + 10 && x < this.x + 43)
                    {
                        this.dir = 1;
                        return true;
                    }
                    if (y + 12 > this.y + 15 && y < this.y + 34 && x + 12 > this.x + 10 && x < this.x + 43)
                    {
                        this.dir = 5;
                        return true;
                    }
                }
                break;
            case 4: // 105mm canon
                // Reach 41, with band splits at -30, -7, 17 and 40.
                if (this.x - 41 <= x + 12 && this.x + 51 >= x + 12 && this.y - 41 <= y + 12 && this.y + 51 >= y + 12)
                {
                    if (y + 12 > this.y && y < this.y + 10 && x + 12 > this.x && x < this.x + 10)
                    {
                        this.hitIndex = 0;
                        return true;
                    }

                    if (y + 12 > this.y - 41 && y < this.y && x + 12 > this.x - 30 && x < this.x - 7)
                    {
                        this.dir = 7;
                        return true;
                    }
                    if (y + 12 > this.y - 41 && y < this.y && x + 12 > this.x - 7 && x < this.x + 17)
                    {
                        this.dir = 0;
                        return true;
                    }
                    if (y + 12 > this.y - 41 && y < this.y && x + 12 > this.x + 17 && x < this.x + 40)
                    {
                        this.dir = 4;
                        return true;
                    }
                    if (y + 12 > this.y - 30 && y < this.y - 7 && x + 12 > this.x - 41 && x < this.x)
                    {
                        this.dir = 7;
                        return true;
                    }
                    if (y + 12 > this.y - 7 && y < this.y + 17 && x + 12 > this.x - 41 && x < this.x)
                    {
                        this.dir = 3;
                        return true;
                    }
                    if (y + 12 > this.y + 17 && y < this.y + 40 && x + 12 > this.x - 41 && x < this.x)
                    {
                        this.dir = 6;
                        return true;
                    }
                    if (y + 12 > this.y + 10 && y < this.y + 51 && x + 12 > this.x - 30 && x < this.x - 7)
                    {
                        this.dir = 6;
                        return true;
                    }
                    if (y + 12 > this.y + 10 && y < this.y + 51 && x + 12 > this.x - 7 && x < this.x + 17)
                    {
                        this.dir = 2;
                        return true;
                    }
                    if (y + 12 > this.y + 10 && y < this.y + 51 && x + 12 > this.x + 17 && x < this.x + 40)
                    {
                        this.dir = 5;
                        return true;
                    }
                    if (y + 12 > this.y - 30 && y < this.y - 7 && x + 12 > this.x + 10 && x < this.x + 51)
                    {
                        this.dir = 4;
                        return true;
                    }
                    if (y + 12 > this.y - 7 && y < this.y + 17 && x + 12 > this.x + 10 && x < this.x + 51)
                    {
                        this.dir = 1;
                        return true;
                    }
                    if (y + 12 > this.y + 17 && y < this.y + 40 && x + 12 > this.x + 10 && x < this.x + 51)
                    {
                        this.dir = 5;
                        return true;
                    }
                }
                break;
            case 5: // fighter jets
                // The jets use only a square test around their current flight position, with reach
                // 80, and change no field, so a hit neither starts the hit animation nor sets dir.
                if (this.x - 80 <= x + 12 && this.x + 90 >= x + 12 && this.y - 80 <= y + 12 && this.y + 90 >= y + 12)
                    return true;
                else
                    return false;
        }
        // Reached by kinds 0 to 4 when no region matched, and by any kind outside 0 to 5.
        return false;
    }

    /**
     * Advances one tick. The hit animation takes priority: while hitIndex is 0 or more, frames
     * does not count and the jets do not move.
     */
    final void update()
    {
        if (hitIndex >= 0 )
        {
            hitIndex++;
            // A hit started at 0 reaches 25 on the 25th call. The test is an equality, so finished
            // is set once, and later calls keep raising hitIndex past 25 while finished stays
            // true.
            if (hitIndex == 25)
                if (kind == 5 && hits < 3)
                    hitIndex = -1;
                else
                    finished = true;
        }
        else if (flashing)
        {
            // frames counts only ticks spent flashing with no hit running, so a hit animation
            // pauses the flash timer.
            frames++;
            // Flash lengths in ticks are 18 for the gun, mortar and RPG, 12 for the launcher and
            // 15 for the cannon; each flash ends on the tick frames equals that value.
            switch (kind)
            {
                case 0: // machine gun
                    if (frames == 18) flashing = false;
                    break;
                case 1: // mortar
                    if (frames == 18) flashing = false;
                    break;
                case 2: // missile launcher
                    if (frames == 12) flashing = false;
                    break;
                case 3: // RPG rocket
                    if (frames == 18) flashing = false;
                    break;
                case 4: // 105mm canon
                    if (frames == 15) flashing = false;
                    break;
                case 5: // fighter jets
                    // On the first run the jets wait until frames reaches 200, that is 200
                    // flashing ticks after construction, and then fly 20 pixels per tick. Before
                    // that, the else branch does nothing, because hits is still 0.
                    if (hits == 0 && frames >= 200)
                    {
                        x += 20; // fly the jets across the screen
                        if (x > 240)
                        {
                            // Passing 240 ends the run: hits goes from 0 to 1, and clearing
                            // flashing stops all movement in update() until flashing is set again.
                            hits++; // off screen: run completed
                            flashing = false;
                        }
                    }
                    else
                    {
                        // Runs 2 and 3 take place only while flashing is true again. Once hits
                        // reaches 3, movement stops here, and the next finished hit animation sets
                        // finished instead of resetting hitIndex.
                        if (hits > 0 && hits != 3 && hitIndex < 0)
                        {
                            x += 20; // fly the jets across the screen
                            if (x > 240)
                            {
                                hits++; // off screen: run completed
                                flashing = false;
                            }
                        }
                    }
                    break;
            }
        }
    }
}
