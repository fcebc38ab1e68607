package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The constructor reads the screen size and images; reset must run before the first update or
 * stage render, since the intro and the drawing code index sprites and pressedKeys, which only
 * reset allocates.
 */
public final class AlchemyScreen {

    public byte state = 1;              // 1 = loading/intro, 2 = running
    /**
     * Read only by onKey: during a stage it opens the pause dialog, in the abandon dialog it
     * confirms leaving, and on the intro pages it lets a key advance the page; this class only
     * ever clears it.
     */
    public boolean quitRequested;
    /**
     * During a stage it opens the abandon dialog; in the pause or abandon dialog it closes the
     * dialog and restores savedPhase.
     */
    public boolean retryRequested;
    /**
     * Only read by onKey, where on the intro pages it lets a key advance the page the same way
     * quitRequested does.
     */
    public boolean menuOpened;
    /**
     * Frame counter advanced by update while waiting is set and the pause dialog is not shown, and
     * zeroed otherwise; stage events fire on its multiples of 10 (countdown units, start
     * countdown, timing round end) and 15 (next shown element).
     */
    public long tick = 0L;

    // ========== Screen dimensions (synced from Game) ==========
    public static int screenWidth = 0;      // 屏幕宽度 (Game.screenWidth)
    public static int screenHeight = 0;     // 屏幕高度 (Game.screenHeight)
    public static int centerX = 0;      // 中心X坐标 (screenWidth >> 1)
    public static int centerY = 0;      // 中心Y坐标 (screenHeight >> 1)

    /**
     * While cleared, update zeroes tick every frame, so timed events count from the moment waiting
     * is set again.
     */
    public boolean waiting = true;             // timer advances while set
    public boolean showingText = false;        // showing text dialog
    /**
     * Set true by each stage's init and only cleared during the stage; at the end it picks
     * texts[5] over texts[6] and is handed to finishAlchemy.
     */
    public boolean normalMode = true;          // result flag (true = pass)
    public boolean timerActive = false;        // countdown running
    /**
     * Drops by one per 10 ticks while timerActive is set; it holds the input time of the memory
     * stage (stepCount * 3 / 2), the answer time per question (5) and the round time of the timing
     * stage (timeLimit).
     */
    public int countdown = 0;
    /**
     * Reused per phase: the 3-2-1 start countdown, the frames a lit element stays on (cleared
     * above 5), the frames a round result is held (above 10) and the exit delay (above 50);
     * keyInput only accepts keys while it is 0.
     */
    public int stepCounter = 0;        // generic counter / step timer
    public byte sceneIndex = 0;        // intro animation step
    /**
     * Restored into phase when retryRequested closes either dialog.
     */
    public byte savedPhase = 0;        // phase saved before pause/abandon dialog
    /**
     * Drawn only up to charIndex characters; the code resets charIndex to 0 with each new message,
     * and update also restarts it when it exceeds the new length.
     */
    public String message = null;      // current text displayed

    // ========== Element identifiers ==========
    // The 5 alchemy elements (金木水火土) plus key labels
    public char[] elements = {'金', '木', '水', '火', '土'};
    /**
     * Digit drawn on each element's coin icon, indexed like elements and pressedKeys; element i is
     * entered with key i + 1.
     */
    public char[] keyLabels = {'1', '2', '3', '4', '5'};

    // ========== Stage A: Memory ==========
    public byte[] answerSeq;                // shown sequence (1-5)
    /**
     * Set to -1 in beginInput so unanswered positions fail the comparison in checkAnswers;
     * keyInput fills it in order.
     */
    public byte[] inputSeq;                 // player's input sequence (1-5)
    public byte answerIndex = 0;   // how many elements shown so far
    public byte inputIndex = 0;    // how many inputs so far
    /**
     * A lit element is drawn with its lit ring image and coin; the stage updates clear it again
     * after a few frames counted in stepCounter.
     */
    public boolean[] pressedKeys = null;   // which of the 5 elements are lit

    // ========== Menus ==========
    public String[] texts;        // status messages
    public String[] menuItems;    // intro pages
    public String[] abandonTexts; // abandon dialog text
    public String[] pauseTexts;   // pause dialog text

    // ========== Images ==========
    public Image coinImage;      // "20yuan" coin image
    public Image[] ringImages;      // ring element images

    // ========== Text display ==========
    public int charIndex = 0;         // how many chars of message to show

    // ========== Common round/stage ==========
    public int round = 0;          // current round number (0-based)

    // ========== Stage dispatch ==========
    public byte mode = 1;       // alchemy game sub-mode (0=A, 1=B, 2=C)
    /**
     * Indexes stepsPerLevel and speedTable as level - 1, so the constructor argument must be 0 to
     * 3.
     */
    public int level = 1;        // alchemy difficulty level (1-4)

    // ========== Phase / flow ==========
    // Phase values: 0 = start text, 1 = countdown, 2 = showing sequence, 3 = input,
    //               4 = result, 5 = question, 6 = intro pages, 7 = pause, 8 = abandon,
    //               -1 = stage B running
    public boolean inPrompt = false;
    /**
     * Sequence length of the first round at each level; nextRound adds one per round, so level 1
     * shows 3, 4 then 5 elements.
     */
    public byte[] stepsPerLevel = {3, 4, 5, 6};    // steps per level
    public byte stepCount = 0;       // current step count for this level
    /**
     * Counts down per shown element and is displayed during phase 2; reaching 0 ends the showing
     * once the last element fades.
     */
    public byte remainingSteps = stepCount;  // remaining steps to show
    /**
     * Starts at 6 so state 2 opens on the intro pages.
     */
    public byte phase = 6;

