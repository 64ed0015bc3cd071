/*
 * Drives a spirit-board session as a twelve-state screen machine. Each frame, render dispatches on
 * state to one renderer, and that renderer draws, reads keys and calls GameEngine.present. Within
 * this class every state change goes through changeState, which sets firstFrame so the next
 * renderer runs its one-time setup (menus, timers, animator resets, a fresh text buffer) once. The
 * main path goes prompt, wait, blink, terror, then the pointer scene, from which the player
 * summons an answer, picks an answer kind or types a question on a soft keyboard. chooseAnswer or
 * triggerScare fill currentText, and renderAnswer animates it before returning to the pointer
 * scene; most screens save their state in previousState before opening the pause menu.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class SpiritBoard
{
    /**
     * Values 0 to 11 select the renderer in render; 1 is the pause menu, and 3 and 4 are its
     * restart and exit confirmations.
     */
    public static int state; // pantalla actual
    /**
     * Set just before entering pause; resuming returns here, and the confirm screens' "no" goes
     * back to pause without touching it, so the saved screen survives a trip through them.
     */
    public static int previousState; // pantalla anterior
    /**
     * Because resuming from pause also goes through changeState, a resumed screen reruns its
     * setup; for example renderWait restarts its full 2500 ms timer.
     */
    public static boolean firstFrame; // para cambio de pantalla
    /**
     * Centre of the board image in drawBackground; renderPointerScene also places its text just
     * below that image using originY.
     */
    public static int originX, originY; // origen del despliegue de la ouija
    /**
     * Holds either the chosen answer or the marker "SONIDO_DE_TERROR" from triggerScare, which
     * renderAnswer tests to take the shaking scare path instead of the animated answer.
     */
    public static String currentText; // string actual a mostrar
    /**
     * Order must match the switch in renderPauseMenu: index 0 resumes, 1 opens the restart
     * confirm, 2 opens the exit confirm.
     */
    public static int[] pauseMenuItems = { 47, 18, 15 }; // opciones del menu de pausa
    /**
     * Both confirm screens treat index 0 as yes and index 1 as no.
     */
    public static int[] yesNoItems = { 7,  8 }; // opciones SI/NO de confirmacion
    public static int[] summonMenuItems = { 50 }; // opciones del menu de nueva pregunta
    public static int[] answerKindItems = { 51, 52, 53, 54, 55, 56 }; // opciones del menu de tipos de respuesta
    /**
     * Replaced by an empty buffer on the first frame of state 11 and set to null on leaving it;
     * handleKeyboard caps its length at 100 here.
     */
    public static StringBuffer typedText; // texto que escribimos
    /**
     * Set on entering state 10 and never cleared here, so after the first answer the pointer
     * scene's select key opens the answer-kind menu instead of the summon menu.
     */
    public static boolean answerShown; // ya se mostro una respuesta
    
    /**
     * handleKeyboard and drawKeyboard find OK as the first entry of the last row and "<<" as its
     * last.
     */
    public final static String[][] keyboardRows =
    {
        { "Q", "W", "E", "R", "T", "Y", "U", "I", "O" },
        { "P", "A", "S", "D", "F", "G", "H", "J", "K" },
        { "L", "Z", "X", "C", "V", "B", "N", "M" },
        { "OK", " ", "<<" }
    };
    
    /**
     * Not reset when the keyboard opens, so the cursor keeps its last position between typing
     * sessions; handleKeyboard keeps cursorCol inside the current row.
     */
    public static int cursorRow, cursorCol; // posicion cursor del teclado
    public static String displayText; // texto de la respuesta mostrada
    
    /**
     * Once filled, this cache and the four below keep returning the same text for their answer
     * kind; nothing in this class clears them.
     */
    public static String cachedPair = null; // mantenemos la respuesta aleatoria que mostramos
    
    /**
     * Caches for answer kinds 1 to 4 respectively, each filled on first use by chooseAnswer.
     */
    public static String cachedAnswer1 = null;
    
    public static String cachedAnswer2 = null;
    
    public static String cachedAnswer3 = null;
    
    public static String cachedAnswer4 = null;    
    
    /**
     * Setting the same state again still reruns its setup, since firstFrame is raised
     * unconditionally; dirty makes the next frame repaint the overlay in renderTextEntry.
     */
    public final static void changeState(int newState)
    {
        state = newState;
        GameEngine.dirty = true;
        firstFrame = true;
    }
	
    /**
     * A state outside 0 to 11 draws nothing and reads no keys, because every renderer handles its
     * own input.
     */
    public final static void render(Graphics g)
    {
        switch (state)
        {
            case 0:
            
                renderPrompt(g);
                break;
            
            case 1:
            
                renderPauseMenu(g);
                break;

            case 2:
            
                renderWait(g);
                break;

            case 3:
            
                renderRestartConfirm(g);
                break;

            case 4:
            
                renderExitConfirm(g);
                break;

            case 5:
            
                renderBlink(g);
                break;

            case 6:
            
                renderTerror(g);
                break;

            case 7:

                renderPointerScene(g);
                break;
                
            case 8:
            
                renderAnswerKindMenu(g);
                break;
                
            case 9:
            
                renderSummon(g);
                break;
                
            case 10:

                renderAnswer(g);
                break;
                
            case 11:
            
                renderTextEntry(g);
                break;
        }
    }
	
    private final static void renderPrompt(Graphics g)
    {
        drawBackground(g);
        g.setColor(0);
        // A 90-pixel black band centred vertically sits behind the prompt text.
        g.fillRect(0, ScreenMetrics.centerY-45, ScreenMetrics.screenWidth, 90);
        
        // Shows the text on 5 of every 10 frames so it blinks: frames 0 to 4 show it, 5 to 9 hide
        // it.
        if (GameEngine.frame%10 < 5)
        {
            Painter.setFont(1);
            Painter.drawWrapped(g, GameEngine.texts[45], 10, 0, ScreenMetrics.screenWidth-20,
                ScreenMetrics.screenHeight, 1);
        }
        
        // This key starts the session by moving to the wait screen; key code 262144 below opens
        // pause here and on most other screens.
        if (GameEngine.isPressed(65568))
            changeState(2);
                    
        if (GameEngine.isPressed(262144))
        {
            previousState = state;
            changeState(1);
        }
        
        GameEngine.present(g, -1, 1);
    }
        
    private final static void drawBackground(Graphics g)
    {
        // Overlay first, then the board image centred on originX, originY, so the board sits on
        // top.
        GameEngine.drawOverlay(g);
        g.drawImage(GameEngine.images[10], originX, originY, Graphics.VCENTER|Graphics.HCENTER);        
    }
        
    private final static void drawBubble(Graphics g)
    {
        drawBackground(g);
        // Adds images[9] anchored to the bottom centre; renderAnswer clips its text to this
        // image's inner area.
        g.drawImage(GameEngine.images[9], ScreenMetrics.centerX, ScreenMetrics.screenHeight, Graphics.BOTTOM|Graphics.HCENTER);        
    }
    
    private final static void renderPauseMenu(Graphics g)
    {
        if (firstFrame)
        {
            // MenuList is shared by every menu screen, so each one must call setup on its first
            // frame before handleInput reads a choice.
            MenuList.setup(pauseMenuItems, 0, -1);
            firstFrame = false;
        }

        // A confirmed choice makes handleInput return true, with its position in
        // MenuList.selectedIndex.
        if (MenuList.handleInput(g))
        {
            switch (MenuList.selectedIndex)
            {
                case 0:
                
                    changeState(previousState);
                    break;

                case 1:
                
                    changeState(3);
                    break;

                case 2:
                
                    changeState(4);
                    break;
            }
        }

        if (GameEngine.isPressed(262144))
            changeState(previousState);

        GameEngine.present(g, 0, 1);
    }
    
    private final static void renderExitConfirm(Graphics g)
    {
        if (firstFrame)
        {
            MenuList.setup(yesNoItems, 0, 19);
            firstFrame = false;
        }

        if (MenuList.handleInput(g))
        {
            switch (MenuList.selectedIndex)
            {
                case 0: // si
                
                    // Yes passes -1 to GameEngine.changeScene, while the restart confirm passes 4;
                    // no returns to pause with previousState kept.
                    GameEngine.changeScene(-1);
                    break;

                case 1: // no
                
                    changeState(1);
                    break;

            }
        }

        // Backing out with this key returns to pause, not to previousState.
        if (GameEngine.isPressed(262144))
            changeState(1);

        GameEngine.present(g, 0, 1);
    }

    private final static void renderRestartConfirm(Graphics g)
    {
        if (firstFrame)
        {
            MenuList.setup(yesNoItems, 0, 48);
            firstFrame = false;
        }

        if (MenuList.handleInput(g))
        {
            switch (MenuList.selectedIndex)
            {
                case 0: // si
                
                    GameEngine.changeScene(4);
                    break;

                case 1: // no
                
                    changeState(1);
                    break;
            }
        }

        if (GameEngine.isPressed(262144))
            changeState(1);

        GameEngine.present(g, 0, 1);
    }

    private final static void renderWait(Graphics g)
    {
        if (firstFrame)
        {
            // Set and started once per entry; when hasElapsed reports true the flow moves to the
            // blink screen.
            GameEngine.setTimer(2500);
            GameEngine.startTimer();
            firstFrame = false;
        }
                        
        drawBackground(g);
        g.setColor(0);
        // The band here is 50 pixels high, centred like the prompt's 90-pixel band.
        g.fillRect(0, ScreenMetrics.centerY-25, ScreenMetrics.screenWidth, 50);

        Painter.setFont(1);
        Painter.drawWrapped(g, GameEngine.texts[46], 10, 0, ScreenMetrics.screenWidth-20, ScreenMetrics.screenHeight, 1);

        if (GameEngine.hasElapsed())
            changeState(5);

        if (GameEngine.isPressed(262144))
        {
            previousState = state;
            changeState(1);
        }

        GameEngine.present(g, -1, 1);
    }
    
    private final static void renderBlink(Graphics g)
    {
        if (firstFrame)
        {
            // A 500 ms timer bounds the flicker before the terror screen.
            GameEngine.setTimer(500);
            GameEngine.startTimer();
            firstFrame = false;
        }

        // animar
        if (GameEngine.frame % 2 == 0)
            drawBackground(g);
        else
        {
            // Odd frames paint the whole screen black instead of the board, so the board flickers
            // every other frame.
            g.setColor(0);
            g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        }
            
        if (GameEngine.hasElapsed())
            changeState(6);
            
        if (GameEngine.isPressed(262144))
        {
            previousState = state;
            changeState(1);
        }

        GameEngine.present(g, -1, 1);
    }

    private final static void renderTerror(Graphics g)
    {
        if (firstFrame)
        {
            // Sets an opaque black background colour, stops engine flashing and restarts the
            // message animation, once per entry.
            GameEngine.setBackColor(0xFF000000);
            GameEngine.flashing = false;
            MessageAnimator.reset();
            firstFrame = false;
        }

        // Time is checked only every third frame, so the move to the pointer scene can trail the
        // end by up to two frames; this screen starts no timer of its own.
        if (GameEngine.frame % 3 == 0)
        {
            if (GameEngine.remainingTime() <= 0)
                changeState(7);
        }
                        
        drawBackground(g);
        Painter.setFont(1);
        MessageAnimator.draw(g);
        // Particles are drawn last, over the board and the message.
        GameEngine.drawParticles(g);
        
        if (GameEngine.isPressed(262144))
        {
            previousState = state;
            changeState(1);
        }

        GameEngine.present(g, 2, 1);
    }
    
    private final static void renderPointerScene(Graphics g)
    {
        if (firstFrame)
        {
            MessageAnimator.reset();
            firstFrame = false;
        }

        drawBackground(g);
        
        // The instruction text is hidden while the hint is up.
        if (!MessageAnimator.showHint)
        {
            Painter.setFont(1);
            // textY sits 2 pixels below the bottom edge of the centred board image, and the side
            // margins equal images[13]'s width. Example: originY 80 and image height 100 give
            // textY 132; a 176-pixel screen with images[13] 20 wide gives text from x 20, 136
            // wide.
            int textY = originY+(GameEngine.images[10].getHeight()>>1)+2;
            Painter.drawWrapped(g, GameEngine.texts[49], GameEngine.images[13].getWidth(),
                textY, ScreenMetrics.screenWidth-(GameEngine.images[13].getWidth()<<1),
                ScreenMetrics.screenHeight-textY, 1);
        }
        
        MessageAnimator.draw(g);
        
        // With the hint up, select hides the hint and opens pause, saving this state so resume
        // returns here; otherwise it opens the kind menu after an answer has been shown, or the
        // summon menu before that.
        if (GameEngine.isPressed(196640)) 
        {
            if (MessageAnimator.showHint)
            {
                previousState = state;
                MessageAnimator.showHint = !MessageAnimator.showHint;
                changeState(1);                
            }
            else if (answerShown)
                changeState(8);
            else
                changeState(9);
        }
        else if (GameEngine.isPressed(8448) || GameEngine.isPressed(4100))
        {
            // The same key codes that handleKeyboard uses for up and down toggle the hint here.
            MessageAnimator.showHint = !MessageAnimator.showHint;
        }
        
        if (GameEngine.isPressed(262144))
        {
            previousState = state;
            changeState(1);
        }

        // present gets -1 while the hint is visible and 2 otherwise.
        GameEngine.present(g, MessageAnimator.showHint?-1:2, 1);
    }

    private final static void renderSummon(Graphics g)
    {
        if (firstFrame)
        {
            // One-item menu; any confirmation summons an answer.
            MenuList.setup(summonMenuItems, 0, 49);
            firstFrame = false;
        }

        if (MenuList.handleInput(g))
        {
            // triggerScare sets currentText from the frame count before state 10 reads it on its
            // first frame.
            triggerScare();
            changeState(10);                
        }

        if (GameEngine.isPressed(262144))
        {
            previousState = state;
            changeState(1);
        }

        GameEngine.present(g, 0, 1);
    }

    private final static void renderAnswerKindMenu(Graphics g)
    {
        if (firstFrame)
        {
            MenuList.setup(answerKindItems, 0, -1);
            firstFrame = false;
        }

        if (MenuList.handleInput(g))
        {
            switch (MenuList.selectedIndex)
            {
                // Menu indices 0 to 4 map directly to answer kinds 0 to 4, and index 5 opens the
                // keyboard. answerKindItems must keep six entries in this order.
                case 0: case 1: case 2: case 3: case 4: // tipos de respuesta
                
                    // chooseAnswer fills currentText before the answer screen reads it on its
                    // first frame.
                    chooseAnswer(MenuList.selectedIndex);
                    changeState(10);                    
                    break;

                case 5: // teclado
                
                    changeState(11);
                    break;
            }
        }

        if (GameEngine.isPressed(262144))
        {
            previousState = state;
            changeState(1);
        }

        GameEngine.present(g, 0, 1);
    }

    private final static void renderTextEntry(Graphics g)
    {
        if (firstFrame)
        {
            // Each entry into state 11 starts with an empty buffer.
            typedText = new StringBuffer();
            firstFrame = false;
        }
        
        // The overlay is repainted only on the first frame after a state change; later frames
        // redraw just the box and keyboard over it.
        if (GameEngine.dirty)
        {
            GameEngine.drawOverlay(g);
            GameEngine.dirty = false;
        }
        
        Painter.setFont(0);
        g.setColor(0xFFD465);
        // The box keeps a quarterWidth>>2 margin on each side and is twice the font size tall,
        // centred on textBoxY. Example: screen 176, quarterWidth 44, font size 12 give a box at x
        // 11, 154 wide, from textBoxY-12 to textBoxY+12.
        g.fillRect(ScreenMetrics.quarterWidth>>2, ScreenMetrics.textBoxY-Painter.fontSizes[Painter.fontIndex], ScreenMetrics.screenWidth-(ScreenMetrics.quarterWidth>>1), Painter.fontSizes[Painter.fontIndex]<<1);
        g.setColor(0);
        g.drawRect(ScreenMetrics.quarterWidth>>2, ScreenMetrics.textBoxY-Painter.fontSizes[Painter.fontIndex], ScreenMetrics.screenWidth-(ScreenMetrics.quarterWidth>>1), Painter.fontSizes[Painter.fontIndex]<<1);
        Painter.setFont(1);
        // The "?" sits at the box's right edge.
        Painter.drawString(g, "?", ScreenMetrics.screenWidth-(ScreenMetrics.quarterWidth>>2), ScreenMetrics.textBoxY, Graphics.VCENTER|Graphics.LEFT);
        Painter.setFont(0);
        // The clip is inset 3 pixels from each side so text cannot cross the border; it is widened
        // back to the full screen right after.
        g.setClip((ScreenMetrics.quarterWidth>>2)+3, ScreenMetrics.textBoxY-Painter.fontSizes[Painter.fontIndex], ScreenMetrics.screenWidth-(ScreenMetrics.quarterWidth>>1)-6, Painter.fontSizes[Painter.fontIndex]<<1);
        
        // Text narrower than the clip is left aligned; wider text is right aligned 4 pixels inside
        // the box, so the last typed characters stay visible and the start is cut off.
        if (Painter.stringWidth(typedText.toString()) < ScreenMetrics.screenWidth-(ScreenMetrics.quarterWidth>>1)-6)
            Painter.drawString(g, typedText.toString(), (ScreenMetrics.quarterWidth>>2)+3, ScreenMetrics.textBoxY, Graphics.VCENTER|Graphics.LEFT);
        else
            Painter.drawString(g, typedText.toString(), ScreenMetrics.screenWidth-(ScreenMetrics.quarterWidth>>2)-4, ScreenMetrics.textBoxY, Graphics.VCENTER|Graphics.RIGHT);
        
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        
        drawKeyboard(g);
        
        // handleKeyboard returns true only with at least one character typed; the typed text is
        // then discarded and chooseAnswer(5) picks from the frame count alone.
        if (handleKeyboard(100))
        {
            if (typedText.length() < 1)
            {
                ;
            }
            else
            {
                // Returning right after nulling typedText keeps the code below, which reads its
                // length, from running on null.
                typedText = null;
                chooseAnswer(5);
                changeState(10);
                return;
            }
        }
        else
        {
            // This key backs out to the answer-kind menu rather than opening pause.
            if (GameEngine.isPressed(262144))
            {
                typedText = null;
                changeState(8);
                return;
            }            
        }

        if (typedText.length() < 1)
        {
            // While the buffer is empty, a strip at the bottom as tall as images[13] is repainted
            // with the overlay, and present gets -1 instead of 2.
            g.setClip(0, ScreenMetrics.screenHeight-GameEngine.images[13].getHeight(), ScreenMetrics.screenWidth, GameEngine.images[13].getHeight());
            GameEngine.drawOverlay(g);            
        }

        GameEngine.present(g, typedText.length()>=1?2:-1, 1);
    }
    
    /**
     * Handles at most one key per call, in the order left, right, up, down, select, then 131072.
     * Horizontal moves wrap within the row; vertical moves wrap between first and last rows.
     * Returns true only when OK or key 131072 is pressed with text present.
     */
    private final static boolean handleKeyboard(int maxLength)
    {
        if (GameEngine.isPressed(16400)) // izquierda
        {
            if (cursorCol > 0)
                --cursorCol;
            else
                cursorCol = keyboardRows[cursorRow].length-1;
        }
        else if (GameEngine.isPressed(32832)) // derecha
        {
            if (cursorCol < keyboardRows[cursorRow].length-1)
                ++cursorCol;
            else
                cursorCol = 0;
        }
        else if (GameEngine.isPressed(4100)) // arriba
        {
            if (cursorRow > 0)
                --cursorRow;
            else
                cursorRow = keyboardRows.length-1;

            // Example: on "O" (row 0, column 8), up wraps to row 3, which has three keys, so the
            // column becomes 2, "<<".
            if (cursorCol > keyboardRows[cursorRow].length-1)
                cursorCol = keyboardRows[cursorRow].length-1;
        }
        else if (GameEngine.isPressed(8448)) // abajo
        {
            if (cursorRow < keyboardRows.length-1)
                ++cursorRow;
            else
                cursorRow = 0;

            // Example: from "K" (row 1, column 8), down lands on row 2 with eight keys, so column
            // 7, "M".
            if (cursorCol > keyboardRows[cursorRow].length-1)
                cursorCol = keyboardRows[cursorRow].length-1;
        }
        else if (GameEngine.isPressed(65568))
        {
            // OK is recognised only as column 0 of the last row, and "<<" only as its last column.
            if (cursorRow == keyboardRows.length-1 && cursorCol == 0) // OK
            {
                if (typedText.length() > 0)
                    return true;
            }
            else if (cursorRow == keyboardRows.length-1 && cursorCol == keyboardRows[cursorRow].length-1) // DEL
            {
                if (typedText.length() > 0)
                    typedText.deleteCharAt(typedText.length()-1);
            }
            else
            {
                // Any other key, including the space in the middle of the last row, appends its
                // string while under maxLength; at the limit further keys are ignored.
                if (typedText.length() < maxLength)
                    typedText.append(keyboardRows[cursorRow][cursorCol]);
            }
        }
        else if (GameEngine.isPressed(131072) && typedText.length() > 0)
            return true;
        
        return false;
    }
    
    private final static void drawKeyboard(Graphics g)
    {
        // dibujo del cuadro de representacion del teclado
        g.setColor(0xFAD202);
        // The box starts at centerY-20 and is 62 high, covering four rows drawn from centerY-10
        // every 14 pixels, the last at centerY+32.
        g.fillRect(0, ScreenMetrics.centerY-20, ScreenMetrics.screenWidth, 62); // dibujo del cuadro de teclado/caracteres a elegir
        g.setColor(0);
        g.drawRect(0, ScreenMetrics.centerY-20, ScreenMetrics.screenWidth, 62);
        
        for (int i=0; i<keyboardRows.length; ++i)
        {
            for (int j=0; j<keyboardRows[i].length; ++j)
            {
                // escribir el cursor solo cuando estemos en la seleccion correspondiente
                if (cursorRow == i && cursorCol == j)
                    Painter.setFont(1);
                else
                    Painter.setFont(0);
                
                if (i < keyboardRows.length-1) // no se trata de la ultima fila (espacio, OK, DEL)
                {
                    // Letter rows start at a per-row x from ScreenMetrics and step 13 pixels per
                    // key; for example "C" (row 2, column 3) is centred at textStartX2+39.
                    Painter.drawString(g, keyboardRows[i][j]
                        , (i==0?ScreenMetrics.textStartX0:(i==1?ScreenMetrics.textStartX1:ScreenMetrics.textStartX2))+j*13
                        , ScreenMetrics.centerY-10 + i*14, Graphics.VCENTER | Graphics.HCENTER);                            
                }
                else
                {
                    // The last row is laid out by column: OK left aligned at x 3, the space key
                    // labelled "Space" at the centre, "<<" right aligned 3 pixels from the edge.
                    if (j == 0)
                        Painter.drawString(g, keyboardRows[i][j], 3, ScreenMetrics.centerY-10 + i*14, Graphics.VCENTER|Graphics.LEFT);
                    else if (j == 1)
                        Painter.drawString(g, "Space", ScreenMetrics.centerX, ScreenMetrics.centerY-10 + i*14, Graphics.VCENTER | Graphics.HCENTER);
                    else
                        Painter.drawString(g, keyboardRows[i][j], ScreenMetrics.screenWidth-3, ScreenMetrics.centerY-10 + i*14, Graphics.VCENTER|Graphics.RIGHT);
                }
            }
        }
    }
    
    private final static void triggerScare()
    {
        // On frames divisible by 3, this sets the marker and vibrates for 700 ms; the 600 ms timer
        // is only set here, and renderAnswer starts it. Other frames answer "YES".
        if (GameEngine.frame % 3 == 0)
        {
            GameEngine.setTimer(600);
            currentText = "SONIDO_DE_TERROR";
            Display.getDisplay(OUIJAMIDlet.myMIDlet).vibrate(700);
        }
        else
            currentText = "YES";
    }

    private final static void chooseAnswer(int kind)
    {
        // Kinds 0 to 4 draw from the current variant's ranges in ResponseTable and cache the
        // result; kind 5 and above fall to default and are never cached.
        switch (kind) // guardamos para luego mostrar la misma respuesta
        {
            case 0:
            
                if (cachedPair == null)
                {
                    // Start plus a remainder of the span gives an index from start to end-1, so
                    // end must exceed start or the modulo divides by zero. Example: startA 100,
                    // endA 110, frame 37 gives 107.
                    final int first = ResponseTable.startA[GameEngine.variant] + GameEngine.frame % (ResponseTable.endA[GameEngine.variant] - ResponseTable.startA[GameEngine.variant]);
                    // The second half is picked from the clock in milliseconds instead of the
                    // frame count, using the same start-plus-remainder rule on range B.
                    final int second = ResponseTable.startB[GameEngine.variant] + (int)(System.currentTimeMillis() % (ResponseTable.endB[GameEngine.variant] - ResponseTable.startB[GameEngine.variant]));
                    currentText = new StringBuffer().append(GameEngine.texts[first]).append(" ").append(GameEngine.texts[second]).toString();
                    cachedPair = currentText;
                }
                else
                    currentText = cachedPair;
                
                break;
            
            case 1:
            
                if (cachedAnswer1 == null)
                {
                    // Same start-plus-remainder pick as kind 0, over range C; kinds 2 to 4 use
                    // ranges D to F.
                    currentText = GameEngine.texts[ResponseTable.startC[GameEngine.variant] + GameEngine.frame % (ResponseTable.endC[GameEngine.variant]- ResponseTable.startC[GameEngine.variant])];
                    cachedAnswer1 = currentText;
                }
                else
                    currentText = cachedAnswer1;
                
                break;
            
            case 2:
            
                if (cachedAnswer2 == null)
                {
                    currentText = GameEngine.texts[ResponseTable.startD[GameEngine.variant] + GameEngine.frame % (ResponseTable.endD[GameEngine.variant]- ResponseTable.startD[GameEngine.variant])];
                    cachedAnswer2 = currentText;
                }
                else
                    currentText = cachedAnswer2;
                
                break;
                
            case 3:
            
                if (cachedAnswer3 == null)
                {
                    currentText = GameEngine.texts[ResponseTable.startE[GameEngine.variant] + GameEngine.frame % (ResponseTable.endE[GameEngine.variant]- ResponseTable.startE[GameEngine.variant])];
                    cachedAnswer3 = currentText;
                }
                else
                    currentText = cachedAnswer3;
                
                break;
                
            case 4:
            
                if (cachedAnswer4 == null)
                {
                    currentText = GameEngine.texts[ResponseTable.startF[GameEngine.variant] + GameEngine.frame % (ResponseTable.endF[GameEngine.variant]- ResponseTable.startF[GameEngine.variant])];
                    cachedAnswer4 = currentText;
                }
                else
                    currentText = cachedAnswer4;
                
                break;

            default: // teclado
            
                // Example: frame 10 gives texts[57], frame 12 gives "YES", frame 13 gives "NO".
                switch (GameEngine.frame % 5)
                {
                    case 0:
                        currentText = GameEngine.texts[57];
                        break;
                     
                    default: currentText = GameEngine.frame % 2 == 0 ? "YES" : "NO"; break;
                }
                
                break;
        }
    }
    
    private final static void renderAnswer(Graphics g)
    {
        if (firstFrame)
        {
            // The marker string never reaches the animator; the scare path only starts the timer and
            // resets it.
            if (!currentText.equals("SONIDO_DE_TERROR"))
                MessageAnimator.setText(currentText);
            else // <- trigerred scare
            {
                GameEngine.startTimer();
                MessageAnimator.reset();
            }
            
            // Set on entry for scares as well as answers.
            answerShown = true;
            firstFrame = false;
        }

        // Normal answers draw in the bubble until MessageAnimator.advance reports done, then
        // return to the pointer scene.
        if (!currentText.equals("SONIDO_DE_TERROR"))
        {
            drawBubble(g);
            if (MessageAnimator.advance())
                changeState(7);
            
            if (MessageAnimator.charPos > 0)
            {
                Painter.setFont(1);
                // "YES" and "NO" show texts[7] and texts[8] whole from the first animated
                // character; other answers show the prefix up to charPos, letter by letter.
                if (MessageAnimator.text.equals("YES"))
                    displayText = GameEngine.texts[7];
                else if (MessageAnimator.text.equals("NO"))
                    displayText = GameEngine.texts[8];
                else
                    displayText = MessageAnimator.text.substring(0, MessageAnimator.charPos);
                
                int textWidth = Painter.stringWidth(displayText);
                                
                if (!MessageAnimator.text.equals("YES") && !MessageAnimator.text.equals("NO"))
                {
                    // Clip and text area are the bubble image minus 23 pixels on each side.
                    // Example: a bubble 150 wide leaves 104 pixels; text up to that width is left
                    // aligned, longer text right aligned so the newest letters show.
                    g.setClip(ScreenMetrics.centerX - (GameEngine.images[9].getWidth()>>1) + 23, ScreenMetrics.screenHeight - GameEngine.images[9].getHeight(), GameEngine.images[9].getWidth()-46, GameEngine.images[9].getHeight());
                    Painter.drawString(g, displayText, textWidth<=GameEngine.images[9].getWidth()-46?ScreenMetrics.centerX - (GameEngine.images[9].getWidth()>>1) + 23:ScreenMetrics.centerX + (GameEngine.images[9].getWidth()>>1) - 23, ScreenMetrics.screenHeight - (GameEngine.images[9].getHeight()>>1), Graphics.VCENTER | (textWidth<=GameEngine.images[9].getWidth()-46?Graphics.LEFT:Graphics.RIGHT));
                    g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
                }
                else
                    Painter.drawString(g, displayText, ScreenMetrics.centerX, ScreenMetrics.screenHeight - (GameEngine.images[9].getHeight()>>1), Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        else
        {
             // The scare shakes the screen by shifting the origin one pixel diagonally,
             // alternating direction each frame; the board and the animator below are drawn
             // shifted.
             g.translate(GameEngine.frame%2==0?-1:1, GameEngine.frame%2!=0?1:-1);
             drawBackground(g);
        }
        
        MessageAnimator.draw(g);
        
        if (currentText.equals("SONIDO_DE_TERROR"))
        {
            // Exactly undoes the shift above so later drawing and present use the normal origin;
            // the scare ends when the timer started on the first frame elapses.
            g.translate(GameEngine.frame%2==0?1:-1, GameEngine.frame%2!=0?-1:1);
            if (GameEngine.hasElapsed())
                changeState(7);
        }
                
        if (GameEngine.isPressed(262144))
        {
            previousState = state;
            changeState(1);
        }

        GameEngine.present(g, -1, 1);
    }
}
