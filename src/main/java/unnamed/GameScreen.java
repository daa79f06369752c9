/*
 * Runs a MIDP game's main screen as a per-frame state machine. The state field selects one of five
 * modes: a splash sequence (1), image loading (2), the play view with its stack of OptionsScreen
 * slots (3), an intro animation (6) and a staged startup (7). update is called each frame: it
 * answers MainApp's pause and resume flags, advances the current state, animates four shared
 * vertical bands and, at its normal end, sleeps 30 ms. paint draws in layers, the background, side
 * panel and state frame each guarded by a dirty flag that update and the setters raise and paint
 * clears once drawn. navigateTo keeps the slot stack and screenId in step, and evaluateHand turns
 * World data into an outcome code.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The int constructor stores the new object in the static instance field; hud, slotStates and the
 * threshold tables are static and so shared by every GameScreen.
 */
public class GameScreen {
    // State
    public int phase, phaseTimer;
    /**
     * update and paint handle the values 1, 2, 3, 6 and 7; setState also raises the dirty flags
     * and runs the per-state setup, and a direct assignment skips both.
     */
    public int state;
    /**
     * While true, paint returns at once; navigateTo sets it and update clears it on its next pass,
     * so the frame right after a navigation is not drawn.
     */
    public boolean needsRepaint = false;
    /**
     * Mirrors the screenId of the top slot and picks the background, HUD and panel layouts in
     * paint; -1 until the first navigation.
     */
    public int screenId = -1;
    /**
     * Consumed by update, which navigates there and resets this to -1; if hintShown is also set,
     * action 15 is then sent to the new top slot.
     */
    public int pendingScreen = -1;
    public boolean hintShown = false;
    public boolean hasPrompt = false;
    /**
     * Text index drawn centred over the area right of the side panel at y 22; -1 hides it.
     */
    public int highlightId = -1;
    /**
     * Text index drawn at y 35 with overlayArg formatted into it; -1 hides it, and id 598 formats
     * the number with separators.
     */
    public int overlayId = -1;
    public int overlayArg = 0;
    /**
     * Created on the first state-3 frame and shared through this static field.
     */
    public static Hud hud = null;

    // Slots
    public OptionsScreen[] slots = new OptionsScreen[10];
    public int slotIndex;

    /**
     * Set when a pause request is handled and cleared on resume; while set, states 1, 2, 6 and 7
     * stop advancing, and in state 3 the HUD neither ticks nor paints.
     */
    public boolean isExiting = false;
    /**
     * When set, paint shows text 51 in a drawFrame box at the screen centre, and states 1 and 6
     * wait for key mask 131088 before clearing it and going on.
     */
    public boolean showingIntro = false;
    /**
     * Set on a pause during loading; update clears it once the state is no longer 2, first opening
     * screen 15 if the state is 3 and World.canPlay holds.
     */
    public boolean showingWarning = false;

    /**
     * Height of the selected logo image, recorded in startup step 6.
     */
    public static int barHeight = 0;
    /**
     * Start positions of the intro's two moving images, copied from Positions when the class
     * loads; state 6 setup copies them into the intro fields.
     */
    private static final int[] startPos = {Positions.FRONT[0], Positions.FRONT[1]};
    private static final int[] endPos = {Positions.BACK[0], Positions.BACK[1]};

    public static int[] stats = {0, 0, 0, 0};

    public static int[] thresholdsLow = {10, 100, 1000, 4000, 10000, 10000};
    /**
     * Indexed by World.gameState.level in startTimeout to size the HandUtil timeout; both tables
     * have six entries.
     */
    public static int[] thresholdsHigh = {1000, 10000, 50000, 300000, 1000000, 100000};

    public boolean hasBonusA = false;
    /**
     * hasBonusB is set when evaluateHand falls through to outcome 0.
     */
    public boolean hasBonusB = false;
    /**
     * bonusFlagC to bonusFlagF each guard one one-time check in evaluateHand; the flag is set
     * before its test, so a check that fails is not retried while the flag stays set.
     */
    public boolean bonusFlagC = false;
    public boolean bonusFlagD = false;
    public boolean bonusFlagE = false;
    public boolean bonusFlagF = false;

    /**
     * Y of the money and level text in the side panel's top row; the int constructor sets it to 4.
     */
    private int panelY = 0;

    /**
     * Step of the state-6 intro: 0 scrolls the scene up, 1 drifts it left, 2 drops the panel image
     * and plays image 26's frames, 5 and 6 are timed waits, and 7 ends the intro.
     */
    private int introStep = 0;
    /**
     * Per-step frame countdown, reused by every intro step.
     */
    private int introCounter = 0;
    /**
     * Frames between intro advances; it is always reset to 1, so the intro advances every frame.
     */
    private int introDelay = 0;
    /**
     * Multiplier for the menu font's line height when placing text 568 above y 42; setState(6)
     * recomputes it.
     */
    private int introScale = 1;
    /**
     * introFrame indexes introFrames equal-height frames of image 26, each introRate pixels tall.
     */
    private int introFrame = 0;
    private int introFrames = 0;
    private int introFrameHeight = 0;
    /**
     * From step 2 on, this cycles 0 to introCount inclusive and shifts image 25 up by
     * introFrameHeight per value.
     */
    private int introIndex = 0;
    private int introCount = 0;
    /**
     * Divisor that turns the panel's remaining drop distance into a frame of image 26 during step
     * 2.
     */
    private int introStepSize = 0;
    private int introX = 0;
    private int introY = 0;
    private int introBackX = 0;
    private int introBackY = 0;
    /**
     * Top of image 24 during step 2; it starts its own height above y 42 and falls 10 px per
     * frame.
     */
    private int introPanelY = 0;
    private int introFloorH = 0;
    private int introRate = 0;
    /**
     * Y of image 23 in steps 0 and 1, moving from 104 up to 58.
     */
    private int introBgY = 0;
    /**
     * Frame counts for the phases of state 1, read as phase advances from -1 to 0 and then to 1;
     * phase 1 ends on elapsed time rather than on its count.
     */
    public static final int[] stageDurations = {30, 30, 150};
    /**
     * One row per World.loadMode; paint reads only column 3, as the fill colour for screen 17's
     * background and for the band areas.
     */
    public static final int[][] palette = {{12097104, 15518835, 8217139, 4138515},
                                    {11044012, 14081246, 6184542, 4406341},
                                    {11771650, 15783427, 7102466, 2377009}};

    /**
     * One row per World.loadMode: the images drawn at the panel's top, directly beneath it, and at
     * the bottom of the screen.
     */
    public static final int[][] iconIds = {{6, 3, 9}, {7, 4, 10}, {8, 5, 11}};
    public static final int[] iconIdsAlt = {36, 37, 38};

    /**
     * Height of the panel's vertical bar, filled upward to y 68; for example, 20 fills y 48 to 67.
     */
    public int barValue = 0;
    /**
     * Widths of the three horizontal bars at y 91, 109 and 127, from World.scale(World.levelCosts,
     * 28); slotPrevValues holds the copy taken before the last loadStats.
     */
    public int[] slotValues = {0, 0, 0};
    public int[] slotPrevValues = {0, 0, 0};
    /**
     * Colour of the vertical bar, from World.livesBarColor.
     */
    public int barColor = 0;

    /**
     * phaseElapsed sums the milliseconds spent in phase 1; phaseStamp is the clock reading it was
     * last advanced from.
     */
    private long phaseElapsed = 0;
    private long phaseStamp = 0;
    /**
     * One-shot flag: the next backward navigation skips prepare() on the revealed slot and clears
     * the flag.
     */
    public boolean skipReset = false;

