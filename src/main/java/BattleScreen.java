/*
 * Runs one battle on a MIDP canvas. enterBattle loads the battle art and sets the enemy count, HP,
 * rewards and per-hit damage from game.mapId and the enemy type. paint then draws one frame per
 * call, with phase choosing the screen and stepCounter the animation step, and most animated steps
 * end with a 50 ms sleep. After drawing, handleInput takes at most one held-key flag from the
 * GameCanvas to move a cursor or change phase. The player's hit lands once in paintHitResult,
 * guarded by damageShown, and the enemies' counterattack lands in paintDamage, guarded by
 * hitPending. Each exit from a battle calls releaseImages and sets game.state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen
{

    /**
     * damage and phase start at zero. paint and its helpers read images and positions that only
     * enterBattle fills in, so enterBattle runs before the first paint.
     */
    public BattleScreen(GameCanvas gamecanvas)
    {
        damage = 0;
        game = gamecanvas;
        phase = 0;
    }

    /**
     * i is the enemy type: it names the sprite, indexes expTable and picks the damage case 1..6.
     * flag becomes compactMenu, which adds a fourth command-menu entry.
     */
    public final void enterBattle(int i, boolean flag)
    {
        // The loading flag and a repaint come before the slow image loads, and the flag is cleared
        // only as the last step of this method.
        GameCanvas.loading = true;
        game.repaint();
        // The overworld sheets are dropped and a collection requested before the battle images
        // load, so both sets need not be held at once; releaseImages loads them back.
        game.heroSheet = null;
        game.npcSheet = null;
        System.gc();
        compactMenu = flag;
        handImage = GameCanvas.loadImage("hand");
        menuImage = GameCanvas.loadImage("zhandoucaidan");
        heroImage = GameCanvas.loadImage("herogongji");
        projectileImage = GameCanvas.loadImage("zidan");
        helperImage = GameCanvas.loadImage("laifu");
        effectImage = GameCanvas.loadImage("bo");
        // The enemy sprite name is built from the type: i = 3 loads "g3".
        enemyImage = GameCanvas.loadImage("g" + i);
        // Maps 4 and 5 share one background, and any other mapId leaves backgroundImage as it was.
        switch(game.mapId)
        {
        case 1:
            backgroundImage = GameCanvas.loadImage("zhandou1");
            break;

        case 2:
            backgroundImage = GameCanvas.loadImage("zhandou2");
            break;

        case 3:
            backgroundImage = GameCanvas.loadImage("zhandou3");
            break;

        case 4:
        case 5:
            backgroundImage = GameCanvas.loadImage("zhandou5");
            break;

        case 6:
            backgroundImage = GameCanvas.loadImage("zhandou6");
            break;
        }
        // Only the first enemy's flag is cleared here. Each branch below sets rightDestroyed, and
        // that decides whether a second enemy takes part.
        leftDestroyed = false;
        // Maps 1 to 3 and the listed map and type pairs always give one enemy with HP 40 + level.
        // nextInt() >>> 1 clears the sign bit, so the remainder is never negative. On map 1 coins
        // come out as 8..12.
        if(game.mapId == 1)
        {
            rightDestroyed = true;
            hasSecondary = false;
            expGain = expTable[i];
            coinGain = (byte)((game.random.nextInt() >>> 1) % 5 + 8);
            maxHp = hp = (short)(40 + game.level);
        } else
        if(game.mapId == 2)
        {
            rightDestroyed = true;
            hasSecondary = false;
            expGain = expTable[i];
            // Five possible remainders plus 12 gives 12..16 coins.
            coinGain = (byte)((game.random.nextInt() >>> 1) % 5 + 12);
            maxHp = hp = (short)(40 + game.level);
        } else
        if(game.mapId == 3)
        {
            rightDestroyed = true;
            hasSecondary = false;
            expGain = expTable[i];
            // Seven possible remainders plus 16 gives 16..22 coins.
            coinGain = (byte)((game.random.nextInt() >>> 1) % 7 + 16);
            maxHp = hp = (short)(40 + game.level);
        } else
        if(game.mapId == 5 && i == 4)
        {
            rightDestroyed = true;
            hasSecondary = false;
            expGain = expTable[i];
            coinGain = 30;
            maxHp = hp = (short)(40 + game.level);
        } else
        if(game.mapId == 6 && i == 5)
        {
            rightDestroyed = true;
            hasSecondary = false;
            expGain = expTable[i];
            coinGain = (byte)((game.random.nextInt() >>> 1) % 7 + 16);
            maxHp = hp = (short)(40 + game.level);
        } else
        if(game.mapId == 6 && i == 6)
        {
            rightDestroyed = true;
            hasSecondary = false;
            expGain = expTable[i];
            coinGain = 50;
            maxHp = hp = (short)(40 + game.level);
        } else
        {
            // A coin flip: an even value gives one enemy, an odd value gives a pair with doubled
            // experience and coins.
            if((game.random.nextInt() >>> 1) % 2 == 0)
            {
                rightDestroyed = true;
                hasSecondary = false;
                expGain = expTable[i];
                coinGain = (byte)((game.random.nextInt() >>> 1) % 7 + 16);
            } else
            {
                rightDestroyed = false;
                hasSecondary = true;
                // Experience doubles by a shift, e.g. expTable[3] = 10 becomes 20.
                expGain = (byte)(expTable[i] << 1);
                // + binds tighter than <<, so coins are (0..6 + 16) * 2, that is 32..44, which
                // still fits the byte cast.
                coinGain = (byte)((game.random.nextInt() >>> 1) % 7 + 16 << 1);
            }
            // Both enemies share maxHp, and altHp is set only on this path. Example: i = 3 at
            // level 5 gives 40 + 24 + 5 = 69 for each enemy.
            maxHp = hp = altHp = (short)(40 + (i << 3) + game.level);
        }
        // positionHero must run first because placeEnemy reads heroY. Both read image
        // heights, so they must follow the loads.
        positionHero();
        placeEnemy();
        // Enemy damage is a base for the type plus i minus the hero's defense, e.g. i = 2 with
        // defense 4 gives 8 + 2 - 4 = 6. A result of zero or less is shown as 0 by paintDamage and
        // not subtracted. Types 4 and 6 set isBoss, which moves the attack sprite onto the hero.
        switch(i)
        {
        case 1:
            isBoss = false;
            damage = (byte)(5 + i - game.defense);
            break;

        case 2:
            isBoss = false;
            damage = (byte)(8 + i - game.defense);
            break;

        case 3:
            isBoss = false;
            damage = (byte)(10 + i - game.defense);
            break;

        case 4:
            isBoss = true;
            damage = (byte)(15 + i - game.defense);
            break;

        case 5:
            isBoss = false;
            damage = (byte)(20 + i - game.defense);
            break;

        case 6:
            isBoss = true;
            damage = (byte)(30 + i - game.defense);
            break;
        }
        // Every battle opens on phase 0, the command menu, with step, animation and target
        // counters at zero.
        stepCounter = 0;
        animFrame = 0;
        selection = 0;
        phase = 0;
        GameCanvas.loading = false;
    }

    /**
     * Draws one frame: it clears to black, draws the background, draws the current phase, then
     * lets handleInput act unless game.state is 4. Phases 2 and 3 return straight after their last
     * step, so no key is read on that frame.
     */
    public final void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Anchor 36 is BOTTOM|LEFT, so the background's bottom edge sits on the bottom of the
        // screen.
        g.drawImage(backgroundImage, 0, GameCanvas.screenHeight, 36);
        switch(phase)
        {
        case 0:
            paintHeroSwing(g);
            paintEnemies(g);
            paintMenuCursor(g);
            break;

        // Phase 1 shows the menu drawn by menuScreen.paintEquipMenu over a framed box. handleInput
        // has no case for this phase.
        case 1:
            paintHeroSwing(g);
            paintEnemies(g);
            if(!leftDestroyed)
                paintEnemyIdle(g);
            if(hasSecondary && !rightDestroyed)
                paintSecondaryIdle(g);
            GameCanvas.drawFramedBox(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            game.menuScreen.paintEquipMenu(g);
            break;

        // Phase 2 is a plain attack lasting stepCounter 0..15. Steps 1..5 show the hero's hit
        // pose, and from step 6 the damage number is drawn.
        case 2:
            switch(stepCounter)
            {
            case 0:
            case 15:
                paintEnemies(g);
                paintHeroSwing(g);
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                paintEnemies(g);
                paintHeroHit(g);
                break;

            // Steps 6, 7, 9 and 11 draw every enemy and the hit result, then fall through. Steps
            // 8, 10 and 12..14 redraw all but the chosen enemy, so the target blinks on alternate
            // steps 6..11 and stays hidden for 12..14. HP falls only on the first paintHitResult
            // call, at step 6.
            case 6:
            case 7:
            case 9:
            case 11:
                paintEnemies(g);
                paintHeroHit(g);
                paintHitResult(g);
                // fall through

            case 8:
            case 10:
            case 12:
            case 13:
            case 14:
                if(!leftDestroyed && selection != 0)
                    paintEnemyIdle(g);
                if(hasSecondary && !rightDestroyed && selection != 1)
                    paintSecondaryIdle(g);
                paintHeroHit(g);
                paintHitResult(g);
                break;
            }
            // After step 15 the turn passes to the enemies: phase 6 with hitPending set, so their
            // hit lands once.
            if(stepCounter < 15)
            {
                stepCounter++;
                GameCanvas.sleepMillis(50);
                break;
            }
            selection = 0;
            stepCounter = 0;
            phase = 6;
            hitPending = true;
            game.repaint();
            return;

        // Phase 3 is a weapon attack lasting steps 0..14, drawn by the painter for weaponIndex.
        // weaponIndex and selection are cleared only after the last step, because the painters and
        // paintHitResult read them throughout.
        case 3:
            if(weaponIndex == 0)
                paintWeaponEffect(g);
            else
            if(weaponIndex == 1)
                paintBombAttack(g);
            else
            if(weaponIndex == 2)
                paintFireAttack(g);
            else
            if(weaponIndex == 3)
                paintRocketAttack(g);
            else
            if(weaponIndex == 4)
                paintGrenadeAttack(g);
            if(stepCounter < 14)
            {
                stepCounter++;
                GameCanvas.sleepMillis(50);
                break;
            }
            stepCounter = 0;
            weaponIndex = 0;
            selection = 0;
            phase = 6;
            hitPending = true;
            game.repaint();
            return;

        case 5:
            paintItemMenu(g);
            break;

        // Phase 6 is the enemies' turn and runs only while at least one enemy stands. With one
        // survivor it lasts 10 steps, with two it lasts 22 steps and lands two hits.
        case 6:
            if(!leftDestroyed || !rightDestroyed)
            {
                // With one survivor, leftDestroyed means it is the second enemy, so the attack
                // starts at its slot (enemyX + height + 5, enemyY + 2), matching
                // paintSecondaryIdle. Otherwise it starts at the first enemy's slot (enemyX + 15,
                // enemyY + 20).
                if(leftDestroyed || rightDestroyed)
                {
                    if(stepCounter < 10)
                    {
                        switch(stepCounter)
                        {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            if(leftDestroyed)
                            {
                                // A boss is drawn over the hero at heroX - 15, heroY - 15
                                // instead of near its own slot.
                                if(isBoss)
                                    paintEnemyAttackAt(g, heroX - 15, heroY - 15);
                                else
                                    paintEnemyAttackAt(g, enemyX + enemyImage.getHeight() + 5, enemyY - 18 + 20);
                            } else
                            if(isBoss)
                                paintEnemyAttackAt(g, heroX - 15, heroY - 15);
                            else
                                paintEnemyAttackAt(g, enemyX + 15, enemyY + 20);
                            // The call at step 0 subtracts the damage armed by hitPending, and
                            // later calls only redraw the number.
                            paintDamage(g);
                            paintHeroSwing(g);
                            break;

                        case 4:
                            if(leftDestroyed)
                            {
                                if(isBoss)
                                    paintEnemyAttackAt(g, heroX - 15, heroY - 15);
                                else
                                    paintEnemyAtSlot(g, enemyX + enemyImage.getHeight() + 5, enemyY - 18 + 20);
                            } else
                            if(isBoss)
                                paintEnemyAttackAt(g, heroX - 15, heroY - 15);
                            else
                                paintEnemyAtSlot(g, enemyX + 15, enemyY + 20);
                            paintDamage(g);
                            break;

                        case 5:
                            paintDamage(g);
                            paintEnemies(g);
                            break;

                        case 6:
                            paintDamage(g);
                            // fall through

                        case 10:
                            paintEnemies(g);
                            paintHeroSwing(g);
                            break;

                        case 7:
                            paintDamage(g);
                            paintEnemies(g);
                            break;

                        case 8:
                            paintEnemies(g);
                            paintHeroSwing(g);
                            break;

                        case 9:
                            paintEnemies(g);
                            break;
                        }
                        stepCounter++;
                        GameCanvas.sleepMillis(50);
                    } else
                    {
                        // After 10 steps play returns to the command menu.
                        stepCounter = 0;
                        phase = 0;
                        game.repaint();
                    }
                } else
                {
                    // With both enemies standing, steps 0..8 show the first enemy attacking and
                    // steps 13..21 the second. hitPending is cleared at step 0 and armed again at
                    // steps 9..12, so damage is subtracted twice, at steps 0 and 13.
                    if(stepCounter < 22)
                    {
                        switch(stepCounter)
                        {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            paintSecondaryIdle(g);
                            if(isBoss)
                                paintEnemyAttackAt(g, heroX - 15, heroY - 15);
                            else
                                paintEnemyAttackAt(g, enemyX + 5, enemyY + 20);
                            // The health-bar painters leave the clip on the bar's small rectangle.
                            // This widens it again so the damage number is not cut off.
                            g.setClip(0, 0, 300, 300);
                            paintDamage(g);
                            paintHeroSwing(g);
                            break;

                        case 4:
                            paintSecondaryIdle(g);
                            if(isBoss)
                                paintEnemyAttackAt(g, heroX - 15, heroY - 15);
                            else
                                paintEnemyAttackAt(g, enemyX + 5, enemyY + 20);
                            g.setClip(0, 0, 300, 300);
                            paintDamage(g);
                            break;

                        case 5:
                        case 6:
                        case 7:
                            paintSecondaryIdle(g);
                            if(isBoss)
                                paintEnemyAttackAt(g, heroX - 15, heroY - 15);
                            else
                                paintEnemyAttackAt(g, enemyX + 5, enemyY + 20);
                            g.setClip(0, 0, 300, 300);
                            paintDamage(g);
                            paintHeroSwing(g);
                            break;

                        case 8:
                            paintSecondaryIdle(g);
                            paintEnemyAtSlot(g, enemyX + 15, enemyY + 20);
                            paintDamage(g);
                            break;

                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            // arms the second enemy's hit, applied by paintDamage from frame 13
                            hitPending = true;
                            // fall through

                        case 22:
                            paintEnemies(g);
                            paintHeroSwing(g);
                            break;

                        case 13:
                        case 14:
                        case 15:
                            paintEnemyIdle(g);
                            if(isBoss)
                                paintEnemyAttackAt(g, heroX - 15, heroY - 15);
                            else
                                paintEnemyAttackAt(g, enemyX + enemyImage.getHeight() + 5, enemyY - 18 + 20);
                            paintHeroSwing(g);
                            paintDamage(g);
                            break;

                        case 16:
                            paintEnemies(g);
                            break;

                        case 17:
                            paintEnemies(g);
                            paintHeroSwing(g);
                            break;

                        case 18:
                            paintEnemies(g);
                            break;

                        case 19:
                            paintEnemies(g);
                            paintHeroSwing(g);
                            break;

                        case 20:
                            paintEnemies(g);
                            break;

                        case 21:
                            paintEnemyIdle(g);
                            paintEnemyAtSlot(g, enemyX + enemyImage.getHeight() + 5, enemyY - 18 + 20);
                            paintDamage(g);
                            break;
                        }
                        stepCounter++;
                        GameCanvas.sleepMillis(50);
                    } else
                    {
                        stepCounter = 0;
                        phase = 0;
                        game.repaint();
                    }
                }
            }
            break;

        // Phase 7 is the defeat notice. Subtraction binds before >>, so the text is centred on a
        // span of 6 * labelHalfWidth: with screenWidth 176 and labelHalfWidth 12 it starts at (176
        // - 72) >> 1 = 52. Clearing hasSecondary makes paintEnemies skip the second enemy.
        case 7:
            hasSecondary = false;
            paintEnemies(g);
            GameCanvas.drawFramedBox(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0xffffff);
            g.drawString("\u6218\u6597\u5931\u8D25!", GameCanvas.screenWidth - 6 * GameCanvas.labelHalfWidth >> 1, GameCanvas.screenHeight >> 1, 20);
            break;

        // Phase 8 is the victory screen. The rewards are drawn at y 50..100, and the new level
        // under a rule at y 145 when paintHitResult set leveledUp.
        case 8:
            hasSecondary = false;
            paintHeroSwing(g);
            GameCanvas.drawFramedBox(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0xffffff);
            g.drawString("\u6218\u6597\u80DC\u5229!", GameCanvas.screenWidth - 6 * GameCanvas.labelHalfWidth >> 1, 50, 20);
            g.drawString("\u83B7\u5F97\u7ECF\u9A8C:" + expGain, GameCanvas.screenWidth - 6 * GameCanvas.labelHalfWidth >> 1, 75, 20);
            g.drawString("\u83B7\u5F97\u91D1\u5E01:" + coinGain, GameCanvas.screenWidth - 6 * GameCanvas.labelHalfWidth >> 1, 100, 20);
            if(leveledUp)
            {
                g.setColor(0xffffff);
                g.drawLine(10, 135, 166, 135);
                g.setColor(0xff0000);
                g.drawString("\u7EA7\u522B\u63D0\u5347\u81F3:" + game.level, GameCanvas.screenWidth - 6 * GameCanvas.labelHalfWidth >> 1, 145, 20);
            }
            break;

        // Phase 9 is target choice: paintEnemies draws the pointing hand over the enemy given by
        // selection.
        case 9:
            paintHeroSwing(g);
            paintEnemies(g);
            break;

        default:
            break;
        }
        if(game.state != 4)
            handleInput();
    }

    /**
     * Handles at most one held-key flag per call, in the order right, left, up, down, ok, cancel,
     * and clears it so each press acts once. A key with no case for the current phase is still
     * cleared and so is dropped.
     */
    private void handleInput()
    {
        if(game.rightHeld)
        {
            game.rightHeld = false;
            switch(phase)
            {
            case 0:
                // Right moves the command cursor through 0..3 when compactMenu is set, else 0..2,
                // and wraps to 0.
                if(++menuIndex > (compactMenu ? 3 : 2))
                    menuIndex = 0;
                break;

            case 5:
                // Slot 4 is offered only when GameCanvas.itemGiven is set; otherwise the cycle is
                // 0..3 both ways.
                weaponIndex++;
                if(weaponIndex > 4 && GameCanvas.itemGiven)
                    weaponIndex = 0;
                if(weaponIndex > 3 && !GameCanvas.itemGiven)
                    weaponIndex = 0;
                break;
            }
        } else
        if(game.leftHeld)
        {
            game.leftHeld = false;
            switch(phase)
            {
            case 0:
                if(--menuIndex < 0)
                    menuIndex = !compactMenu ? 2 : 3;
                break;

            case 5:
                weaponIndex--;
                if(weaponIndex < 0 && GameCanvas.itemGiven)
                    weaponIndex = 4;
                if(weaponIndex < 0 && !GameCanvas.itemGiven)
                    weaponIndex = 3;
                break;
            }
        } else
        if(game.upHeld)
        {
            game.upHeld = false;
            switch(phase)
            {
            case 0:
                // Up and down only toggle between entries 1 and 2. From 0 or 3, up lands on 1 and
                // down lands on 2.
                menuIndex = menuIndex != 1 ? 1 : 2;
                break;

            case 9:
                selection = selection != 0 ? 0 : 1;
                break;
            }
        } else
        if(game.downHeld)
        {
            game.downHeld = false;
            switch(phase)
            {
            case 0:
                menuIndex = menuIndex != 2 ? 2 : 1;
                break;

            case 9:
                selection = selection != 1 ? 1 : 0;
                break;
            }
        } else
        if(game.okHeld)
        {
            game.okHeld = false;
            switch(phase)
            {
            case 0:
                handleMenuSelect();
                break;

            case 9:
                // charged means the target choice was reached from the item menu, so OK fires the
                // chosen weapon; otherwise it makes a plain attack.
                if(charged)
                {
                    charged = false;
                    phase = 3;
                    // One round of the weapon is used. Power is attack * (2 + weaponIndex), cut to
                    // a byte: attack 20 with slot 1 gives 60, while attack 50 with slot 1 gives
                    // 150, which becomes -106 and is then replaced by 127.
                    game.weapons[weaponIndex][0]--;
                    power = (byte)(game.attack * (2 + weaponIndex));
                    if(power < 0)
                        power = 127;
                    // damageShown arms paintHitResult to subtract power once.
                    damageShown = true;
                } else
                {
                    phase = 2;
                    power = game.attack;
                    damageShown = true;
                }
                break;

            case 5:
                // A weapon with no rounds left does nothing.
                if(game.weapons[weaponIndex][0] <= 0)
                    break;
                // With one enemy down the target is set without asking: selection 1 when the first
                // is gone, and 0 when the second is gone or was never there.
                if(leftDestroyed)
                {
                    selection = 1;
                    phase = 3;
                    game.weapons[weaponIndex][0]--;
                    power = (byte)(game.attack * (2 + weaponIndex));
                    if(power < 0)
                        power = 127;
                    damageShown = true;
                } else
                if(rightDestroyed)
                {
                    selection = 0;
                    phase = 3;
                    game.weapons[weaponIndex][0]--;
                    power = (byte)(game.attack * (2 + weaponIndex));
                    if(power < 0)
                        power = 127;
                    damageShown = true;
                } else
                {
                    // both enemies alive: pick a target first
                    phase = 9;
                }
                break;

            // On the victory screen OK resets the battle state, restores the overworld sheets and
            // sets game.state to 3.
            case 8:
                menuIndex = 0;
                weaponIndex = 0;
                selection = 0;
                phase = 0;
                charged = false;
                releaseImages();
                game.state = 3;
                game.repaint();
                break;

            // On the defeat screen OK sets game.state to 9 and clears anyKeyPressed before the
            // images are released.
            case 7:
                menuIndex = 0;
                weaponIndex = 0;
                selection = 0;
                phase = 0;
                charged = false;
                game.state = 9;
                game.anyKeyPressed = false;
                releaseImages();
                break;
            }
        } else
        if(game.cancelHeld)
        {
            game.cancelHeld = false;
            switch(phase)
            {
            // Cancel in the item menu returns to the command menu with charged cleared.
            case 5:
                charged = false;
                weaponIndex = 0;
                menuIndex = 0;
                phase = 0;
                break;

            case 9:
                // charged stays true here, so a later target choice still fires a weapon.
                if(charged)
                {
                    // back to the item menu
                    weaponIndex = 0;
                    menuIndex = 0;
                    phase = 5;
                } else
                {
                    charged = false;
                    weaponIndex = 0;
                    menuIndex = 0;
                    phase = 0;
                }
                break;
            }
        }
    }

    /**
     * Acts on the command entry under the cursor: 0 attacks, 1 opens the item menu, 2 enters phase
     * 1, and 3 ends the battle.
     */
    private void handleMenuSelect()
    {
        switch(menuIndex)
        {
        case 0:
            charged = false;
            // For a plain attack a target is set without asking when only one enemy stands; with
            // two, phase 9 asks for one.
            if(leftDestroyed)
            {
                selection = 1;
                phase = 2;
                power = game.attack;
                damageShown = true;
            } else
            if(rightDestroyed)
            {
                selection = 0;
                phase = 2;
                power = game.attack;
                damageShown = true;
            } else
            {
                phase = 9;
            }
            break;

        case 1:
            phase = 5;
            menuIndex = 0;
            charged = true;
            weaponIndex = 0;
            break;

        case 2:
            menuIndex = 0;
            phase = 1;
            break;

        // Entry 3 can be reached only when compactMenu is set. It gives no rewards and, like the
        // victory screen, sets game.state to 3.
        case 3:
            menuIndex = 0;
            weaponIndex = 0;
            selection = 0;
            phase = 0;
            charged = false;
            releaseImages();
            game.state = 3;
            break;
        }
    }

    /**
     * Weapon 0: wind-up at steps 0..7, projectileImage beside the hero at 8..11, the hit result at
     * 12..13, and the idle pose at 14.
     */
    private void paintWeaponEffect(Graphics g)
    {
        switch(stepCounter)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            paintEnemies(g);
            paintHeroSwing(g);
            break;

        case 8:
        case 9:
        case 10:
        case 11:
            paintEnemies(g);
            paintEnemiesHit(g);
            paintHeroHit(g);
            paintProjectile(g, 0, 1);
            switch(selection)
            {
            case 1:
                enemyImage.getHeight();
                break;
            }
            break;

        case 12:
        case 13:
            paintEnemies(g);
            paintEnemiesHit(g);
            paintHeroHit(g);
            paintHitResult(g);
            switch(selection)
            {
            case 1:
                enemyImage.getHeight();
                break;
            }
            break;

        case 14:
            paintEnemies(g);
            paintHeroSwing(g);
            break;
        }
    }

    /**
     * Weapon 1: the effect sheet is drawn over the target, frame 0 at steps 8..11 and frame 1 at
     * 12..13 as the hit lands. With selection 0 it sits at (enemyX - 3, enemyY + 12), and with
     * selection 1 at (enemyX + height - 6, enemyY - 6).
     */
    private void paintBombAttack(Graphics g)
    {
        switch(stepCounter)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            paintEnemies(g);
            paintHeroSwing(g);
            break;

        case 8:
        case 9:
        case 10:
        case 11:
            paintEnemies(g);
            paintEnemiesHit(g);
            paintHeroIdle(g);
            switch(selection)
            {
            case 0:
                paintEffect(g, 0, (enemyX + 15) - 18, enemyY + 12);
                break;

            case 1:
                paintEffect(g, 0, (enemyX + enemyImage.getHeight() + 12) - 18, (enemyY - 18) + 12);
                break;
            }
            break;

        case 12:
        case 13:
            paintEnemies(g);
            paintEnemiesHit(g);
            paintHeroIdle(g);
            paintHitResult(g);
            switch(selection)
            {
            case 0:
                paintEffect(g, 1, (enemyX + 15) - 18, enemyY + 12);
                break;

            case 1:
                paintEffect(g, 1, (enemyX + enemyImage.getHeight() + 12) - 18, (enemyY - 18) + 12);
                break;
            }
            break;

        case 14:
            paintEnemies(g);
            paintHeroSwing(g);
            break;
        }
    }

    /**
     * Weapon 2 uses the same timing and effect positions as weapon 1, written out directly.
     */
    private void paintFireAttack(Graphics g)
    {
        switch(stepCounter)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            paintEnemies(g);
            paintHeroSwing(g);
            break;

        case 8:
        case 9:
        case 10:
        case 11:
            paintEnemies(g);
            paintEnemiesHit(g);
            paintHeroIdle(g);
            switch(selection)
            {
            case 0:
                paintEffect(g, 0, enemyX - 3, enemyY + 12);
                break;

            case 1:
                paintEffect(g, 0, enemyX + enemyImage.getHeight() - 6, enemyY - 6);
                break;
            }
            break;

        case 12:
        case 13:
            paintEnemies(g);
            paintEnemiesHit(g);
            paintHeroIdle(g);
            paintHitResult(g);
            switch(selection)
            {
            case 0:
                paintEffect(g, 1, enemyX - 3, enemyY + 12);
                break;

            case 1:
                paintEffect(g, 1, enemyX + enemyImage.getHeight() - 6, enemyY - 6);
                break;
            }
            break;

        case 14:
            paintEnemies(g);
            paintHeroSwing(g);
            break;
        }
    }

    /**
     * Weapon 3 uses the same timing as weapon 0 but draws helperImage at the hero's spot during
     * steps 8..13.
     */
    private void paintRocketAttack(Graphics g)
    {
        switch(stepCounter)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            paintEnemies(g);
            paintHeroSwing(g);
            break;

        case 8:
        case 9:
        case 10:
        case 11:
            paintEnemies(g);
            paintEnemiesHit(g);
            paintHeroHit(g);
            paintProjectile(g, 0, 2);
            switch(selection)
            {
            case 1:
                enemyImage.getHeight();
                break;
            }
            break;

        case 12:
        case 13:
            paintEnemies(g);
            paintEnemiesHit(g);
            paintHeroHit(g);
            paintHitResult(g);
            paintProjectile(g, 0, 2);
            switch(selection)
            {
            case 1:
                enemyImage.getHeight();
                break;
            }
            break;

        case 14:
            paintEnemies(g);
            paintHeroSwing(g);
            break;
        }
    }

    /**
     * Weapon 4 draws the effect twice, once at the second enemy's spot and once 30 px left and 5
     * px lower. paintHitResult lowers the HP of both enemies for this weapon.
     */
    private void paintGrenadeAttack(Graphics g)
    {
        switch(stepCounter)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            paintEnemies(g);
            paintHeroSwing(g);
            break;

        case 8:
        case 9:
        case 10:
        case 11:
            paintEnemies(g);
            paintEnemiesHit(g);
            paintHeroIdle(g);
            paintEffectPair(g, 0, enemyX + enemyImage.getHeight() - 6, enemyY - 6);
            break;

        case 12:
        case 13:
            paintEnemies(g);
            paintEnemiesHit(g);
            paintHeroIdle(g);
            paintHitResult(g);
            paintEffectPair(g, 1, enemyX + enemyImage.getHeight() - 6, enemyY - 6);
            break;

        case 14:
            paintEnemies(g);
            paintHeroSwing(g);
            break;
        }
    }

    /**
     * Frees the battle images and loads back the overworld sheets that enterBattle cleared. Each
     * of the three exits handled in this class calls it.
     */
    private void releaseImages()
    {
        menuImage = null;
        heroImage = null;
        projectileImage = null;
        helperImage = null;
        effectImage = null;
        enemyImage = null;
        backgroundImage = null;
        System.gc();
        game.heroSheet = GameCanvas.loadImage("heromove");
        game.npcSheet = GameCanvas.loadImage("zongNPC");
    }

    /**
     * The first enemy stands on the same baseline: its top is heroY minus its own height.
     */
    private void placeEnemy()
    {
        enemyX = 10;
        enemyY = heroY - enemyImage.getHeight();
    }

    /**
     * The slot sits 25 px in from the right and bottom edges, and heroImage's height sets both
     * offsets.
     */
    private void positionHero()
    {
        heroX = GameCanvas.screenWidth - heroImage.getHeight() - 25;
        heroY = GameCanvas.screenHeight - heroImage.getHeight() - 25;
    }

    /**
     * animFrame counts 0..11. The hero uses frame 2 for counts 0..7 and frame 3 for 8..11.
     */
    private void paintHeroIdle(Graphics g)
    {
        animFrame = animFrame >= 11 ? 0 : animFrame + 1;
        paintHeroHealthBar(g, heroX, heroY - 9, 40, 3);
        GameCanvas.drawSpriteFrame(g, heroImage, 5, 1, animFrame / 8 % 2 + 2, heroX, heroY);
    }

    /**
     * Frame 4 is the hero's hit pose, drawn without a health bar.
     */
    private void paintHeroHit(Graphics g)
    {
        GameCanvas.drawSpriteFrame(g, heroImage, 5, 1, 4, heroX, heroY);
    }

    /**
     * Draws frame 3 of enemyImage at the given point, used as the attack pose.
     */
    private void paintEnemyAttackAt(Graphics g, int i, int j)
    {
        GameCanvas.drawSpriteFrame(g, enemyImage, 4, 1, 3, i, j);
    }

    private void paintEnemyAtSlot(Graphics g, int i, int j)
    {
        GameCanvas.drawSpriteFrame(g, enemyImage, 4, 1, 3, i, j);
    }

    /**
     * Draws the enemies during a strike: the target uses frame 4 and the other stands. In phase 3
     * with slot 4 nothing is drawn here.
     */
    private void paintEnemiesHit(Graphics g)
    {
        switch(phase)
        {
        case 2:
            switch(selection)
            {
            case 0:
                paintEnemyHealthBar(g, enemyX, enemyY - 7, 40, 3);
                GameCanvas.drawSpriteFrame(g, enemyImage, 4, 1, 4, enemyX, enemyY);
                if(!rightDestroyed && hasSecondary)
                {
                    paintSecondaryHealthBar(g, enemyX + enemyImage.getHeight(), enemyY - 25, 40, 3);
                    GameCanvas.drawSpriteFrame(g, enemyImage, 4, 1, animFrame / 8, enemyX + enemyImage.getHeight(), enemyY - 18);
                }
                break;

            case 1:
                if(!leftDestroyed)
                {
                    paintEnemyHealthBar(g, enemyX, enemyY - 7, 40, 3);
                    GameCanvas.drawSpriteFrame(g, enemyImage, 4, 1, 1, enemyX, enemyY);
                }
                paintSecondaryHealthBar(g, enemyX + enemyImage.getHeight(), enemyY - 25, 40, 3);
                GameCanvas.drawSpriteFrame(g, enemyImage, 4, 1, 4, enemyX + enemyImage.getHeight(), enemyY - 18);
                break;
            }
            break;

        case 3:
            switch(weaponIndex)
            {
            case 0:
            case 1:
            case 2:
            case 3:
                switch(selection)
                {
                case 0:
                    paintEnemyHealthBar(g, enemyX, enemyY - 7, 40, 3);
                    GameCanvas.drawSpriteFrame(g, enemyImage, 4, 1, 4, enemyX, enemyY);
                    if(!rightDestroyed && hasSecondary)
                    {
                        paintSecondaryHealthBar(g, enemyX + enemyImage.getHeight(), enemyY - 25, 40, 3);
                        GameCanvas.drawSpriteFrame(g, enemyImage, 4, 1, animFrame / 8, enemyX + enemyImage.getHeight(), enemyY - 18);
                    }
                    break;

                case 1:
                    if(!leftDestroyed)
                    {
                        paintEnemyHealthBar(g, enemyX, enemyY - 7, 40, 3);
                        GameCanvas.drawSpriteFrame(g, enemyImage, 4, 1, 2, enemyX, enemyY);
                    }
                    paintSecondaryHealthBar(g, enemyX + enemyImage.getHeight(), enemyY - 25, 40, 3);
                    GameCanvas.drawSpriteFrame(g, enemyImage, 4, 1, 4, enemyX + enemyImage.getHeight(), enemyY - 18);
                    break;
                }
                break;
            }
            break;
        }
    }

    /**
     * Resets the clip to the whole screen, since earlier bars leave it narrow. The menu is
     * centred, and the cursor box steps 18 px per entry: entry 2 sits 5 + 36 = 41 px below the
     * menu's top.
     */
    private void paintMenuCursor(Graphics g)
    {
        g.setColor(0xff0000);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(menuImage, GameCanvas.screenWidth - menuImage.getWidth() >> 1, GameCanvas.screenHeight - menuImage.getHeight() >> 1, 20);
        g.drawRect((GameCanvas.screenWidth - menuImage.getWidth() >> 1) + 7, (GameCanvas.screenHeight - menuImage.getHeight() >> 1) + 5 + 18 * menuIndex, 29, 18);
    }

    /**
     * Shares animFrame with paintHeroIdle. animFrame / 10 % 3 gives frame 0 for counts 0..9 and 1
     * for 10..11. The sprite is drawn 10 px left of heroX and the bar 10 px right of it.
     */
    private void paintHeroSwing(Graphics g)
    {
        animFrame = animFrame >= 11 ? 0 : animFrame + 1;
        paintHeroHealthBar(g, heroX + 10, heroY - 9, 40, 3);
        GameCanvas.drawSpriteFrame(g, heroImage, 5, 1, animFrame / 10 % 3, heroX - 10, heroY);
    }

    /**
     * In phase 9 the hand bobs by animFrame >> 1, i.e. 0..5 px. For the second enemy it shifts
     * right by enemyImage's height.
     */
    private void paintEnemies(Graphics g)
    {
        // The clip starts 10 px above the hand and is sized to enemyImage, so only that area of
        // the hand shows.
        if(phase == 9)
        {
            // pointing hand over the chosen enemy
            g.setClip(enemyImage.getHeight() * selection + enemyX + 10, (enemyY - (selection == 0 ? 30 : 48)) + (animFrame >> 1), enemyImage.getWidth(), enemyImage.getHeight());
            g.drawImage(handImage, enemyImage.getHeight() * selection + enemyX + 10, (enemyY - (selection == 0 ? 20 : 38)) + (animFrame >> 1), 20);
        }
        if(!leftDestroyed)
            paintEnemyIdle(g);
        if(hasSecondary && !rightDestroyed)
            paintSecondaryIdle(g);
    }

    /**
     * A 40 px bar at (enemyX + 10, enemyY - 7). animFrame / 8 gives frame 0 for counts 0..7 and 1
     * for 8..11.
     */
    private void paintEnemyIdle(Graphics g)
    {
        paintEnemyHealthBar(g, enemyX + 10, enemyY - 7, 40, 3);
        GameCanvas.drawSpriteFrame(g, enemyImage, 4, 1, animFrame / 8, enemyX + 15, enemyY + 20);
    }

    /**
     * The second enemy sits enemyImage's height to the right of the first and 18 px higher.
     */
    private void paintSecondaryIdle(Graphics g)
    {
        paintSecondaryHealthBar(g, enemyX + enemyImage.getHeight(), enemyY - 25, 40, 3);
        GameCanvas.drawSpriteFrame(g, enemyImage, 4, 1, animFrame / 8, enemyX + enemyImage.getHeight() + 5, enemyY - 18 + 20);
    }

    /**
     * i is the effect frame, 0 or 1 as called in this class.
     */
    private void paintEffect(Graphics g, int i, int j, int k)
    {
        GameCanvas.drawSpriteFrame(g, effectImage, 2, 1, i, j, k);
    }

    /**
     * The second copy sits 30 px left and 5 px lower than the first.
     */
    private void paintEffectPair(Graphics g, int i, int j, int k)
    {
        GameCanvas.drawSpriteFrame(g, effectImage, 2, 1, i, j, k);
        GameCanvas.drawSpriteFrame(g, effectImage, 2, 1, i, j - 30, k + 5);
    }

    /**
     * j picks the image: 1 draws projectileImage 10 px in from the hero, 2 draws helperImage at
     * the hero, and other values draw nothing.
     */
    private void paintProjectile(Graphics g, int i, int j)
    {
        switch(j)
        {
        case 1:
            GameCanvas.drawSpriteFrame(g, projectileImage, 1, 1, i, heroX + 10, heroY + 10);
            break;

        case 2:
            GameCanvas.drawSpriteFrame(g, helperImage, 1, 1, i, heroX, heroY);
            break;
        }
    }

    /**
     * The red fill is hp * k / maxHp - 1 wide: hp 20 of 40 on a 40 px bar fills 19 px. The clip is
     * left on the bar's rectangle.
     */
    private void paintEnemyHealthBar(Graphics g, int i, int j, int k, int l)
    {
        g.setColor(0xffffff);
        g.setClip(i, j, k + 1, l + 1);
        g.drawRect(i, j, k, l);
        g.setColor(0xfcff21);
        g.fillRect(i + 1, j + 1, k - 1, l - 1);
        g.setColor(0xff0000);
        g.fillRect(i + 1, j + 1, (hp * k) / maxHp - 1, l - 1);
    }

    /**
     * Same bar for the second enemy, measured against the shared maxHp.
     */
    private void paintSecondaryHealthBar(Graphics g, int i, int j, int k, int l)
    {
        g.setColor(0xffffff);
        g.setClip(i, j, k + 1, l + 1);
        g.drawRect(i, j, k, l);
        g.setColor(0xfcff21);
        g.fillRect(i + 1, j + 1, k - 1, l - 1);
        g.setColor(0xff0000);
        g.fillRect(i + 1, j + 1, (altHp * k) / maxHp - 1, l - 1);
    }

    /**
     * The bar tracks game.hp against game.maxHp and is drawn above the sprite at heroX.
     */
    private void paintHeroHealthBar(Graphics g, int i, int j, int k, int l)
    {
        g.setColor(0xffffff);
        g.setClip(i, j, k + 1, l + 1);
        g.drawRect(i, j, k, l);
        g.setColor(0xfcff21);
        g.fillRect(i + 1, j + 1, k - 1, l - 1);
        g.setColor(0xff0000);
        g.fillRect(i + 1, j + 1, (game.hp * k) / game.maxHp - 1, l - 1);
    }

    /**
     * Slot i is drawn at y = 30 + 35 * i, e.g. slot 2 at 100. The selected slot moves to x 40 and
     * shows its name and remaining count in green, while the others stay at x 20. Slot 4 appears
     * only with itemGiven.
     */
    private void paintItemMenu(Graphics g)
    {
        paintHeroSwing(g);
        paintEnemies(g);
        GameCanvas.drawFramedBox(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(255, 0, 0);
        g.drawLine(80, 0, 80, 200);
        g.drawString("\u5269\u4f59\u6570\uff1a", 90, 70, 20);
        for(int i = 0; i < 5; i++)
        {
            if(GameCanvas.itemGiven || i != 4)
            {
                if(i == weaponIndex)
                {
                    g.setColor(0, 255, 0);
                    GameCanvas.drawSpriteFrame(g, GameCanvas.itemSheet, 12, 1, weaponIndex, 40, 30 + i * 35);
                    g.drawString(weaponNames[i], 88, 35, 20);
                    g.drawString("" + game.weapons[i][0], 100, 90, 20);
                } else
                {
                    GameCanvas.drawSpriteFrame(g, GameCanvas.itemSheet, 12, 1, i, 20, 30 + i * 35);
                }
            }
        }
        g.setColor(0xffffff);
        // Anchor 36 pins the left label to the bottom-left corner and 40 pins the right one to the
        // bottom-right.
        g.drawString(GameCanvas.buttonLabels[0], 3, GameCanvas.screenHeight - 4, 36);
        g.drawString(GameCanvas.buttonLabels[1], GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 4, 40);
    }

    /**
     * Subtracts the pending enemy hit once, then draws the number above the hero. Damage of zero
     * or less is set to 0 and nothing is subtracted. If game.hp drops to 0 or below, phase becomes
     * 7 and the number is not drawn on that frame.
     */
    private void paintDamage(Graphics g)
    {
        if(hitPending)
        {
            hitPending = false;
            if(damage > 0)
                game.hp -= damage;
            else
                damage = 0;
            if(game.hp <= 0)
            {
                phase = 7;
                game.repaint();
                return;
            }
        }
        g.setColor(255, 0, 0);
        g.drawString("-" + damage, heroX + 15, heroY - 30, 20);
    }

    /**
     * Subtracts power once per attack, guarded by damageShown. It hits the chosen target, or both
     * enemies for slot 4 in phase 3; slot 0 and plain attacks follow selection as slots 1..3 do.
     */
    private void paintHitResult(Graphics g)
    {
        if(damageShown)
        {
            damageShown = false;
            if(phase == 3 && weaponIndex > 0 && weaponIndex < 4)
            {
                switch(selection)
                {
                case 0:
                    hp -= power;
                    if(hp <= 0)
                        leftDestroyed = true;
                    break;

                case 1:
                    altHp -= power;
                    if(altHp <= 0)
                        rightDestroyed = true;
                    break;
                }
            } else
            if(phase == 3 && weaponIndex == 4)
            {
                hp -= power;
                if(hp <= 0)
                    leftDestroyed = true;
                altHp -= power;
                if(altHp <= 0)
                    rightDestroyed = true;
            } else
            {
                switch(selection)
                {
                case 0:
                    hp -= power;
                    if(hp <= 0)
                        leftDestroyed = true;
                    break;

                case 1:
                    altHp -= power;
                    if(altHp <= 0)
                        rightDestroyed = true;
                    break;
                }
            }
            // A single-enemy battle starts with rightDestroyed already true, so the first kill
            // ends it. enterBattle clears leftDestroyed, so a battle left by flight or defeat does
            // not carry a fallen enemy into the next.
            if(leftDestroyed && rightDestroyed)
            {
                positionHero();
                rightDestroyed = false;
                leftDestroyed = false;
                stepCounter = 0;
                game.gold += coinGain;
                game.experience += expGain;
                leveledUp = false;
                // Levelling needs experience of at least experienceToNext and a level of at most
                // 20, and any surplus experience is dropped. Example: going from level 3 to 4 sets
                // experienceToNext to 5 * 5 = 25, adds 1 to attack and defense and 3 to maxHp, and
                // refills hp.
                if(game.experience >= game.experienceToNext && game.level <= 20)
                {
                    game.level++;
                    game.experience = 0;
                    game.experienceToNext = (short)(5 * (game.level + 1));
                    game.attack++;
                    game.defense++;
                    game.maxHp += 3;
                    game.hp = game.maxHp;
                    leveledUp = true;
                }
                // Clears the hero's current tile in collisionLayer when it holds that map's marker
                // value. Maps 4 and 6 have no case here.
                switch(game.mapId)
                {
                case 1:
                    if(game.collisionLayer[game.tileX][game.tileY] == 60)
                        game.collisionLayer[game.tileX][game.tileY] = 0;
                    break;

                case 2:
                    if(game.collisionLayer[game.tileX][game.tileY] == 61)
                        game.collisionLayer[game.tileX][game.tileY] = 0;
                    break;

                case 3:
                    if(game.collisionLayer[game.tileX][game.tileY] == 62)
                        game.collisionLayer[game.tileX][game.tileY] = 0;
                    break;

                case 5:
                    if(game.collisionLayer[game.tileX][game.tileY] == 63)
                        game.collisionLayer[game.tileX][game.tileY] = 0;
                    break;
                }
                phase = 8;
                game.repaint();
                return;
            }
        }
        // Draws the damage number above the target; for the second enemy it is shifted right by
        // enemyImage's height and 18 px higher.
        switch(selection)
        {
        case 0:
            g.setColor(255, 0, 0);
            g.drawString("-" + power, enemyX + 18, enemyY - 24, 20);
            break;

        case 1:
            g.setColor(255, 0, 0);
            g.drawString("-" + power, enemyX + 18 + enemyImage.getHeight(), enemyY - 42, 20);
            break;
        }
    }

    /**
     * Battle images, loaded by enterBattle and cleared by releaseImages.
     */
    private Image menuImage;
    private Image backgroundImage;
    private Image enemyImage;
    private Image heroImage;
    private Image effectImage;
    private Image handImage;
    private Image projectileImage;
    private Image helperImage;
    public GameCanvas game;
    /**
     * 0 command menu, 1 menuScreen's menu, 2 plain attack, 3 weapon attack, 5 item menu, 6
     * enemies' turn, 7 defeat, 8 victory, 9 target choice. No code in this class sets 4.
     */
    public int phase;
    /**
     * Target: 0 for the first enemy, 1 for the second.
     */
    public int selection;
    public int menuIndex;
    /**
     * Weapon slot 0..4, which indexes game.weapons, weaponNames and the item sheet frames.
     */
    private int weaponIndex;
    /**
     * Runs 0..11. The hero painters advance it, and the enemy painters and the hand read it.
     */
    private int animFrame;
    /**
     * Step within the current animated phase, reset to 0 whenever a phase ends.
     */
    public int stepCounter;
    /**
     * damage is the enemy hit on the hero, and power (below) is the player's hit on an enemy.
     */
    private int damage;
    private int power;
    private int expGain;
    private int coinGain;
    public String weaponNames[] = {
        "\u94C5\u5F39", "\u9EC4\u91D1\u5F39", "\u7206\u7834\u5F39", "\u7EA2\u8272\u4E8C\u8E22\u89D2", "\u7206\u7AF9"
    };
    /**
     * Experience per enemy type, indexed by enterBattle's i.
     */
    public int expTable[] = {
        2, 3, 5, 10, 10, 15, 20
    };
    private int heroX;
    private int heroY;
    private int enemyX;
    private int enemyY;
    /**
     * maxHp is shared by hp, the first enemy, and altHp, the second.
     */
    private short maxHp;
    private short hp;
    private short altHp;
    public boolean hasSecondary;
    private boolean leveledUp;
    /**
     * Down flags for the first and second enemy. A one-enemy battle starts with rightDestroyed
     * already true.
     */
    private boolean leftDestroyed;
    private boolean rightDestroyed;
    /**
     * Set when the attack comes from the item menu, so target choice fires a weapon.
     */
    private boolean charged;
    /**
     * One-shot flags: hitPending arms the enemy hit in paintDamage, and damageShown arms the
     * player hit in paintHitResult.
     */
    private boolean hitPending;
    private boolean damageShown;
    /**
     * Overwritten by the flag passed to enterBattle.
     */
    private boolean compactMenu = true;
    /**
     * Set per enemy type; it moves the enemy attack sprite onto the hero.
     */
    private boolean isBoss = false;

}
