/*
 * Moves a sprite cursor across a board to spell out a string. setText turns the text into a list
 * of board targets, advance is called each frame to step the cursor, and draw paints it according
 * to the phase. Phase 0 rests at the spot set by reset, phase 1 moves toward nextSegment, and
 * phase 2 waits for the sprite's animation before taking the next target. Each target is an int
 * triple: an animation id followed by x and y offsets from SpiritBoard's origin, read from
 * ScreenMetrics.glyphs for GameEngine.characterIndex.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageAnimator {
	public static Sprite sprite;
	public static int cursorX;
	public static int cursorY;
	/**
	 * Cursor position in thousandths of a pixel, so fractional steps accumulate without drift.
	 */
	public static int cursorXScaled;
	public static int cursorYScaled;
	public static int phase;
	public static String text;
	public static Vector segments;
	public static int[] currentSegment;
	public static int[] nextSegment;
	/**
	 * Position of nextSegment within segments.
	 */
	public static int segmentIndex;
	public static boolean newSegment;
	public static int stepX;
	public static int stepY;
	/**
	 * Read position in text, moved past one letter or digit after each finished animation.
	 */
	public static int charPos;
	public static boolean showHint;

	

	/**
	 * The rest spot is origin plus (0, 29), the same offsets as the opening and closing targets,
	 * so motion starts and ends there.
	 */
	public static void reset() {
		segments = null;
		cursorX = SpiritBoard.originX;
		cursorY = SpiritBoard.originY + 29;
		showHint = false;
		phase = 0;
	}

	/**
	 * segments always holds the opening and closing targets, so elementAt(1) exists even when no
	 * character of the text maps to a glyph.
	 */
	public static void setText(final String rawText) {
		segments = new Vector();
		text = rawText.toUpperCase();
		newSegment = true;
		phase = 1;
		charPos = 0;
		buildSegments();
		segmentIndex = 0;
		currentSegment = (int[])segments.elementAt(segmentIndex);
		segmentIndex++;
		nextSegment = (int[])segments.elementAt(segmentIndex);
	}
	
	
	private static void buildSegments() {
		char c;
		
		int[] segment = {2,0,29};
		segments.addElement(segment);
		
		// The whole words YES and NO each go to a single target, glyphs 36 and 37, instead of
		// being spelled.
		if(text.equals("YES")){
			segment = new int[3];
			segment[0] = ScreenMetrics.glyphs[GameEngine.characterIndex][36][0];
			segment[1] = ScreenMetrics.glyphs[GameEngine.characterIndex][36][1];
			segment[2] = ScreenMetrics.glyphs[GameEngine.characterIndex][36][2];
			segments.addElement(segment);
		}else if(text.equals("NO")){
			segment = new int[3];
			segment[0] = ScreenMetrics.glyphs[GameEngine.characterIndex][37][0];
			segment[1] = ScreenMetrics.glyphs[GameEngine.characterIndex][37][1];
			segment[2] = ScreenMetrics.glyphs[GameEngine.characterIndex][37][2];
			segments.addElement(segment);
		}else{
			for (int pos = 0; pos < text.length(); pos++) {
				segment = new int[3];
				// A to Z map to glyphs 0 to 25 ('C' gives 2), 1 to 9 map to 26 to 34, and 0 maps
				// to 35. Any other character, such as a space, adds no target.
				if ((c = text.charAt(pos)) >= 65 && c <= 90) {
					segment[0] = ScreenMetrics.glyphs[GameEngine.characterIndex][c - 65][0];
					segment[1] = ScreenMetrics.glyphs[GameEngine.characterIndex][c - 65][1];
					segment[2] = ScreenMetrics.glyphs[GameEngine.characterIndex][c - 65][2];
					segments.addElement(segment);
				} else if (c >= 49 && c <= 57) {
					segment[0] = ScreenMetrics.glyphs[GameEngine.characterIndex][c - 49 + 26][0];
					segment[1] = ScreenMetrics.glyphs[GameEngine.characterIndex][c - 49 + 26][1];
					segment[2] = ScreenMetrics.glyphs[GameEngine.characterIndex][c - 49 + 26][2];
					segments.addElement(segment);
				} else if (c == 48) {
					segment[0] = ScreenMetrics.glyphs[GameEngine.characterIndex][35][0];
					segment[1] = ScreenMetrics.glyphs[GameEngine.characterIndex][35][1];
					segment[2] = ScreenMetrics.glyphs[GameEngine.characterIndex][35][2];
					segments.addElement(segment);
				}
			}
		}
		segment = new int[3];
		segment[0] = 2;
		segment[1] = 0;
		segment[2] =  29;
		segments.addElement(segment);
	
	}

	/**
	 * Returns true once the cursor reaches the last target; the closing target plays no animation.
	 */
	public static boolean advance() {
		switch (phase) {
		
		case 1:
			// positions are stepped in thousandths for smooth movement
			if (newSegment) {
				cursorXScaled = cursorX * 1000;
				cursorYScaled = cursorY * 1000;
				int deltaX = (SpiritBoard.originX + nextSegment[1] - (SpiritBoard.originX + currentSegment[1])) * 1000;
				int deltaY = (SpiritBoard.originY + nextSegment[2] - (SpiritBoard.originY + currentSegment[2])) * 1000;
				// Both axes divide by the larger step count so they arrive together. For example,
				// dx 30 and dy 10 pixels at speed 2000 give 16 and 6 steps, so stepX = 1875 and
				// stepY = 625.
				int stepsX = ((deltaX >= 0) ? deltaX : (deltaX * -1)) / ScreenMetrics.speed + 1;
				int stepsY = ((deltaY >= 0) ? deltaY : (deltaY * -1)) / ScreenMetrics.speed + 1;
				stepX = deltaX / ((stepsX > stepsY) ? stepsX : stepsY);
				stepY = deltaY / ((stepsX > stepsY) ? stepsX : stepsY);
				newSegment = false;
			}
			cursorXScaled += stepX;
			// Adding ±500 rounds away from zero. With a zero step the -500 drops the position by
			// one pixel, and the clamp in the else branch puts it back on the target.
			cursorX = (cursorXScaled + ((stepX > 0) ? 500 : -500)) / 1000;
			if (stepX > 0) {
				if (cursorX > SpiritBoard.originX + nextSegment[1]) {
					cursorX = SpiritBoard.originX + nextSegment[1];
				}
			} else {
				if (cursorX < SpiritBoard.originX + nextSegment[1]) {
					cursorX = SpiritBoard.originX + nextSegment[1];
				}
			}
			cursorYScaled += stepY;
			cursorY = (cursorYScaled + ((stepY > 0) ? 500 : -500)) / 1000;
			if (stepY > 0) {
				if (cursorY > SpiritBoard.originY + nextSegment[2]) {
					cursorY = SpiritBoard.originY + nextSegment[2];
				}
			} else {
				if (cursorY < SpiritBoard.originY + nextSegment[2]) {
					cursorY = SpiritBoard.originY + nextSegment[2];
				}
			}

			if ((cursorX == ScreenMetrics.centerX + nextSegment[1]) && cursorY == SpiritBoard.originY + nextSegment[2]) {
				// If more targets remain, the animation in the reached target's first entry starts
				// and phase 2 waits for it.
				if (segmentIndex < (segments.size() - 1)) {
					sprite.play(nextSegment[0], 0, 1);
					phase = 2;
				} else {
					return true;
				}
			}
			break;
			
			
		case 2:
			sprite.update();
			if (sprite.finished) {
				newSegment = true;
				phase = 1;
				currentSegment = nextSegment;
				segmentIndex++;
				nextSegment = (int[])segments.elementAt(segmentIndex);
				char c;
				// skip to the next character that has a board position
				while (true) {
					if((c = text.charAt(charPos++)) >= 65 && c <= 90){
						break;
					} else if (c >= 49 && c <= 57) {
						break;
					} else if (c == 48) {
						break;
					}	
					// The scan also stops once charPos reaches the last index of text.
					if(charPos >= (text.length() - 1)){
						break;
					}
				}
			}
			break;
		}

		return false;
	}

	public static void draw(final Graphics g) {
		if (phase == 0) {
			if (showHint) {
				sprite.drawFrame(g, 32, SpiritBoard.originX, SpiritBoard.originY + 38, 0);
			} else {
				sprite.drawFrame(g, 32, cursorX, cursorY, 0);
			}
		} else if (phase == 1) {
			// While moving, the frame depends on how far the cursor is from screen centre. Within
			// 6 pixels gives 32, 6 to 21 to the left gives 31 and further left gives 30, while 6
			// to 21 to the right gives 33 and beyond gives 34. On shared boundaries the first test
			// wins.
			if(cursorX >= ScreenMetrics.centerX  - 6 && cursorX <= ScreenMetrics.centerX + 6){
				sprite.drawFrame(g, 32, cursorX, cursorY, 0);
			}else if(cursorX >= ScreenMetrics.centerX - 21 && cursorX <= ScreenMetrics.centerX - 6){
				sprite.drawFrame(g, 31, cursorX, cursorY, 0);
			}else if(cursorX >= 0 && cursorX <= ScreenMetrics.centerX - 21){
				sprite.drawFrame(g, 30, cursorX, cursorY, 0);
			}else if(cursorX >= ScreenMetrics.centerX + 6 && cursorX <= ScreenMetrics.centerX + 21){
				sprite.drawFrame(g, 33, cursorX, cursorY, 0);
			}else {
				sprite.drawFrame(g, 34, cursorX, cursorY, 0);
			}
		} else if (phase == 2) {
			// During the pause, the sprite's current animation frame is drawn at the reached
			// target.
			sprite.drawAt(g, cursorX, cursorY);
		}

	}


}