    // ========== Stage B: Timing/rhythm ==========
    public int maxHits = 2;
    /**
     * x starts at or left of 0 and grows by scrollStep each frame; left and right are recomputed
     * each frame as x minus and plus cellSize / 2.
     */
    public int[][] targets = null;       // [id][element, x, left, right]
    /**
     * Hit line x; the constructor puts it 30 pixels from the right edge, and trackX to endX (baseX
     * to baseX + 6 during play) is the window a target must overlap to be hit.
     */
    public int baseX = 150;
    public int trackX = baseX;
    public int endX = baseX + 5;
    /**
     * Timing stage: a key was pressed and is judged on the next update, then cleared. Deduction
     * stage: an answer is locked in until the next question.
     */
    public boolean hitPending = false;
    /**
     * Element index 0 to 4 in the timing stage, the answer digit 1 to 9 in the deduction stage.
     */
    public byte selected = 0;
    /**
     * Compared with targets.length when the round ends; any shortfall clears normalMode.
     */
    public byte hitsInRound = 0;
    /**
     * timeLimit / 2 targets in the first round, doubled for the second; level 1 gives 5 then 10.
     */
    public byte targetCount = 0;
    public boolean[] hitFlags = null;
    public byte[] speedTable = {10, 15, 20, 25};   // time limit per level
    public int scrollStep;          // pixels the targets move per frame
    public int timeLimit;
    /**
     * Pixel length of the lane the targets are spread over; scrollStep 2 and timeLimit 10 give
     * 200, which spawnTargets splits into 200 / 20 = 10 slots.
     */
    public int totalTicks;            // scrollStep * 10 * timeLimit
    /**
     * The constructor sets it to 20; targets sit one cellSize apart and span cellSize.
     */
    public byte cellSize = 15;       // target width in pixels
    /**
     * Consecutive hits, shown with texts[9]; any miss resets it.
     */
    public int comboCount = 0;

    // ========== Decoration sprites (scrolling background) ==========
    public ScrollIcon[] sprites;      // 5 ScrollIcon instances

    // ========== Stage C: Deduction ==========
    public byte menuIndex;      // intro page cursor
    /**
     * Scratch table for spawnTargets: -1 marks a free slot, a taken slot holds its own index;
     * nulled once targets are placed.
     */
    public int[] slots;         // slot availability tracker
    /**
     * Question number: 0 asks how often an element appeared, 1 its first position, 2 how many
     * distinct elements appeared.
     */
    public byte subStage;       // current question (0,1,2)
    /**
     * Number of distinct elements shown this round, the answer to question 2.
     */
    public byte foundCount;     // count of unique elements seen
    /**
     * How many times each element 0 to 4 was shown, the answer to question 0.
     */
    public byte[] counts;       // per-element appearance count
    /**
     * 1-based position of each element's first showing, the answer to question 1; 0 for elements
     * not shown.
     */
    public byte[] firstRound;   // first position each element appeared at
    /**
     * Position in answerSeq whose element the current question names.
     */
    public byte randomIndex;    // random index used for question generation
    /**
     * Questions 0 and 1 are appended after an element character; question 2 is shown alone.
     */
    public String[] hints;        // question text templates

    // ========== Constructor & Lifecycle ==========

