import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The game canvas: it runs one tick about every 60 ms. Level L is fought on stage L against the
 * kind L enemy; beating the kind 4 enemy of level 4 wins the game.
 */
final class FightCanvas extends GameCanvas implements Runnable {

    static int screenWidth;
    static int screenHeight;
    static int worldWidth;
    static int volume = 100;
    /**
     * [1] sounds a hit, [2] a death.
     */
    static Player[] players = new Player[3];
    /**
     * Runs 1 to 4; it picks the stage, the enemy kind and the slot of enemies.
     */
    static int level;
    /**
     * 0 while a level's fight goes on, 5 once its enemy is beaten.
     */
    static int phase;
    /**
     * 0 playing, 1 won, 2 over.
     */
    static int gameState;
    static int score;
    static Sprite hitEffect;
    static Graphics graphics;
    private static final Random random = new Random();
    Fighter player;
    Fighter enemy;
    /**
     * Indexed by enemy kind 1-4; slot 0 stays empty.
     */
    private Fighter[] enemies = new Fighter[5];
    /**
     * Volatile because stop() is called on the MIDlet's thread while run() reads the flag on the
     * loop thread.
     */
    private volatile boolean running;

    FightCanvas() throws IOException, MediaException {
        super(true);
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // No level plays on stage -1, so the world is as wide as the screen.
        worldWidth = screenWidth;
        graphics = getGraphics();
        hitEffect = new Sprite(Image.createImage("/hit.png"));
        players[1] = Manager.createPlayer(getClass().getResourceAsStream("/hit.wav"), "audio/x-wav");
        players[2] = Manager.createPlayer(getClass().getResourceAsStream("/death.wav"), "audio/x-wav");
        player = new Fighter(Image.createImage("/fighter0.png"), 64, 96, 0);
        for (int kind = 1; kind <= 4; kind++) {
            enemies[kind] = new Fighter(Image.createImage("/fighter" + kind + ".png"), 64, 96, kind);
        }
        // startLevel reads level and the fighters built above, so it comes last.
        level = 1;
        gameState = 0;
        score = 0;
        startLevel();
    }

    /**
     * Returns 0 to n-1; n must be positive or Random throws.
     */
    static int random(int n) {
        return random.nextInt(n);
    }

    /**
     * Both fighters are dropped into the floor. The player, in state 4, lands on it in its first
     * tick, on the left. reset() stands the enemy on it, and moves kinds 1-3 right from x 0; kind
     * 4 is not moved, so it is placed 200 px from the right edge.
     */
    private void startLevel() {
        // Null only for the first level; afterwards the beaten enemy stops being updated and
        // painted.
        if (enemy != null) {
            enemy.active = false;
        }
        phase = 0;
        player.setStage(level);
        player.reset();
        // reset() cuts short an attack still running, which would leave the shared attack state set.
        Fighter.attackKind = 0;
        Fighter.wasHit = false;
        player.setPosition(40, screenHeight - player.height);
        player.state = 4;
        enemy = enemies[level];
        // Placed before reset(), which moves kinds 1-3 on from x 0; on a 640 px screen kind 4
        // starts at x 440.
        enemy.setPosition(level == 4 ? screenWidth - 200 : 0, screenHeight - enemy.height);
        enemy.reset();
        enemy.active = true;
    }

    void start() {
        running = true;
        new Thread(this).start();
    }

