/*
 * Drives the MIDlet through a headless MicroEmulator in the test JVM and asserts on its static
 * state: GameEngine's frame and scene, SpiritBoard's state and texts, MenuList and
 * MessageAnimator. Each play test starts where the one before stopped, mostly on board state 7, so
 * their order is fixed by name; the rule tests sort after play9, once the loop has stopped.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the MIDlet in MicroEmulator's headless mode through GameEngine's own key handling. The
 * play steps run in order on the one running game and end with exit; the rules then drive the
 * screens one tick at a time, with the game loop ended.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OuijaTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static Graphics screen;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The system class loader lets the MIDlet run on the classes whose static fields the test
        // reads.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "OUIJAMIDlet" });
        // changeScene(4), the loop's first step, sets scene 13.
        waitFor(() -> GameEngine.currentScene == 13);
        screen = Image.createImage(176, 220).getGraphics();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end)
                fail("timed out in state " + SpiritBoard.state);
        }
    }

    /** Presses the keys one by one, each until the loop has run a tick with it. */
    static void press(int... keyCodes) throws InterruptedException {
        for (int keyCode : keyCodes) {
            final int frame = GameEngine.frame;
            OUIJAMIDlet.myGame.keyPressed(keyCode);
            // Two ticks: one that has already taken its keys but not yet counted its frame reaches
            // frame + 1 without this key, so only the next tick is sure to take it.
            waitFor(() -> GameEngine.frame >= frame + 2);
        }
    }

    static void waitForState(int state) throws InterruptedException {
        waitFor(() -> SpiritBoard.state == state);
    }

    @Test
    public void play1StartShowsThePrompt() {
        assertEquals(0, SpiritBoard.state);
        assertEquals(OUIJAMIDlet.myGame.getWidth() / 2, ScreenMetrics.centerX);
        assertEquals(ScreenMetrics.centerX, SpiritBoard.originX);
    }

    @Test
    public void play2OpeningLeadsToThePointerScreen() throws Exception {
        // The opening runs on its own through states 2, 5 and 6 to the pointer screen, state 7.
        press(FIRE);
        waitForState(2);
        waitForState(5);
        waitForState(6);
        waitForState(7);
    }

    @Test
    public void play3PointerScreenTogglesTheHint() throws Exception {
        press(UP);
        assertTrue(MessageAnimator.showHint);
        press(DOWN);
        assertFalse(MessageAnimator.showHint);
        press(DOWN, FIRE);
        assertEquals(1, SpiritBoard.state);
        assertFalse(MessageAnimator.showHint);
        press(RIGHT_SOFT);
        assertEquals(7, SpiritBoard.state);
    }

    @Test
    public void play4SummonGivesTheScareOrYes() throws Exception {
        // The first FIRE on the board opens state 9, not the answer menu that play5 reaches.
        press(FIRE);
        assertEquals(9, SpiritBoard.state);
        press(FIRE);
        assertTrue(Arrays.asList("SONIDO_DE_TERROR", "YES").contains(SpiritBoard.currentText));
        waitForState(7);
    }

    @Test
    public void play5AnswerIsSpelledAndKeptForItsKind() throws Exception {
        // The fourth entry asks for kind 3, drawn from texts 36 to 39, ResponseTable's startE to
        // endE.
        press(FIRE);
        assertEquals(8, SpiritBoard.state);
        press(DOWN, DOWN, DOWN, FIRE);
        final String answer = SpiritBoard.currentText;
        assertTrue(Arrays.asList(GameEngine.texts).subList(36, 40).contains(answer));
        // Back at 7 the whole answer is spelled, and the pointer rests 29 below the origin, as in
        // the segment {2, 0, 29}.
        waitForState(7);
        assertEquals(answer, MessageAnimator.text.substring(0, MessageAnimator.charPos));
        assertEquals(SpiritBoard.originY + 29, MessageAnimator.cursorY);
        // Asking the same kind again gives state 10 and the kept answer, not a new draw.
        press(FIRE, DOWN, DOWN, DOWN, FIRE);
        assertEquals(10, SpiritBoard.state);
        assertEquals(answer, SpiritBoard.currentText);
        waitForState(7);
    }

    @Test
    public void play6TypedQuestionIsAnswered() throws Exception {
        press(FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(11, SpiritBoard.state);
        press(RIGHT_SOFT);
        assertEquals(8, SpiritBoard.state);
        // With nothing typed, the left soft key leaves the keyboard, state 11, open.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, LEFT_SOFT);
        assertEquals(11, SpiritBoard.state);
        // FIRE types the key under the cursor, Q, then RIGHT moves on to W.
        press(FIRE, RIGHT, FIRE);
        assertEquals("QW", SpiritBoard.typedText.toString());
        press(LEFT_SOFT);
        assertEquals(10, SpiritBoard.state);
        assertTrue(Arrays.asList("YES", "NO", GameEngine.texts[57]).contains(SpiritBoard.currentText));
        waitForState(7);
    }

    @Test
    public void play7PauseReturnsToTheBoard() throws Exception {
        press(RIGHT_SOFT);
        assertEquals(1, SpiritBoard.state);
        press(FIRE);
        assertEquals(7, SpiritBoard.state);
        press(RIGHT_SOFT, RIGHT_SOFT);
        assertEquals(7, SpiritBoard.state);
    }

    @Test
    public void play8StartOverShowsThePromptAndSummonsFirst() throws Exception {
        press(RIGHT_SOFT, DOWN, FIRE);
        assertEquals(3, SpiritBoard.state);
        press(FIRE);
        assertEquals(0, SpiritBoard.state);
        press(FIRE);
        waitForState(7);
        // After starting over, the first FIRE on the board again opens state 9, as in play4.
        press(FIRE);
        assertEquals(9, SpiritBoard.state);
    }

    @Test
    public void play9ExitEndsTheMidlet() throws Exception {
        press(RIGHT_SOFT, DOWN, DOWN, FIRE);
        assertEquals(4, SpiritBoard.state);
        // keyPressed, not press: the loop stops at exit, so no frames come for press to wait on.
        OUIJAMIDlet.myGame.keyPressed(FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != OUIJAMIDlet.myMIDlet);
        assertEquals(-1, GameEngine.currentScene);
        // An unchanged frame over 300 ms shows the loop has left run.
        final int frame = GameEngine.frame;
        Thread.sleep(300);
        assertEquals(frame, GameEngine.frame);
    }

    // The rules, after exit: a tick driven here takes the key, with no scene to run, and the rule
    // runs the part it tests.

    static void tick(int keyCode) {
        // tick moves the pressed bit into keys and clears pressedKeys, so each call holds only
        // this key; with scene -1 nothing runs, so the callers run the part under test.
        OUIJAMIDlet.myGame.keyPressed(keyCode);
        OUIJAMIDlet.myGame.tick(screen);
    }

    static boolean menuKey(int keyCode) {
        tick(keyCode);
        return MenuList.handleInput(screen);
    }

    static void boardKey(int keyCode) {
        tick(keyCode);
        SpiritBoard.render(screen);
    }

    @Test
    public void ruleMenuListWrapsAndScrollsItsWindow() {
        MenuList.setup(new int[] { 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 }, 0, -1);
        // UP at 0 wraps to 9; firstVisible 3 shows entries 3 to 9, seven rows, and drawY moves up
        // three rows to match.
        menuKey(UP);
        assertEquals(9, MenuList.selectedIndex);
        assertEquals(3, MenuList.firstVisible);
        assertEquals(MenuList.baseY - 3 * MenuList.rowHeight, MenuList.drawY);
        menuKey(DOWN);
        assertEquals(0, MenuList.selectedIndex);
        assertEquals(MenuList.baseY, MenuList.drawY);
        // Entry 7 is one past the seven-row window, which shifts by one row.
        for (int i = 0; i < 7; i++)
            menuKey(DOWN);
        assertEquals(1, MenuList.firstVisible);
        assertEquals(MenuList.baseY - MenuList.rowHeight, MenuList.drawY);
        for (int i = 0; i < 7; i++)
            menuKey(UP);
        assertEquals(0, MenuList.firstVisible);
        assertEquals(MenuList.baseY, MenuList.drawY);
        assertTrue(menuKey(FIRE));
    }

    @Test
    public void ruleKeyboardWrapsClampsDeletesAndCaps() {
        // UP from row 0 wraps to row 3, whose columns end at 2, so column 8 is clamped to 2.
        SpiritBoard.changeState(11);
        SpiritBoard.cursorRow = 0;
        SpiritBoard.cursorCol = 8;
        boardKey(UP);
        assertEquals(3, SpiritBoard.cursorRow);
        assertEquals(2, SpiritBoard.cursorCol);
        // Column 2 wraps to 0 on RIGHT and back on LEFT; DOWN wraps row 3 to row 0.
        boardKey(RIGHT);
        assertEquals(0, SpiritBoard.cursorCol);
        boardKey(LEFT);
        assertEquals(2, SpiritBoard.cursorCol);
        boardKey(DOWN);
        assertEquals(0, SpiritBoard.cursorRow);
        // 101 presses type only 100 characters: the text is capped at 100.
        for (int i = 0; i < 101; i++)
            boardKey(FIRE);
        assertEquals(100, SpiritBoard.typedText.length());
        // Row 3, column 2 deletes the last character, keeping state 11.
        boardKey(UP);
        boardKey(FIRE);
        assertEquals(99, SpiritBoard.typedText.length());
        assertEquals(11, SpiritBoard.state);
    }

    @Test
    public void ruleMessageAnimatorMapsYesNoLettersAndDigits() {
        // Each text is framed by {2, 0, 29} at both ends; lowercase yes maps like YES, to one
        // segment.
        MessageAnimator.setText("yes");
        assertSegments(new int[][] { { 2, 0, 29 }, { 0, -28, -40 }, { 2, 0, 29 } });
        MessageAnimator.setText("NO");
        assertSegments(new int[][] { { 2, 0, 29 }, { 4, 24, -40 }, { 2, 0, 29 } });
        // Four characters give three segments: A, 1 and 0 one each, and ? none.
        MessageAnimator.setText("A1?0");
        assertSegments(new int[][] { { 2, 0, 29 }, { 0, -29, -23 }, { 0, -28, 14 }, { 4, 23, 14 }, { 2, 0, 29 } });
    }

    static void assertSegments(int[][] expected) {
        assertEquals(expected.length, MessageAnimator.segments.size());
        for (int i = 0; i < expected.length; i++)
            assertArrayEquals(expected[i], (int[]) MessageAnimator.segments.elementAt(i));
    }

    @Test
    public void ruleTimerAndKeyBits() throws Exception {
        // Just after the start between 0 and 200 ms remain; after 250 ms hasElapsed is true.
        GameEngine.setTimer(200);
        GameEngine.startTimer();
        assertFalse(GameEngine.hasElapsed());
        assertTrue(GameEngine.remainingTime() > 0 && GameEngine.remainingTime() <= 200);
        Thread.sleep(250);
        assertTrue(GameEngine.hasElapsed());

        // Each mask joins key bits from GameEngine's layout: 4100 is 1 << 12 | 1 << 2, UP or digit
        // 2; 196640 is bits 16, 5 and 17, FIRE, digit 5 or the left soft key.
        final int[] masks = { 4100, 8448, 16400, 32832, 65568, 196640, 131072, 262144 };
        // each key code and the masks, by their bit in masks, that answer to it
        final int[][] keysAndMasks = { { UP, 1 }, { '2', 1 }, { DOWN, 2 }, { '8', 2 }, { LEFT, 4 }, { '4', 4 }, { RIGHT, 8 }, { '6', 8 },
            { FIRE, 16 | 32 }, { '5', 16 | 32 }, { LEFT_SOFT, 32 | 64 }, { RIGHT_SOFT, 128 }, { '1', 0 } };
        // Digit 1 sets bit 1, which is in no mask, so every mask reads false for it.
        for (int[] keyAndMasks : keysAndMasks) {
            tick(keyAndMasks[0]);
            for (int i = 0; i < masks.length; i++)
                assertEquals("key " + keyAndMasks[0] + ", mask " + masks[i], (keyAndMasks[1] & 1 << i) != 0, GameEngine.isPressed(masks[i]));
        }
    }
}