    public AlchemyScreen(byte levelArg) {
        int[] tableA = {18077, 41193, 8310516};
        int[] tableB = {41193, 8310516, 12840191};
        // Turns the 0-based argument into the 1-based level used throughout.
        level = levelArg + 1;
        screenWidth = Game.screenWidth;
        screenHeight = Game.screenHeight;
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        baseX = screenWidth - 30;
        trackX = baseX;
        endX = baseX + 5;
        cellSize = 20;
        maxHits = screenWidth >= 240 ? 3 : 2;
        coinImage = SpriteLoader.loadImage("/img/UI/20yuan");
        try {
            ringImages = SpriteLoader.loadSprites(GameData.pathTable[17][0], null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses the variant, allocates the lit-key and icon arrays, clears counters and loads texts;
     * loadTexts must come after mode is set because the intro pages depend on it.
     */
    public final void reset() {
        // Pick the alchemy type at random: 0, 1 or 2
        mode = (byte) Game.random(3);
        pressedKeys = new boolean[5];
        sprites = new ScrollIcon[5];
        clearState();
        loadTexts();
    }

    // ========== Paint ==========

    public final void paint() {
        switch (state) {
            case 1:
                Game.canvas.beginFrame(1);
                Game.canvas.drawTitledBox(TextResources.getString(15),
                        (Game.screenWidth - GameCanvas.screenWidth) / 2,
                        (Game.screenHeight - Game.fontHeight - 10) / 2,
                        GameCanvas.screenWidth,
                        Game.fontHeight + 10,
                        false, false);
                break;
            case 2:
                render(mode);
                switch (phase) {
                    case 6:
                        // Intro pages
                        message = menuItems[menuIndex];
                        showingText = true;
                        break;
                    case 7:
                        // Pause dialog
                        drawPauseDialog();
                        break;
                    case 8:
                        // Abandon dialog
                        drawAbandonDialog();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    // ========== Update ==========

    public final void update() {
        // Timer advances while waiting, except when paused
        if (waiting && phase != 7) {  // phase 7 = pause check
            tick++;
            // One countdown unit per 10 ticks, and only while timerActive is set.
            if (tick % 10 == 0 && tick != 0 && timerActive && countdown > 0)
                countdown--;
        } else {
            tick = 0L;
        }

        // Text display (typewriter effect)
        if (phase != 0 && showingText && message != null) {
            if (charIndex > message.length())
                charIndex = 0;
            else if (charIndex < message.toCharArray().length)
                charIndex++;
            else
                waiting = true;
        }

        // Start text and countdown before a stage begins
        if (inPrompt) {
            switch (phase) {
                // Types texts[0] one character per frame, then starts the 3-step start countdown.
                case 0:
                    if (message != null) {
                        if (charIndex < message.toCharArray().length) {
                            charIndex++;
                        } else {
                            phase = 1;
                            stepCounter = 3;
                        }
                    }
                    break;
                // Each step waits for the next multiple of 10 ticks: from 3 the count drops to 2,
                // then to 1 (where the round header appears), then to 0, and at the following
                // multiple setMode starts the stage, four boundaries in all.
                case 1:
                    waiting = true;
                    if (stepCounter != 1) {
                        if (stepCounter > 0) {
                            if (tick % 10 == 0 && tick != 0) {
                                stepCounter--;
                                if (stepCounter == 1) {
                                    showingText = true;
                                    // Round header: texts[4], the 1-based round, texts[11], the
                                    // number of rounds (2 for the timing stage, 3 otherwise) and
                                    // texts[12].
                                    message = new StringBuffer(String.valueOf(texts[4])).append(round + 1).append(texts[11]).append(mode == 1 ? 2 : 3).append(texts[12]).toString();
                                    charIndex = 0;
                                }
                            }
                        } else if (tick % 10 == 0 && tick != 0) {
                            // Calls setMode with the current mode to set up that variant's data
                            // and first phase.
                            setMode(mode);
                        }
                    } else if (tick % 10 == 0) {
                        stepCounter--;
                    }
                    break;
            }
        }

        // State-specific update
        switch (state) {
            case 1:
                // Intro animation
                advanceIntro();
                break;
            case 2:
                tickStage(mode);
                break;
        }
    }

    // ========== Transition helpers ==========

    private void setMode(byte newMode) {
        mode = newMode;
        switch (newMode) {
            case 0:
                waiting = false;
                tick = 0L;
                stepCounter = 0;
                initLevel(level);
                phase = 2;
                break;
            case 1:
                waiting = false;
                tick = 0L;
                stepCounter = 0;
                initRound(level);
                phase = -1;
                break;
            case 2:
                waiting = false;
                tick = 0L;
                stepCounter = 0;
                initSubRound(level);
                // Zeroes answerSeq and the per-element tables that initSubRound just allocated.
                clearInputs();
                phase = 2;
                break;
        }
    }

    /**
     * Ends a round of the memory or deduction stage: once round passes 2 it shows the result and
     * drops the round arrays; otherwise it lengthens the sequence by one and returns to showing.
     */
    private void nextRound() {
        round++;
        if (mode == 2 && round > 2) {
            // Stage C: all 3 rounds complete → result
            message = normalMode ? texts[5] : texts[6];
            charIndex = 0;
            inPrompt = false;
            hitPending = false;
            inputSeq = null;
            answerSeq = null;
            counts = null;
            firstRound = null;
            hitFlags = null;
            hints = null;
            phase = 4;
            return;
        }
        if (round > 2) {
            // 3 rounds complete → result
            message = normalMode ? texts[5] : texts[6];
            charIndex = 0;
            inPrompt = false;
            hitPending = false;
            inputSeq = null;
            answerSeq = null;
            counts = null;
            firstRound = null;
            hitFlags = null;
            hints = null;
            phase = 4;
            return;
        }
        // Continue to next round
        stepCount++;
        remainingSteps = stepCount;
        waiting = false;
        hitPending = false;
        tick = 0L;
        stepCounter = 0;
        showingText = true;
        message = new StringBuffer(String.valueOf(texts[4])).append(round + 1).append(texts[11]).append(mode == 1 ? 2 : 3).append(texts[12]).toString();
        charIndex = 0;
        answerSeq = null;
        // Fresh sequence array at the new length; inputSeq is sized again in beginInput.
        answerSeq = new byte[stepCount];
        answerIndex = 0;
        phase = 2;
    }

    /**
     * Switches the memory stage to input: the time allowed is stepCount * 3 / 2 countdown units (3
     * steps give 4, 6 steps give 9), and every answer slot starts at -1.
     */
    private void beginInput() {
        waiting = false;
        remainingSteps = stepCount;
        message = texts[1];
        charIndex = 0;
        inputIndex = 0;
        showingText = true;
        countdown = stepCount * 3 / 2;
        inputSeq = new byte[stepCount];
        for (int idx = 0; idx < inputSeq.length; idx++) {
            inputSeq[idx] = -1;
        }
        phase = 3;
    }

    /**
     * Starts question 0 of the deduction stage once the whole sequence was shown: picks a random
     * shown position and asks how often its element appeared, with 5 countdown units to answer.
     */
    private void beginWait() {
        if (GameCanvas.checkKey0()) {
            return;
        }
        waiting = false;
        hitPending = false;
        showingText = true;
        countdown = 5;
        charIndex = 0;
        randomIndex = randomIndexByte();
        remainingSteps = stepCount;
        // elements[answerSeq[i] - 1] turns the stored 1-based value back into the element
        // character.
        message = new StringBuffer(String.valueOf(elements[answerSeq[randomIndex] - 1])).append(hints[0]).toString();
        phase = 5;
    }

    // ========== Init helpers ==========

    private void initLevel(int levelNo) {
        stepCount = stepsPerLevel[levelNo - 1];
        round = 0;
        normalMode = true;          // result = passed
        timerActive = true;
        remainingSteps = stepCount;
        answerIndex = 0;
        answerSeq = null;
        answerSeq = new byte[stepCount];
        inputSeq = null;
        inputSeq = new byte[stepCount];
    }

    /**
     * Sets up the timing stage; level 1 on a 240-wide screen gives scrollStep 3, timeLimit 10,
     * totalTicks 300 and 5 targets.
     */
    private void initRound(int levelNo) {
        round = 0;
        normalMode = true;
        // The countdown stays off until the first target reaches the hit line.
        timerActive = false;
        hitPending = false;
        scrollStep = maxHits;
        timeLimit = speedTable[levelNo - 1];
        totalTicks = scrollStep * 10 * timeLimit;
        countdown = timeLimit;
        hitsInRound = 0;
        comboCount = 0;
        targetCount = (byte) (timeLimit / 2);
        spawnTargets(targetCount);
    }

    /**
     * Sets up the deduction stage: a sequence of stepsPerLevel length plus the count,
     * first-position and seen tables for the five elements.
     */
    private void initSubRound(int levelNo) {
        stepCount = stepsPerLevel[levelNo - 1];
        round = 0;
        subStage = 0;
        normalMode = true;
        timerActive = true;
        hitPending = false;
        remainingSteps = stepCount;
        answerIndex = 0;
        answerSeq = new byte[stepCount];
        foundCount = 0;
        counts = new byte[5];
        firstRound = new byte[5];
        hitFlags = new boolean[5];
    }

    /**
     * Resets the deduction bookkeeping between rounds; each part is skipped when its arrays were
     * already dropped by the result branch of nextRound.
     */
    private void clearInputs() {
        if (answerSeq != null) {
            for (int idx = 0; idx < answerSeq.length; idx++) {
                answerSeq[idx] = 0;
            }
        }
        if (counts != null && firstRound != null && hitFlags != null) {
            for (int idx = 0; idx < 5; idx++) {
                counts[idx] = 0;
                firstRound[idx] = 0;
                hitFlags[idx] = false;
            }
        }
    }

    // ========== Stage action chain helpers ==========

    private void nextStage() {
        round++;
        timerActive = false;
        if (round > 1) {
            // Both rounds complete → result
            message = normalMode ? texts[5] : texts[6];
            inPrompt = false;
            charIndex = 0;
            targets = null;
            hitFlags = null;
            phase = 4;
            return;
        }
        // Continue to next round (speed increases)
        hitsInRound = 0;
        scrollStep++;
        countdown = timeLimit;
        // The lane grows with the speed, so spawnTargets gets more slots: 4 * 10 * 10 = 400 pixels
        // give 20 slots of 20.
        totalTicks = scrollStep * 10 * timeLimit;
        message = new StringBuffer(String.valueOf(texts[4])).append(round + 1).append(texts[11]).append(mode == 1 ? 2 : 3).append(texts[12]).toString();
        charIndex = 0;
        targetCount *= 2;
        spawnTargets(targetCount);
    }

    /**
     * Places count targets on distinct slots cellSize apart along the lane left of the screen:
     * slot k starts at x = -k * cellSize, so 10 slots of 20 give starts 0, -20, down to -180.
     * count is capped at the slot count so each target gets its own slot.
     */
    private void spawnTargets(int count) {
        int slotCount = totalTicks / cellSize;
        if (count > slotCount) {
            count = slotCount;
        }
        slots = new int[slotCount];
        for (int idx = 0; idx < slots.length; idx++) {
            slots[idx] = -1;
        }
        targets = null;
        targets = new int[count][4];
        for (int idx = 0; idx < targets.length; idx++) {
            targets[idx][0] = randomElement();
            targets[idx][1] = -(pickSlot(slotCount) * cellSize);
            // Provisional edges; updateStageB recomputes them from cellSize on its next frame.
            targets[idx][2] = targets[idx][1] - 7;
            targets[idx][3] = targets[idx][1] + 7;
        }
        hitFlags = null;
        hitFlags = new boolean[count];
        for (int idx = 0; idx < hitFlags.length; idx++) {
            hitFlags[idx] = false;
        }
        slots = null;
    }

    /**
     * Returns an unused slot and marks it taken: random picks are retried for about 20 ms after a
     * collision, then the first free slot in order is taken.
     */
    private int pickSlot(int slotCount) {
        long timeA = 0L;
        long timeB = 0L;
        long startTime = System.currentTimeMillis();
        while (true) {
            int slot = Game.random(slotCount);
            if (slots[slot] != -1) {
                timeA = 0L;
                timeB = 0L;
                if (System.currentTimeMillis() - startTime <= 20L) continue;
                for (int idx = 0; idx < slots.length; idx++) {
                    if (slots[idx] == -1) {
                        slots[idx] = idx;
                        return idx;
                    }
                }
                continue;
            }
            slots[slot] = slot;
            return slot;
        }
    }

    // ========== Input handling ==========

    public final void onKey(int keyCode) {
        if (GameCanvas.checkKey0()) {
            return;
        }
        switch (state) {
            case 2:
                if (inPrompt) {
                    // Pause/abandon dialog handling
                    if (quitRequested) {
                        // Saves the running phase so retryRequested can restore it when the dialog
                        // closes.
                        savedPhase = phase;
                        phase = 7;
                        GameCanvas.leftLabel = -1;
                        GameCanvas.rightLabel = 1;
                        inPrompt = false;
                        return;
                    } else if (retryRequested) {
                        savedPhase = phase;
                        phase = 8;
                        inPrompt = false;
                        return;
                    } else {
                        dispatchKey(keyCode);
                        return;
                    }
                }
                // Dialog keys outside the intro pages
                if (!quitRequested && !menuOpened || phase != 6) {
                    if (phase != 7 || !retryRequested) {
                        if (phase != 8 || !retryRequested) {
                            if (phase == 8 && quitRequested) {
                                quitRequested = false;
                                // stopAndExit runs in a separate thread while this method sets up
                                // the return to the menu state.
                                new Thread() {
                                    public final AlchemyScreen owner;

                                    {
                                        this.owner = AlchemyScreen.this;
                                    }

                                    public final void run() {
                                        owner.stopAndExit();
                                    }
                                }.start();
                                Game.nextPhase = GameCanvas.STATE_MENU;
                                Game.canvas.waitFlag = 0;
                                Game.delay = 50;
                                App.exitRequested = true;
                            }
                        } else {
                            retryRequested = false;
                            phase = savedPhase;
                            inPrompt = true;
                        }
                    } else {
                        retryRequested = false;
                        phase = savedPhase;
                        inPrompt = true;
                    }
                    return;
                }
                // Advance intro pages; the last page starts the game
                if (menuIndex == menuItems.length - 1) {
                    switch (mode) {
                        case 0:
                            phase = 0;
                            quitRequested = false;
                            inPrompt = true;
                            message = texts[0];
                            charIndex = 0;
                            clearState();
                            initLevel(level);
                            break;
                        case 1:
                            phase = 0;
                            quitRequested = false;
                            inPrompt = true;
                            message = texts[0];
                            charIndex = 0;
                            round = 0;
                            clearState();
                            break;
                        case 2:
                            phase = 0;
                            quitRequested = false;
                            inPrompt = true;
                            message = texts[0];
                            charIndex = 0;
                            round = 0;
                            subStage = 0;
                            break;
                    }
                } else {
                    menuIndex++;
                    charIndex = 0;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Routes stage keys: the memory stage only takes input in phase 3, while the other two check
     * the phase themselves.
     */
    private void dispatchKey(int key) {
        if (!inPrompt) {
            return;
        }
        switch (mode) {
            case 0:  // Stage A dispatch
                if (phase == 3) {
                    keyInput(key);
                }
                break;
            case 1:  // Stage B dispatch
                keyChoose(key);
                break;
            case 2:  // Stage C dispatch
                keyPickElement(key);
                break;
        }
    }

    // ========== Rendering ==========

    private void render(int modeArg) {
        mode = (byte) modeArg;
        // Ring top at about 15% of the height; a height of 320 gives 48, so the track bar starts
        // at 175 and, after the 28 added below, the message box at 203 with height 320 * 100 / 440
        // = 72.
        int panelTop = screenHeight * 100 / 666;
        int unusedIndex = 0;
        drawBackground();
        drawSprites(0);             // background icons 0-3
        drawRing(panelTop);         // ring elements with pentagram outline
        drawSprites(1);             // icon 4 drawn over the ring
        panelTop += 127;            // track bar top
        int textRight = screenWidth - 30;
        Gfx.setPaintColor(0xFF0000);// Red color
        int textX;
        int textY;
        // Phases 1 and 7 show stepCounter, phase 2 the elements still to show, other phases the
        // countdown.
        if (phase == 1 || phase == 7) {
            textX = textRight - 20;
            textY = panelTop - 15;
            TextResources.drawText(textX, textY, formatTime(stepCounter), TextResources.fontIdD, 0);
        } else if (phase == 2 || phase == 7) {
            textX = textRight - 10;
            textY = panelTop - 15;
            TextResources.drawText(textX, textY, Integer.toString(remainingSteps), TextResources.fontIdE, 0);
        } else {
            textX = textRight - 20;
            textY = panelTop - 15;
            TextResources.drawText(textX, textY, formatTime(countdown), TextResources.fontIdD, 0);
        }
        int barWidth = screenWidth - 16 - 6;
        // Bar height scales with width, 24 for width 240, and icons are centred vertically in it.
        int barHeight = screenWidth * 100 / 977;
        int iconY = panelTop + barHeight / 2 - cellSize / 2;
        GameCanvas.drawPanel(8, panelTop, barWidth, barHeight);  // Track bar
        switch (modeArg) {
            case 0:
                // Stage A: lit elements shown as coin icons with key labels
                for (int idx = 0; idx < pressedKeys.length; idx++) {
                    if (pressedKeys[idx]) {
                        // Element i is drawn at x 19 + 30 * i with its key digit on top, only
                        // while lit.
                        Gfx.drawImageAt(coinImage, 18 + idx * 30 + 1, iconY, 0);
                        TextResources.drawText(23 + idx * 30, iconY + 2, new StringBuffer(String.valueOf(keyLabels[idx])).toString(), TextResources.fontIdC, 0);
                    }
                }
                break;
            case 1:
                // Stage B: scrolling sprite targets
                GameCanvas.drawPanel(baseX, panelTop - 3, 7, barHeight + 6);
                // Clips to the bar so targets partly outside it are cut off; the full-screen clip
                // is restored after the loop.
                Gfx.setClipRect(10, panelTop, barWidth - 3, barHeight);
                if (targets != null) {
                    for (int idx = 0; idx < targets.length; idx++)
                        if (targets[idx][3] > 0 && targets[idx][2] < screenWidth) {
                            Gfx.drawImageAt(coinImage, targets[idx][1] - cellSize / 2 - 1 + 1, iconY, 0);
                            TextResources.drawText(targets[idx][1] - 5, iconY + 2, new StringBuffer(String.valueOf(keyLabels[targets[idx][0]])).toString(), TextResources.fontIdC, 0);
                        }
                }
                Gfx.setClipRect(0, 0, screenWidth, screenHeight);
                break;
            case 2:
                // Stage C: the chosen answer
                if (hitPending) {
                    // Shows the chosen answer digit in the centre once one is locked in.
                    Gfx.drawImageAt(coinImage, centerX - cellSize / 2 - 1 + 1, iconY, 0);
                    TextResources.drawText(centerX - 5, iconY + 2, new StringBuffer(String.valueOf(selected)).toString(), TextResources.fontIdC, 0);
                }
                break;
        }
        panelTop += 28;
        int panelHeight = screenHeight * 100 / 440;
        Game.canvas.drawBox(8, panelTop, screenWidth - 16 - 6, panelHeight, false);  // Message panel
        if (message != null && charIndex != -1) {
            drawText(message, 13, panelTop + 13, screenWidth - 22 - 3, panelHeight - 6, 0, 0);
        }
        Game.canvas.endFrame();
    }

    // ========== Stage logic dispatch ==========

    private void tickStage(int modeArg) {
        for (int idx = 0; idx < sprites.length; idx++) {
            sprites[idx].scroll();
        }
        if (inPrompt) {
            switch (modeArg) {
                case 0:
                    updateStageA();
                    break;
                case 1:
                    updateStageB();
                    break;
                case 2:
                    updateStageC();
                    break;
            }
        }
        // Exit: if phase==4 and text done
        if (phase == 4 && charIndex == message.length()) {
            stepCounter++;
            if (stepCounter > 50) {
                // The exit thread clears the app references in stopAndExit, then reports the pass
                // flag through finishAlchemy.
                new Thread() {
                    public final AlchemyScreen owner;

                    {
                        this.owner = AlchemyScreen.this;
                    }

                    public final void run() {
                        owner.stopAndExit();
                        Game.canvas.finishAlchemy(owner.normalMode);
                    }
                }.start();
                Game.canvas.waitFlag = 0;
                Game.nextPhase = GameCanvas.STATE_MENU;
                Game.delay = 50;
                App.exitRequested = true;
            }
        }
    }

    /**
     * Returns to state 1, drops the icons and clears App.instance and its canvas; App.instance is
     * null afterwards.
     */
    public final void stopAndExit() {
        state = 1;
        sprites = null;
        App.instance.canvas = null;
        App.instance = null;
    }

    /**
     * Memory stage. Phase 2: every 15 ticks one random element lights and is appended to
     * answerSeq; each lit element goes dark after 6 frames, and the fade after the last one starts
     * input. Phase 3: keys light their element the same way, and when countdown runs out the
     * answer is judged and held for 11 frames before nextRound.
     */
    private void updateStageA() {
        if (phase == 2) {
            waiting = true;
            for (int idx = 0; idx < pressedKeys.length; idx++) {
                if (pressedKeys[idx]) {
                    stepCounter++;
                    if (stepCounter > 5) {
                        stepCounter = 0;
                        pressedKeys[idx] = false;
                        // Only after the final element has faded; the 6-frame fade ends before the
                        // next 15-tick mark, so no pick follows the last step.
                        if (remainingSteps < 1) {
                            waiting = false;
                            showingText = true;
                            countdown = 5;
                            beginInput();
                            phase = 3;
                        }
                    }
                }
            }
            if (tick % 15L == 0 && tick != 0L) {
                byte pick = randomElement();
                for (int idx = 0; idx < pressedKeys.length; idx++) {
                    pressedKeys[idx] = pick == idx;
                }
                // Stored as element index + 1, the same 1 to 5 that keyInput stores for keys 1 to
                // 5.
                answerSeq[answerIndex] = (byte) (pick + 1);
                answerIndex++;
                remainingSteps--;
            }
        } else if (phase == 3) {
            // INPUT phase
            waiting = true;
            for (int idx = 0; idx < pressedKeys.length; idx++) {
                if (pressedKeys[idx]) {
                    stepCounter++;
                    if (stepCounter > 5) {
                        stepCounter = 0;
                        pressedKeys[idx] = false;
                    }
                }
            }
            if (countdown <= 0) {
                // Check answers
                message = checkAnswers() ? texts[2] : texts[3];
                if (charIndex > message.length()) {
                    charIndex = 0;
                }
                waiting = false;
                stepCounter++;
                if (stepCounter > 10) {
                    stepCounter = 0;
                    nextRound();
                }
            }
        }
    }

    /**
     * Timing stage: each frame moves every target right by scrollStep, judges a pending key press
     * against targets overlapping the window baseX to baseX + 6, and marks targets that pass the
     * window unhit; when countdown reaches 0 the round ends on a 10-tick mark at least 10 frames
     * later.
     */
    private void updateStageB() {
        waiting = true;
        trackX = baseX;
        endX = baseX + 6;
        for (int idx = 0; idx < pressedKeys.length; idx++) {
            if (pressedKeys[idx]) {
                stepCounter++;
                // A lit element goes dark after 5 frames in round 0 and after 4 in round 1.
                if (stepCounter % (5 - round) == 0) {
                    stepCounter = 0;
                    pressedKeys[idx] = false;
                }
            }
        }
        if (phase == -1) {
            if (countdown >= 0 && targets != null) {
                int hitIndex = -1;
                for (int idx = 0; idx < targets.length; idx++) {
                    targets[idx][1] += scrollStep;
                    targets[idx][2] = targets[idx][1] - cellSize / 2;
                    targets[idx][3] = targets[idx][1] + cellSize / 2;
                    // Start counting down after first target enters
                    if (!timerActive && targets[idx][3] >= trackX) {
                        timerActive = true;
                        tick = 0L;
                    }
                    if (hitPending) {
                        // A hit needs the pressed element and an overlap with the window; with
                        // cellSize 20 a target at x = baseX + 3 spans baseX - 7 to baseX + 13 and
                        // overlaps.
                        if (targets[idx][0] == selected && targets[idx][2] < endX && targets[idx][3] > trackX) {
                            if (!hitFlags[idx]) {
                                pressedKeys[selected] = true;
                                hitFlags[idx] = true;
                                hitsInRound++;
                                comboCount++;
                                message = new StringBuffer(String.valueOf(comboCount)).append(texts[9]).toString();
                                charIndex = 0;
                                hitIndex = 0;
                            } else {
                                message = texts[7];
                                charIndex = 0;
                                normalMode = false;
                                comboCount = 0;
                            }
                        }
                    } else if (targets[idx][2] > endX && !hitFlags[idx]) {
                        hitFlags[idx] = true;
                        comboCount = 0;
                        message = texts[7];
                        if (charIndex > message.length()) {
                            charIndex = 0;
                        }
                    }
                }
                // A press that matched no target in the window only breaks the combo.
                if (hitIndex == -1 && hitPending) {
                    message = texts[7];
                    charIndex = 0;
                    comboCount = 0;
                }
                // A press counts for one frame only.
                hitPending = false;
            }
            if (countdown == 0) {
                stepCounter++;
                if (tick % 10 == 0 && stepCounter >= 10) {
                    // Any target left unhit fails the stage.
                    if (targets != null && hitsInRound != targets.length) {
                        normalMode = false;
                    }
                    targets = null;
                    stepCounter = 0;
                    nextStage();
                }
            }
        }
    }

    /**
     * Deduction stage: phase 2 shows the sequence like the memory stage while recording counts,
     * first positions and distinct elements; phase 5 judges each question when its countdown ends,
     * holds the result 11 frames, then poses the next question or, after the third, starts the
     * next round.
     */
    private void updateStageC() {
        if (phase == 2) {
            // SHOW elements
            waiting = true;
            for (int idx = 0; idx < pressedKeys.length; idx++) {
                if (pressedKeys[idx]) {
                    stepCounter++;
                    if (stepCounter > 5) {
                        stepCounter = 0;
                        pressedKeys[idx] = false;
                        if (remainingSteps < 1) {
                            beginWait();
                        }
                    }
                }
            }
            if (tick % 15L == 0 && tick != 0L) {
                byte pick = randomElement();
                for (int idx = 0; idx < pressedKeys.length; idx++) {
                    pressedKeys[idx] = pick == idx;
                }
                if (!hitFlags[pick]) {
                    hitFlags[pick] = true;
                    // Picks 2, 0, 2 give answerSeq 3, 1, 3, counts[2] = 2, counts[0] = 1,
                    // firstRound[2] = 1, firstRound[0] = 2 and foundCount = 2.
                    firstRound[pick] = (byte) (answerIndex + 1);
                    foundCount++;
                }
                answerSeq[answerIndex] = (byte) (pick + 1);
                answerIndex++;
                counts[pick]++;
                remainingSteps--;
            }
        } else if (phase == 5) {
            // WAIT + ANSWER
            waiting = true;
            for (int idx = 0; idx < pressedKeys.length; idx++) {
                if (pressedKeys[idx]) {
                    stepCounter++;
                    if (stepCounter > 5) {
                        stepCounter = 0;
                        pressedKeys[idx] = false;
                    }
                }
            }
            if (countdown <= 0) {
                waiting = false;
                if (hitPending) {
                    switch (subStage) {
                        case 0:
                            // Question 0 compares the typed digit with how often the named element
                            // appeared.
                            message = selected == counts[answerSeq[randomIndex] - 1] ? texts[2] : texts[3];
                            if (selected != counts[answerSeq[randomIndex] - 1]) {
                                normalMode = false;
                            }
                            break;
                        case 1:
                            message = selected == firstRound[answerSeq[randomIndex] - 1] ? texts[2] : texts[3];
                            if (selected != firstRound[answerSeq[randomIndex] - 1]) {
                                normalMode = false;
                            }
                            break;
                        case 2:
                            message = selected == foundCount ? texts[2] : texts[3];
                            if (selected != foundCount) {
                                normalMode = false;
                            }
                            break;
                    }
                } else {
                    // No answer typed in time counts as wrong.
                    normalMode = false;
                    message = texts[3];
                }
                if (charIndex > message.length()) {
                    charIndex = 0;
                }
                stepCounter++;
                if (stepCounter > 10) {
                    stepCounter = 0;
                    // After the third question nextHint leaves subStage at 3, so the next 11-frame
                    // hold ends the round here.
                    if (subStage > 2) {
                        subStage = 0;
                        foundCount = 0;
                        nextRound();
                        clearInputs();
                    } else {
                        nextHint();
                    }
                }
            }
        }
    }

    /**
     * Moves to the next question: clears the answer, picks a new random position and gives 5 more
     * countdown units; question 2 names no element. Past question 2 it only raises subStage.
     */
    private void nextHint() {
        if (GameCanvas.checkKey1()) {
            return;
        }
        subStage++;
        if (subStage > 2) {
            return;
        }
        hitPending = false;
        selected = -1;
        countdown = 5;
        randomIndex = randomIndexByte();
        message = subStage == 2 ? hints[subStage] : new StringBuffer(String.valueOf(elements[answerSeq[randomIndex] - 1])).append(hints[subStage]).toString();
        charIndex = 0;
    }

    /**
     * Random position from 0 to answerSeq.length - 1.
     */
    private byte randomIndexByte() {
        return (byte) Game.random(answerSeq.length);
    }

    /**
     * True when every position of inputSeq equals answerSeq; a mismatch also clears normalMode.
     * With either array null no comparison is made.
     */
    private boolean checkAnswers() {
        if (GameCanvas.checkKey1()) {
            return false;
        }
        boolean ok = true;
        if (answerSeq != null && inputSeq != null) {
            for (int idx = 0; idx < answerSeq.length; idx++) {
                if (answerSeq[idx] != inputSeq[idx]) {
                    ok = false;
                    normalMode = false;
                }
            }
        }
        return ok;
    }

    /**
     * Keys 1 to 9 (key codes 49 to 57) give answers 1 to 9; the first key in phase 5 is kept until
     * the next question.
     */
    private void keyPickElement(int key) {
        if (!hitPending && phase == 5) {
            if (key >= 49 && key <= 57) {
                selected = (byte) (key - 48);
                hitPending = true;
            }
        }
    }

    /**
     * Keys 1 to 5 append 1 to 5 and light that element; a key is ignored while stepCounter is
     * nonzero, that is while the previous element is still lit, and once all stepCount answers are
     * in.
     */
    private void keyInput(int key) {
        if (inputIndex < stepCount && key >= 49 && key <= 53 && stepCounter == 0) {
            inputSeq[inputIndex++] = (byte) (key - 48);
            int idx = key - 49;
            pressedKeys[idx] = true;
        }
    }

    /**
     * Keys 1 to 5 select element 0 to 4 for judging on the next update; a later key before that
     * update replaces it.
     */
    private void keyChoose(int key) {
        if (key >= 49 && key <= 53) {
            hitPending = true;
            selected = (byte) (key - 49);
        }
    }

    // ========== Utility / Helpers ==========

    private static byte randomElement() {
        return (byte) Game.random(5);
    }

    /**
     * Draws a five-pointed figure: the top point and four others offset from it, all ten point
     * pairs joined by lines, the centre image at index 10, and at each point the element's image i
     * when lit or i + 5 when not, drawn once plainly at x - 20 and once through drawMirroredImage
     * at x.
     */
    private void drawRing(int centerY0) {
        int halfX = centerX - 2;
        int y0 = centerY0;
        int x2 = halfX + 28;
        int y2 = y0 + 80;
        int x3 = halfX - 45;
        int y3 = y0 + 27;
        int x4 = halfX + 44;
        int y4 = y0 + 27;
        int x5 = halfX - 28;
        int y5 = y0 + 80;
        Gfx.drawImageAt(ringImages[10], halfX, y0 + 15, 17);
        Gfx.setPaintColor(Gfx.colorPrimary);
        Gfx.drawLine(halfX, y0, x2, y2);
        Gfx.drawLine(halfX, y0, x4, y4);
        Gfx.drawLine(halfX, y0, x5, y5);
        Gfx.drawLine(halfX, y0, x3, y3);
        Gfx.drawLine(x2, y2, x4, y4);
        Gfx.drawLine(x2, y2, x5, y5);
        Gfx.drawLine(x2, y2, x3, y3);
        Gfx.drawLine(x4, y4, x5, y5);
        Gfx.drawLine(x4, y4, x3, y3);
        Gfx.drawLine(x5, y5, x3, y3);
        // Element 0 sits at the top, 1 upper left, 3 upper right, 2 lower right and 4 lower left.
        Gfx.drawImageAt(pressedKeys[0] ? ringImages[0] : ringImages[5], halfX - 20, y0 - 20, 0);
        Gfx.drawMirroredImage(pressedKeys[0] ? ringImages[0] : ringImages[5], halfX, y0 - 20);
        Gfx.drawImageAt(pressedKeys[1] ? ringImages[1] : ringImages[6], x3 - 20, y3 - 20, 0);
        Gfx.drawMirroredImage(pressedKeys[1] ? ringImages[1] : ringImages[6], x3, y3 - 20);
        Gfx.drawImageAt(pressedKeys[2] ? ringImages[2] : ringImages[7], x2 - 20, y2 - 20, 0);
        Gfx.drawMirroredImage(pressedKeys[2] ? ringImages[2] : ringImages[7], x2, y2 - 20);
        Gfx.drawImageAt(pressedKeys[3] ? ringImages[3] : ringImages[8], x4 - 20, y4 - 20, 0);
        Gfx.drawMirroredImage(pressedKeys[3] ? ringImages[3] : ringImages[8], x4, y4 - 20);
        Gfx.drawImageAt(pressedKeys[4] ? ringImages[4] : ringImages[9], x5 - 20, y5 - 20, 0);
        Gfx.drawMirroredImage(pressedKeys[4] ? ringImages[4] : ringImages[9], x5, y5 - 20);
    }

    /**
     * Both dialogs use a 160 by 100 box centred on the screen.
     */
    private void drawPauseDialog() {
        Game.canvas.drawTextBox(pauseTexts, centerX - 80, centerY - 50, 160, 100, false, false);
    }

    private void drawAbandonDialog() {
        Game.canvas.drawTextBox(abandonTexts, centerX - 80, centerY - 50, 160, 100, false, false);
    }

    private static void drawBackground() {
        Game.canvas.beginFrame(1);
        GameCanvas.drawTabBackground(0, 17, screenWidth, screenHeight - GameData.timeSlotA - GameData.timeSlotB);
    }

    /**
     * Argument 0 draws icons 0 to 3 and argument 1 draws icon 4, which render calls after the ring
     * so it lies on top.
     */
    private void drawSprites(int arg) {
        if (sprites != null) {
            if (arg == 0) {
                for (int idx = 0; idx < 4; idx++)
                    sprites[idx].draw();
            } else if (arg == 1) {
                sprites[4].draw();
            }
        }
    }

    /**
     * Zeroes counters, marks the sequence empty with -1, stops waiting and unlights every element;
     * inputSeq and the deduction tables are left as they are.
     */
    private void clearState() {
        answerIndex = 0;
        inputIndex = 0;
        stepCounter = 0;
        countdown = 0;
        waiting = false;
        if (answerSeq != null) {
            for (int idx = 0; idx < answerSeq.length; idx++) {
                answerSeq[idx] = -1;
            }
        }
        if (pressedKeys != null) {
            for (int idx = 0; idx < pressedKeys.length; idx++) {
                pressedKeys[idx] = false;
            }
        }
    }

    /**
     * Draws the first charIndex characters (the field, not a parameter) one at a time from x, y
     * within width and height, breaking lines at '^' and when the remaining width is less than the
     * previous character's advance; it returns the number of line breaks.
     */
    private int drawText(String text, int x, int y, int width, int height, int lineIndex, int color) {
        int cursorX = x;
        int lineCount = 0;
        int prevCharWidth = 0;
        byte lineHeight = Game.fontHeight;
        int rightLimit = x + width;
        Gfx.setPaintColor(color);
        // Nothing is drawn when the box is narrower than a space or shorter than one line.
        if (text == "" || width < BitmapFont.charAdvance(' ') || height < lineHeight || text == null) {
            return 0;
        }
        char[] chars = text.toCharArray();
        int charIdx = 0;
        // '^' forces a line break; otherwise wrap when the next char would not fit
        while (charIdx < charIndex) {
            if (chars[charIdx] == '^') {
                lineCount++;
                cursorX = x;
            } else {
                if (rightLimit - cursorX < prevCharWidth) {
                    lineCount++;
                    cursorX = x;
                    // Steps back so the same character is drawn again at the start of the new
                    // line.
                    charIdx--;
                } else {
                    // Lines outside the box, after shifting by lineIndex lines, are skipped but
                    // still counted.
                    if (y + lineCount * lineHeight + lineIndex * lineHeight >= y && y + lineCount * lineHeight + lineIndex * lineHeight <= height + y - lineHeight) {
                        Gfx.drawTextAligned(new StringBuffer(String.valueOf(chars[charIdx])).toString(), cursorX, y + lineCount * lineHeight + lineIndex * lineHeight, 0);
                    }
                    prevCharWidth = BitmapFont.charAdvance(chars[charIdx]);
                    cursorX += prevCharWidth;
                }
            }
            charIdx++;
        }
        return lineCount;
    }

    /**
     * Runs the state 1 intro: the 5th call creates the five scrolling icons with positions scaled
     * to the screen, and the 11th call switches to state 2.
     */
    private void advanceIntro() {
        // Build the scrolling icons at step 4, then wait a few frames before starting
        if (sceneIndex == 0 || sceneIndex == 1 || sceneIndex == 2 || sceneIndex == 3) {
            sceneIndex++;
        } else if (sceneIndex == 4) {
            // On a 240 by 320 screen this passes 25, 35 for this icon and 50, 35 for the next.
            sprites[3] = new ScrollIcon((byte) 2, screenWidth * 100 / 960, screenHeight * 100 / 914, screenWidth, screenHeight);
            sprites[1] = new ScrollIcon((byte) 1, screenWidth * 100 / 480, screenHeight * 100 / 914, screenWidth, screenHeight);
            sprites[2] = new ScrollIcon((byte) 1, 5, screenHeight * 100 / 246, screenWidth, screenHeight);
            sprites[0] = new ScrollIcon((byte) 1, screenWidth * 100 / 120, screenHeight * 100 / 400, screenWidth, screenHeight);
            sprites[4] = new ScrollIcon((byte) 2, screenWidth * 100 / 129, screenHeight * 100 / 320, screenWidth, screenHeight);
            sceneIndex++;
        } else if (sceneIndex == 5 || sceneIndex == 6 || sceneIndex == 7 || sceneIndex == 8) {
            sceneIndex++;
        }
        if (sceneIndex >= 9) {
            sceneIndex++;
            if (sceneIndex >= 12) {
                state = 2;
                sceneIndex = 0;
            }
        }
    }

    /**
     * Zero-pads both parts, with input / 60 before the colon and the input value after it; 7 gives
     * 00:07 and 25 gives 00:25.
     */
    private static String formatTime(int seconds) {
        long minutes = seconds / 60;
        long totalSeconds = seconds;
        String head = minutes <= 9L ? new StringBuffer("0").append(minutes).toString() : new StringBuffer().append(minutes).toString();
        String result;
        if (totalSeconds <= 9L) {
            result = new StringBuffer(String.valueOf(head)).append(":0").append(totalSeconds).toString();
        } else {
            result = new StringBuffer(String.valueOf(head)).append(":").append(totalSeconds).toString();
        }
        return result;
    }

    /**
     * Loads the shared status lines, question templates and dialog texts, then the three intro
     * pages for the current mode; status lines by index: 0 start, 1 input prompt, 2 correct, 3
     * wrong, 4, 11 and 12 round header parts, 5 pass, 6 fail, 7 miss, 9 combo suffix.
     */
    private void loadTexts() {
        texts = new String[]{"炼宝即将开始，请入定！", "请回答！", "回答正确！", "回答错误！", "炼宝开始！", "恭喜大圣！炼宝成功！获仙器两件。", "再接再厉！炼宝失败！获仙器一件。", "阴阳失调！", "乾坤契合！", " 连击！", "请稍后...", "周天，共", "周天。"};
        hints = new String[]{" 显示了几次？", " 第一次出现在第几个？", "一共出现了几种五行精元？"};
        pauseTexts = new String[]{"炼宝暂停！", "请按压右软键继续炼宝。"};
        abandonTexts = new String[]{"炼宝材料已被使用，", "是否要放弃当前炼宝？"};
        switch (mode) {
            case 0:
                menuItems = new String[]{"乾坤暗合，五行归位，此乃系菩提老祖三大炼宝秘法之凝神诀。", "牢记秘诀中给出的炼宝五行提示，在规定时间内依次输入对应五行精元进行宝物精炼。", "是否开始炼宝？"};
                break;
            case 1:
                menuItems = new String[]{"玄黄未决，浮屠入世，此乃菩提老祖三大炼宝秘法之奇门诀。", "根据秘诀中给出的炼宝五行提示，在规定时间按照正确的节奏输入对应五行精元进行宝物精炼。", "是否开始炼宝？"};
                break;
            case 2:
                menuItems = new String[]{"阴阳逆转，太虚乘德，此乃菩提老祖三大炼宝秘法之归真诀。", "根据秘诀中给出的炼宝五行提示，在规定时间你按照不同问题给出正确答案进行宝物精炼。", "是否开始炼宝？"};
                break;
        }
    }
}