    void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            // The deadline is taken before the tick so its work counts toward the 60 ms; a tick
            // longer than that is followed by the next with no sleep.
            long next = System.currentTimeMillis() + 60;
            tick();
            long wait = next - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException exception) {
                }
            }
        }
    }

    /**
     * Fighter paints the hit effect when a hit lands, so the scene is painted before hits are
     * resolved, and flushed after.
     */
    void tick() {
        // Once the game is over nothing moves or lands, but the frozen scene is still painted.
        if (gameState != 2) {
            update();
        }
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        player.paint(graphics);
        if (enemy.active) {
            enemy.paint(graphics);
        }
        graphics.setColor(0xffffff);
        paintShot(player);
        paintShot(enemy);
        graphics.drawString("Level " + level + "  Health " + player.health + "  Reserves " + player.reserves
                + "  Score " + score + "  Enemy " + enemy.health
                + (gameState == 1 ? "  You win" : gameState == 2 ? "  Game over" : ""), 4, 4, Graphics.TOP | Graphics.LEFT);
        if (gameState != 2) {
            resolveHits();
        }
        flushGraphics();
    }

    private void update() {
        // This is the only place gameState becomes 2; in the tests a dying player reports true
        // well after its death starts.
        if (player.handleCommand(getKeyStates())) {
            gameState = 2;
        }
        // The recoil timer that a landed enemy attack starts steps back to 0.
        if (Fighter.stateTimer < 0) {
            Fighter.stateTimer++;
        } else if (Fighter.stateTimer > 0) {
            Fighter.stateTimer--;
        }
        if (enemy.active) {
            if (level < 4) {
                enemy.updateAI(player.getX(), player.state == 5);
            } else {
                enemy.updateVersus(null, player, overlaps(enemy, player));
            }
        }
        // Kind 4 takes the player's health inside its own chase, which starts no death.
        if (player.health <= 0 && player.state != 5) {
            player.startDying(false);
        }
        moveShot(player);
        moveShot(enemy);
        // At level 4 the next branch never runs, so a won game stays in phase 5.
        if (phase == 0 && enemy.health <= 0) {
            phase = 5;
            if (level == 4) {
                gameState = 1;
            }
        } else if (phase == 5 && level < 4 && enemy.health > 0) {
            // updateAI has reset the beaten enemy.
            level++;
            startLevel();
        }
    }

    private static boolean overlaps(Fighter a, Fighter b) {
        return a.overlaps(b.getX(), b.getY(), b.getX() + b.width, b.getY() + b.height);
    }

    private void moveShot(Fighter shooter) {
        if (shooter.shotPending) {
            shooter.shotTick++;
            shooter.shotX += shooter.shotFacing ? 12 : -12;
            // A shot is 22 px wide and moves 12 px a tick: it ends once wholly past the left edge,
            // or once its left side passes the right edge.
            if (shooter.shotX < -22 || shooter.shotX > screenWidth) {
                shooter.shotPending = false;
            }
        }
    }

    private void paintShot(Fighter shooter) {
        if (shooter.shotPending) {
            graphics.fillRect(shooter.shotX, shooter.shotY, 22, 19);
        }
    }

    /**
     * A shot that meets its target ends once tryAttack reports a hit; it is low when its middle is
     * in the target's lower half.
     */
    private void landShot(Fighter shooter, Fighter target) {
        if (shooter.shotPending && target.state != 5
                && target.overlaps(shooter.shotX, shooter.shotY, shooter.shotX + 22, shooter.shotY + 19)
                && target.tryAttack(shooter.shotY + 9 > target.getY() + target.height / 2, shooter.shotFacing)) {
            shooter.shotPending = false;
        }
    }

    /**
     * The player's melee lands once per attack: takeHit sets wasHit, which Fighter clears when the
     * attack ends. An attack of kind 2 or 3 lands once, marked by chasing, and starts the recoil
     * timer, negative when the attacker stands left of the player. Kind 4's attacks land in its
     * own chase.
     */
    private void resolveHits() {
        // Only attack kinds 1, 2, 3 and -1 can land here; other kinds land nothing.
        int kind = Fighter.attackKind;
        if (player.state == 6 && (kind == 1 || kind == 2 || kind == 3 || kind == -1) && !Fighter.wasHit
                && enemy.state != 5 && overlaps(player, enemy)) {
            enemy.takeHit(player.getX(), player.crouching);
        }
        if ((level == 2 || level == 3) && enemy.state == 6 && !enemy.chasing && player.state != 5
                && overlaps(enemy, player) && player.takeHit(enemy.getX(), enemy.crouching)) {
            enemy.chasing = true;
            // With the enemy at x 10 and the player at x 40 this is -4, which update steps back to
            // 0 in four ticks.
            Fighter.stateTimer = enemy.getX() < player.getX() ? -4 : 4;
        }
        landShot(player, enemy);
        landShot(enemy, player);
    }
}
