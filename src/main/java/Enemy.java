/*
 * One enemy vehicle that drives over a map image toward the map centre, with positions in
 * hundredths of a pixel. Only pure red map pixels count as road. update runs once per tick: it
 * plays the death animation, turns the sprite one step at a time toward targetDirection, steers
 * straight for pixel (200,200) inside the central square, and otherwise calls findRoute. findRoute
 * picks a heading with chooseHeading, projects a point with projectTarget and probes it with
 * isPathAt. When that point is not road, it fans the angle out to either side. An enemy that
 * reaches the core raises the game's damage or ends the game. midlet.game must already exist when
 * an enemy is built, because the constructor reads its random and level.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy 
{
    /**
     * One-element buffer for getRGB; isPathAt allocates it on entry and drops it on return.
     */
    int[] pixel;
       RapidAction midlet;
       int maxHealth;
       boolean active = false;
       boolean dying;
       boolean paused = false;
       int health;
       int frame;
       /**
        * Fixed point in hundredths of a pixel, so 20000 means pixel 200.
        */
       int posX;
       int posY;
       int speed;
       /**
        * Degrees clockwise from screen-up: 0 is up, 90 right, 180 down, 270 left.
        */
       int angle;
       int attempts;
       int turnCounter;
       /**
        * Sprite index 0..11 that wraps around; 0 is up, 3 right, 6 down, 9 left.
        */
       int direction;
       int kind;
       int targetDirection;
       boolean targetReached = false;
       int baseAngle;
       int ticks;
       int searchStep;
       int targetX;
       int targetY;
       int savedX;
       int savedY;
       int savedAngle;

    public Enemy(RapidAction rapidaction)
    {
        midlet = rapidaction;
        // The kind is the absolute value of a random int modulo 3. Health grows with the level;
        // for example kind 1 on level 3 gets 10 + 6 = 16. Position, speed and heading keep their
        // default 0 here.
        switch(Math.abs(midlet.game.random.nextInt() % 3))
        {
        case 0:
            kind = 0;
            maxHealth = health = 5 + 2 * midlet.game.level;
            break;

        case 1:
            kind = 1;
            maxHealth = health = 10 + 2 * midlet.game.level;
            break;

        case 2:
            kind = 2;
            maxHealth = health = 15 + 2 * midlet.game.level;
            break;
            
            default:
        }
        frame = 0;
        dying = false;
    }

    public final void drawExplosion(Graphics graphics, int scrollX, int scrollY)
    {
        // frame runs up to 25 while dying, so frame / 4 picks fire images 0..6. The -7 offset
        // centres the blast on the vehicle. Anchor 20 is TOP | LEFT.
        graphics.drawImage(midlet.game.fireFrames[frame / 4], posX / 100 - scrollX - 7, posY / 100 - scrollY - 7, 20);
    }

    public final void draw(Graphics graphics, int scrollX, int scrollY)
    {
        switch(kind)
        {
        case 0:
            // direction selects one of the 12 rotated frames of the kind's sprite set.
            graphics.drawImage(midlet.game.jeepFrames[direction], posX / 100 - scrollX, posY / 100 - scrollY, 20);
            break;

        case 1:
            graphics.drawImage(midlet.game.tankerFrames[direction], posX / 100 - scrollX, posY / 100 - scrollY, 20);
            break;

        case 2:
            graphics.drawImage(midlet.game.truckFrames[direction], posX / 100 - scrollX, posY / 100 - scrollY, 20);
            break;
            
            default:
        }
        if(health > 0)
        {
            graphics.setColor(0, 0, 0);
            // A 10-pixel black bar sits 3 pixels above the sprite. The red part's width is the
            // health percentage divided by 10; for example 7 of 10 health gives 70, then 7 pixels.
            graphics.fillRect(posX / 100 - scrollX - 1, posY / 100 - scrollY - 3, 10, 2);
            graphics.setColor(0xff, 0, 0);
            graphics.fillRect(posX / 100 - scrollX - 1, posY / 100 - scrollY - 3, ((health * 100) /maxHealth)/10, 2);
        }
    }

    // Returns true if any pixel of the 3x3 area at the given position is pure red in the map image
    private boolean isPathAt(int x, int y)
    {
        pixel = new int[1];
        for(int k = 0; k < 3; k++)
        {
            for(int l = 0; l < 3; l++)
            {
                if(x / 100 + l >= 0 && x / 100 + l <= 40000 && y / 100 + k >= 0 && y / 100 + k <= 40000)
                {
                    try
                    {
                        // Reading outside the image makes getRGB throw, and the catch treats that
                        // pixel as not road.
                        midlet.game.levelMap.getRGB(pixel, 0, 1, x / 100 + l, y / 100 + k, 1, 1);
                        // Only fully opaque pure red (ARGB 0xffff0000) counts as road.
                        if(pixel[0] != 0xffff0000)
                        {
                            continue;
                        }
                        pixel = null;
                        return true;
                    }
                    catch(Exception exception) { }
                }
            }

        }
        pixel = null;
		return false;
    }

    /**
     * Sets targetX/targetY to a point distance units along angle. It splits distance linearly by
     * (distance / 90) per degree instead of using trigonometry. For example, angle 45 and distance
     * 600 give 6 * 45 = 270 on each axis, so the point is (x+270, y-270). distance under 90 yields
     * zero offset for non-axis angles. Within 30 degrees of an axis, angle and targetDirection
     * snap to that axis. In the middle third of a quadrant they are left as they were. savedAngle
     * keeps the angle before snapping.
     */
    private void projectTarget(int distance)
    {
        // The >330 branch can store 360; this turns it back to 0 on the next call.
        if(angle == 360)
            angle = 0;
        savedAngle = angle;
        if(angle == 0)
        {
            targetX = posX;
            targetY = posY - distance;
            targetDirection = 0;
            return;
        }
        if(angle > 0 && angle < 90)
        {
            targetX = posX + (distance / 90) * angle;
            targetY = posY - (distance / 90) * (90 - angle);
            if(angle <= 30)
            {
                targetDirection = 0;
                angle = 0;
                return;
            }
            if(angle > 60)
            {
                targetDirection = 3;
                angle = 90;
                return;
            }
        } else
        if(angle == 90)
        {
            targetX = posX + distance;
            targetY = posY;
            targetDirection = 3;
            return;
        }
        if(angle > 90 && angle < 180)
        {
            targetX = posX + (distance / 90) * (180 - angle);
            targetY = posY + (distance / 90) * (angle - 90);
            if(angle <= 120)
            {
                targetDirection = 3;
                angle = 90;
                return;
            }
            if(angle > 150)
            {
                targetDirection = 6;
                angle = 180;
                return;
            }
        } else
        if(angle == 180)
        {
            targetX = posX;
            targetY = posY + distance;
            targetDirection = 6;
            return;
        }
        if(angle > 180 && angle < 270)
        {
            targetX = posX - (distance / 90) * (angle - 180);
            targetY = posY + (distance / 90) * (270 - angle);
            if(angle <= 210)
            {
                targetDirection = 6;
                angle = 180;
                return;
            }
            if(angle > 240)
            {
                targetDirection = 9;
                angle = 270;
                return;
            }
        } else
        if(angle == 270)
        {
            targetX = posX - distance;
            targetY = posY;
            targetDirection = 9;
            return;
        }
        if(angle > 270 && angle < 360)
        {
            targetX = posX - (distance / 90) * (360 - angle);
            targetY = posY - (distance / 90) * (angle - 270);
            if(angle <= 300)
            {
                targetDirection = 9;
                angle = 270;
                return;
            }
            if(angle > 330)
            {
                targetDirection = 0;
                angle = 360;
                return;
            }
        }
    }

    /**
     * Splits the 400-pixel map into an outer ring (under 80 or over 320 pixels) and an inner ring
     * (80..320 pixels). It aims at the centre by region. For example, (5000, 5000) lies in the
     * top-left corner and gets angle 135 (down-right) with sprite 4. A position that matches no
     * branch keeps its current angle and targetDirection.
     */
    final void chooseHeading()
    {
        if(posX < 8000 && posY < 8000 || posX >= 8000 && posX < 16000 && posY >= 8000 && posY < 16000)
        {
            angle = 135;
            targetDirection = 4;
        } else
        if(posX >= 8000 && posX <= 32000 && posY < 8000 || posX >= 16000 && posX <= 24000 && posY >= 8000 && posY < 16000)
        {
            angle = 180;
            targetDirection = 6;
        } else
        if(posX > 32000 && posY < 8000 || posX > 24000 && posX <= 32000 && posY >= 8000 && posY < 16000)
        {
            angle = 225;
            targetDirection = 7;
        } else
        if(posY >= 8000 && posY <= 32000 && posX < 8000 || posX >= 8000 && posX < 16000 && posY >= 16000 && posY <= 24000)
        {
            angle = 90;
            targetDirection = 3;
        } else
        if(posY > 32000 && posX < 8000 || posX >= 8000 && posX < 16000 && posY > 24000 && posY <= 32000)
        {
            angle = 45;
            targetDirection = 1;
        } else
        if(posY >= 8000 && posY <= 32000 && posX > 32000 || posX > 24000 && posX <= 32000 && posY >= 16000 && posY <= 24000)
        {
            angle = 270;
            targetDirection = 9;
        } else
        if(posY > 32000 && posX > 32000 || posX > 24000 && posX <= 32000 && posY > 24000 && posY < 32000)
        {
            angle = 315;
            targetDirection = 10;
        } else
        if(posX >= 8000 && posX <= 32000 && posY > 32000 || posX >= 16000 && posX <= 24000 && posY > 24000 && posY <= 32000)
        {
            angle = 0;
            targetDirection = 0;
        }
        savedAngle = angle;
    }

    private void findRoute()
    {
        boolean done = false;
        // Each call restarts from the heading stored by the last projectTarget or chooseHeading.
        angle = savedAngle;
        baseAngle = angle;
        savedX = posX;
        savedY = posY;
        if(posX < 10000 && posY < 10000 && posX > 30000 && posY > 30000)
        {
            if(++ticks >= 100)
            {
                active = false;
                dying = true;
                frame = 26;
            }
        } else
        {
            // ticks counts findRoute calls; after 400 the enemy is switched to dying with frame
            // 26.
            if(++ticks >= 400)
            {
                active = false;
                dying = true;
                frame = 26;
            }
        }
        // The first try takes the heading straight toward the centre and probes 6 steps ahead.
        chooseHeading();
        projectTarget(speed * 6);
        if(targetX > 0 && targetY > 0 && targetX < 40000 && targetY < 40000 && isPathAt(targetX, targetY))
        {
            posX = savedX;
            posY = savedY;
            // This second projection, one speed step long, is the actual move. It also snaps angle
            // and targetDirection for the turn logic in update.
            projectTarget(speed);
            attempts = 0;
            posX = targetX;
            posY = targetY;
            searchStep = 0;
            return;
        }
        posX = savedX;
        posY = savedY;
        // The fallback starts from the previous heading and keeps the current sprite direction as
        // the target.
        angle = baseAngle;
        targetDirection = direction;
        while(!done)
        {
            // Probes 11 steps ahead; a longer look-ahead than the first try.
            projectTarget(speed * 11);
            if(targetX > 0 && targetY > 0 && targetX < 40000 && targetY < 40000 && isPathAt(targetX, targetY))
            {
                posX = savedX;
                posY = savedY;
                projectTarget(speed);
                attempts = 0;
                posX = targetX;
                posY = targetY;
                searchStep = 0;
                done = true;
            } else
            {
                posX = savedX;
                posY = savedY;
                // Fans out to alternate sides by 5 * searchStep / 2 degrees: +2, -5, +7, -10 and
                // so on, up to +77 at step 31. searchStep lasts across calls and is reset after
                // every move.
                if(searchStep <= 30)
                {
                    searchStep++;
                    if(searchStep % 2 == 0)
                        angle = baseAngle - (5 * searchStep) / 2;
                    else
                        angle = baseAngle + (5 * searchStep) / 2;
                    if(angle >= 360)
                        angle -= 360;
                    else
                    if(angle < 0)
                        angle = 360 + angle;
                } else
                if(targetX > 8000 && targetY > 8000 && targetX < 32000 && targetY < 32000)
                {
                    posX = savedX;
                    posY = savedY;
                    chooseHeading();
                    attempts++;
                    if(attempts >= 50)
                    {
                        active = false;
                        dying = true;
                        frame = 26;
                    } else
                    {
                        projectTarget(speed);
                        posX = targetX;
                        posY = targetY;
                        searchStep = 0;
                    }
                    done = true;
                } else
                if(targetX > 500 && targetY > 500 && targetX < 39500 && targetY < 39500)
                {
                    posX = savedX;
                    posY = savedY;
                    angle = baseAngle;
                    targetDirection = direction;
                    attempts++;
                    if(attempts >= 50)
                    {
                        active = false;
                        dying = true;
                        frame = 26;
                    } else
                    {
                        projectTarget(speed);
                        posX = targetX;
                        posY = targetY;
                        searchStep = 0;
                    }
                    done = true;
                } else
                {
                    posX = savedX;
                    posY = savedY;
                    angle = baseAngle;
                    targetDirection = direction;
                    attempts++;
                    if(attempts >= 50)
                    {
                        active = false;
                        dying = true;
                        frame = 26;
                    } else
                    {
                        projectTarget(speed);
                        posX = targetX;
                        posY = targetY;
                        searchStep = 0;
                    }
                    done = true;
                }
            }
        }

    }

    final void update()
    {
        // The death animation advances one frame per tick and deactivates the enemy at frame 25.
        if(dying)
        {
            frame++;
            if(frame == 25)
            {
                active = false;
                return;
            }
        } else
        if(!paused)
        {
            // While the sprite is not facing targetDirection, the enemy does not move. Every third
            // tick it rotates one step, crossing the 11/0 wrap when that is shorter. For example,
            // direction 1 with target 10 goes 1, 0, 11, 10.
            if(direction != targetDirection)
            {
                if(++turnCounter == 3)
                {
                    if(targetDirection >= 9 && direction < 3)
                    {
                        direction--;
                        if(direction == -1)
                            direction = 11;
                    } else
                    if(targetDirection <= 3 && direction > 9)
                    {
                        direction++;
                        if(direction == 12)
                            direction = 0;
                    } else
                    if(direction < targetDirection)
                        direction++;
                    else
                    if(direction > targetDirection)
                        direction--;
                    turnCounter = 0;
                    return;
                }
            } else
            if(posX >= 13500 && posX <= 26500 && posY >= 13500 && posY < 26500)
            {
                if(posX / 100 < 200)
                {
                    posX += speed;
                    // After targetReached is set, the heading stops changing, so the sprite keeps
                    // its last facing.
                    if(!targetReached)
                    {
                        angle = 90;
                        targetDirection = 3;
                    }
                } else
                if(posX / 100 > 200)
                {
                    posX -= speed;
                    if(!targetReached)
                    {
                        angle = 270;
                        targetDirection = 9;
                    }
                } else
                if(posY / 100 < 200)
                {
                    posY += speed;
                    if(!targetReached)
                    {
                        angle = 180;
                        targetDirection = 6;
                    }
                } else
                if(posY / 100 > 200)
                {
                    posY -= speed;
                    if(!targetReached)
                    {
                        angle = 0;
                        targetDirection = 0;
                    }
                } else
                {
                    // The enemy leaves play when it sits exactly on pixel (200,200).
                    active = false;
                    dying = false;
                    frame = 26;
                }
                // The first entry into the 179..223-pixel core hurts the base once. Damage rises
                // by 4 while below 80; for example 76 becomes 80. An arrival at 80 or more sets
                // gameOver instead.
                if(posX >= 17900 && posX <= 22300 && posY >= 17900 && posY < 22300 && !targetReached)
                {
                    targetReached = true;
                    if(midlet.game.damage < 80)
                    {
                        midlet.game.damage += 4;
                        midlet.game.blinking = true;
                        midlet.game.blinkTimer = 0;
                        return;
                    } else
                    {
                        midlet.game.gameOver = true;
                        return;
                    }
                }
            } else
            {
                // Outside the central square, the enemy follows the map road toward the centre.
                findRoute();
            }
        }
    }
}