    /**
     * Per-band state, indexed like the band arrays below: 3 moves toward the minimum, 0 rests
     * there, 1 moves toward the maximum, 2 rests there. The array is static, so all instances
     * share it; final only fixes the reference, and the values do change.
     */
    public static final int[] slotStates = {2, 2, 2, 2};
    /**
     * True while a band is moving; update then marks the overlay dirty instead of refreshing the
     * top slot.
     */
    public boolean isCounting = false;
    /**
     * Each band is a y coordinate: slotCurrentValues moves between slotMinValues and
     * slotMaxValues, and paint fills from the current y down to the maximum, so a band at its
     * maximum shows nothing.
     */
    public static final int[] slotMaxValues = {192, 107, 192, 192};
    public static final int[] slotMinValues = {48, 48, 108, 164};
    /**
     * Starts equal to slotMaxValues, so every band begins hidden.
     */
    public int[] slotCurrentValues = {192, 107, 192, 192};
    /**
     * Image ids checked when loading ends; if all are available, state 6 is entered by direct
     * assignment, which keeps the intro fields as they were.
     */
    public static final int[] menuItems = {57, 23, 24, 25, 22, 21, 26};
    /**
     * Logo image ids, indexed by Settings.logoIndex.
     */
    public static int[] iconTable = {70, 74, 57, 31, 32, 33, 54, 53, 34, 35, 77};
    /**
     * Image ids queued at the end of the intro, so state 3 loads them through state 2 if any are
     * missing.
     */
    public static final int[] helpItems = {36, 9, 6, 3, 31, 32, 33, 34, 35, 12, 13, 14, 15, 16, 17, 18, 19, 20, 54, 53, 58, 59, 60, 61, 62, 63, 64, 65, 66, 57, 67, 68, 76, 77};
    public static GameScreen instance;
    /**
     * dirtyFrame, dirtyBackground and dirtyOverlay each mark one paint layer; paint clears a flag
     * after drawing its layer.
     */
    public boolean dirtyFrame = true;
    public static boolean pendingRestart = false;
    public static boolean pendingPause = false;
    public static boolean pendingResume = false;
    public boolean dirtyBackground = true;
    public boolean dirtyOverlay = true;
    /**
     * Startup step counter in state 7, running from -1 up to 13; step 0 is the only one that
     * waits.
     */
    public int subStep = -1;
    /**
     * Image ids that state 3 or 6 must have before continuing; while any is missing, update loads
     * them and enters state 2.
     */
    public int[] pendingCommands = null;
    /**
     * When set and not exiting, paint draws text 488 centred right of the panel near y 118.
     */
    public boolean hasAlert = false;
    public boolean hasDialog = false;
    public boolean hasTouch = false;
    /**
     * Scratch buffer for formatted numbers, shared by the money line and the year in drawBoard;
     * each user fills it and draws before the next one overwrites it.
     */
    public byte[] textBuffer = new byte[16];

    private static boolean isSetupDone = false;
    /**
     * Makes the World.prepare call of startup step -1 run only once; step 2 calls World.prepare
     * again regardless.
     */
    private boolean firstRun = true;
    /**
     * Leaves state at 0, which no case of update or paint handles, and does not set instance.
     */
    public GameScreen(){
    }
    /**
     * setState(7) runs with state still 0, so all dirty flags are raised and the startup sequence
     * begins; image 69 is loaded first because state 7's paint draws it from the first frame.
     */
    public GameScreen(int f){
        World.loadImage(69);
        phase = -1;
        phaseTimer = 0;
        instance = this;
        slotIndex = -1;
        panelY = 4;
        setState(7);
    }

    /**
     * Reads the bar size and colour, then copies the current widths into slotPrevValues element by
     * element before slotValues is replaced by the array World.scale returns.
     */
    public final void loadStats(){
            barValue = World.livesBarWidth(44);
            barColor = World.livesBarColor();
            for(int i = 0; i < 3; i++){
                slotPrevValues[i] = slotValues[i];
            }
            slotValues = World.scale(World.levelCosts, 28);
    }

