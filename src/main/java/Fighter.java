/*
 * Drives one on-screen combatant as a MIDP Sprite, with per-kind frame tables, a tick-based state
 * machine, collision against stage boxes, and hit and damage rules. Each tick the caller either
 * passes key bits to handleCommand or calls updateAI or updateVersus, which turn positions and
 * health into the same key bits and pass them on. handleCommand maps the bits to an action code
 * and then moves, jumps, crouches, falls or starts an attack through walk, snapToBox and
 * chooseAttack. All movement tests go through findHitBox against the static box arrays, so
 * setStage must run before the first tick. The static fields stateTimer, attackKind and wasHit are
 * shared by every instance, and tryAttack and takeHit lower this fighter's health while chase
 * lowers the opponent's health directly.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class Fighter extends Sprite {

    /**
     * Shared by all instances, and only its sign is read here. For kind 0, a negative value turns
     * a left press into action 9 when facing right, and a positive value turns a right press into
     * action 10 when facing left; with the other facing the press becomes -1 (no action).
     * startDying resets it to 0.
     */
    static int stateTimer;
    /**
     * Shared attack code, written by chooseAttack for kind 0 only: 1 for a plain strike, 2 or -1
     * for directional strikes depending on facing, 3 for a high or low strike, 4 for a shot, 5 for
     * the special sequence. takeHit picks damage from it, a value of 3 gets through a crouch guard
     * in tryAttack and takeHit, and chooseAttack compares against it to avoid restarting the same
     * sequence.
     */
    static int attackKind;
    /**
     * Shared flag set when takeHit lands on a kind > 0 fighter. While it is set, kind 0 cannot
     * chain a new attack from state 6, and updateVersus only advances frames instead of chasing.
     * Landing from an air attack, the end of a kind 0 attack and startDying clear it.
     */
    static boolean wasHit;
    /**
     * Starts at 50. tryAttack and takeHit subtract per hit, clamp at 0 and then call startDying.
     * Example: a kind 0 fighter losing 5 per takeHit dies on the tenth hit.
     */
    int health = 50;
    /**
     * Codes used by the machine: 0 idle, 1 walking or jumping, 2 crouched with guardFrames, 4
     * falling, 5 dying, 6 attacking or playing a hit reaction. No code 3 is ever assigned.
     */
    int state;
    boolean facingRight;
    boolean chasing;
    /**
     * Set only when kind 0 attacks while falling. State 6 then applies gravity each tick until a
     * box is reached, instead of playing attack frames.
     */
    private boolean airborne;
    /**
     * True while a jump is rising in state 1. walk spends jumpOffsets and clears the flag on a
     * ceiling hit or after five rises. While it is set, chase deals no damage to this fighter,
     * takeHit returns false and tryAttack ignores low strikes.
     */
    private boolean inAction;
    /**
     * Set on entering state 2 and cleared by walking, jumping and some attacks. For kind > 0 it
     * makes tryAttack miss, and fireShot uses it to lower a kind > 0 shot to half height.
     */
    public boolean crouching;
    /**
     * Shot stock for kind 0. fireShot spends one when fireRequest is 1, and at 0 or below
     * chooseAttack turns a plain FIRE into a melee strike.
     */
    public int reserves = 5;
    public boolean active;
    /**
     * Index into jumpOffsets; walk raises it from 0 to 5 and resets it to 0 when the rise ends.
     */
    private int stepIndex = 0;
    /**
     * Only the first five entries are read, so a full rise lifts the sprite 12 + 12 + 12 + 10 + 7
     * = 53 pixels over five ticks unless a box stops it.
     */
    private int[] jumpOffsets = {12, 12, 12, 10, 7, 5, 3, 1};
    /**
     * Index into moveSteps, the horizontal pixels per tick. Holding a direction from idle, the
     * first tick only enters state 1. After that moveStep grows 1, 2, 3 and the sprite moves 1, 3,
     * then 6 pixels per tick, capped at the last entry. With no input it drops one index per tick.
     */
    private int moveStep = 0;
    private int[] moveSteps = {0, 1, 3, 6};
    /**
     * Grows by 2 before each falling move, so successive ticks fall 2, 4, 6 pixels (12 in three
     * ticks). It is reset to 0 on landing.
     */
    private int fallSpeed = 0;
    /**
     * Entries are frame indices into the sprite image. Repeated entries hold a frame for several
     * ticks because each tick advances one entry. The constructor, startDying and chooseAttack
     * replace these tables per kind.
     */
    private int[] idleFrames = {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1};
    private int[] deathFrames = {31, 31, 32, 32, 33, 33, 33};
    private int[] walkFrames = {3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10};
    private int[] guardFrames = {2};
    private int[] landFrames = {21};
    private int[] actionFrames = {21};
    private int[] attackFrames = {13, 13, 14, 14, 15, 15, 15, 16, 16, 16, 17, 17, 17, 17, 17, 17, 17, 17};
    /**
     * Eight entries; handleCommand spawns the kind 0 shot when this sequence reaches index 4
     * (length - 4).
     */
    private int[] specialFrames = {29, 29, 29, 30, 30, 30, 30, 30};
    /**
     * Frame size as passed to the constructor. Collision, overlaps and shot placement use these
     * values rather than the transformed Sprite size.
     */
    int width;
    int height;
    private int kind;
    /**
     * Set to 1 when chooseAttack picks a shot or handleCommand reaches the shot frame; fireShot
     * spends a reserve only when it is 1.
     */
    int fireRequest;
    private boolean initialized;
    // Collision boxes of the current stage
    private static int[] boxX;
    /**
     * Parallel with boxX: box n spans boxX[n] to boxX[n] + boxW[n] across and boxY[n] to boxY[n] +
     * boxH[n] down. The arrays are static, so setStage on any instance replaces them for every
     * fighter, and findHitBox reads them with no null check, so setStage must run first.
     */
    private static int[] boxY;
    private static int[] boxW;
    private static int[] boxH;
    /**
     * Shot spawn point, facing and tick counter, written by fireShot.
     */
    int shotX;
    int shotY;
    int shotTick;
    /**
     * For kind 0 and negative kinds, fireShot does nothing while this is true.
     */
    boolean shotPending;
    boolean shotFacing;
    /**
     * When false, chooseAttack gives kind 0 a melee strike for a plain FIRE instead of a shot.
     */
    boolean aggressive = true;
    /**
     * Counts blink ticks after the death frames finish: even counts hide the sprite and odd counts
     * show it.
     */
    private int blinkCount;

    /**
     * The kind selects the frame tables. Kind 0 keeps the field defaults. Kinds 1 to 4 replace the
     * idle, walk, guard and land frames, and kind 1 also gets a fifth speed of 8 pixels. Kind -10
     * replaces only the idle frames, and other negative kinds replace the idle, walk and land
     * frames.
     */
    Fighter(Image image, int width, int height, int kind) {
        super(image, width, height);
        this.kind = kind;
        this.width = width;
        this.height = height;
        facingRight = true;
        crouching = false;
        if (this.kind > 0) {
            switch (this.kind) {
                case 1:
                    idleFrames = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
                    // Writing landFrames and guardFrames in place only touches this object,
                    // because the field initializers give each instance its own arrays.
                    landFrames[0] = 0;
                    walkFrames = new int[]{5, 6, 7, 8, 9, 10, 11, 12};
                    guardFrames = new int[]{1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4};
                    crouching = false;
                    moveSteps = new int[]{0, 1, 3, 6, 8};
                    break;
                case 2:
                    idleFrames = new int[]{0, 0, 1, 1};
                    landFrames[0] = 0;
                    walkFrames = new int[]{2, 3, 4, 5};
                    guardFrames[0] = 1;
                    break;
                case 3:
                    idleFrames = new int[]{0, 0, 0};
                    landFrames[0] = 0;
                    walkFrames = new int[]{2, 3, 4, 5, 6, 7};
                    guardFrames[0] = 1;
                    break;
                case 4:
                    idleFrames = new int[]{0, 0, 0, 1, 1, 1};
                    landFrames[0] = 17;
                    walkFrames = new int[]{3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8};
                    guardFrames[0] = 2;
                    break;
            }
        } else if (this.kind < 0) {
            if (this.kind == -10) {
                idleFrames = new int[]{0, 1, 2, 3};
            } else {
                landFrames[0] = 0;
                idleFrames = new int[]{3, 3, 3, 4, 4};
                walkFrames = new int[]{5, 6, 7, 8, 9};
            }
        }
        state = 0;
        setFrameSequence(idleFrames);
        if (kind > 0) {
            active = false;
        } else {
            active = true;
        }
        initialized = false;
    }

    /**
     * Rebuilds the shared box arrays for a stage. Index 0 is a left wall, 1 a right wall, and 2 a
     * 16-pixel floor strip whose top is the ground line. Stage 2 and any unlisted stage use the
     * default layout.
     */
    final void setStage(int stage) {
        switch (stage) {
            default:
                // The default ground line is 32 pixels above the screen bottom. With a screen
                // height of 240 the floor top is 208, so a 48-high sprite stands at y 160.
                boxX = new int[]{0, FightCanvas.screenWidth, 16};
                boxY = new int[]{0, 0, FightCanvas.screenHeight - 32};
                boxW = new int[]{16, 16, FightCanvas.screenWidth};
                boxH = new int[]{900, FightCanvas.screenHeight, 16};
                break;
            case 1:
                boxX = new int[]{0, FightCanvas.screenWidth, 16};
                // Stages 1 and 3 put the ground 43 pixels above the bottom, and stage 4 puts it 48
                // above.
                boxY = new int[]{0, 0, FightCanvas.screenHeight - 48 + 5};
                boxW = new int[]{16, 16, FightCanvas.screenWidth};
                boxH = new int[]{900, FightCanvas.screenHeight, 16};
                break;
            case 3:
                boxX = new int[]{0, FightCanvas.screenWidth, 16};
                boxY = new int[]{0, 0, FightCanvas.screenHeight - 48 + 5};
                boxW = new int[]{16, 16, FightCanvas.screenWidth};
                boxH = new int[]{900, FightCanvas.screenHeight, 16};
                break;
            case 4:
                boxX = new int[]{0, FightCanvas.screenWidth, 16};
                boxY = new int[]{0, 0, FightCanvas.screenHeight - 48};
                boxW = new int[]{16, 16, FightCanvas.screenWidth};
                boxH = new int[]{900, FightCanvas.screenHeight, 16};
                break;
            case -1:
                // Stage -1 spans the world width, with walls inset by 32 and a ground line fixed
                // at y 219 whatever the screen size.
                boxX = new int[]{32, FightCanvas.worldWidth - 32, 16};
                boxY = new int[]{0, 0, 219};
                boxW = new int[]{16, 16, FightCanvas.worldWidth};
                boxH = new int[]{FightCanvas.screenHeight, FightCanvas.screenHeight, 16};
        }
        // Also makes this fighter visible, whatever its blink state was.
        setVisible(true);
    }

    /**
     * Returns the index of a box overlapping the central half of the sprite (a quarter to three
     * quarters of its width, full height), or -1. Scanning from the last index means the floor
     * wins over a wall when both overlap. Comparisons are strict, so touching edges do not count.
     * With width 40, height 48 and a floor top at 208, a sprite at x 100, y 160 tests 110..130 by
     * 160..208 and is clear; at y 161 it returns 2.
     */
    private int findHitBox() {
        int left = getX() + width / 4;
        int right = left + width / 2;
        int top = getY();
        int bottom = top + height;
        for (int n = boxX.length - 1; n >= 0; n--) {
            int boxLeft = boxX[n];
            int boxTop = boxY[n];
            int boxRight = boxLeft + boxW[n];
            int boxBottom = boxTop + boxH[n];
            if (boxLeft < right && boxTop < bottom && boxRight > left && boxBottom > top) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Revives the fighter with full health, facing right with no transform, on idle frames. Kinds
     * 1 to 3 also become visible and move right by 350, 300 or 400 pixels; kind 4 becomes visible
     * but stays where it is.
     */
    final void reset() {
        health = 50;
        if (!facingRight) {
            setTransform(Sprite.TRANS_NONE);
            facingRight = true;
        }
        state = 0;
        setFrameSequence(idleFrames);
        if (kind > 0) {
            setVisible(true);
            switch (kind) {
                case 1:
                    setPosition(getX() + 350, getY());
                    break;
                case 2:
                    setPosition(getX() + 300, getY());
                    break;
                case 3:
                    setPosition(getX() + 400, getY());
                    break;
            }
            // The feet are set onto a box top only when the moved sprite overlaps that box. A
            // sprite already standing exactly on the ground does not overlap and keeps its y.
            int i = findHitBox();
            if (i >= 0) {
                setPosition(getX(), boxY[i] - height);
            }
        }
    }

    /**
     * Enters state 5 with death frames; handleCommand, updateAI or updateVersus then play them and
     * blink the sprite.
     */
    final void startDying(boolean lowHit) {
        if (kind > 0) {
            state = 5;
            try {
                // The death sound is not restarted while it is playing.
                if (FightCanvas.volume > 0 && FightCanvas.players[2].getState() != Player.STARTED) {
                    FightCanvas.players[2].start();
                }
            } catch (MediaException mediaexception) {
                mediaexception.printStackTrace();
            }
            // Kinds 1 to 4 get their own death tables; any other positive kind keeps the current
            // deathFrames.
            switch (kind) {
                case 1:
                    deathFrames = new int[]{18, 18, 19, 19, 19, 20, 20};
                    setFrameSequence(deathFrames);
                    break;
                case 2:
                    deathFrames = new int[]{10, 10, 10, 11, 11, 11};
                    setFrameSequence(deathFrames);
                    break;
                case 3:
                    deathFrames = new int[]{11, 11, 12, 12, 12};
                    setFrameSequence(deathFrames);
                    break;
                case 4:
                    deathFrames = new int[]{22, 22, 23, 23, 23, 24, 24, 24};
                    setFrameSequence(deathFrames);
            }
        } else {
            // For kind 0 and negative kinds, a fighter caught mid-jump or mid-fall is put at a
            // fixed height, 130 pixels above the screen bottom, before the death frames start.
            if (inAction || state == 4) {
                setPosition(getX(), FightCanvas.screenHeight - 130);
            }
            state = 5;
            setFrameSequence(deathFrames);
            health = 0;
            // The cleared fields are static, so this also clears them for every other fighter.
            stateTimer = 0;
            attackKind = 0;
            wasHit = false;
            chasing = false;
        }
    }

    /**
     * Called right after facingRight changes. It applies the matching transform and shifts the
     * sprite by one frame width against the new facing. It then steps the sprite one pixel at a
     * time toward the new facing until the central strip overlaps no box, so a turn next to a wall
     * leaves the sprite clear of it.
     */
    private void snapToBox() {
        if (facingRight) {
            setTransform(Sprite.TRANS_NONE);
            move(-width, 0);
            while (findHitBox() >= 0) {
                move(1, 0);
            }
        } else {
            setTransform(Sprite.TRANS_MIRROR);
            move(width, 0);
            while (findHitBox() >= 0) {
                move(-1, 0);
            }
        }
    }

    /**
     * Performs one tick of horizontal movement at moveSteps[moveStep], then the vertical step for
     * the current jump or ground contact. Reversing direction first resets the speed index to 0
     * and calls snapToBox, so the first tick after a turn moves 0 pixels.
     */
    private void walk(boolean right) {
        if (right != facingRight) {
            facingRight = right;
            moveStep = 0;
            snapToBox();
        }
        if (right) {
            // A horizontal move that runs into a box is undone whole, so a wall stops the fighter
            // at its last clear position rather than flush against it.
            move(moveSteps[moveStep], 0);
            if (findHitBox() >= 0) {
                move(-moveSteps[moveStep], 0);
            }
        } else {
            // Kind 1 at the left edge first gets a right command through handleCommand, which
            // re-enters the state machine before this left move is applied.
            if (kind == 1 && getX() <= 10) {
                handleCommand(GameCanvas.RIGHT_PRESSED);
            }
            move(-moveSteps[moveStep], 0);
            if (findHitBox() >= 0) {
                move(moveSteps[moveStep], 0);
            }
        }
        // Rising part of a jump: the sprite moves up by jumpOffsets[stepIndex] on each of five
        // ticks.
        if (inAction) {
            if (stepIndex < 5) {
                move(0, -jumpOffsets[stepIndex]);
                int i = findHitBox();
                // Hitting a box while rising puts the sprite's top just under that box and
                // switches to falling with the landing frame.
                if (i >= 0) {
                    setPosition(getX(), boxY[i] + boxH[i]);
                    inAction = false;
                    stepIndex = 0;
                    fallSpeed = 0;
                    state = 4;
                    setFrameSequence(landFrames);
                } else {
                    stepIndex++;
                }
            } else {
                // After the fifth rise the jump becomes a fall (state 4) starting from fallSpeed
                // 0.
                inAction = false;
                stepIndex = 0;
                fallSpeed = 0;
                state = 4;
                setFrameSequence(landFrames);
            }
        } else {
            // On the ground, feet that have sunk into a box are lifted to its top. Otherwise a
            // one-pixel probe below decides the case. A box there means the fighter is standing,
            // so the probe is undone; nothing there means it walked off an edge and starts
            // falling.
            int i = findHitBox();
            if (i >= 0) {
                setPosition(getX(), boxY[i] - height);
            } else {
                move(0, 1);
                if (findHitBox() >= 0) {
                    move(0, -1);
                } else {
                    fallSpeed = 0;
                    state = 4;
                    setFrameSequence(landFrames);
                }
            }
        }
    }

    /**
     * cmd holds GameCanvas key-state bits. The AI callers pass single bits as if keys were pressed.
     * The method returns true only once the dying animation and blinking have finished.
     */
    final boolean handleCommand(int cmd) {
        // While dying, the death frames play one per call, followed by 15 blink ticks, after which
        // every call returns true. This runs before any input is read, so keys are ignored while
        // dying.
        if (state == 5) {
            if (getFrame() < deathFrames.length - 1) {
                nextFrame();
                blinkCount = 0;
            } else if (blinkCount < 15) {
                if (blinkCount % 2 == 0) {
                    setVisible(false);
                } else {
                    setVisible(true);
                }
                blinkCount++;
            } else {
                return true;
            }
            return false;
        }
        // On level 3 an idle kind 0 fighter probes 5 pixels down each tick. With no box there it
        // starts falling and skips input for this tick; otherwise the probe is undone.
        if (FightCanvas.level == 3 && kind == 0 && state == 0) {
            move(0, 5);
            if (findHitBox() < 0) {
                fallSpeed = 0;
                state = 4;
                setFrameSequence(landFrames);
                return false;
            }
            move(0, -5);
        }
        // Translate the input bits into an action code
        int action = 0;
        // FIRE is checked first and combines with at most one direction, tested in the order up,
        // left, right, down: up gives 7, left 9, right 10, down 8, none 6. Without FIRE: up+left
        // 4, up+right 5, up 2, left 0, right 1, down 3, nothing -1. Example: FIRE|LEFT|DOWN gives
        // 9 because left is tested before down.
        if ((cmd & GameCanvas.FIRE_PRESSED) != 0) {
            if ((cmd & GameCanvas.UP_PRESSED) != 0) {
                action = 7;
            } else if ((cmd & GameCanvas.LEFT_PRESSED) != 0) {
                action = 9;
            } else if ((cmd & GameCanvas.RIGHT_PRESSED) != 0) {
                action = 10;
            } else if ((cmd & GameCanvas.DOWN_PRESSED) != 0) {
                action = 8;
            } else {
                action = 6;
            }
        } else if ((cmd & GameCanvas.UP_PRESSED) != 0) {
            if ((cmd & GameCanvas.LEFT_PRESSED) != 0) {
                // The stateTimer override also applies when up is held, but only for kind 0. With
                // the timer negative and facing left, the press does nothing at all.
                if (kind == 0 && stateTimer < 0) {
                    action = facingRight ? 9 : -1;
                } else {
                    action = 4;
                }
            } else if ((cmd & GameCanvas.RIGHT_PRESSED) != 0) {
                if (kind == 0 && stateTimer > 0) {
                    if (!facingRight) {
                        action = 10;
                    } else {
                        action = -1;
                    }
                } else {
                    action = 5;
                }
            } else {
                action = 2;
            }
        } else if ((cmd & GameCanvas.LEFT_PRESSED) != 0) {
            if (kind == 0 && stateTimer < 0) {
                action = facingRight ? 9 : -1;
            } else {
                action = 0;
            }
        } else if ((cmd & GameCanvas.RIGHT_PRESSED) != 0) {
            if (kind == 0 && stateTimer > 0) {
                if (!facingRight) {
                    action = 10;
                } else {
                    action = -1;
                }
            } else {
                action = 1;
            }
        } else if ((cmd & GameCanvas.DOWN_PRESSED) != 0) {
            action = 3;
        } else {
            action = -1;
        }
        // While an attack or hit reaction runs, movement input is ignored; input only matters for
        // chaining attacks.
        if (state == 6) {
            // Air attack: the fighter falls with growing speed. On landing its feet are put on the
            // box top and the shared attack flags are cleared.
            if (airborne) {
                fallSpeed += 2;
                move(0, fallSpeed);
                int i = findHitBox();
                if (i >= 0) {
                    setPosition(getX(), boxY[i] - height);
                    fallSpeed = 0;
                    moveStep = 0;
                    state = 0;
                    setFrameSequence(idleFrames);
                    airborne = false;
                    wasHit = false;
                    attackKind = 0;
                }
            } else if (kind == 0 && action > 6 && !wasHit) {
                chooseAttack(action);
            } else {
                nextFrame();
                // With the eight-entry specialFrames, the shot for attackKind 4 spawns when the
                // sequence reaches index 4.
                if (attackKind == 4 && getFrame() == specialFrames.length - 4) {
                    fireRequest = 1;
                    fireShot();
                }
                // nextFrame wraps to index 0 after the last entry, so frame 0 here marks the end
                // of the sequence and a return to idle.
                if (getFrame() == 0) {
                    state = 0;
                    setFrameSequence(idleFrames);
                    if (kind == 0) {
                        wasHit = false;
                        attackKind = 0;
                    }
                }
            }
            return false;
        }
        // Movement codes (below 6, including -1) and any code pressed mid-jump go to the movement
        // machine. Attack codes from the ground go to the branches below.
        if (inAction || action < 6) {
            switch (state) {
                // Idle: left or right turns if needed and starts walking without moving this tick;
                // up variants start a jump; down crouches; no input advances the idle animation.
                case 0:
                    switch (action) {
                        case 0:
                            if (facingRight) {
                                facingRight = false;
                                moveStep = 0;
                                snapToBox();
                            }
                            state = 1;
                            setFrameSequence(walkFrames);
                            break;
                        case 1:
                            if (!facingRight) {
                                facingRight = true;
                                moveStep = 0;
                                snapToBox();
                            }
                            state = 1;
                            setFrameSequence(walkFrames);
                            break;
                        case 2:
                        case 4:
                        case 5:
                            if (!inAction) {
                                if (action == 4) {
                                    if (facingRight) {
                                        facingRight = false;
                                        // A jump that also turns is given moveStep 4. Every state
                                        // 1 branch that walks lowers any value above 3 first, so
                                        // the four-entry speed tables are read at index 3 at most.
                                        moveStep = 4;
                                        snapToBox();
                                    }
                                } else if (action == 5) {
                                    if (!facingRight) {
                                        facingRight = true;
                                        moveStep = 4;
                                        snapToBox();
                                    }
                                }
                                state = 1;
                                inAction = true;
                                setFrameSequence(actionFrames);
                            }
                            break;
                        case 3:
                            state = 2;
                            crouching = true;
                            setFrameSequence(guardFrames);
                            break;
                        default:
                            nextFrame();
                    }
                    break;
                // Walking or jumping. While inAction, left and right presses keep the current
                // facing and cap the speed index at 3. On the ground each press raises moveStep by
                // one, up to the last entry, and advances the walk frames.
                case 1:
                    switch (action) {
                        // After starting a jump from a walk, this case falls through into case 0
                        // and walks in the same tick.
                        case 4:
                            if (!inAction) {
                                inAction = true;
                                setFrameSequence(actionFrames);
                            }
                        case 0:
                            if (inAction) {
                                if (moveStep > 3) {
                                    moveStep--;
                                }
                                crouching = false;
                                walk(facingRight);
                            } else {
                                // If this is a turn, walk(false) resets moveStep to 0, so the
                                // increment only counts when the fighter already faces left.
                                moveStep++;
                                if (moveStep >= moveSteps.length) {
                                    moveStep = moveSteps.length - 1;
                                }
                                walk(false);
                                crouching = false;
                                nextFrame();
                            }
                            break;
                        case 5:
                            if (!inAction) {
                                inAction = true;
                                setFrameSequence(actionFrames);
                            }
                        case 1:
                            if (inAction) {
                                if (moveStep > 3) {
                                    moveStep--;
                                }
                                crouching = false;
                                walk(facingRight);
                            } else {
                                moveStep++;
                                if (moveStep >= moveSteps.length) {
                                    moveStep = moveSteps.length - 1;
                                }
                                crouching = false;
                                walk(true);
                                nextFrame();
                            }
                            break;
                        case 2:
                            if (!inAction) {
                                inAction = true;
                                crouching = false;
                                setFrameSequence(actionFrames);
                            } else {
                                if (moveStep > 3) {
                                    moveStep--;
                                }
                                walk(facingRight);
                            }
                            break;
                        case 3:
                            if (!inAction) {
                                state = 2;
                                crouching = true;
                                setFrameSequence(guardFrames);
                            }
                            break;
                        default:
                            // No input: the fighter slows by one speed step per tick while still
                            // moving, a jump in progress continues, and at rest it returns to
                            // idle.
                            if (moveStep > 0) {
                                moveStep--;
                                walk(facingRight);
                                nextFrame();
                            } else if (inAction) {
                                walk(facingRight);
                            } else {
                                state = 0;
                                setFrameSequence(idleFrames);
                            }
                            break;
                    }
                    break;
                // Crouched: the first left or right press only turns and stays crouched, and a
                // second press in the facing direction starts walking. Up variants stand up to
                // idle; down and no input keep crouching.
                case 2:
                    switch (action) {
                        case 0:
                            if (facingRight) {
                                facingRight = false;
                                moveStep = 0;
                                snapToBox();
                            } else {
                                state = 1;
                                setFrameSequence(walkFrames);
                            }
                            break;
                        case 1:
                            if (!facingRight) {
                                facingRight = true;
                                moveStep = 0;
                                snapToBox();
                            } else {
                                state = 1;
                                setFrameSequence(walkFrames);
                            }
                            break;
                        case 2:
                        case 4:
                        case 5:
                            state = 0;
                            setFrameSequence(idleFrames);
                    }
                    break;
                // Falling: speed grows by 2 each tick. Any remaining horizontal drift is applied
                // and cancelled on wall contact. When the fall reaches a box, the feet are put on
                // its top and the fighter goes idle.
                case 4: {
                    fallSpeed += 2;
                    if (moveStep > 0) {
                        move(facingRight ? moveSteps[moveStep] : (-moveSteps[moveStep]), 0);
                        if (findHitBox() >= 0) {
                            move(facingRight ? (-moveSteps[moveStep]) : moveSteps[moveStep], 0);
                            moveStep = 0;
                        }
                    }
                    move(0, fallSpeed);
                    int i = findHitBox();
                    if (i >= 0) {
                        setPosition(getX(), boxY[i] - height);
                        fallSpeed = 0;
                        moveStep = 0;
                        state = 0;
                        setFrameSequence(idleFrames);
                    }
                }
                break;
                case 5:
                    if (getFrame() < deathFrames.length - 1) {
                        nextFrame();
                    }
                    break;
            }
        } else if (state == 4) {
            if (kind == 0) {
                airborne = true;
                attackKind = 1;
                setFrameSequence(new int[]{22});
                state = 6;
            }
        } else if (state != 6) {
            chooseAttack(action);
        }
        return false;
    }

    /**
     * Chooses the attack frames for an action code and always ends in state 6. Positive kinds
     * ignore the code: kind 1 guards when crouched and swings otherwise, kinds 2 and 3 use fixed
     * swings, and kind 4 keeps its current frames.
     */
    private void chooseAttack(int cmd) {
        if (kind > 0) {
            switch (kind) {
                case 1:
                    if (state == 2) {
                        setFrameSequence(guardFrames);
                        crouching = true;
                    } else {
                        crouching = false;
                        setFrameSequence(attackFrames);
                    }
                    break;
                case 2:
                    setFrameSequence(new int[]{6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9});
                    break;
                case 3:
                    setFrameSequence(new int[]{8, 8, 8, 9, 9, 9, 10, 10, 10});
            }
        } else {
            switch (cmd) {
                case 6:
                    // A plain FIRE for kind 0: phase 5 forces the special sequence. Otherwise it
                    // becomes a melee strike on level 4 or later, with no reserves left, when not
                    // aggressive, or when gameState is 9, and a shot in every other case.
                    if (FightCanvas.phase == 5) {
                        setFrameSequence(specialFrames);
                        attackKind = 5;
                    } else if (FightCanvas.level >= 4 || reserves <= 0 || !aggressive || FightCanvas.gameState == 9) {
                        if (state == 2) {
                            crouching = true;
                            setFrameSequence(new int[]{26, 26, 27, 27, 28, 28, 28});
                            attackKind = 3;
                        } else {
                            attackKind = 1;
                            // A random(100) draw below 80 picks the shorter strike. Otherwise a
                            // random(10) draw below 3 picks the alternate strike, and any other
                            // draw picks the same strike with its last frame held one tick longer.
                            if (FightCanvas.random(100) < 80) {
                                setFrameSequence(new int[]{16, 16, 17, 17, 18, 18, 18});
                            } else if (FightCanvas.random(10) < 3) {
                                setFrameSequence(new int[]{19, 19, 20, 20, 20});
                            } else {
                                setFrameSequence(new int[]{16, 16, 17, 17, 18, 18, 18, 18});
                            }
                        }
                    } else {
                        // Shot: a crouched fighter keeps the guard frame and a standing one plays
                        // specialFrames. The shot itself spawns later, from handleCommand.
                        if (state == 2) {
                            setFrameSequence(guardFrames);
                        } else {
                            setFrameSequence(specialFrames);
                        }
                        attackKind = 4;
                        fireRequest = 1;
                    }
                    break;
                case 7:
                    // Actions 7 and 8 share attackKind 3, so switching from one to the other
                    // mid-animation does not change the frames.
                    if (attackKind != 3) {
                        setFrameSequence(new int[]{23, 23, 24, 24, 25, 25, 25});
                        attackKind = 3;
                    }
                    break;
                case 8:
                    if (attackKind != 3) {
                        setFrameSequence(new int[]{26, 26, 27, 27, 28, 28, 28});
                        attackKind = 3;
                    }
                    break;
                // Actions 9 and 10 depend on facing. Pressing toward the facing side gives
                // attackKind 2 and frames 11 to 13; pressing away gives -1 and frames 14 to 15.
                case 9:
                    if (facingRight) {
                        if (attackKind != -1) {
                            setFrameSequence(new int[]{14, 15, 15, 15});
                            attackKind = -1;
                        }
                    } else if (attackKind != 2) {
                        setFrameSequence(new int[]{11, 12, 13, 13});
                        attackKind = 2;
                    }
                    break;
                case 10:
                    if (facingRight) {
                        if (attackKind != 2) {
                            setFrameSequence(new int[]{11, 12, 13, 13});
                            attackKind = 2;
                        }
                    } else if (attackKind != -1) {
                        setFrameSequence(new int[]{14, 15, 15, 15});
                        attackKind = -1;
                    }
                    break;
            }
        }
        state = 6;
    }

    /**
     * Sets up a shot in front of the sprite. Positive kinds always start a new one, at the front
     * edge, at half height when crouched and a quarter height otherwise. Kind 0 and negative kinds
     * start one only when none is pending, spending a reserve if fireRequest is 1. That shot
     * spawns at the sprite's middle when facing right and at its left edge when facing left, a
     * fifth of the height down.
     */
    private void fireShot() {
        if (kind > 0) {
            shotPending = true;
            shotFacing = facingRight;
            shotTick = 0;
            if (facingRight) {
                shotX = getX() + width;
            } else {
                shotX = getX() - 5;
            }
            if (crouching) {
                shotY = getY() + height / 2;
            } else {
                shotY = getY() + height / 4;
            }
        } else if (!shotPending) {
            if (fireRequest == 1) {
                reserves--;
            }
            shotPending = true;
            shotFacing = facingRight;
            shotTick = 0;
            if (facingRight) {
                shotX = getX() + width / 2;
            } else {
                shotX = getX();
            }
            shotY = getY() + height / 5;
        }
    }

    /**
     * True when the full frame box of this sprite overlaps the given rectangle, using strict
     * comparisons. At x 100 with width 40, a rectangle starting at 140 does not overlap, but one
     * starting at 139 does.
     */
    final boolean overlaps(int left, int top, int right, int bottom) {
        int x = getX();
        int x2 = getX() + width;
        int y = getY();
        int y2 = getY() + height;
        return (x < right && y < bottom && (x2 > left && y2 > top));
    }

    /**
     * targetX is the horizontal reference x for the AI zones. Kind 1 fires when its frame index
     * equals guardFrames.length - 5 or attackFrames.length - 5. With 17 guard and 18 attack frames,
     * that is index 12 or 13.
     */
    final void updateAI(int targetX, boolean holdBack) {
        // The kind 1 shot check runs before the state test, so a shot can spawn in any state whose
        // frame index matches.
        if (kind == 1) {
            int frame = getFrame();
            if (frame == guardFrames.length - 5 || frame == attackFrames.length - 5) {
                fireShot();
            }
        }
        // Dying: the death frames play, then the sprite blinks for counts 0 to 9, ending shown.
        // reset() then restores full health and idle frames, and a phase above 5 is lowered to 5.
        if (state == 5) {
            if (getFrame() < deathFrames.length - 1) {
                nextFrame();
                blinkCount = 0;
                return;
            }
            if (blinkCount < 10) {
                if (blinkCount % 2 == 0) {
                    setVisible(false);
                } else {
                    setVisible(true);
                }
                blinkCount++;
                return;
            }
            reset();
            if (FightCanvas.phase > 5) {
                FightCanvas.phase = 5;
                return;
            }
        } else if (state == 6 && kind > 1) {
            nextFrame();
            if (getFrame() == 0) {
                state = 0;
                setFrameSequence(idleFrames);
                chasing = false;
                return;
            }
        } else {
            switch (kind) {
                case 1: {
                    int x = getX();
                    int y = getY();
                    // For targetX = 100, the near zone spans 100..212 and the wide zone 60..252.
                    // Outside the wide zone, the fighter walks toward it.
                    int nearRight = targetX + 112;
                    int farLeft = targetX - 40;
                    int farRight = nearRight + 40;
                    // At the left screen edge, kind 1 is pushed right before the zone tests run.
                    if (x <= 0) {
                        handleCommand(GameCanvas.RIGHT_PRESSED);
                    }
                    // Inside the near zone it keeps walking in its facing direction. handleCommand
                    // in state 6 advances frames, so this call also moves an ongoing attack on by
                    // one frame.
                    if (overlaps(targetX, y, nearRight, y + height)) {
                        if (facingRight) {
                            handleCommand(GameCanvas.RIGHT_PRESSED);
                        } else {
                            handleCommand(GameCanvas.LEFT_PRESSED);
                        }
                    } else if (overlaps(farLeft, y, farRight, y + height)) {
                        // Inside the wide zone, facing right, it walks on while x is at least
                        // targetX + 16 (farLeft + 56); facing left, it walks on while x is below
                        // that. Otherwise it advances a running attack or draws random(5): 1 to 3
                        // fire, 4 crouches, and any other value does nothing.
                        if (facingRight) {
                            if (x >= farLeft + 56) {
                                handleCommand(GameCanvas.RIGHT_PRESSED);
                            } else if (state == 6) {
                                nextFrame();
                                if (getFrame() == 0) {
                                    state = 0;
                                    setFrameSequence(idleFrames);
                                    chasing = false;
                                }
                            } else {
                                switch (FightCanvas.random(5)) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        handleCommand(GameCanvas.FIRE_PRESSED);
                                        break;
                                    case 4:
                                        handleCommand(GameCanvas.DOWN_PRESSED);
                                        break;
                                }
                            }
                        } else if (x < farLeft + 56) {
                            handleCommand(GameCanvas.LEFT_PRESSED);
                        } else if (state == 6) {
                            nextFrame();
                            if (getFrame() == 0) {
                                state = 0;
                                setFrameSequence(idleFrames);
                                chasing = false;
                            }
                        } else {
                            switch (FightCanvas.random(5)) {
                                case 1:
                                case 2:
                                case 3:
                                    handleCommand(GameCanvas.FIRE_PRESSED);
                                    break;
                                case 4:
                                    handleCommand(GameCanvas.DOWN_PRESSED);
                                    break;
                            }
                        }
                    } else if (farRight < x) {
                        handleCommand(GameCanvas.LEFT_PRESSED);
                    } else if (farLeft > x) {
                        handleCommand(GameCanvas.RIGHT_PRESSED);
                    }
                    break;
                }
                case 2:
                case 3: {
                    int x = getX();
                    int y = getY();
                    // reach is the right end of the strike zone targetX..targetX + 60 used when
                    // not holding back.
                    int reach = targetX + 60;
                    // With holdBack, the fighter moves away from targetX + 30 while inside
                    // targetX - 60..targetX + 120, and goes idle outside that span.
                    if (holdBack) {
                        if (overlaps(targetX - 60, y, reach + 60, y + height)) {
                            if (x < targetX + 30) {
                                handleCommand(GameCanvas.LEFT_PRESSED);
                            } else {
                                handleCommand(GameCanvas.RIGHT_PRESSED);
                            }
                        } else {
                            state = 0;
                            setFrameSequence(idleFrames);
                        }
                    } else if (overlaps(targetX, y, reach, y + height)) {
                        if (facingRight) {
                            if (x < targetX + 30) {
                                if (kind == 2) {
                                    setPosition(targetX - 20, getY());
                                } else {
                                    setPosition(targetX - 30, getY());
                                }
                                handleCommand(GameCanvas.FIRE_PRESSED);
                            } else {
                                handleCommand(GameCanvas.RIGHT_PRESSED);
                            }
                        } else if (x < targetX + 30) {
                            handleCommand(GameCanvas.LEFT_PRESSED);
                        } else if (FightCanvas.random(10) < 3) {
                            if (kind == 2) {
                                setPosition(reach - 15, getY());
                            } else {
                                setPosition(reach - 20, getY());
                            }
                            handleCommand(GameCanvas.FIRE_PRESSED);
                        } else {
                            handleCommand(GameCanvas.DOWN_PRESSED);
                        }
                    } else if (reach < x) {
                        handleCommand(GameCanvas.LEFT_PRESSED);
                    } else if (targetX > x) {
                        handleCommand(GameCanvas.RIGHT_PRESSED);
                    } else {
                        handleCommand(facingRight ? GameCanvas.RIGHT_PRESSED : GameCanvas.LEFT_PRESSED);

                    }
                }
            }

        }
    }

    /**
     * target holds the x and y of a point, tested as a 22 x 19 box. Below 25 health that target
     * comes first. Above 35 the fighter chases; from 16 to 35 it mixes chasing with retreating; at
     * 15 or less it acts at random. Once dead, it blinks for 15 ticks and then shows the sprite
     * every tick; it never reports completion.
     */
    final void updateVersus(int[] target, Fighter fighter, boolean inRange) {
        if (state == 5) {
            if (getFrame() < deathFrames.length - 1) {
                nextFrame();
                blinkCount = 0;
                return;
            }
            if (blinkCount < 15) {
                if (blinkCount % 2 == 0) {
                    setVisible(false);
                } else {
                    setVisible(true);
                }
                blinkCount++;
                return;
            }
            setVisible(true);
            return;
        }
        // An attack started by chase plays to its end before the next decision is made.
        if (state == 6) {
            nextFrame();
            if (getFrame() == 0) {
                state = 0;
                setFrameSequence(idleFrames);
                chasing = false;
                return;
            }

            return;
        }
        // At low health the target comes first: crouch when over it, otherwise walk toward its x.
        if (target != null && health < 25) {
            if (overlaps(target[0], target[1], target[0] + 22, target[1] + 19)) {
                handleCommand(GameCanvas.DOWN_PRESSED);
            } else if (target[0] < getX()) {
                handleCommand(GameCanvas.LEFT_PRESSED);
            } else {
                handleCommand(GameCanvas.RIGHT_PRESSED);
            }
            return;
        }
        // Above 35 health, in range, it lands an attack through chase unless a hit was just taken;
        // out of range, it walks toward the other fighter.
        if (health > 35) {
            if (inRange) {
                if (state != 6) {
                    if (wasHit) {
                        nextFrame();
                    } else {
                        chase(fighter);
                    }
                }
            } else if (fighter.getX() < getX()) {
                handleCommand(GameCanvas.LEFT_PRESSED);
            } else {
                handleCommand(GameCanvas.RIGHT_PRESSED);
            }
        } else if (health > 15) {
            // From 16 to 35 health, in range, a random(20) draw below 5 makes it move: away from
            // an edge below x 50 or above 400, otherwise in its facing direction. Any other draw
            // chases.
            if (inRange) {
                if (FightCanvas.random(20) < 5) {
                    if (getX() < 50) {
                        handleCommand(GameCanvas.RIGHT_PRESSED);
                    } else if (getX() > 400) {
                        handleCommand(GameCanvas.LEFT_PRESSED);
                    } else if (facingRight) {
                        handleCommand(GameCanvas.RIGHT_PRESSED);
                    } else {
                        handleCommand(GameCanvas.LEFT_PRESSED);
                    }
                } else if (state != 6) {
                    if (wasHit) {
                        nextFrame();
                    } else {
                        chase(fighter);
                    }
                }
            } else if (target != null) {
                if (overlaps(target[0], target[1], target[0] + 22, target[1] + 19)) {
                    handleCommand(GameCanvas.DOWN_PRESSED);
                } else if (target[0] < getX()) {
                    handleCommand(GameCanvas.LEFT_PRESSED);
                } else {
                    handleCommand(GameCanvas.RIGHT_PRESSED);
                }
            } else if (FightCanvas.random(10) < 2) {
                handleCommand(GameCanvas.UP_PRESSED);
            } else {
                handleCommand(GameCanvas.DOWN_PRESSED);
            }
        } else {
            // At 15 or less, a draw of 1 jumps and ends the tick, and 2 to 4 crouch and then also
            // move. Other draws only move, steering away from x below 50 or above 400.
            switch (FightCanvas.random(10)) {
                case 1:
                    handleCommand(GameCanvas.UP_PRESSED);
                    return;
                case 2:
                case 3:
                case 4:
                    handleCommand(GameCanvas.DOWN_PRESSED);
                    break;
            }
            if (getX() < 50) {
                handleCommand(GameCanvas.RIGHT_PRESSED);
            } else if (getX() > 400) {
                handleCommand(GameCanvas.LEFT_PRESSED);
            } else if (facingRight) {
                handleCommand(GameCanvas.RIGHT_PRESSED);
            } else {
                handleCommand(GameCanvas.LEFT_PRESSED);
            }
        }
    }

    /**
     * Turns toward the other fighter, places itself 35 pixels in front of it, picks an attack and
     * applies the damage to the other fighter at once. The frames chosen here then play out
     * through the state 6 branch of updateVersus.
     */
    private void chase(Fighter fighter) {
        // Because of the 27-pixel offset, the fighter faces left only when the other's x plus 27
        // is still left of its own x.
        if (fighter.getX() + 27 < getX()) {
            if (facingRight) {
                facingRight = false;
                setTransform(Sprite.TRANS_MIRROR);
            }
        } else if (!facingRight) {
            facingRight = true;
            setTransform(Sprite.TRANS_NONE);
        }
        if (facingRight) {
            setPosition(fighter.getX() - 35, getY());
        } else {
            setPosition(fighter.getX() + 35, getY());
        }
        // The attack code is 6 plus a random(5) draw. Against a crouching opponent, a random(10)
        // draw below 3 forces the low attack 8.
        int attack = 6 + FightCanvas.random(5);
        if (fighter.state == 2) {
            if (FightCanvas.random(10) < 3) {
                attack = 8;
            }
        }
        state = 6;
        // The opponent takes no damage while in a jump. A crouching opponent loses 1 only to
        // attack 8; otherwise attack 6 costs 1 and any higher code costs 2.
        if (!fighter.inAction) {
            if (fighter.state == 2) {
                if (attack == 8) {
                    fighter.health--;
                }
            } else if (attack > 6) {
                fighter.health -= 2;
            } else {
                fighter.health--;
            }
        }
        // Codes outside 6 to 10 leave the current frames. Codes 9 and 10 choose between two
        // sequences by facing, as chooseAttack does.
        switch (attack) {
            default:
                return;
            case 6:
                if (state == 2) {
                    setFrameSequence(new int[]{15, 15, 16, 16, 16});
                } else if (FightCanvas.random(100) < 60) {
                    setFrameSequence(new int[]{17, 17, 18, 18});
                } else if (FightCanvas.random(10) < 3) {
                    setFrameSequence(new int[]{8, 8, 11, 11, 11});
                } else {
                    setFrameSequence(new int[]{9, 9, 10, 10});
                }
                break;
            case 7:
                setFrameSequence(new int[]{12, 12, 13, 13, 14, 14});
                break;
            case 8:
                setFrameSequence(new int[]{15, 15, 16, 16, 16});
                break;
            case 9:
                if (!facingRight) {
                    setFrameSequence(new int[]{11, 11, 11});
                } else {
                    setFrameSequence(new int[]{19, 20, 21});
                }
                break;
            case 10:
                if (facingRight) {
                    setFrameSequence(new int[]{11, 11, 11});
                } else {
                    setFrameSequence(new int[]{19, 20, 21});
                }
                break;

        }
    }

    /**
     * Applies one incoming strike to this fighter and returns whether it connected. The effect
     * sprite is drawn 50 pixels right and 30 down from the sprite, or 20 lower for low or crouched
     * hits.
     */
    final boolean tryAttack(boolean low, boolean fromLeft) {
        int hitX = getX() + 50;
        int hitY = getY() + 30;
        // A crouched positive-kind fighter cannot be hit here. A jumping or falling fighter dodges
        // low strikes, and a crouched one blocks high strikes unless the shared attackKind is 3.
        if (kind > 0 && crouching) {
            return false;
        }
        if ((inAction || state == 4) && low || (state == 2 && !low && attackKind != 3)) {
            return false;
        }
        // fromLeft while facing right, or the other side while facing left, always lands. In the
        // opposite pairing, a crouched fighter returns true with no damage and no effect. Damage
        // is 25 plus 15 score for positive kinds and 4 otherwise, so a positive kind starting at
        // 50 dies on the second hit.
        if (fromLeft) {
            if (facingRight) {
                if (state == 2 || low) {
                    hitY += 20;
                }
                if (kind > 0) {
                    health -= 25;
                    FightCanvas.score += 15;
                } else {
                    health -= 4;
                }
            } else {
                if (state == 2) {
                    return true;
                }
                if (low) {
                    hitY += 20;
                }
                if (kind > 0) {
                    health -= 25;
                    FightCanvas.score += 15;
                } else {
                    health -= 4;
                }
            }
        } else if (!facingRight) {
            if (state == 2 || low) {
                hitY += 20;
            }
            if (kind > 0) {
                health -= 25;
                FightCanvas.score += 15;
            } else {
                health -= 4;
            }
        } else {
            if (state == 2) {
                return true;
            }
            if (low) {
                hitY += 20;
            }
            if (kind > 0) {
                health -= 25;
                FightCanvas.score += 15;
            } else {
                health -= 4;
            }
        }
        // Health is clamped at 0 before startDying, so it never stays negative.
        if (health <= 0) {
            health = 0;
            startDying(low);
        }
        // The effect is painted straight into FightCanvas.graphics at call time.
        FightCanvas.hitEffect.setPosition(hitX, hitY);
        FightCanvas.hitEffect.paint(FightCanvas.graphics);
        return true;
    }

    /**
     * Applies the shared attackKind to this fighter. Positive kinds dodge while jumping and block
     * while crouched unless attackKind is 3. Other kinds dodge while jumping or whenever
     * attackKind is non-zero, and otherwise lose 5.
     */
    final boolean takeHit(int i, boolean low) {
        int hitX = getX() + 35;
        int hitY = getY() + 30;
        if (kind > 0) {
            if (inAction || (state == 2 && attackKind != 3)) {
                return false;
            }
            wasHit = true;
            try {
                // The hit sound is not restarted while it is playing.
                if (FightCanvas.volume > 0 && FightCanvas.players[1].getState() != Player.STARTED) {
                    FightCanvas.players[1].start();
                }
            } catch (MediaException mediaexception) {
                mediaexception.printStackTrace();
            }
            // Damage and score depend on attackKind, with kind 4 taking far less. -1 falls through
            // into 2, so kind 1 loses 30 + 15 = 45 (50 down to 5) and the score rises by 15. Any
            // other attackKind deals nothing.
            switch (attackKind) {
                case -1:
                    if (kind == 1) {
                        health -= 30;
                    }
                case 2:
                    FightCanvas.score += 15;
                    if (kind == 4) {
                        health -= 2;
                    } else {
                        health -= 15;
                    }
                    break;
                case 1:
                    FightCanvas.score += 5;
                    if (kind == 4) {
                        health--;
                    } else {
                        health -= 8;
                    }
                    break;
                case 3:
                    FightCanvas.score += 25;
                    if (kind == 4) {
                        health -= 4;
                    } else {
                        health -= 20;
                    }
            }
            // A walking fighter keeps its frames, and others play a kind-specific reaction. Kind 2
            // enters state 6, so updateAI plays the reaction to its end.
            if (state != 1) {
                switch (kind) {
                    case 1:
                        setFrameSequence(new int[]{0, 0, 0, 0});
                        break;
                    case 2:
                        state = 6;
                        setFrameSequence(new int[]{7, 8, 9, 9});
                        break;
                    case 3:
                        setFrameSequence(new int[]{9, 9, 10, 10});
                        hitY += 15;
                        break;
                    case 4:
                        switch (attackKind) {
                            case 3:
                                setFrameSequence(new int[]{17, 17, 18, 18, 18});
                                hitY += 15;
                                break;
                            case -1:
                                setFrameSequence(new int[]{19, 20, 20, 21, 21});
                                hitY += 15;
                                break;
                            case 2:
                                setFrameSequence(new int[]{8, 8, 11, 11, 11});
                                hitY += 15;
                                break;
                            default:
                                setFrameSequence(new int[]{8, 9, 9, 10, 10});
                                hitY += 15;
                        }

                }
            }
            FightCanvas.hitEffect.setPosition(hitX, hitY);
            FightCanvas.hitEffect.paint(FightCanvas.graphics);
        } else {
            if (inAction || attackKind != 0) {
                return false;
            }
            health -= 5;
        }
        if (health <= 0) {
            health = 0;
            startDying(low);
        }
        FightCanvas.hitEffect.setPosition(hitX, hitY);
        FightCanvas.hitEffect.paint(FightCanvas.graphics);
        return true;
    }
}
