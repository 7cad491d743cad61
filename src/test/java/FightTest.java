/*
 * Every test runs through one host that is started once for the class, so the static fields of
 * FightCanvas and Fighter carry over from one test to the next. newGame stops the running loop and
 * clears the static that a new canvas leaves alone. The tests then call tick directly, so hits,
 * timers and level changes happen in a known order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs FightMidlet in MicroEmulator's headless host, on the test's own class loader, then pauses
 * its loop: each test plays a new game tick by tick, with the phone's keys.
 */
public class FightTest {

    private static MIDletAccess midlet;
    private static DisplayAccess display;
    private FightCanvas canvas;

    @BeforeClass
    public static void startHost() {
        Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "640", "360", "FightMidlet"});
        midlet = MIDletBridge.getMIDletAccess();
        display = midlet.getDisplayAccess();
    }

    private void newGame() throws Exception {
        // pauseApp stops the canvas loop, and the 200 ms wait, over three 60 ms ticks, lets the
        // loop's thread finish so that it never ticks alongside the test.
        midlet.pauseApp();
        Thread.sleep(200);
        // Neither the constructor nor startLevel resets stateTimer, and an earlier test can leave
        // it nonzero, such as -1 after the kind 2 test.
        Fighter.stateTimer = 0;
        canvas = new FightCanvas();
        display.setCurrent(canvas);
        // Waits until the display reports this canvas as current before any key is sent to it.
        while (display.getCurrent() != canvas) {
            Thread.sleep(10);
        }
        // The first tick lands the player, which was dropped in state 4, on the floor, so each
        // test starts from standing height.
        canvas.tick();
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            canvas.tick();
        }
    }

    private void press(int gameAction) {
        display.keyPressed(canvas.getKeyCode(gameAction));
    }

    private void release(int gameAction) {
        display.keyReleased(canvas.getKeyCode(gameAction));
    }

    /**
     * Beats the level's enemy as a hit emptying its health would, and plays on until the next
     * level starts or the game is won.
     */
    private void beatEnemy() {
        Fighter enemy = canvas.enemy;
        enemy.health = 0;
        enemy.startDying(false);
        // Runs at most 60 ticks. The loop ends when startLevel swaps in the next enemy or, at
        // level 4, when gameState turns 1.
        for (int i = 0; i < 60 && canvas.enemy == enemy && FightCanvas.gameState == 0; i++) {
            canvas.tick();
        }
    }

    @Test
    public void rightWalksThePlayerToTheRightWall() throws Exception {
        newGame();
        int y = canvas.player.getY();
        press(GameCanvas.RIGHT);
        // After 150 ticks the player stands at the right wall, and the next tick, with Right still
        // held, must not move it.
        ticks(150);
        int x = canvas.player.getX();
        canvas.tick();
        release(GameCanvas.RIGHT);
        assertEquals(x, canvas.player.getX());
        // The wall keeps three quarters of the 64 px sprite on screen: x + 48 <= 640.
        assertTrue(x > 500 && x + canvas.player.width / 4 * 3 <= FightCanvas.screenWidth);
        assertEquals(y, canvas.player.getY());
    }

    @Test
    public void upJumpsAndLandsBackOnTheFloor() throws Exception {
        newGame();
        int floor = canvas.player.getY();
        press(GameCanvas.UP);
        canvas.tick();
        release(GameCanvas.UP);
        ticks(5);
        // Six ticks after the press, the player is 53 px above its floor height.
        assertEquals(floor - 53, canvas.player.getY());
        ticks(20);
        assertEquals(floor, canvas.player.getY());
        assertEquals(0, canvas.player.state);
        // Up with Left turns a player that stands facing right, and jumps it to the left.
        int x = canvas.player.getX();
        press(GameCanvas.UP);
        press(GameCanvas.LEFT);
        canvas.tick();
        release(GameCanvas.UP);
        release(GameCanvas.LEFT);
        ticks(2);
        assertFalse(canvas.player.facingRight);
        assertTrue(canvas.player.getX() < x);
    }

    @Test
    public void downGuards() throws Exception {
        newGame();
        press(GameCanvas.DOWN);
        canvas.tick();
        release(GameCanvas.DOWN);
        assertEquals(2, canvas.player.state);
    }

    @Test
    public void enemyComesAtThePlayer() throws Exception {
        newGame();
        int x = canvas.enemy.getX();
        ticks(10);
        // In ten ticks the kind 1 enemy, starting on the right, walks more than 40 px toward the
        // player on the left.
        assertTrue(canvas.enemy.getX() < x - 40);
        assertTrue(canvas.enemy.active);
    }

    @Test
    public void beatenEnemyBringsTheNextLevel() throws Exception {
        newGame();
        Fighter first = canvas.enemy;
        // Health 20 and score 40 show that the level change restores health to 50 but keeps the
        // score.
        canvas.player.health = 20;
        FightCanvas.score = 40;
        // Holding Fire through beatEnemy keeps an attack running when the level changes.
        press(GameCanvas.FIRE);
        beatEnemy();
        release(GameCanvas.FIRE);
        // The attack that the level change cut short no longer shields the player from hits.
        assertEquals(0, Fighter.attackKind);
        assertFalse(Fighter.wasHit);
        assertEquals(2, FightCanvas.level);
        assertEquals(0, FightCanvas.phase);
        assertNotSame(first, canvas.enemy);
        assertTrue(canvas.enemy.active && !first.active);
        assertEquals(50, canvas.player.health);
        assertEquals(40, FightCanvas.score);
        ticks(2);
        assertEquals(40, canvas.player.getX());
        // After two ticks the kind 2 enemy stands right of 200 px, with its feet on the player's
        // floor line.
        assertTrue(canvas.enemy.getX() > 200);
        assertEquals(canvas.player.getY() + canvas.player.height, canvas.enemy.getY() + canvas.enemy.height);
    }

    @Test
    public void beatingTheKind4EnemyWins() throws Exception {
        newGame();
        beatEnemy();
        beatEnemy();
        beatEnemy();
        assertEquals(4, FightCanvas.level);
        assertEquals(0, FightCanvas.gameState);
        beatEnemy();
        // The fourth win ends the game instead of starting a level, so phase stays 5.
        assertEquals(1, FightCanvas.gameState);
        assertEquals(5, FightCanvas.phase);
    }

    @Test
    public void playerDeathEndsTheGame() throws Exception {
        newGame();
        canvas.player.health = 0;
        // update sees health 0 outside state 5 and starts the death. gameState stays 0 until
        // handleCommand reports the death over.
        ticks(5);
        assertEquals(5, canvas.player.state);
        assertEquals(0, FightCanvas.gameState);
        ticks(40);
        assertEquals(2, FightCanvas.gameState);
    }

    @Test
    public void playerMeleeLandsOncePerAttackWithTheHitSound() throws Exception {
        newGame();
        // Placing the enemy 30 px right of the player puts it inside a right-facing melee attack.
        canvas.enemy.setPosition(canvas.player.getX() + 30, canvas.enemy.getY());
        final String[] played = new String[1];
        FightCanvas.players[1].addPlayerListener(new PlayerListener() {
            public void playerUpdate(Player player, String event, Object data) {
                played[0] = event;
            }
        });
        press(GameCanvas.FIRE);
        press(GameCanvas.RIGHT);
        canvas.tick();
        // The hit lands in the same tick as the press: the enemy goes from 50 to 35 health, and
        // the score gains 15 points.
        assertEquals(35, canvas.enemy.health);
        assertEquals(15, FightCanvas.score);
        ticks(3);
        release(GameCanvas.FIRE);
        release(GameCanvas.RIGHT);
        // Three more ticks of the same attack cost nothing more, because wasHit stays set until
        // the attack ends.
        assertEquals(35, canvas.enemy.health);
        // This host's WAV player always reports state 0, so the hit sound shows by playing out.
        for (int i = 0; i < 100 && played[0] == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(PlayerListener.END_OF_MEDIA, played[0]);
    }

    @Test
    public void kind2AttackCostsThePlayer5OnceAndStartsTheRecoilTimer() throws Exception {
        newGame();
        beatEnemy();
        canvas.tick();
        // The kind 2 enemy stands 30 px left of the player, so the recoil timer starts negative.
        canvas.enemy.setPosition(canvas.player.getX() - 30, canvas.enemy.getY());
        canvas.enemy.handleCommand(GameCanvas.FIRE_PRESSED);
        canvas.tick();
        assertEquals(45, canvas.player.health);
        // resolveHits sets the timer after this tick's update, so it still reads -4.
        assertEquals(-4, Fighter.stateTimer);
        ticks(3);
        assertEquals(45, canvas.player.health);
        // Three updates step the timer to -3, -2 and -1, while chasing keeps the attack from
        // landing again.
        assertEquals(-1, Fighter.stateTimer);
    }

    @Test
    public void specialShotCostsAReserveAndTakes25() throws Exception {
        newGame();
        press(GameCanvas.FIRE);
        canvas.tick();
        release(GameCanvas.FIRE);
        // Ticks until the reserve is spent and the shot has ended, at most 60 ticks.
        for (int i = 0; i < 60 && (canvas.player.reserves == 5 || canvas.player.shotPending); i++) {
            canvas.tick();
        }
        assertEquals(4, canvas.player.reserves);
        assertEquals(25, canvas.enemy.health);
        assertEquals(15, FightCanvas.score);
    }

    private void enemyShot() {
        canvas.enemy.shotPending = true;
        canvas.enemy.shotFacing = false;
        // The shot starts 80 px right of the player and moves 12 px left each tick.
        canvas.enemy.shotX = canvas.player.getX() + 80;
        // The shot's middle, at y + 33, lies above the player's half height of y + 48, so landShot
        // treats it as a high shot.
        canvas.enemy.shotY = canvas.player.getY() + 24;
    }

    @Test
    public void enemyShotCostsThePlayer4UnlessItGuards() throws Exception {
        newGame();
        enemyShot();
        ticks(4);
        assertEquals(46, canvas.player.health);
        assertFalse(canvas.enemy.shotPending);
        press(GameCanvas.DOWN);
        canvas.tick();
        enemyShot();
        ticks(4);
        release(GameCanvas.DOWN);
        assertEquals(46, canvas.player.health);
    }
}