    public void onVisibility(boolean vis){
    }
    // Change game state
    public void setState(int newState){
        // Dirty flags are raised only on a real change, but the per-state setup below runs on
        // every call, so setState(3) while already in state 3 still re-prepares the top slot.
        if (state != newState) {
            needsRepaint = true;
            dirtyFrame = true;
            dirtyBackground = true;
            dirtyOverlay = true;
        }
        state = newState;
        switch (state){
            case 3:
                // Re-prepares the top screen, if there is one, when the play state is entered.
                if (slotIndex >= 0) {
                    if (slots[slotIndex] != null) {
                        slots[slotIndex].prepare();
                    }
                }
                break;
            case 6:
                // Resets the intro to step 0, with the images at their start positions and image
                // 23 at y 104.
                introStep = 0;
                introDelay = 1;
                introX = startPos[0];
                introY = startPos[1];
                introBackX = endPos[0];
                introBackY = endPos[1];
                introBgY = 104;
                // With a null Graphics, the call is used only for its return value, which paint
                // multiplies by the line height to place text 568.
                introScale = MainApp.menuFont.drawStringIndex(null, 0, 42-(introScale * MainApp.menuFont.lineHeight), 568, 0);
                // Clears the two flags just raised so the side panel is not drawn over the intro,
                // which paints its whole view in the frame pass.
                dirtyBackground = false;
                dirtyOverlay = false;
                // During the intro, the first soft key shows label 238 and the second none.
                KeyCanvas.setSoftLabel(238, 0);
                KeyCanvas.setSoftLabel(-1, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Apart from going back, it returns to the highest slot already showing dest and drops those
     * above it, or pushes a new OptionsScreen; -1 does nothing. Worked example: with slotIndex 4
     * and dest -3, slots 4 and 3 are cleared and slotIndex becomes 2.
     */
    public final void navigateTo(int dest) {
        // Navigate to a screen, creating its state if needed.
        // A destination of -2 or below goes back (-dest - 1) screens.

        if(dest == -1) return;
        // With sound off, screen 30 is replaced by screen 0, and the top slot is sent actions 30
        // and 15.
        if(dest == 30 && !MainApp.soundOn) {
            navigateTo(0);
            slots[slotIndex].onAction(null, 30, null);
            slots[slotIndex].onAction(null, 15, null);
            return;
        }

        dirtyFrame = true;
        dirtyBackground = true;
        dirtyOverlay = true;
        // Hides the overlay text and blanks both soft labels before the next screen sets its own.
        clearOverlay(-1);
        KeyCanvas.setSoftLabel(-1, 0);
        KeyCanvas.setSoftLabel(-1, 1);
        if (dest <= -2) {
            // Go back N screens (relative shortcut)
            int removeCount = -(dest - -2) + 1;
            for (int i = 0; i < removeCount; i++) {
                slots[slotIndex - i] = null;
            }
            slotIndex += dest - -2 - 1;
            // Screen 27 is passed over when going back: landing on it goes back one more step.
            screenId = slots[slotIndex].screenId;
            if (screenId == 27){
                navigateTo(-2);
                return;
            }
            // listOffset is saved around prepare() and written back, keeping the list position the
            // slot had before.
            int savedTimer = slots[slotIndex].listOffset;
            // skipReset only suppresses prepare(); the flags below are still set.
            if (skipReset) {
                skipReset = false;
            }else{
                slots[slotIndex].prepare();
            }
            slots[slotIndex].listOffset = savedTimer;
            slots[slotIndex].needsRepaint = true;
            slots[slotIndex].enabledFlag = true;
            slots[slotIndex].dirty = true;
            dirtyFrame = true;
            needsRepaint = true;
            return;
        }
        // Try to find existing slot with this screen
        int foundIndex = -1;
        // There is no break, so the highest matching slot wins; entries 0 to slotIndex must all be
        // non-null.
        for (int i = 0; i <= slotIndex; i++) {
            if (slots[i].screenId == dest) {
                foundIndex = i;
            }
        }
        if (foundIndex < 0) {
            // Create new slot
            if (slotIndex >= 0) {
                slots[slotIndex].enabledFlag = false;
            }
            slotIndex++;
            screenId = dest;
            slots[slotIndex] = new OptionsScreen(dest, slotIndex);
        } else {
            // Return to existing slot, clear all above it
            for (int i = foundIndex + 1; i < 10; i++) {
                slots[i] = null;
            }

            slotIndex = foundIndex;

            int prevId = screenId;
            screenId = dest;

            int savedTimer = slots[slotIndex].listOffset;
            slots[slotIndex].prepare();

            // Coming from screen 45, the offset set by prepare() is kept instead of the saved one.
            if(prevId != 45){
                slots[slotIndex].listOffset = savedTimer;
            }
            slots[slotIndex].needsRepaint = true;
            slots[slotIndex].enabledFlag = true;
            dirtyFrame = true;
        }
        needsRepaint = true;
    }

    /**
     * Marks the overlay dirty only when the id changes, so repeated calls with the same id cost no
     * repaint.
     */
    public final void setHighlight(int highlightId){
        if(highlightId != this.highlightId){
            dirtyOverlay = true;
        }
        this.highlightId = highlightId;
    }

    /**
     * The third argument is not read. dirtyOverlay is raised only when overlayId changes, so a new
     * overlayArg alone appears at the next overlay repaint raised some other way.
     */
    public final void setOverlay(int overlayId, int overlayArg, int none){
        if(overlayId != this.overlayId){
            dirtyOverlay = true;
        }
        this.overlayId = overlayId;
        this.overlayArg = overlayArg;
    }

    /**
     * Sets the given id with argument -1; callers pass -1 to hide the overlay text.
     */
    public final void clearOverlay(int overlayId){
        setOverlay(overlayId, -1, -1);
    }
    /**
     * After an item was applied the stats and the whole game view are drawn again.
     */
    public final void refresh() {
        // Stats are read first so the overlay pass raised next draws the new bar values.
        loadStats();
        dirtyFrame = true;
        dirtyBackground = true;
        dirtyOverlay = true;
    }

    /**
     * Leaving play for the in-game menu drops the title and the message line.
     */
    public final void resetView() {
        setHighlight(-1);
        clearOverlay(-1);
    }

    /** Set by showPause: the next frame draws the game view, though the pause box is up. */
    private boolean viewUnderPause = false;

    /**
     * Back from the in-game menu the game view is drawn once more under the pause box, which
     * keeps isExiting set.
     */
    public final void showPause() {
        // paint's HUD branch consumes viewUnderPause, painting the HUD once even though isExiting
        // makes it skip later paints.
        dirtyFrame = true;
        dirtyBackground = true;
        dirtyOverlay = true;
        viewUnderPause = true;
    }

    /**
     * For example, band 1 at 107 is not at its minimum of 48, so it gets state 3, and update then
     * moves it toward 48 by 11 px per frame.
     */
    public final void markSlotAsUp(int idx) {
        if (idx < 0 || idx >= slotStates.length) return;
        // If not at minimum, set to rising state (3), otherwise settled (0)
        slotStates[idx] = (slotCurrentValues[idx] != slotMinValues[idx]) ? 3 : 0;
    }

    /**
     * Parks every slot's repaint request: pendingRepaint is set on all existing slots and
     * needsRepaint is cleared, so none paints until clearSlotsDirty runs.
     */
    public final void markSlotsDirty(){
        for(int i = 0; i < 10; i++){
            if (slots[i] != null){
                slots[i].pendingRepaint = true;
                slots[i].needsRepaint = false;
            }
        }
    }

    /**
     * Restores the requests parked by markSlotsDirty; since that call sets pendingRepaint on every
     * slot, each existing slot still pending repaints afterwards.
     */
    public final void clearSlotsDirty(){
        for(int i = 0; i < 10; i++){
            if (slots[i] != null && slots[i].pendingRepaint){
                slots[i].needsRepaint = true;
                slots[i].pendingRepaint = false;
            }
        }
    }

    /**
     * Sends all four bands toward their maximum, hiding them over the next frames.
     */
    public final void updateAllSlots() {
        for (int i = 0; i < slotStates.length; i++) {
            markSlotAsDown(i);
        }
    }

    public final void markSlotAsDown(int idx) {
        if (idx < 0 || idx >= slotStates.length) return;
        // If not at maximum, set to falling state (1), otherwise settled (2)
        slotStates[idx] = (slotCurrentValues[idx] != slotMaxValues[idx]) ? 1 : 2;
    }

    /**
     * There is no range check here, unlike the mark methods: idx must be 0 to 3. The band snaps to
     * hidden with no animation.
     */
    public final void resetSlot(final int idx) {
        slotStates[idx] = 2;
        slotCurrentValues[idx] = slotMaxValues[idx];
    }

    /**
     * Returns true if the slot is at rest (state 0 = settled)
     * or if the index is out of range.
     */
    public static boolean isSlotSettled(int idx) {
        if (idx < 0 || idx >= slotStates.length) return true;
        return slotStates[idx] == 0;
    }

    // Per-frame update: pause/resume handling, state logic and slot animation
    public void update(){

        // Handle pause and resume requests
        if(MainApp.pauseRequested) {
            // The top slot gets exitCode -2 on both pause and resume.
            if (slotIndex >= 0) {
                slots[slotIndex].exitCode = -2;
            }

            MainApp.pauseRequested = false;
            // All slots are deactivated on pause.
            for (int i = 0; i < 10; i++) {
                if (slots[i] != null) {
                    slots[i].active = false;
                }
            }
            // A pause while already exiting only repeats the exit code and the deactivation.
            if(!isExiting) {
                switch (state) {
                    case 1:
                    case 6:
                        showingIntro = true;
                        isExiting = true;
                        KeyCanvas.setSoftLabel(115, 0);
                        break;
                    case 2:
                        isExiting = true;
                        showingWarning = true;
                        break;
                    case 3:
                        // A play-state pause opens screen 15 only when World.canPlay holds; the
                        // return also skips this frame's sleep.
                        if ((World.canPlay)) {
                            navigateTo(15);
                            isExiting = true;
                            return;
                        }
                        break;
                    case 7:
                        isExiting = true;
                        break;
                }
            }
        }else if(MainApp.resumeRequested){
            if (slotIndex >= 0) {
                slots[slotIndex].exitCode = -2;
            }
            // Buffered keys are cleared and all three layers are marked dirty, so the view is
            // fully redrawn after the pause.
            KeyCanvas.clearKeys();
            MainApp.resumeRequested = false;
            dirtyFrame = true;
            dirtyBackground = true;
            dirtyOverlay = true;

            // States 1 and 6 show the prompt box again and wait for the key mask before
            // continuing.
            if(state == 6 || state == 1){
                showingIntro = true;
                KeyCanvas.setSoftLabel(115, 0);
            }
            isExiting = false;
        }

        // States 1, 2, 6 and 7 stop here while exiting; state 3 runs on, so its bands and top slot
        // keep updating.
        if (isExiting) {
            switch (state) {
                case 1:
                case 6:
                case 2:
                case 7:
                    return;
                default:
                    break;
            }
        }

        if ((showingWarning)) {
            switch (state) {
                case 2:
                    break;
                case 3:
                    showingWarning = false;

                    if ((World.canPlay)) {
                        navigateTo(15);
                        return;
                    }
                    break;
                default:
                    showingWarning = false;
                    break;
            }
        }

        // This is skipped while World.showLoading is set. Missing images are queued and loaded and
        // state 2 takes over; once all are present, the list is dropped.
        if((state == 3 || state == 6) && pendingCommands != null && !World.showLoading){
            if(!World.isAvailable(pendingCommands)){
                World.markForLoad(pendingCommands);
                World.loadImages(pendingCommands);
                setState(2);
                return;
            }else{
                pendingCommands = null;
            }
        }
        if(needsRepaint) {
            needsRepaint = false;
        }
        // A pending navigation takes the whole frame: the state switch and the sleep are both
        // skipped.
        if(pendingScreen != -1) {
            // Clear the repaint flag of an idle slot before navigating
            if ((slots[slotIndex]).screenId == 0){
                slots[slotIndex].needsRepaint = false;
            }
            navigateTo(pendingScreen);
            pendingScreen = -1;
            if (hintShown) {
                slots[slotIndex].onAction(null, 15, null);
                hintShown = false;
            }
            return;
        }

        switch (state){
            case 1:
                if(showingIntro){
                    // Key mask 131088 dismisses the prompt; phaseStamp restarts so the time spent
                    // paused is not counted into phase 1.
                    if((KeyCanvas.isPressed(131088)) != 0){
                        showingIntro = false;
                        phaseStamp = System.currentTimeMillis();
                        dirtyFrame = true;
                        KeyCanvas.setSoftLabel(238, 0);
                    }
                    return;
                }
                // The key forces the current phase to end: phaseTimer falls to -1 below, and in
                // phase 1 phaseElapsed passes 10000 as soon as the clock has moved. A key in phase
                // 0 lands in phase 1, whose entry resets phaseElapsed, so a second key is needed
                // to leave it.
                if((KeyCanvas.isPressed(131088)) != 0){
                    phaseTimer = 0;
                    phaseElapsed = 10000;
                }
                if(phase == 1) {
                    long now = System.currentTimeMillis();
                    phaseElapsed += now - phaseStamp;
                    phaseStamp = now;
                }
                phaseTimer--;
                // Phases other than 1 end when the frame count drops below zero; phase 1 ends
                // after more than 10000 ms of counted time.
                if(phase != 1 && phaseTimer < 0 || phase == 1 && phaseElapsed > 10000){
                    if(phase != 1) {
                        phase++;
                        // Going from -1 to 0 reads entry 0, which is 30 frames; entering phase 1
                        // reads entry 1, which that phase does not end on.
                        phaseTimer = stageDurations[phase];

                        dirtyFrame = true;
                        if (phase == 1) {
                            phaseElapsed = 0;
                            phaseStamp = System.currentTimeMillis();
                            // Music starts with phase 1, and the player is enabled first only when
                            // World.soundToggle is set.
                            if(MidiPlayer.soundsEnabled) {
                                if (World.soundToggle) {
                                    MainApp.midi.setEnabled(true);
                                }
                                MainApp.midi.playOnce(1);
                            }
                        }
                        KeyCanvas.setSoftLabel(238, 0);
                    }else {
                            // After phase 1, the splash hands over to the play state.
                            setState(3);
                            KeyCanvas.setSoftLabel(-1, 0);
                    }
                }
                break;
            case 2:
                // While World reports loading, this keeps stepping it; when loading is done, the
                // pending list is dropped and the stats are reloaded.
                if (World.showLoading) {
                    World.showLoadingDone = true;
                    World.updateLoading();
                }else {
                    pendingCommands = null;
                    loadStats();
                    if (World.isAvailable(menuItems)) {
                        // Direct assignment: the intro is entered without setState's reset, so its
                        // fields keep their current values.
                        state = 6;
                    } else {
                        setState(3);
                    }
                    dirtyFrame = true;
                }
                break;
            case 3:
                // Counts the bands in motion. State-3 bands are scanned from index 3 down, and
                // only the first one found moves this frame; the rest keep isCounting true and
                // wait their turn.
                int markedSlots = 0;

                for(int i = slotStates.length-1; i >=0; i--){
                    if(slotStates[i] != 3) continue;
                    isCounting = true;
                    dirtyFrame = true;
                    markedSlots++;
                    if(markedSlots != 1) continue;
                    // The step is a fifth of the band's range, at least 1. Band 0 moves 28 px per
                    // step, so from 192 it passes 164, 136, 108, 80 and 52, and is clamped to 48
                    // on the sixth frame.
                    int step = (slotMaxValues[i] - slotMinValues[i]) / 5;
                    if(step < 1) step = 1;
                    // A band already below its minimum value is moved back up toward it instead.
                    if(slotCurrentValues[i] >= slotMinValues[i]) {
                        slotCurrentValues[i] -= step;
                        if(slotCurrentValues[i] > slotMinValues[i]) continue;
                    } else {
                        slotCurrentValues[i] += step;
                        if(slotCurrentValues[i] < slotMinValues[i]) continue;
                    }
                    slotCurrentValues[i] = slotMinValues[i];
                    slotStates[i] = 0;
                    // Finished: the band rests at its minimum and no longer counts as moving.
                    markedSlots--;
                    isCounting = false;
                }
                // State-1 bands move only when markedSlots is 1, that is, when no state-3 band is
                // still moving and this is the first state-1 band found.
                for(int i=0; i<slotStates.length; i++){
                    if(slotStates[i] != 1) continue;
                    isCounting = true;
                    dirtyFrame = true;
                    markedSlots++;
                    if(slotCurrentValues[i] > slotMaxValues[i] || markedSlots != 1) continue;
                    // Band 3 steps by 5: from 164 it goes 169, 174 and on to 189, and is clamped
                    // to 192 on the sixth frame.
                    int step = (slotMaxValues[i] - slotMinValues[i]) / 5;
                    if(step < 1) step = 1;
                    slotCurrentValues[i] += step;
                    if(slotCurrentValues[i] < slotMaxValues[i]) continue;
                    slotCurrentValues[i] = slotMaxValues[i];
                    slotStates[i] = 2;
                    markedSlots--;
                    isCounting = false;
                }
                if(markedSlots == 0) {
                    isCounting = false;
                }

                // With no band moving, the top slot refreshes; while bands move, only the overlay
                // is redrawn.
                if(!isCounting){
                    slots[slotIndex].refresh();
                }else{
                    dirtyOverlay = true;
                }
                // The top slot is updated every frame until it reports settled.
                if(!slots[slotIndex].settled){
                    slots[slotIndex].update();
                }

                // Created once; it is reset only when World.hudEnabled is set.
                if(hud == null){
                    hud = new Hud();
                    if(World.hudEnabled) {
                        hud.reset();
                    }
                }
                // The screens listed here have no HUD; on all other screens it ticks, and only
                // while not exiting.
                switch(screenId){
                    case 0:
                    case 21:
                    case 22:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 42:
                    case 43:
                    case 44:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                        break;
                    default:
                        if(!isExiting){
                            hud.tick();
                        }
                        break;
                }
                break;
            case 6:
                if(showingIntro){
                    // Key mask 131088 dismisses the pause prompt and the intro resumes on the next
                    // frame.
                    if((KeyCanvas.isPressed(131088)) != 0){
                        showingIntro = false;
                        dirtyFrame = true;
                        KeyCanvas.setSoftLabel(238, 0);
                    }
                    return;
                }
                // The same key skips straight to the final step, ending the intro.
                if((KeyCanvas.isPressed(131088)) != 0){
                    introStep = 7;
                }
                // Since introDelay is always reset to 1, each frame runs one intro step.
                introDelay--;
                if(introDelay <= 0){
                    dirtyFrame = true;
                    introDelay = 1;
                    // From step 2 on, introIndex cycles through 0 to introCount, which is four
                    // values when introCount is 3.
                    if(introStep >= 2) {
                        introIndex++;
                        if (introIndex > introCount) {
                            introIndex = 0;
                        }
                    }
                    switch(introStep){
                        case 0:
                            // Step 0 raises image 23 and the two moving images by 2 px per frame,
                            // taking image 23 from y 104 to 58 in 23 frames, then waits 15 frames
                            // before step 1.
                            if(introBgY == 58){
                                introCounter--;
                                if(introCounter <= 0){
                                    introStep = 1;
                                }
                                break;
                            }else{
                                introBgY -= 2;
                                introBackY -= 2;
                                introY -= 2;
                                if(introBgY <= 58){
                                    introBgY = 58;
                                    introCounter = 15;
                                }
                            }
                            break;
                        case 1:
                            // Every 5 frames, introX moves 1 px left and introBackX moves left by
                            // World.randomInt(3)+1; the first move is immediate because step 0
                            // left the counter at 0.
                            introCounter--;
                            if(introCounter <= 0){
                                introCounter = 5;
                                introBackX -= World.randomInt(3)+1;
                                introX--;
                            }
                            // At x 80 the second scene is set up: image 24 starts just above y 42,
                            // and the strip and frame heights are cut from images 25 and 26.
                            if(introX <= 80){
                                introPanelY = 42-World.images[24].getHeight();
                                introFloorH = World.images[24].getHeight();
                                introStep = 2;
                                introCounter = 10;
                                introIndex = 0;
                                introCount = 3;
                                introFrameHeight = World.images[25].getHeight()/introCount;
                                introFrame = 0;
                                introFrames = 8;
                                introRate = World.images[26].getHeight()/introFrames;
                                introStepSize = 15;
                            }
                            break;
                        case 2:
                            // After a 10-frame wait the counter is not reset, so this runs each
                            // frame: the panel falls 10 px, and diff is the gap between its bottom
                            // and y 88.
                            introCounter--;
                            if(introCounter <= 0){
                                introPanelY += 10;
                                int diff = 88-(introPanelY+introFloorH);
                                if(introFrame >= introFrames){
                                    introCounter = 10;
                                    introStep = 5;
                                    break;
                                }else {
                                    // While the panel is above y 88, the frame comes from the gap:
                                    // diff 30 gives 2 - 30/15 = 0 and diff 10 gives 2. Once the
                                    // panel reaches 88, the frame advances each frame until all 8
                                    // have shown, and then step 5 begins.
                                    introFrame = diff <= 0 ? introFrame + 1 : 2 - (diff / introStepSize);
                                }
                            }
                            break;
                        case 5:
                            introCounter--;
                            if(introCounter <= 0){
                                // Step 5 waits 10 frames; step 6 then waits 80 frames while paint
                                // shows text 569.
                                introStep = 6;
                                introCounter = 80;
                                break;
                            }
                            break;
                        case 6:
                            introCounter--;
                            if(introCounter <= 0){
                                introStep = 7;
                                break;
                            }
                            break;
                        case 7:
                            // Pushes screen 17 with 611 for all three positions, queues helpItems
                            // for loading and enters the play state, then sends action 15 to the
                            // new screen.
                            setSlotPosition(17, 611, -1, -1);
                            pendingCommands = helpItems;
                            setState(3);
                            slots[slotIndex].onAction(null, 15, null);
                            break;
                    }
                }
                break;
            case 7:
                switch(subStep){
                    case -1:
                        if(firstRun){
                            World.prepare();
                            firstRun = false;
                        }
                        MainApp.loadingDone = true;
                        break;
                    case 0:
                        // Because step 0 repeats until a key press, both calls run again on every
                        // waiting frame.
                        MainApp.pokerFont = new BitmapFont(0, "/pokerfont.font");
                        World.initText();

                        break;
                    case 1:
                        MainApp.menuFont = new BitmapFont(1, "/menufont.font");
                        // Character spacing is -1 for the poker font and 1 for the menu font;
                        // useFont selects the poker font.
                        MainApp.pokerFont.charSpacing = -1;
                        MainApp.useFont(MainApp.pokerFont);
                        MainApp.menuFont.charSpacing = 1;

                        break;
                    case 2:
                        World.prepare();
                        World.loadData();
                        break;
                    case 3:
                        World.loadImage(74);
                        break;
                    case 4:
                        World.loadImage(75);
                        break;
                    case 5:
                        // Language 571 runs with language 491 loaded. Any failure of
                        // reloadResources is ignored, and the menu font then shares the poker
                        // font's string table.
                        if(World.language == 571) {
                            MainApp.setLanguage(491);
                            try {
                                MainApp.reloadResources();
                            }catch(Throwable t){}
                            MainApp.menuFont.strings = MainApp.pokerFont.strings;
                        }else {
                            MainApp.setLanguage(World.language);
                            try {
                                MainApp.reloadResources();
                            }catch(Throwable t){}
                            MainApp.menuFont.strings = MainApp.pokerFont.strings;
                        }
                        break;
                    case 6:
                        // Loads the selected logo and image 57, the corner image drawFrame uses,
                        // and records the logo's height.
                        World.loadImage(iconTable[Settings.logoIndex]);
                        World.loadImage(57);
                        barHeight = World.images[iconTable[Settings.logoIndex]].getHeight();
                        break;
                    case 7:
                        World.loadGameData();
                        break;
                    case 8:
                        Item.init();
                        break;
                    case 9:
                        try{
                            MainApp.reloadResources();
                        }catch(Throwable t){}
                        // The HUD exists only if a state-3 frame has already run, so this reset is
                        // skipped on a first start.
                        if(World.hudEnabled && GameScreen.hud != null){
                            GameScreen.hud.reset();
                        }
                        break;
                    case 10:
                        World.initTables();
                        World.initLevels();
                        break;
                    case 11:
                        // Picks the first screen: in partner mode, 27 with action 23 when a
                        // nickname is needed and 26 otherwise; outside it, 30, or 31 for language
                        // 571.
                        if(NetworkTask.partnerMode) {
                            if(NetworkTask.needsNickname()){
                                navigateTo(27);
                                slots[slotIndex].onAction(null,  23, null);
                            }else {
                                navigateTo(26);
                            }
                        }else if (World.language != 571) {
                            navigateTo(30);
                        }else{
                            navigateTo(31);
                        }
                        World.showLoadingDone = true;
                        // Clears the flag navigateTo just set, so the next frame is drawn.
                        needsRepaint = false;
                        break;
                    case 12:
                        // A failure in createMidi switches sound off. MainApp.midi is assigned
                        // either way, and a player that was created starts disabled.
                        if(!MainApp.soundOn){
                            MidiPlayer.soundsEnabled = false;
                        }else {
                            MidiPlayer.soundsEnabled = true;
                            MidiPlayer tempMidi = null;
                            try {
                                tempMidi = MainApp.createMidi();
                            } catch (Throwable e) {
                                MidiPlayer.soundsEnabled = false;
                            }
                            MainApp.midi = tempMidi;
                            if (MidiPlayer.soundsEnabled) {
                                MainApp.midi.setEnabled(false);
                            }
                        }
                        break;
                    case 13:
                        // The last step hands over to the play state and marks World as
                        // initialised.
                        setState(3);
                        World.showLoadingDone = false;
                        World.initialized = true;
                        break;
                }
                // Step 0 holds until MainApp.anyKeyPressed is set, and paint shows the key prompt
                // during it. Every other step advances one per frame, so the steps run in this
                // order.
                if(subStep != 0 || MainApp.anyKeyPressed){
                    subStep++;
                }
                dirtyFrame = true;
                break;
        }

        // Frame pacing: every pass that reaches the end sleeps 30 ms, and interruptions are
        // ignored.
        try {
            Thread.sleep(30);
        } catch (Exception e)
        {
        }
    }

    // Draws the date header, the day grid and the value below it
    public final void drawBoard(Graphics g){
        // String index for the month, so month 1 gives 88. The day goes into a local four-byte
        // buffer, and both are placed in the font's abbreviation slots 1 and 2 for string 662.
        final int size = 88+World.gameState.month - 1;
        int i = 0;
        int b = 0;
        byte[] buf = new byte[4];
        MainApp.pokerFont.abbreviations[1] = MainApp.pokerFont.getBytes(size);
        MainApp.pokerFont.formatInt(World.gameState.day, buf, 0);
        MainApp.pokerFont.abbreviations[2] = buf;

        MainApp.pokerFont.centered = true;
        MainApp.pokerFont.drawStringIndex(g, 18, 140, 662, 0);
        MainApp.pokerFont.centered = false;
        // b is the running offset below y 140: one text line plus 1 px, then 17 for the grid.
        b += (MainApp.pokerFont.lineHeight+1);

        g.setColor(10526880);
        g.fillRect(7, 140+b, 22, 16);
        // Up to six week rows of seven 2x2 dots on a 3 px pitch, the first row starting at
        // firstWeekday's column. For example, with firstWeekday 3 and 31 days, row 0 holds days 1
        // to 4 and row 4 holds days 26 to 31.
        for(int y2 = 0; y2 < 6; y2++) {
            int x = (y2 == 0 ? World.gameState.firstWeekday() : 0);
            while(x <= 6 && i < World.gameState.daysInMonth()) {
                // Days before the current one, the current day and later days each get their own
                // colour.
                g.setColor(i + 1 < World.gameState.day ? 0xFF0000 : i + 1 == World.gameState.day ? 0x0000FF : 0xD3D3D3);
                g.fillRect(8 + x * 3, 140 + b + y2 * 3 + 1, 2, 2);
                i++;
                x++;
            }
        }

        b += 17;
        // The year is formatted with separators into textBuffer and drawn centred as string 217
        // under the grid.
        MainApp.pokerFont.formatIntWithSeparator(World.gameState.calendarYear, textBuffer, false, 0);
        MainApp.pokerFont.abbreviations[1] = textBuffer;
        MainApp.pokerFont.centered = true;
        MainApp.pokerFont.drawStringIndex(g, 18, 140 + b, 217, 0);
        MainApp.pokerFont.centered = false;
    }
    /**
     * Draws the background, HUD band, side panel, state frame, prompt box and alert in that order;
     * the background, panel and frame run only when their dirty flag is set, and clear it.
     */
    public void paint(Graphics g) {
        if(needsRepaint) {
            return;
        }
        // The loading view replaces everything while World.showLoading is set.
        if(World.showLoading){
            World.paint(g);
            return;
        }

        if(dirtyBackground) {
            // Only the play state has a background. Menu-type screens clear to black, with the
            // logo at the top (except on 26, 30 and 31) and image 74 above the soft-label line;
            // screen 17 fills with its palette colour. The flag is cleared in any state.
            if (state == 3) {
                switch(screenId){
                    case 0:
                    case 16:
                    case 21:
                    case 22:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 42:
                    case 43:
                    case 44:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                        dirtyFrame = true;
                        g.setClip(0, 0, MainApp.screenWidth, MainApp.screenHeight);
                        g.setColor(0x0);
                        g.fillRect(0, 0, MainApp.screenWidth, MainApp.screenHeight);
                        if (screenId != 30 && screenId != 31 && screenId != 26) {
                            g.drawImage(World.images[iconTable[Settings.logoIndex]], MainApp.screenWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
                        }
                        g.drawImage(World.images[74], MainApp.screenWidth >> 1, MainApp.screenHeight - 2 - KeyCanvas.font.lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
                        break;
                    case 17:
                        g.setClip(0, 0, MainApp.screenWidth, MainApp.screenHeight);
                        g.setColor(palette[World.loadMode][3]);
                        g.fillRect(0, 0, MainApp.screenWidth, MainApp.screenHeight);
                        break;
                }
            }
            dirtyBackground = false;
        }
        if(state == 3) {
            switch(screenId){
                case 0:
                case 16:
                case 17:
                case 21:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 42:
                case 43:
                case 44:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                    break;
                default:
                    g.setClip(0, 0, MainApp.screenWidth, MainApp.screenHeight);
                    // The HUD spans from y 49 down to the highest visible band, ignoring bands at
                    // their maximum or in state 2. With band 2 at 108, visibleHeight is 59 and
                    // bottomY is 108; with no band showing, 192 gives 143 before the Hud.maxHeight
                    // cap, which pins bottomY to 165.
                    int lowestSlot = 192;
                    for (int i = 0; i < slotCurrentValues.length; i++) {
                        if (slotCurrentValues[i] >= lowestSlot || slotStates[i] == 2 || slotCurrentValues[i] == slotMaxValues[i]) continue;
                        lowestSlot = slotCurrentValues[i];
                    }
                    Hud.visibleHeight = (lowestSlot-49);
                    Hud.bottomY = 49 + Hud.visibleHeight;
                    if (Hud.visibleHeight > Hud.maxHeight) {
                        Hud.visibleHeight = Hud.maxHeight;
                        Hud.bottomY = 165;
                    }
                    if (Hud.visibleHeight > 0) {
                        if(viewUnderPause) {
                            viewUnderPause = false;
                            hud.paint(g);
                        }
                        // While exiting, the HUD is only updated, not painted, apart from the
                        // single paint requested by showPause.
                        if(isExiting) hud.update();
                        if(isExiting) break;
                        hud.paint(g);
                    }
                    break;
            }
        }
        if(dirtyOverlay) {
            switch (screenId) {
                case -1:
                case 0:
                case 16:
                case 17:
                case 21:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 42:
                case 43:
                case 44:
                case 46:
                case 47:
                case 48:
                case 49:
                    break;
                default:
                    // The side panel: a black 36 px column holding the vertical bar, three
                    // labelled horizontal bars, the money line, the overlay texts and the
                    // calendar.
                    g.setClip(0, 0, MainApp.screenWidth, MainApp.screenHeight);
                    g.setColor(0x0);
                    g.fillRect(0, 0, 36, MainApp.screenHeight);
                    // Bar indicator
                    g.setColor(barColor);
                    g.fillRect(5, 24 + (44 - barValue), 30, barValue);
                    // The bar widths are recomputed from World.levelCosts on every panel repaint.
                    slotValues = World.scale(World.levelCosts, 28);
                    g.setColor(0x00AEFF);
                    for (int i = 0; i < 3; i++) {
                        g.fillRect(4, 91 + (i * 18), slotValues[i], 5);
                    }
                    // The icon heights are read so the second icon sits right below the first and
                    // the third ends at the screen bottom.
                    int im1 = World.images[iconIds[World.loadMode][0]].getHeight();
                    int im3 = World.images[iconIds[World.loadMode][2]].getHeight();
                    g.drawImage(World.images[iconIds[World.loadMode][0]], 0, 0, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(World.images[iconIds[World.loadMode][1]], 0, im1, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(World.images[iconIds[World.loadMode][2]], 0, MainApp.screenHeight - im3, Graphics.LEFT | Graphics.TOP);
                    MainApp.pokerFont.centered = true;
                    for (int i = 0; i < 3; i++) {
                        MainApp.pokerFont.drawStringIndex(g, 18, 91 + (i * 18) - MainApp.pokerFont.lineHeight, World.labelIds[i + 1], 0);
                    }
                    MainApp.pokerFont.centered = false;
                    MainApp.pokerFont.formatIntWithSeparator(World.gameState.money, textBuffer, true, 0);
                    MainApp.pokerFont.abbreviations[1] = textBuffer;
                    MainApp.pokerFont.drawStringIndex(g, 5, panelY, 39, 0);
                    if (highlightId != -1) {
                        MainApp.menuFont.centered = true;
                        // The wrap width is widened to the screen for this title and restored
                        // afterwards.
                        int w = MainApp.menuFont.wrapWidth;
                        MainApp.menuFont.wrapWidth = MainApp.screenWidth;
                        // Centred on the area right of the panel: on a 176 px screen, x is (37 +
                        // 176) >> 1 = 106.
                        MainApp.menuFont.drawStringIndex(g, (37 + MainApp.screenWidth) >> 1, 22, highlightId, 0);
                        MainApp.menuFont.wrapWidth = w;
                        MainApp.menuFont.centered = false;
                    }
                    if (overlayId != -1) {
                        MainApp.pokerFont.centered = true;
                        // Text 598 gets its number with separators and any other id gets a plain
                        // one; both are formatted into GameScreen2.bufferA.
                        if (overlayId == 598) {
                            MainApp.pokerFont.formatIntWithSeparator(overlayArg, GameScreen2.bufferA, true, 0);
                        } else {
                            MainApp.pokerFont.formatInt(overlayArg, GameScreen2.bufferA, 0);
                        }
                        MainApp.pokerFont.abbreviations[1] = GameScreen2.bufferA;
                        MainApp.pokerFont.drawStringIndex(g, (37 + MainApp.screenWidth) >> 1, 35, overlayId, 0);
                        MainApp.pokerFont.centered = false;
                    }
                    // The level's name index goes into abbreviation slot 1, and string 601 is
                    // drawn right-aligned by its measured width on the money line's row.
                    int level = World.levelNameIds[World.gameState.level];
                    MainApp.pokerFont.abbreviations[1] = MainApp.pokerFont.getBytes(level);
                    MainApp.pokerFont.drawStringIndex(g, MainApp.screenWidth - MainApp.pokerFont.getStringWidth(601), panelY, 601, 0);
                    drawBoard(g);
                    break;
            }
            dirtyOverlay = false;
        }
        if(dirtyFrame) {
            switch(state) {
                case 1:
                    // Phase 0 centres image 75 on black; phase 1 places image 74 just above the
                    // vertical centre and the logo just below it.
                    switch(phase) {
                        case 0:
                            g.setColor(0x0);
                            g.fillRect(0, 0, MainApp.screenWidth, MainApp.screenHeight);
                            g.drawImage(World.images[75], MainApp.screenWidth >> 1, MainApp.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 1:
                            g.setColor(0x0);
                            g.fillRect(0, 0, MainApp.screenWidth, MainApp.screenHeight);
                            Image left = World.images[iconTable[Settings.logoIndex]];
                            Image right = World.images[74];
                            g.drawImage(left, MainApp.screenWidth >> 1, (MainApp.screenHeight >> 1) + (left.getHeight()>>1), Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(right, MainApp.screenWidth >> 1, (MainApp.screenHeight >> 1) - (right.getHeight()>>1), Graphics.HCENTER | Graphics.VCENTER);
                            break;
                    }
                    break;
                case 3: {
                    int f = 0;
                    // A screen 1 at the bottom of the stack is painted first and skipped in the
                    // loop below.
                    if(slots[0].screenId == 1){
                        if(slots[0].needsRepaint) {
                            slots[0].paint(g);
                        }
                        f++;
                    }
                    isSetupDone = false;
                    for (int i = f; i < 10; i++) {
                        if (slots[i] != null) {
                            // Each slot's slotIds name the bands drawn under it, as a 1 px edge
                            // line at the band's y and a palette fill down to its maximum.
                            // Negative ids, bands in state 1 or 2, and bands at their maximum are
                            // skipped.
                            for (int s = 0; s < slots[i].slotIds.length; s++) {
                                if (slots[i].slotIds[s] < 0 || slotStates[slots[i].slotIds[s]] == 2 ||
                                        slotStates[slots[i].slotIds[s]] == 1 || slotCurrentValues[slots[i].slotIds[s]] == slotMaxValues[slots[i].slotIds[s]]) {
                                    continue;
                                }
                                g.setColor(0xFBDD80);
                                g.fillRect(37, slotCurrentValues[slots[i].slotIds[s]], MainApp.screenWidth, 1);
                                g.setColor(palette[World.loadMode][3]);
                                g.fillRect(37, slotCurrentValues[slots[i].slotIds[s]] + 1, MainApp.screenWidth, slotMaxValues[slots[i].slotIds[s]] - slotCurrentValues[slots[i].slotIds[s]]);
                            }
                            if (slots[i].needsRepaint) {
                                slots[i].paint(g);
                            }
                        }
                    }
                    g.setClip(0, 0, MainApp.screenWidth, MainApp.screenHeight);
                    // Bands moving toward their maximum are drawn last, over every slot.
                    for (int s = 0; s < slotStates.length; s++) {
                        if (slotStates[s] != 1) continue;
                        g.setColor(0xFBDD80);
                        g.fillRect(37, slotCurrentValues[s], MainApp.screenWidth, 1);
                        g.setColor(palette[World.loadMode][3]);
                        g.fillRect(37, slotCurrentValues[s] + 1, MainApp.screenWidth, slotMaxValues[s] - slotCurrentValues[s]);
                    }
                    break;
                }
                case 6:
                    g.setClip(0, 0, MainApp.screenWidth, MainApp.screenHeight);
                    // Steps 0 and 1 draw images 22, 21 and 23 over a plain fill. Later steps show
                    // a row of image 25, the falling image 24 clipped above y 88 and, in step 2,
                    // one frame of image 26 through a clip window at y 66.
                    if(introStep < 2) {
                        g.setColor(0xff0000);
                        g.fillRect(0, 42, World.images[23].getWidth(), 104);
                        g.drawImage(World.images[22], introX, introY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(World.images[21], introBackX, introBackY, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(World.images[23], 0, introBgY, Graphics.TOP | Graphics.LEFT);
                    }else {
                        g.drawImage(World.images[25], 0, 42 - (introIndex*introFrameHeight), Graphics.TOP | Graphics.LEFT);
                        g.setColor(0x8495CD);
                        g.fillRect(0, 42+introFrameHeight, World.images[25].getWidth(), 62-introFrameHeight);

                        if(introPanelY < 88) {
                            g.setClip(0, introPanelY, MainApp.screenWidth, 88 - introPanelY);
                            g.drawImage(World.images[24], 38, introPanelY, Graphics.TOP | Graphics.LEFT);
                        }
                        if(introStep == 2){
                            if(introFrame < introFrames){
                                g.setClip(30, 66, MainApp.screenWidth, introRate);
                                g.drawImage(World.images[26], 30, 66 - (introFrame*introRate), Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        g.setClip(0, 0, MainApp.screenWidth, MainApp.screenHeight);
                    }
                    // Black bars above y 42 and from y 104 down frame the scene; text 568 sits
                    // above it, and from step 6 text 569 sits below it.
                    g.setColor(0x0);
                    g.fillRect(0, 0, MainApp.screenWidth, 42);
                    g.fillRect(0, 104, MainApp.screenWidth, MainApp.screenHeight - 104);
                    MainApp.menuFont.drawStringIndex(g, 0, 42-(introScale*MainApp.menuFont.lineHeight), 568, 0);
                    if(introStep >= 6){
                        MainApp.menuFont.drawStringIndex(g, 0, 104, 569, 0);
                    }
                    break;
                case 7:
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, MainApp.screenWidth, MainApp.screenHeight);
                    g.drawImage(World.images[69], MainApp.screenWidth >> 1, MainApp.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    // Step -1 shows only the splash image. Step 0 adds a key prompt in the device
                    // font, chosen by World.language, and later steps draw progress out of 13.
                    if(subStep == -1) break;
                    if(subStep == 0) {
                        Font f = g.getFont();
                        String s = "Press a key";
                        switch(World.language){
                            case 492:
                                s = "App. sur une touche";
                                break;
                            case 493:
                                s = "Premi un tasto";
                                break;
                            case 494:
                                s = "Taste dr\u00fccken";
                                break;
                            case 495:
                                s = "Pulsa una tecla";
                                break;
                        }
                        int y = MainApp.screenHeight-f.getHeight()-4;
                        int x = (MainApp.screenWidth-f.stringWidth(s)) >> 1;
                        g.setColor(0x0);
                        g.drawString(s, x, y, Graphics.LEFT|Graphics.TOP);
                        break;
                    }
                    World.drawProgress(g, 13, subStep, false);
                    break;
            }
            dirtyFrame = false;
        }
        // The pause prompt: text 51 centred in a box with a 6 px margin.
        if(showingIntro) {
            final int x = (MainApp.screenWidth-MainApp.menuFont.getStringWidth(51))>>1;
            final int y = (MainApp.screenHeight-MainApp.menuFont.lineHeight)>>1;
            drawFrame(g, x-6, y-6, MainApp.menuFont.getStringWidth(51)+12, MainApp.menuFont.lineHeight+12);
            MainApp.menuFont.drawStringIndex(g, x, y, 51, 0);
        }

        // Without an alert, hasTouch only ends the call early. An alert draws text 488 centred
        // right of the panel with its line centred on y 118, and is hidden while exiting.
        if(!hasAlert) {
            if (hasTouch) {
                return;
            }
        } else if (!isExiting) {
            int x = 0;
            int y = 0;
            if(hasAlert){
                x = (37+((MainApp.screenWidth-37)>>1)) - (MainApp.menuFont.getStringWidth(488)>>1);
                y = 118-(MainApp.menuFont.lineHeight>>1);
            }
            MainApp.menuFont.drawStringIndex(g, x, y, 488, 0);
        }
    }

    /**
     * Returns the first outcome code that applies, in this order: level 5 gives 4; a zero cost
     * total or an ended game gives 11 and clears ended; no lives gives 3; calendarYear 1990 or
     * later gives 9; a pending reward or 1500 level-ups gives 1; every cost at least
     * World.targetValue gives 2; the first trip from level 2 gives 10; then four one-time checks
     * give 7, 12, 5 or 6; otherwise 0.
     */
    public final int evaluateHand(){
        int t = 0;
        // a holds while every cost is under 30, b while every cost is at least World.targetValue,
        // and t is their sum.
        boolean a = true;
        boolean b = true;
        for(int i = 0; i < 3; i++) {
            t += World.levelCosts[i];
            if(World.levelCosts[i] < World.targetValue) {
                b = false;
            }
            if(World.levelCosts[i] >= 30){
                a = false;
            }
        }
        if(World.gameState.level == 5){
            return 4;
        }
        if(t == 0 || World.gameState.ended) {
            if(World.gameState.ended) {
                World.gameState.ended = false;
            }
            return 11;
        }

        if(World.gameState.lives <= 0){
            return 3;
        }else if(World.gameState.calendarYear >= 1990) {
            return 9;
        }else{
            int levelUps = 0;
            for(int i = 0; i < 3; i++){
                levelUps += World.bonusCounts[i];
            }

            if(World.gameState.pendingReward != null) {
                return 1;
            }else if(levelUps >= 1500) {
                // The bonus grows by 12 for each 25 level-ups past 1500, capped at 120: 1500 gives
                // 12, 1549 gives 24, and 1725 or more gives 120.
                World.gameState.bonus = 12 * (((levelUps-1500)/25)+1);
                if(World.gameState.bonus > 120){
                    World.gameState.bonus = 120;
                }
                return 1;
            }else{
                if(b){
                    return 2;
                }else if(World.gameState.level >= 2 && !World.gameState.travelled && World.gameState.lives > 0 ) {
                    World.gameState.travelled = true;
                    return 10;
                }else{
                    if(!bonusFlagD){
                        bonusFlagD = true;
                        if(levelUps >= 1125){
                            return 7;
                        }
                    }
                    if(!bonusFlagE){
                        bonusFlagE = true;
                        if(a){
                            return 12;
                        }
                    }
                    if(!bonusFlagC){
                        bonusFlagC = true;
                        // Only after travelling, and only when World.randomInt(100) is at or below
                        // 10.
                        if(World.gameState.travelled && World.randomInt(100) <= 10) {
                            return 5;
                        }
                    }
                    if(!bonusFlagF){
                        bonusFlagF = true;
                        // Outcome 6 when any active item in item group 1 has no amount left.
                        for (int i = 0; i < World.gameState.itemGroups[1].size(); i++) {
                            Item item = (Item) World.gameState.itemGroups[1].elementAt(i);
                            if (item.active && item.amount <= 0) {
                                return 6;
                            }
                        }
                    }
                }
                // Also reached once every one-time check is used up, so later calls fall through
                // to 0.
                hasBonusB = true;
                return 0;
            }
        }
    }

    /**
     * Draws a black box with a white 1 px inner outline and image 57's corners, where half is half
     * the image width. The fill is two overlapping rectangles that leave the corners to the image.
     * Each corner is clipped to half by half: the top ones show the image's top quarters, and the
     * bottom ones show its rows from 2*half to 3*half, so the image must be at least that tall.
     * The clip ends reset to the full screen.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h){
        Image im2 = World.images[57];
        int i = im2.getWidth();
        int half = i >> 1;
        g.setColor(0x0);
        g.fillRect(x+half, y, w-(2*half), h);
        g.fillRect(x, y+half, w, h-(2*half));
        g.setColor(0xFFFFFF);
        g.drawLine(x+half, y+1, x+(w-half), y+1);
        g.drawLine(x+half, y+(h-2), x+(w-half), y+(h-2));
        g.drawLine(x+1, y+half, x+1, y+(h-half));
        g.drawLine(x+(w-2), y+half, x+(w-2), y+(h-half));
        g.setClip(x, y, half, half);
        g.drawImage(im2, x, y, Graphics.TOP|Graphics.LEFT);
        g.setClip(x+w-half, y, half, half);
        g.drawImage(im2, x+w-i, y, Graphics.TOP|Graphics.LEFT);
        g.setClip(x, y+h-half, half, half);
        g.drawImage(im2, x, y+h-(3*half), Graphics.TOP|Graphics.LEFT);
        g.setClip(x+w-half, y+h-half, half, half);
        g.drawImage(im2, x+w-i, y+h-(3*half), Graphics.TOP|Graphics.LEFT);
        g.setClip(0, 0, MainApp.screenWidth, MainApp.screenHeight);
    }
    /**
     * Draws three nested rectangles, each 1 px further out: type 2 or more colours the middle and
     * outer ones, type 3 or more recolours the outer one, and a type below 2 leaves all three
     * black.
     */
    public static void drawBorder(Graphics g, int x, int y, int w, int h, int type){
        g.setColor(0x0);
        g.drawRect(x, y, w, h);
        x--;
        y--;
        w+=2;
        h+=2;
        if(type >= 2) g.setColor(0xD0A238);
        g.drawRect(x, y, w, h);
        x--;
        y--;
        w+=2;
        h+=2;
        if(type >= 3) g.setColor(0x8D6B1B);
        g.drawRect(x, y, w, h);
    }
    /**
     * Missing values are filled in a chain: a negative y takes x and a negative height takes y, so
     * (17, 611, -1, -1) gives 611 for all three. The fields are set on the new top screen, and
     * prepare() then runs with them in place.
     */
    public final void setSlotPosition(int target, int x, int y, int height){
        if(y < 0) y = x;
        if(height < 0) height = y;
        navigateTo(target);
        slots[slotIndex].currentId = x;
        slots[slotIndex].minY = y;
        slots[slotIndex].maxY = height;
        slots[slotIndex].prepare();
        dirtyFrame = true;
    }
    /**
     * Picks the HandUtil argument: 1000 in game mode 0, the level's thresholdsHigh entry when a
     * game state exists, and 10000 otherwise; the result is shown through MainApp.showScreen.
     */
    public static void startTimeout(){
        HandUtil screen;
        if (World.gameMode == 0) {
            screen = new HandUtil(1000);
        }else if (World.gameState != null) {
            // World.gameState.level indexes thresholdsHigh, so it must be 0 to 5.
            screen = new HandUtil(thresholdsHigh[World.gameState.level]);
        }else{
            screen = new HandUtil(10000);
        }
        MainApp.showScreen(screen, true);
    }
}
