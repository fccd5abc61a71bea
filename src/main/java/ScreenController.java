/*
 * Runs a numbered state machine for the screens outside play: startup and resource loading, the
 * logo animation, the main, pause, options, help and yes/no menus, trial notices, and the
 * hand-over to and from GameSession. update is called with elapsed milliseconds and picks a next
 * state from keys, timers and loader progress, then passes it to changeState. changeState runs an
 * exit hook for the old state, sets up MenuRenderer and the soft keys for the new one, and only
 * then stores it in state. render draws according to state, and states of 100 or more are
 * delegated to GameSession. A stack of packed (selection<<16)|state frames, filled by pushState
 * and drained by state 1 or clearStack, lets back and cancel return to an earlier screen with its
 * old selection.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenController {
    /**
     * Text id of the help page title chosen in state 28 and shown as the title in state 58.
     */
    private static int stringKey;
    /**
     * Key into Game_TST_2P.texts for the body of the help page chosen in state 28 and shown in
     * state 58.
     */
    private static String currentKey;
    /**
     * Text id of the tip title shown in state 59, set by the mode states 43 to 45 and by the level
     * checks in state 51.
     */
    private static int messageKey;
    /**
     * Text id of the tip body shown in state 59; three of its values also select a different
     * layout there.
     */
    private static int subtitleKey;
    /** Music has been started once */
    private static boolean initialized = false;
    /** Resets the menu selection on the next state 61 */
    private static boolean actionPending = false;

    /**
     * True when the confirm screen (state 33) was answered with the yes label; states 7 and 8 copy
     * it into AudioManager.musicEnabled.
     */
    private static boolean optionSelected;
    /** Composite (selection&lt;&lt;16)|state stack frames */
    private static int[] stateStack = new int[10];
    /**
     * Count of used frames in stateStack, which is also the index where the next frame goes.
     */
    private static int stackDepth = 0;

    /**
     * Holds the three logo frames during states 9 and 10, then the frames that state 14 steps
     * through, and is set to null once they are exhausted.
     */
    private static Sprite[] spriteFrames;
    /**
     * Index of the next frame that entering state 14 will show.
     */
    private static int spriteIndex;

    /**
     * Starts at 2. changeState assigns it only at its very end, so inside changeState it still
     * names the state being left, which the cases for 24 and 61 rely on.
     */
    public static int state = 2;
    /**
     * Scratch list reused to build label arrays; buildOptionsMenu and states 28 and 42 empty it
     * first, and state 21 replaces it.
     */
    private static Vector menuItems;
    /**
     * Main menu labels, built once in state 21 and shown in state 22.
     */
    private static String[] menuLabels;
    /**
     * The {no, yes} labels of the confirm screen, built in state 5; index 1 is yes.
     */
    private static String[] headerLabels;
    /** Link handed over in state 38 */
    private static String activeItem;
    /**
     * Pause menu labels (resume, help, options when sound is supported, main menu), built in state
     * 21 and shown in state 32.
     */
    private static String[] scoreLabels;
    /** Optional subtitle: "TITLE|SUBTITLE" */
    private static String screenText;
    /**
     * States reached by yes and no on the confirm screen. Leaving state 33 resets them to 0 and 1,
     * and state 1 pops the stack.
     */
    private static int successState;
    private static int failState = 1;

    //--- Logo animation (states 9-13)
    private static int tickAccumulator;
    /**
     * Draw position of currentSprite during the logo. update resets it to anchorX and anchorY each
     * tick, so only state 9 moves it.
     */
    private static int scrollX;
    private static int scrollY;
    /**
     * Half of the screen width plus the logo width: the distance the logo slides in state 9.
     */
    private static int centerOffset;
    /**
     * Vertical gap above the centred logo, that is, screen height minus frame height, halved. It
     * serves as the bounce height in state 9 and as anchorY.
     */
    private static int offsetX;
    /**
     * Logo image, loaded in state 5 and dropped when state 13 ends.
     */
    private static Sprite loadingSprite;
    /**
     * Milliseconds elapsed in states 9 and 13; in state 10 it is the index of the frame being
     * shown.
     */
    private static int frameCounter;
    /**
     * Top-left corner of the logo when it rests centred on the screen.
     */
    private static int anchorX;
    private static int anchorY;
    /**
     * Sprite drawn in states 9 to 11, and the frame shown in state 14.
     */
    private static Sprite currentSprite;
    /**
     * Numerator and denominator of the load progress that state 12 reports.
     */
    private static int loadedCount;
    private static int totalCount;

    /**
     * Menu index to restore after a transition state, or -1 for none. States 60 to 62 fill it from
     * a popped selection, and the first later state outside 60 to 62 applies it and clears it.
     */
    private static int pendingCommand = 0;
    /**
     * Three phases: an exit hook for the current state, redirects that may replace next (a stack
     * pop, a prompt, a result screen), and then either GameSession.start for game states or menu
     * setup followed by a shared tail that applies the selections and soft keys.
     */
    public static void changeState(int next) {
        // ----- Phase 1: exit-state hook ------------------------------------
        switch (state) {
            // Leaving the options screen saves the settings.
            case 27: DisplayCanvas.saveSettings(); break;
            // Leaving the confirm screen drops the prompt and its targets, so a later confirm does
            // not inherit them.
            case 33: screenText = null; successState = 0; failState = 1; break;
            default: break;
        }

        // ----- Phase 2: enter-state setup; produces push target ------------
        int noTwoPlayer = 0;
        // Menu index to select once setup is done, or -1. It comes from a popped frame, the
        // restart prompt or ScoreBoard.bestLevel.
        int softTarget = -1;

        switch (next) {
            case 1: {
                // Pops the top frame. For example, 327741 is 61|(5<<16), so next becomes 61 and
                // softTarget becomes 5. The slot is zeroed, and phase 3 then sets up the popped
                // state.
                int frame = stateStack[--stackDepth];
                stateStack[stackDepth] = 0;
                next = frame & 0xFFFF;
                softTarget = frame >>> 16;
                break;
            }
            case 6:
                // Without sound support, music is switched off and the sound prompt is skipped.
                // Otherwise the confirm screen asks, and its yes or no leads to state 7 or 8.
                if (DisplayCanvas.soundUnsupported) { AudioManager.musicEnabled = false; next = 9; }
                else { successState = 7; failState = 8; screenText = UiStrings.soundPrompt; next = 33; }
                break;
            case 14:
                // Music is restarted only the first time state 14 is entered.
                if (!initialized) {
                    initialized = true;
                    AudioManager.stop();
                    AudioManager.play(184549683);
                }
                // Each entry into state 14 shows the next frame. The trial overlay appears only on
                // the last frame, and after the last frame the array is released and the state
                // becomes 21.
                if (spriteIndex < spriteFrames.length) {
                    currentSprite = spriteFrames[spriteIndex];
                    DisplayCanvas.overlayText = (DisplayCanvas.trialMode != 0 && spriteIndex == spriteFrames.length - 1)
                        ? TextLookup.get(570360344) : null;
                    spriteIndex++;
                } else {
                    spriteFrames = null; spriteIndex = 0;
                    DisplayCanvas.overlayText = null; currentSprite = null;
                    next = 21;
                }
                break;
            case 49: {
                // The current state and selection are pushed first, so that no (failState 1) pops
                // back to this screen. The prompt is built as title|subtitle for state 33 to
                // split.
                pushState();
                StringBuffer sb = new StringBuffer(50);
                sb.append(TextLookup.get(570360489)).append("|").append(TextLookup.get(570360347));
                successState = 50; failState = 1; screenText = sb.toString(); next = 33;
                break;
            }
            // Result screens show a text with a choice list; the choice itself is handled in the
            // second switch of update.
            case 51: MenuRenderer.showResult(UiStrings.gameOverText, MenuRenderer.continueChoices()); noTwoPlayer = 1; break;
            case 52: MenuRenderer.showResult(UiStrings.completedText, MenuRenderer.retryChoices()); noTwoPlayer = 1; break;
            case 53: MenuRenderer.showResult(UiStrings.gameOverText, MenuRenderer.retryChoices()); noTwoPlayer = 1; break;
            case 54: MenuRenderer.showResult(UiStrings.timeUpText, MenuRenderer.continueChoices()); noTwoPlayer = 1; break;
            case 55: MenuRenderer.showResult(UiStrings.failedText, MenuRenderer.continueChoices()); noTwoPlayer = 1; break;
            case 56:
                // Restart prompt: yes goes to 30, which clears the stack and then enters play, and
                // no goes to 60. State 33 recognises this text and preselects index 1.
                successState = 30; failState = 60; screenText = UiStrings.restartPrompt; noTwoPlayer = 1; next = 33;
                break;
            default: break;
        }

        // ----- Phase 3: set menu + push softTarget -------------------------
        if (next >= 100) {
            // Play states discard the menu stack and start GameSession with the state number; the
            // menu tail below does not run for them.
            clearStack();
            state = next;
            GameSession.start(next);
        } else {
            // Copied into DisplayCanvas.fullRepaint at the end; only state 57 clears it.
            boolean trackSel = true;

            switch (next) {
                case 9:
                    MenuRenderer.highlightActive = false;
                    // Logo frames: two Sprites derived from loadingSprite with the arguments
                    // shown, then the whole sprite as the last frame.
                    int frameH = loadingSprite.getHeight();
                    spriteFrames = new Sprite[3];
                    spriteFrames[0] = new Sprite(loadingSprite, 0, 60, frameH);
                    spriteFrames[1] = new Sprite(loadingSprite, 0, 79, frameH);
                    spriteFrames[2] = loadingSprite;
                    frameCounter = 0;
                    // Example with a width of 240 and a 120-wide logo: centerOffset is 180 and
                    // anchorX is 60, so state 9 slides the logo from x 240 to x 60.
                    centerOffset = (DisplayCanvas.width + loadingSprite.getWidth()) >> 1;
                    offsetX = (DisplayCanvas.height - frameH) / 2;
                    anchorX = (DisplayCanvas.width - loadingSprite.getWidth()) / 2;
                    anchorY = offsetX;
                    AudioManager.play(184549682);
                    break;
                case 10:
                    frameCounter = 0;
                    // Begins at the rest position with the timer reset; update steps frameCounter
                    // each time Timing.advance(1, dt) reports true.
                    scrollX = anchorX; scrollY = anchorY; Timing.reset();
                    break;
                case 11:
                    currentSprite = loadingSprite;
                    Timing.start(1, 800);
                    break;
                case 12:
                    MenuRenderer.showLabel(UiStrings.loadingLabel);
                    // Places the progress display one line height plus 20 below the logo.
                    // startLoader(0) begins the loading that state 12 polls through
                    // pendingLoads[0].
                    MenuRenderer.setBounds(DisplayCanvas.width / 2,
                        anchorY + loadingSprite.getHeight()
                            + TextMetrics.lineHeight() + 20, loadingSprite.getWidth(),
                        20, 16);
                    DisplayCanvas.startLoader(0);
                    break;
                case 13:
                    frameCounter = 0;
                    MenuRenderer.highlightActive = false;
                    Timing.start(1, 1000);
                    break;
                case 14:
                    // currentSprite is null here when phase 2 found no frames left and redirected
                    // to 21.
                    if (currentSprite != null) {
                        MenuRenderer.showSprite(currentSprite);
                        MenuRenderer.setBounds(DisplayCanvas.width / 2, DisplayCanvas.height / 2, 0, 0, 240);
                    }
                    break;
                case 24:
                    MenuRenderer.showLoadingScreen(LoadingScreen.title, LoadingScreen.body);
                    MenuRenderer.setBounds(DisplayCanvas.width / 2, DisplayCanvas.height / 2, DisplayCanvas.width * 3 / 4, 0,
                        176);
                    // Arriving from state 31 also empties the stack.
                    if (state == 31) { clearStack(); noTwoPlayer = 1; }
                    break;
                case 28:
                    // Help topics; update's state 28 branch compares the selected label against
                    // these strings.
                    menuItems.removeAllElements();
                    menuItems.addElement(UiStrings.helpControls);
                    menuItems.addElement(UiStrings.helpRules);
                    menuItems.addElement(UiStrings.helpScoring);
                    menuItems.addElement(UiStrings.helpTips);
                    MenuRenderer.showMenu(StringUtils.toArray(menuItems), UiStrings.help, null);
                    MenuRenderer.setBounds(DisplayCanvas.width >> 1,
                        Layout.menuTop, 0, DisplayCanvas.height - Layout.headerHeight,
                        432);
                    noTwoPlayer = 1;
                    break;
                case 42:
                    menuItems.removeAllElements();
                    menuItems.addElement(UiStrings.levelEasy);
                    menuItems.addElement(UiStrings.levelMedium);
                    menuItems.addElement(UiStrings.levelHard);
                    menuItems.addElement(UiStrings.instructions);
                    MenuRenderer.showMenu(StringUtils.toArray(menuItems), UiStrings.modeMenuTitle, null);
                    MenuRenderer.setBounds(DisplayCanvas.width >> 1,
                        Layout.menuTop, 0, DisplayCanvas.height - Layout.headerHeight,
                        432);
                    noTwoPlayer = 1;
                    break;
                case 47:
                    MenuRenderer.showText(MenuRenderer.instructionsText(), UiStrings.instructions, false, true, null);
                    MenuRenderer.setBounds(0, Layout.contentTop, 0, DisplayCanvas.height - Layout.contentTop, 260);
                    MenuRenderer.displayMode = 7;
                    break;
                case 58:
                    pushState();
                    MenuRenderer.showText((String) Game_TST_2P.texts.get(currentKey),
                        TextLookup.get(stringKey), false, true, null);
                    MenuRenderer.setBounds(DisplayCanvas.width >> 1,
                        Layout.menuTop + TextMetrics.lineHeight() - 5, 0, DisplayCanvas.height - Layout.headerHeight - TextMetrics.lineHeight(),
                        304);
                    break;
                case 59:
                    MenuRenderer.showText(TextLookup.get(subtitleKey), TextLookup.get(messageKey), false, true, null);
                    // The three subtitle ids used by the level tips of state 51 get a band three
                    // line heights high at the top and bottom; other tips use the content area
                    // below the header.
                    if (subtitleKey == 570360166 || subtitleKey == 570360170 || subtitleKey == 570360168) {
                        int pad = TextMetrics.lineHeight() * 3;
                        MenuRenderer.setBounds(0, pad, 0, DisplayCanvas.height - (pad << 1), 260);
                    } else {
                        MenuRenderer.setBounds(0, Layout.contentTop, 0, DisplayCanvas.height - Layout.contentTop, 260);
                    }
                    noTwoPlayer = 1;
                    // The tip just marked as shown stays marked at the next start.
                    ScoreBoard.save();
                    break;
                case 21:
                    // Loads scores and builds the main and pause label arrays; update then moves
                    // straight from 21 to 60.
                    ScoreBoard.load();
                    menuItems = new Vector(20);
                    if (DisplayCanvas.trialMode != 0) { DisplayCanvas.trialMenuLabel = TextLookup.get(570360368); menuItems.addElement(DisplayCanvas.trialMenuLabel); }
                    menuItems.addElement(UiStrings.newGame); menuItems.addElement(UiStrings.quickPlay);
                    if (!DisplayCanvas.soundUnsupported) { menuItems.addElement(UiStrings.options); }
                    menuItems.addElement(UiStrings.help); menuItems.addElement(UiStrings.about);
                    // The more-games entry is hidden when linkMode is "0".
                    if (!"0".equals(DisplayCanvas.linkMode)) menuItems.addElement(UiStrings.moreGames);
                    menuItems.addElement(UiStrings.exit);
                    menuLabels = StringUtils.toArray(menuItems);
                    String[] placeholders = { TextLookup.get(0), TextLookup.get(0) };
                    (new String[1])[0] = "Scores";
                    menuItems = new Vector(5);
                    menuItems.addElement(UiStrings.resume);
                    menuItems.addElement(UiStrings.help);
                    if (!DisplayCanvas.soundUnsupported) { menuItems.addElement(UiStrings.options); }
                    menuItems.addElement(UiStrings.mainMenu);
                    scoreLabels = StringUtils.toArray(menuItems);
                    break;
                case 22:
                    MenuRenderer.showMenu(menuLabels, null, null);
                    MenuRenderer.setBounds(DisplayCanvas.width >> 1,
                        Layout.menuTop, 0, DisplayCanvas.height - Layout.headerHeight,
                        432);
                    // The main menu is the root, so the stack is emptied and any pending link is
                    // forgotten.
                    activeItem = null; noTwoPlayer = 3;
                    clearStack();
                    break;
                case 27:
                    MenuRenderer.showMenu(buildOptionsMenu(), UiStrings.options, null);
                    // The options list is placed no higher than half the screen height.
                    MenuRenderer.setBounds(DisplayCanvas.width >> 1,
                        Math.max(Layout.menuTop, DisplayCanvas.height >> 1), 0,
                        DisplayCanvas.height - Layout.headerHeight, 432);
                    noTwoPlayer = 4;
                    break;
                case 29: {
                    String skey = (String) Game_TST_2P.texts.get(Game_TST_2P.aboutKey);
                    MenuRenderer.showText(skey, UiStrings.about, false, true, null);
                    MenuRenderer.setBounds(DisplayCanvas.width >> 1,
                        Layout.menuTop + TextMetrics.lineHeight() - 5, 0,
                        DisplayCanvas.height - Layout.headerHeight - TextMetrics.lineHeight(), 304);
                    break;
                }
                // Empties the stack and drops held keys; update moves from 30 to 100 on the next
                // tick.
                case 30: clearStack(); KeyInput.heldKeys = 0; break;
                case 32:
                    MenuRenderer.showMenu(scoreLabels, UiStrings.pauseTitle, null);
                    MenuRenderer.setBounds(DisplayCanvas.width >> 1,
                        Math.max(Layout.menuTop, DisplayCanvas.height >> 1), 0, DisplayCanvas.height - Layout.headerHeight,
                        432);
                    noTwoPlayer = 1;
                    break;
                case 33: {
                    String title = screenText; String sub = null;
                    if (screenText != null) {
                        // "TITLE|SUBTITLE" is split at the first '|'; text without '|' is used
                        // whole as the title.
                        int sep = screenText.indexOf('|');
                        if (sep != -1) { title = screenText.substring(0, sep); sub = screenText.substring(sep + 1); }
                    }
                    MenuRenderer.showMenu(headerLabels, title, sub);
                    MenuRenderer.setBounds(DisplayCanvas.width >> 1,
                        Math.max(Layout.menuTop + TextMetrics.lineHeight(), DisplayCanvas.height >> 1), 0,
                        DisplayCanvas.height - Layout.headerHeight, 432);
                    // The restart prompt preselects index 1 of headerLabels, which is yes.
                    if (title.equals(UiStrings.restartPrompt)) softTarget = 1;
                    noTwoPlayer = 1;
                    break;
                }
                case 35: case 36: {
                    String info = TextLookup.get(570360344) + "\n\n" + TextLookup.get(570360459) + "\n\n";
                    info += (DisplayCanvas.trialMode == 2) ? TextLookup.get(570360477) : TextLookup.get(570360381);
                    MenuRenderer.showText(info, null, true, false, null);
                    MenuRenderer.setBounds(DisplayCanvas.width / 2, DisplayCanvas.height / 2, 0, 0, 240);
                    clearStack();
                    // The value given to setSoftKeys depends on the state and on whether trialMode
                    // is 2.
                    if (next == 35) {
                        noTwoPlayer = DisplayCanvas.trialMode == 2 ? 80 : 16;
                    } else {
                        noTwoPlayer = DisplayCanvas.trialMode == 2 ? 96 : 32;
                    }
                    break;
                }
                case 34: {
                    String msg = TextLookup.get(570360344) + "\n";
                    // Adds plays left, and the time limit converted from milliseconds to seconds;
                    // for example, 180000 becomes "180".
                    if (DisplayCanvas.trialPlays > 0) msg += "\n" + StringUtils.format(TextLookup.get(570360343), new String[] { String.valueOf(DisplayCanvas.trialPlays) });
                    if (DisplayCanvas.trialTimeLimit > 0) msg += "\n" + StringUtils.format(TextLookup.get(570360393), new String[] { String.valueOf(DisplayCanvas.trialTimeLimit / 1000) });
                    MenuRenderer.showText(msg, null, true, false, null);
                    MenuRenderer.setBounds(DisplayCanvas.width / 2, DisplayCanvas.height / 2, 0, 0, 240);
                    clearStack(); noTwoPlayer = 24;
                    break;
                }
                case 37: {
                    String ui = StringUtils.replace(TextLookup.get(570360426), "|", "\n");
                    MenuRenderer.showText(ui, null, true, false, null);
                    MenuRenderer.setBounds(DisplayCanvas.width / 2, DisplayCanvas.height / 2, 0, 0, 240);
                    break;
                }
                // States 38 and 39 empty the stack; update's state 38 branch hands activeItem to
                // DisplayCanvas.pendingLink and then goes to 39.
                case 38: MenuRenderer.highlightActive = false; clearStack(); break;
                case 39: MenuRenderer.highlightActive = false; clearStack(); break;
                // States 43 to 46 store the mode; update then routes to the tip screen 59 or to
                // 61.
                case 43: GameSession.mode = 0; noTwoPlayer = 1; break;
                case 44: GameSession.mode = 1; noTwoPlayer = 1; break;
                case 45: GameSession.mode = 2; noTwoPlayer = 1; break;
                case 46: GameSession.mode = 3; noTwoPlayer = 1; break;
                case 48: {
                    // Header text id offset by the mode, 0 to 3. softTarget preselects the best
                    // level recorded for that mode.
                    String hdr = TextLookup.get(570360128 + GameSession.mode);
                    MenuRenderer.showHeader(hdr); MenuRenderer.setBounds(0, DisplayCanvas.height / 4, 0, 0, 416);
                    noTwoPlayer = 1; softTarget = ScoreBoard.bestLevel(GameSession.mode); break;
                }
                case 57:
                    // The game's message is shown once and then consumed. Its screen is the only
                    // one that leaves fullRepaint false.
                    MenuRenderer.showText(GameSession.message, GameSession.messageTitle, true, false, GameSession.messageExtra);
                    MenuRenderer.setBounds(DisplayCanvas.width / 2, DisplayCanvas.height - 3, 0, 0, 408);
                    noTwoPlayer = 1; trackSel = false;
                    GameSession.message = null; break;
                // Soft keys are cleared and the popped selection is kept in pendingCommand until
                // the state GameSession later reports is entered.
                case 60: KeyInput.setSoftKeys(0); pendingCommand = softTarget; GameSession.begin(11, 22); break;
                case 61:
                    // After a result screen, actionPending makes this entry forget any selection
                    // and start at index 0. Because state still names the previous screen, a
                    // selection made in 46 is kept.
                    if (actionPending) { actionPending = false; pendingCommand = -1; softTarget = -1; MenuRenderer.selectedIndex = 0; }
                    else { pendingCommand = softTarget; }
                    if (state != 46) { MenuRenderer.selectedIndex = 0; }
                    // pushState reads state, so state is set to 60 for the push and then restored,
                    // since changeState assigns next only at its end.
                    int moment = state; state = 60; pushState();
                    state = moment; KeyInput.setSoftKeys(0); GameSession.begin(12, 48);
                    break;
                case 62: KeyInput.setSoftKeys(0); pendingCommand = softTarget; GameSession.begin(11, 42); break;
                case 63: {
                    String ui = TextLookup.get(570360344) + "\n\n" + TextLookup.get(570360381);
                    MenuRenderer.showText(ui, null, true, false, null);
                    MenuRenderer.setBounds(DisplayCanvas.width / 2, DisplayCanvas.height / 2, 0, 0, 240);
                    clearStack(); noTwoPlayer = 32;
                    break;
                }
                default: break;
            }

            // Single shared tail
            if (softTarget != -1) MenuRenderer.select(softTarget);
            // Transition states skip the soft key setup and keep pendingCommand. For example, back
            // from 48 pops 61 with softTarget 5, case 61 stores 5, and state 48 selects bestLevel
            // and then overrides it with 5.
            if (next != 60 && next != 61 && next != 62 && next != 100) {
                if (pendingCommand != -1) {
                    MenuRenderer.select(pendingCommand);
                    pendingCommand = -1;
                }
                // Bit value 2 is OR-ed in whenever there is a frame to return to.
                if (stackDepth > 0) noTwoPlayer |= 2;
                KeyInput.setSoftKeys(noTwoPlayer);
            }
            MenuRenderer.dirty = true;
            DisplayCanvas.fullRepaint = trackSel;
        }
        state = next;
    }

    public static void update(int dt) {
        // Game time is counted only while the session is active.
        if (GameSession.active) GameSession.elapsed += dt;

        int anyKey = KeyInput.keyState != 0 ? 1 : 0;
        int menuSel = MenuRenderer.displayMode;
        boolean fireKey = KeyInput.isPressed(8388608);
        boolean softLeft = KeyInput.isPressed(16777216);

        int nextState = 0;

        scrollX = anchorX;
        scrollY = anchorY;

        if (state >= 100) {
            // keyDelay drops by one per 500 ms while the session is inactive, and the accumulator
            // keeps the remainder. Two ticks of 300 ms give 600, so one decrement happens and 100
            // is carried over.
            if (KeyInput.keyDelay > 0 && !GameSession.active) {
                tickAccumulator += dt;
                if (tickAccumulator > 500) {
                    tickAccumulator -= 500;
                    KeyInput.keyDelay--;
                }
            }
            nextState = GameSession.update(dt);
            // Once the trial time is used up, state 36 overrides whatever GameSession.update
            // returned.
            if (DisplayCanvas.trialMode != 0) {
                DisplayCanvas.trialElapsed += dt;
                if (DisplayCanvas.trialTimeLimit > 0 && DisplayCanvas.trialElapsed > DisplayCanvas.trialTimeLimit)
                    nextState = 36;
            }
        } else {
            if (fireKey) {
                // The fireKey mask returns to the top frame when one exists. Otherwise only the
                // root screens react: exit prompt, trial notices and links.
                if (stackDepth > 0) nextState = 1;
                else if (state == 22) { screenText = UiStrings.exitPrompt; successState = 39; nextState = 33; pushState(); }
                else if (state == 36) nextState = 60;
                else if (state == 63) nextState = 60;
                else if (state == 35) nextState = 39;
                else if (state == 34) nextState = 39;
            }

            if (softLeft) {
                // Menu choices are matched by their label text, so if two labels were equal the
                // first matching branch would win.
                String choice = MenuRenderer.selectedLabel();
                switch (state) {
                    case 22:
                        if (choice.equals(UiStrings.newGame)) {
                            if (DisplayCanvas.trialMode != 0) { nextState = 34; DisplayCanvas.trialElapsed = 0; }
                            else nextState = 62;
                        }
                        else if (choice.equals(UiStrings.quickPlay)) nextState = 46;
                        else if (choice.equals(TextLookup.get(570360422))) nextState = 24;
                        else if (choice.equals(UiStrings.options)) nextState = 27;
                        else if (choice.equals(UiStrings.help)) nextState = 28;
                        else if (choice.equals(UiStrings.about)) nextState = 29;
                        else if (choice.equals(UiStrings.moreGames)) { if (DisplayCanvas.linkMode.equals("2")) { activeItem = DisplayCanvas.extraLink; nextState = 38; } else nextState = 37; }
                        else if (DisplayCanvas.trialMode == 2 && choice.equals(DisplayCanvas.trialMenuLabel)) { activeItem = DisplayCanvas.trialLink; nextState = 38; }
                        else if (DisplayCanvas.trialMode == 1 && choice.equals(DisplayCanvas.trialMenuLabel)) nextState = 63;
                        else { screenText = UiStrings.exitPrompt; successState = 39; nextState = 33; }
                        break;
                    case 32:
                        if (choice.equals(UiStrings.help)) nextState = 28;
                        else if (choice.equals(UiStrings.options)) nextState = 27;
                        else if (choice.equals(UiStrings.mainMenu)) { screenText = UiStrings.quitPrompt; successState = DisplayCanvas.trialMode != 0 ? 36 : 60; nextState = 33; }
                        else nextState = 101;
                        KeyInput.reset();
                        break;
                    case 42:
                        if (choice.equals(UiStrings.levelEasy)) nextState = 43;
                        else if (choice.equals(UiStrings.levelMedium)) nextState = 44;
                        else if (choice.equals(UiStrings.levelHard)) nextState = 45;
                        else if (choice.equals(UiStrings.instructions)) nextState = 47;
                        break;
                    // In mode 3, play starts only if the selected level already has a nonzero
                    // score.
                    case 48: if (GameSession.mode != 3 || ScoreBoard.levels[MenuRenderer.currentLevel].score != 0) nextState = 100; break;
                }
                // Only the first switch's targets push: the current state and selection are
                // recorded so that state 1 can come back here.
                if (nextState != 0) pushState();

                // These transitions push nothing. Options toggles stay on the same screen, and
                // confirm answers follow successState or failState.
                switch (state) {
                    case 24: nextState = 60; break;
                    case 27:
                        // startsWith is used because these labels carry an on or off suffix.
                        if (choice.startsWith(UiStrings.music)) { toggleOption(0); }
                        else if (choice.startsWith(UiStrings.vibration)) { toggleOption(1); }
                        else if (choice.equals(UiStrings.resetScores)) { nextState = 49; }
                        // The list is rebuilt so the toggled value shows, and settings are saved
                        // at once.
                        MenuRenderer.setItems(buildOptionsMenu());
                        DisplayCanvas.saveSettings();
                        break;
                    case 28: {
                        // State 58 pushes itself on entry, so back returns to this help list.
                        nextState = 58;
                        if (choice.equals(UiStrings.helpControls)) { stringKey = 570360374; currentKey = Game_TST_2P.controlsKey; }
                        else if (choice.equals(UiStrings.helpRules)) { stringKey = 570360418; currentKey = Game_TST_2P.rulesKey; }
                        else if (choice.equals(UiStrings.helpScoring)) { stringKey = 570360377; currentKey = Game_TST_2P.scoringKey; }
                        else if (choice.equals(UiStrings.helpTips)) { stringKey = 570360481; currentKey = Game_TST_2P.tipsKey; }
                        break;
                    }
                    case 33:
                        // The answer is yes only if the selected label equals UiStrings.yes.
                        optionSelected = UiStrings.yes.equals(MenuRenderer.selectedLabel());
                        nextState = optionSelected ? successState : failState;
                        break;
                    // A frame 60|(1<<16), equal to 65596, is pushed by hand, so returning later
                    // goes to 60 with selection 1.
                    case 34: nextState = 62; stateStack[stackDepth++] = 60 | (1 << 16); break;
                    case 35:
                    case 36:
                        if (DisplayCanvas.trialMode == 2) { activeItem = DisplayCanvas.trialLink; nextState = 38; }
                        break;
                    case 37:
                        if (DisplayCanvas.linkMode.equals("2")) { activeItem = DisplayCanvas.extraLink; nextState = 38; }
                        break;
                    case 51:
                        MenuRenderer.highlightActive = false; actionPending = true;
                        // The tips after levels 29, 59 and 89 appear once per tipShown flag; state
                        // 59 saves the flags on entry.
                        if (MenuRenderer.currentLevel == 29 && !ScoreBoard.tipShown[1]) { messageKey = 570360128; subtitleKey = 570360166; nextState = 59; ScoreBoard.tipShown[1] = true; }
                        else if (MenuRenderer.currentLevel == 59 && !ScoreBoard.tipShown[3]) { messageKey = 570360129; subtitleKey = 570360168; nextState = 59; ScoreBoard.tipShown[3] = true; }
                        else if (MenuRenderer.currentLevel == 89 && !ScoreBoard.tipShown[5]) { messageKey = 570360130; subtitleKey = 570360170; nextState = 59; ScoreBoard.tipShown[5] = true; }
                        else nextState = 61;
                        break;
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                        // Any choice on these result screens resets the menu selection through
                        // actionPending and goes to 61.
                        if (softLeft) { MenuRenderer.highlightActive = false; actionPending = true; nextState = 61; }
                        break;
                    case 57:
                        nextState = 101;
                        KeyInput.reset();
                        break;
                    case 59: nextState = 61; break;
                    default: break;
                }
            }

            switch (state) {
                // Going from 2 to 3 skips changeState, so one frame is drawn before the heavy
                // initialization in state 3.
                case 2: state = 3; break;
                case 3:
                    TextLookup.init();
                    DisplayCanvas.initialize();
                    DisplayCanvas.setSize(DisplayCanvas.canvas.getWidth(),
                        DisplayCanvas.canvas.getHeight());
                    DisplayCanvas.finishInit(); MenuRenderer.reset(0);
                    // The small system font and this colour are set before any text is measured.
                    TextMetrics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                        Font.SIZE_SMALL), 0xF2B700);
                    nextState = 5;
                    break;
                case 5: {
                    // Loads the strings, the yes/no labels, the logo, the per-direction key
                    // characters and the layout, then moves on to the sound question.
                    TextLookup.load(TextLookup.getIds(620954126));
                    headerLabels = new String[] { UiStrings.no, UiStrings.yes };
                    loadingSprite = new Sprite(ResourceLoader.load(33555065));
                    TextLookup.unload(33555065);
                    KeyInput.leftChars = TextLookup.get(570360351).toCharArray();
                    KeyInput.rightChars = TextLookup.get(570360486).toCharArray();
                    KeyInput.upChars = TextLookup.get(570360378).toCharArray();
                    KeyInput.downChars = TextLookup.get(570360482).toCharArray();
                    KeyInput.fireChars = TextLookup.get(570360419).toCharArray();
                    KeyInput.softLeftChars = TextLookup.get(570360456).toCharArray();
                    KeyInput.softRightChars = TextLookup.get(570360420).toCharArray();
                    Layout.load(); Layout.build();
                    nextState = 6;
                    break;
                }
                // Both answers to the sound prompt store the choice and start the logo.
                case 7: case 8: AudioManager.musicEnabled = optionSelected; nextState = 9; break;
                case 9: {
                    // Each tick adds at most 200 ms, so a long stall does not skip the animation.
                    frameCounter += Math.min(dt, 200);
                    if (anyKey != 0) { nextState = 12; }
                    else if (frameCounter > 1500) { nextState = 10; }
                    else {
                        // wave runs from -250 to 249 over each 500 ms, and 250² is 62500. scrollY
                        // is offsetX at wave -250 and 0 at wave 0 (frameCounter 250), which gives
                        // a bounce, while scrollX falls linearly from the screen width to width
                        // minus centerOffset.
                        int wave = (frameCounter % 500) - 250;
                        scrollY = offsetX * (wave * wave) / 62500;
                        scrollX = DisplayCanvas.width - centerOffset + centerOffset * (1500 - frameCounter) / 1500;
                        currentSprite = spriteFrames[0];
                    }
                    break;
                }
                case 10:
                    if (anyKey != 0) { nextState = 12; }
                    else {
                        // Each time the timer fires, the next logo frame is shown; after the last
                        // frame the state becomes 11.
                        if (Timing.advance(1, dt)) frameCounter++;
                        if (frameCounter < spriteFrames.length) currentSprite = spriteFrames[frameCounter];
                        else nextState = 11;
                    }
                    break;
                case 11:
                    if (anyKey != 0 || Timing.advance(1, dt)) nextState = 12;
                    break;
                case 12:
                    // Loading is done when slot 0 is empty. Otherwise progress is
                    // (loaded+progress)*100/(total+1); for example, (1+12)*100/27 gives 48.
                    if (DisplayCanvas.pendingLoads[0] == null) nextState = 13;
                    else MenuRenderer.progress = ((loadedCount + TextLookup.progress) * 100) / (totalCount + 1);
                    break;
                case 13:
                    if (anyKey != 0 || Timing.advance(1, dt)) { nextState = 14; loadingSprite = null; }
                    else frameCounter += dt;
                    break;
                // While MenuRenderer.displayMode is 8, state 14 is entered again, which shows the
                // next frame or ends in 21.
                case 14: if (menuSel == 8) nextState = 14; break;
                case 21: nextState = 60; break;
                case 30: nextState = 100; break;
                case 31: LoadingScreen.prepare(0, null); DisplayCanvas.saveSettings(); nextState = 24; break;
                case 38:
                    DisplayCanvas.pendingLink = activeItem;
                    nextState = 39;
                    break;
                // States 43 to 45 show their mode tip only once per flag, and otherwise go
                // straight to 61.
                case 43: nextState = 61; messageKey = 570360128; subtitleKey = 570360165; if (!ScoreBoard.tipShown[0]) { nextState = 59; ScoreBoard.tipShown[0] = true; } break;
                case 44: nextState = 61; messageKey = 570360129; subtitleKey = 570360167; if (!ScoreBoard.tipShown[2]) { nextState = 59; ScoreBoard.tipShown[2] = true; } break;
                case 45: nextState = 61; messageKey = 570360130; subtitleKey = 570360169; if (!ScoreBoard.tipShown[4]) { nextState = 59; ScoreBoard.tipShown[4] = true; } break;
                case 46: nextState = 61; break;
                case 50: {
                    ScoreBoard.reset();
                    ScoreBoard.save();
                    nextState = 60;
                    break;
                }
                case 60:
                case 61:
                case 62:
                    // Transition states wait until GameSession is no longer active, then take the
                    // state it reports.
                    if (!GameSession.active) nextState = GameSession.nextState;
                    break;
                default:
                    break;
            }
        }

        // At most one state change per tick, applied before the menu animation advances.
        if (nextState != 0) changeState(nextState);

        MenuRenderer.update(dt);
    }

    public static void render(Graphics g) {
        if (state >= 100) {
            // Play states draw only through GameSession; MenuRenderer still paints over them
            // below.
            GameSession.paint(g);
        } else {
            switch (state) {
                case 2:
                case 3:
                case 5: {
                    Backdrop.paintBackground(g);
                    Backdrop.paintOverlay(g);

                    g.setColor(0xF2B700);
                    g.drawString("...", DisplayCanvas.width / 2, DisplayCanvas.height / 2, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
                case 9:
                case 10:
                case 11: {
                    // Logo states request a full repaint every frame because the sprite moves.
                    DisplayCanvas.fullRepaint = true;
                    if (currentSprite != null) currentSprite.draw(g, scrollX, scrollY);
                    break;
                }
                case 12:
                    DisplayCanvas.fullRepaint = true;
                    loadingSprite.draw(g, anchorX, anchorY);
                    break;
                case 13: {
                    DisplayCanvas.fullRepaint = true;
                    // Wipe the logo away with growing horizontal bars
                    g.setColor(0);

                    loadingSprite.draw(g, anchorX, anchorY);
                    // Bars grow with time; for example, a 60-pixel logo at frameCounter 500 gives
                    // (500*60*4)/1000/10/3+1 = 5 lines in each of the 10 bars, each bar spaced a
                    // tenth of the height apart.
                    int lineCount = ((frameCounter * loadingSprite.getHeight()) << 2) / 1000 / 10 / 3 + 1;
                    for (int i = 0; i < 10; ++i) {
                        int barWidth = loadingSprite.getWidth();
                        int rowY = scrollY + loadingSprite.getHeight() * i / 10;
                        for (int j = 0; j < lineCount; j++) {
                            g.drawLine(scrollX, rowY + j, scrollX + barWidth, rowY + j);
                        }
                    }

                    break;
                }
                case 60:
                case 61:
                case 62:
                    if (GameSession.active) {
                        GameSession.paintTransition(g);
                    }
                    // Transition states return early and skip MenuRenderer.paint.
                    return;
                default:
                    break;
            }
        }

        // The menu layer is skipped in state 5, before its strings and layout exist.
        if (state != 5) MenuRenderer.paint(g);
    }

    /**
     * Packs the selection into the high 16 bits. Screens 22, 42 and 48 are recorded as their
     * transition states 60, 62 and 61, so a pop goes back through GameSession.begin.
     */
    public static void pushState() {
        int frame;
        if ((frame = state) == 22) { frame = 60; }
        else if (frame == 42) { frame = 62; }
        else if (frame == 48) { frame = 61; }
        stateStack[stackDepth++] = frame | (MenuRenderer.selectedIndex << 16);
    }

    private static void toggleOption(int which) {
        if (which == 0) {
            // The assignment flips the flag, and the if then tests the new value: on plays music
            // or vibrates, off stops music.
            if (AudioManager.musicEnabled = !AudioManager.musicEnabled) AudioManager.play(184549682);
            else AudioManager.stop();
        } else {
            if (AudioManager.vibrationEnabled = !AudioManager.vibrationEnabled) AudioManager.vibrate(500);
        }
    }

    /**
     * The reset-scores entry is offered only when the frame below is the main menu, which
     * pushState records as 60, and not when the options were opened from pause.
     */
    private static String[] buildOptionsMenu() {
        menuItems.removeAllElements();
        menuItems.addElement(new StringBuffer()
            .append(UiStrings.music).append(" ")
            .append(AudioManager.musicEnabled ? UiStrings.on : UiStrings.off)
            .toString());
        if (!DisplayCanvas.vibrationUnsupported) {
            menuItems.addElement(new StringBuffer()
                .append(UiStrings.vibration).append(" ")
                .append(AudioManager.vibrationEnabled ? UiStrings.on : UiStrings.off)
                .toString());
        }
        int prev;
        if (stackDepth > 0
            && ((prev = stateStack[stackDepth - 1] & 0xFFFF) == 22 || prev == 60)) {
            menuItems.addElement(UiStrings.resetScores);
        }
        return StringUtils.toArray(menuItems);
    }

    private static void clearStack() {
        // Zeroes every slot as well as the depth, so stale frames cannot be read back.
        stackDepth = 0;
        for (int i = 0; i < stateStack.length; i++) {
            stateStack[i] = 0;
        }
    }

    /**
     * Loads the shared resources the menus need: header and splash images, the frames for state
     * 14, layout offsets and the loader status text.
     */
    public static void loadResources() {
        int[] ids = TextLookup.getIds(620954129);
        TextLookup.getIds(620954127);

        // A fixed total of 26 is used as the progress denominator, which state 12 uses as total+1.
        totalCount = 26;
        loadedCount = 0;
        TextLookup.load(ids);
        TextLookup.loading = true;

        Layout.headerSprite = new Sprite(ResourceLoader.load(33555117));

        // Load splash screen image
        if (Layout.splashImage == null) {
            try {
                Layout.splashImage = Image.createImage("/splash.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The header height is taken from the splash image height, and contentTop and menuTop
        // derive from it.
        Layout.headerHeight = Layout.splashImage.getHeight();

        // Frames shown one by one in state 14
        spriteFrames = new Sprite[1];
        spriteFrames[0] = new Sprite(ResourceLoader.load(33555082));

        // Layout positions below the header
        Layout.contentTop = Layout.headerHeight + TextMetrics.lineHeight();
        // Centres the menu top in the space below the header; with a height of 320 and a header of
        // 80 it gives 80+120 = 200.
        Layout.menuTop = Layout.headerHeight + (DisplayCanvas.height - Layout.headerHeight >> 1);

        loadedCount += spriteFrames.length;
        TextLookup.loading = true;
        DisplayCanvas.statusText = TextLookup.get(570360440);

        UiStrings.load();
    }
}
