package unnamed;

/**
 * Holds one script's position and wait state; all fields are public, so the screen and other
 * runners read and set pc and scriptId directly, as jumpScript, advanceScripts and resetNonCurrent
 * do.
 */
public final class ScriptRunner {
    /**
     * One opcode per line, at the same index as lines; init fills it from each line's token 0, and
     * step() switches on opcodes[pc].
     */
    public int[]       opcodes;
    /**
     * Token arrays, one per line; token 0 is nulled by init, so every command reads its arguments
     * from index 1 on and treats numeric tokens as text to parse.
     */
    public String[][]  lines;
    /**
     * Index of the next line to run; branch commands copy a target straight from a token into it,
     * and run() stops once it reaches lineCount.
     */
    public int         pc         = 0;
    public int         lineCount  = 0;
    /**
     * Also handed to the screen by waiting commands along with pc, and compared by resetNonCurrent
     * to decide which runners to rewind.
     */
    public int         scriptId;           // read from line 0, may be changed by a command
    /**
     * Once set, run() returns at once on every call until advance() or outside code clears it;
     * only step() sets it in this class.
     */
    public boolean     halted     = false;
    /**
     * Shared by all runners; set true by opcodes 0, 1, 4, 5, 6, 7, 15, 16, 17 and 51, and never
     * set back to false in this class.
     */
    public static boolean   anyExecuted = false;

    /**
     * Guards opcode 3 so its walk starts once; while it stays true a revisit of that line only
     * halts again until advance() clears it.
     */
    public boolean   waiting    = false;
    /**
     * Timeout for opcodes 9 and 32: -1 means not started, a positive value drops by 50 per call,
     * and reaching exactly 0 moves on to the next line.
     */
    public long      delayMillis    = -1L;
    /**
     * Countdown for opcode 50; -1 when idle, and it is left negative after a wait ends, so the
     * next wait reloads it from its token.
     */
    public int       pauseCounter   = -1;

    /// <param name="script">Tokenized lines, where [0] = opcode; line 0 holds the script id at [1]</param>
    private ScriptRunner(String[][] script) {
        // The caller's array is kept as is, so the nulling of token 0 in init is visible to
        // whoever built the script.
        this.lines = script;
        this.init();
    }

    public static ScriptRunner create(String[][] script) {
        return new ScriptRunner(script);
    }

    private void init() {
        // Create opcode array parallel to lines
        this.lineCount = this.lines.length;
        this.opcodes = new int[lineCount];
        // Each line is handled on its own, so walking from the last line down gives the same
        // arrays as walking up.
        for (int i = this.lines.length - 1; i >= 0; i--) {
            // NumberParser.parse turns the command token into the number that step() switches on;
            // a token it cannot map yields whatever it returns, and unknown opcodes are skipped
            // later.
            this.opcodes[i] = NumberParser.parse(this.lines[i][0]);
            this.lines[i][0] = null; // Free the reference
        }
        // Extract script ID from line 0: ["command", "scriptID"]
        this.scriptId = Integer.parseInt(this.lines[0][1]);
    }

    /// Advance program counter and clear any waiting flags.
    public final void advance() {
        // Called from step()'s exception handler to skip the failing line; clearing halted and
        // waiting there lets the run loop go straight on.
        this.pc++;
        this.waiting = false;
        this.halted = false;
    }

    // ── Run ─────────────────────────────────────────────────────────────────
    public final void run() {
        // Each step moves pc, jumps, or sets halted, so the loop ends on a halt or when pc reaches
        // or passes lineCount, for example after a jump to a target beyond the last line.
        while (!this.halted && this.pc < this.lineCount) {
            this.step();
        }
    }

    /// Execute a single script instruction.
    private void step() {
        if (Game.debugLevel == 2) {
            // Debug strings are built but not used
            new StringBuffer("ID=").append(this.scriptId).toString();
            new StringBuffer("index=").append(this.pc).toString();
        }
        // Any exception from a command, such as a line with too few tokens, is caught below so one
        // bad line cannot stop the runner for good.
        try {
            // Cases follow three patterns: act and move on (pc++ only), act and hand control back
            // (pc++ plus halted), or test a condition and either jump or halt with pc unchanged so
            // the same line is tested again on the next run.
            switch (this.opcodes[this.pc]) {
                // pc is moved before halting, so the next run() starts at the following line once
                // halted has been cleared.
                case 0:
                    ScriptRunner.showStoryImage(this.lines[this.pc]);
                    this.pc++;
                    this.halted = true;
                    anyExecuted = true;
                    return;

                case 1:
                    ScriptRunner.changeMap(this.lines[this.pc]);
                    this.pc++;
                    this.halted = true;
                    anyExecuted = true;
                    return;

                // Scrolling does not halt, so run() goes straight on to the next line in the same
                // call.
                case 2:
                    ScriptRunner.scrollView(this.lines[this.pc]);
                    this.pc++;
                    return;

                // First visit starts the walk; if the walk is of the waiting kind the runner halts
                // with waiting set and pc on this line, and later visits only halt again until
                // advance() clears waiting and moves pc past it.
                case 3:
                    if (!this.waiting) {
                        this.waiting = true;
                        if (this.walkActor(this.lines[this.pc])) {
                            this.pc++;
                            this.waiting = false;
                            return;
                        }
                        this.halted = true;
                        return;
                    }
                    this.halted = true;
                    return;

                case 4:
                    this.wakeActors(this.lines[this.pc]);
                    this.pc++;
                    this.halted = true;
                    anyExecuted = true;
                    return;

                case 5:
                    ScriptRunner.showBanner(this.lines[this.pc]);
                    this.pc++;
                    this.halted = true;
                    anyExecuted = true;
                    return;

                // Unlike most screen effects here, the wipe does not halt the script, though it
                // still sets anyExecuted.
                case 6:
                    ScriptRunner.fadeEffect(this.lines[this.pc]);
                    this.pc++;
                    anyExecuted = true;
                    return;

                case 7:
                    ScriptRunner.showTitle(this.lines[this.pc]);
                    this.pc++;
                    this.halted = true;
                    anyExecuted = true;
                    return;

                case 8:
                    ScriptRunner.assignVariables(this.lines[this.pc]);
                    this.pc++;
                    return;

                // waitForKey sets pc itself whenever it returns true; false halts with pc
                // unchanged so the wait repeats on the next run.
                case 9:
                    boolean res = this.waitForKey(this.lines[this.pc]);
                    if (res) return;
                    this.halted = true;
                    return;

                // checkCollision sets pc to its target on an overlap; otherwise the line is tested
                // again on the next run.
                case 10:
                    res = this.checkCollision(this.lines[this.pc]);
                    if (res) return;
                    this.halted = true;
                    return;

                // Here true means halt: the waiting form always leaves pc on this line, while the
                // non-waiting form moves on only when the screen's queueAction reports true.
                case 11:
                    res = this.queueAction(this.lines[this.pc]);
                    if (res) {
                        this.halted = true;
                        return;
                    }
                    this.pc++;
                    return;

                case 12:
                    ScriptRunner.setStatusIcon(this.lines[this.pc]);
                    this.pc++;
                    return;

                // checkSpriteState jumps on a match; otherwise the runner halts here, so this line
                // acts as a wait for the actor value.
                case 13:
                    res = this.checkSpriteState(this.lines[this.pc]);
                    if (!res) {
                        this.halted = true;
                        return;
                    }
                    return;

                // Waits for a named flag; on success checkFlag has already moved pc to its target.
                case 14:
                    boolean flagSet = this.checkFlag(this.lines[this.pc]);
                    if (!flagSet) {
                        this.halted = true;
                        return;
                    }
                    return;

                // pc is not moved, so the script stays on the question line while halted and
                // resumes only once pc is changed from outside, for example by advance().
                case 15:
                    this.askQuestion(this.lines[this.pc]);
                    this.halted = true;
                    anyExecuted = true;
                    return;

                case 16:
                    ScriptRunner.clearScene();
                    this.pc++;
                    this.halted = true;
                    anyExecuted = true;
                    return;

                case 17:
                    ScriptRunner.setScene(this.lines[this.pc]);
                    this.pc++;
                    this.halted = true;
                    anyExecuted = true;
                    return;

                // On failure pc becomes token 3 of this line; the right side reads lines[pc]
                // before the assignment, so the target comes from the current line.
                case 18:
                    res = ScriptRunner.giveItem(this.lines[this.pc]);
                    if (res) {
                        this.pc++;
                        return;
                    }
                    this.pc = NumberParser.parse(this.lines[this.pc][3]);
                    return;

                // Same failure jump as opcode 18, using token 3 when takeItems reports false.
                case 19:
                    res = ScriptRunner.takeItems(this.lines[this.pc]);
                    if (res) {
                        this.pc++;
                        return;
                    }
                    this.pc = NumberParser.parse(this.lines[this.pc][3]);
                    return;

                // A false result halts on this line so the dialog is requested again on the next
                // run.
                case 20:
                    res = this.showDialog(this.lines[this.pc]);
                    if (res) {
                        this.pc++;
                        return;
                    }
                    this.halted = true;
                    return;

                // The boolean from payStones is not used; the script always moves on.
                case 21:
                    ScriptRunner.payStones(this.lines[this.pc]);
                    this.pc++;
                    return;

                // Later lines of this runner pass the new id to the screen and to resetNonCurrent
                // comparisons.
                case 22:
                    this.setScriptId(this.lines[this.pc]);
                    this.pc++;
                    return;

                // jumpScript moves pc itself before touching the other runner, so there is no pc++
                // here.
                case 23:
                    this.jumpScript(this.lines[this.pc]);
                    return;

                // branchOnFlag jumps on success; otherwise the runner halts here and tests the
                // flag again next run.
                case 24:
                    boolean pressed = this.branchOnFlag(this.lines[this.pc]);
                    if (!pressed) {
                        this.halted = true;
                        return;
                    }
                    return;

                // Opcodes 25 to 27 always set pc to one of two targets and never halt.
                case 25:
                    this.branchOnState(this.lines[this.pc]);
                    return;

                case 26:
                    this.branchOnVariables(this.lines[this.pc]);
                    return;

                case 27:
                    this.branchOnActor(this.lines[this.pc]);
                    return;

                // Like opcode 11, true halts on this line and false moves on.
                case 28:
                    res = this.showBubble(this.lines[this.pc]);
                    if (res) {
                        this.halted = true;
                        return;
                    }
                    this.pc++;
                    return;

                // Halts here until the two actors stop overlapping, at which point waitUntilApart
                // sets pc.
                case 29:
                    boolean apart = this.waitUntilApart(this.lines[this.pc]);
                    if (!apart) {
                        this.halted = true;
                        return;
                    }
                    return;

                // Halts without moving pc, so every later run halts on this same line until pc is
                // changed from outside.
                case 30:
                    this.halted = true;
                    return;

                case 31:
                    ScriptRunner.setCounter(this.lines[this.pc]);
                    this.pc++;
                    return;

                // Halts while waitWithSkip reports no outcome; any outcome has already set pc.
                case 32:
                    boolean done = this.waitWithSkip(this.lines[this.pc]);
                    if (!done) {
                        this.halted = true;
                        return;
                    }
                    return;

                // Item changes made by lines between opcodes 33 and 34 are bracketed by
                // beginChanges and commitChanges on the player's attributes.
                case 33:
                    ScriptRunner.beginItemChanges();
                    this.pc++;
                    return;

                case 34:
                    ScriptRunner.commitItemChanges();
                    this.pc++;
                    return;

                case 35:
                    ScriptRunner.assignActorValues(this.lines[this.pc]);
                    this.pc++;
                    return;

                // Moves on once the counter check passes; otherwise halts and checks again on the
                // next run.
                case 36:
                    boolean counterSet = ScriptRunner.waitForCounter(this.lines[this.pc]);
                    if (counterSet) {
                        this.pc++;
                        return;
                    }
                    this.halted = true;
                    return;

                case 37:
                    // Adjusts one byte counter by one; see changeCounter for the clamp at zero.
                    ScriptRunner.changeCounter(this.lines[this.pc]);
                    this.pc++;
                    return;

                case 38:
                    ScriptRunner.clearCaches();
                    this.pc++;
                    return;

                case 39:
                    ScriptRunner.setTile(this.lines[this.pc]);
                    this.pc++;
                    return;

                // Halts until the relic is unlocked; waitForRelic then sets pc to its target.
                case 40:
                    boolean relicSet = this.waitForRelic(this.lines[this.pc]);
                    if (!relicSet) {
                        this.halted = true;
                        return;
                    }
                    return;

                case 41:
                    this.branchOnRelic(this.lines[this.pc]);
                    return;

                case 42:
                    ScriptRunner.setRelic(this.lines[this.pc]);
                    this.pc++;
                    return;

                case 43:
                    this.switchOnVariables(this.lines[this.pc]);
                    return;

                case 44:
                    // Opcodes 41 and 43 to 47 set or move pc inside their helpers, so the cases
                    // here only return.
                    this.switchOnActor(this.lines[this.pc]);
                    return;

                case 45:
                    this.advanceScripts(this.lines[this.pc]);
                    return;

                case 46:
                    this.resetNonCurrent();
                    return;

                case 47:
                    this.setActiveActor(this.lines[this.pc]);
                    return;

                case 48:
                    ScriptRunner.selectSprite(this.lines[this.pc]);
                    this.pc++;
                    return;

                // branchOnAnswer either moves on, jumps, or halts, depending on the screen's
                // answer.
                case 49:
                    this.branchOnAnswer(this.lines[this.pc]);
                    return;

                // Halting while the countdown runs keeps pc here; each later step lowers
                // pauseCounter by 50 until it goes negative.
                case 50:
                    boolean elapsed = this.waitMillis(this.lines[this.pc]);
                    if (elapsed) {
                        this.pc++;
                        return;
                    }
                    this.halted = true;
                    return;

                // openScreen picks one of the game's screens or actions from token 1; the script
                // then hands control back.
                case 51:
                    ScriptRunner.openScreen(this.lines[this.pc]);
                    this.pc++;
                    this.halted = true;
                    anyExecuted = true;
                    return;

                case 52:
                    this.branchOnQuickKey(this.lines[this.pc]);
                    return;

                case 53:
                    ScriptRunner.setQuestLine(this.lines[this.pc]);
                    this.pc++;
                    return;

                case 54:
                    ScriptRunner.setCaption(this.lines[this.pc]);
                    this.pc++;
                    return;

                // Unknown opcodes, including any the parser could not map, are skipped without
                // error.
                default:
                    this.pc++;
                    return;
            }
        }
        catch (Exception err) {
            // After printing, advance() moves past the failing line and clears halted, so run()
            // goes on with the next line in the same loop.
            err.printStackTrace();
            this.advance();
        }
    }

    // ── Command implementations ───────────────────────────────────────────────

    /**
     * Args: image name, image suffix
     *
     * The image path is built from path prefix 18 and the name; the screen
     * is then switched to state 26.
     */
    private static void showStoryImage(String[] commandArgs) {
        // Only token 1 is joined to the prefix; token 2 is stored on its own as the suffix.
        Game.screen.imagePath = new StringBuffer(String.valueOf(GameData.pathPrefixes[18])).append(commandArgs[1]).toString();
        Game.screen.screenState = 26;
        Game.screen.imageSuffix = commandArgs[2];
    }

    /**
     * Args: map code, [x offset, y offset]
     *
     * The map code is replaced by its index in the map table when it is listed there.
     * In screen state 7 the state change is requested, otherwise the state is set to 0.
     */
    private static void changeMap(String[] commandArgs) {
        // Narrowing to byte wraps values outside -128..127 before the table search, so the code
        // compared is the wrapped one.
        byte mapCode = (byte) NumberParser.parse(commandArgs[1]);
        // Linear search on column 0 of mapCodes; with no match the raw code itself is used as the
        // map index. Example: if row 3 holds code 12, an argument of 12 selects map 3.
        for (byte mapIdx = 0; mapIdx < GameData.mapCodes.length; mapIdx++) {
            if (GameData.mapCodes[mapIdx][0] == mapCode) {
                mapCode = mapIdx;
                break;
            }
        }
        Game.screen.currentMap = mapCode;
        if (Game.screen.screenState == 7) {
            Game.screen.requestState((byte) 0);
        } else {
            Game.screen.screenState = 0;
        }
        // The offsets are optional, but when token 2 is present token 3 must be too; both are
        // negated before storing, so 16 and 8 become -16 and -8.
        if (commandArgs.length > 2) {
            Game.screen.offsetX = -NumberParser.parse(commandArgs[2]);
            Game.screen.offsetY = -NumberParser.parse(commandArgs[3]);
        }
    }

    /**
     * Args: x position, y position
     *
     * Sets the scroll offset; runtime failures are only printed.
     */
    private static void scrollView(String[] commandArgs) {
        try {
            // Both coordinates are negated, so tokens 40 and 10 set the scroll to -40 and -10.
            Game.screen.setScroll(-NumberParser.parse(commandArgs[1]),
                                         -NumberParser.parse(commandArgs[2]));
        } catch (RuntimeException err) {
            err.printStackTrace();
        }
    }

    /**
     * Args: 1-3 and 5 are passed to the screen, 4: 0 = do not wait
     *
     * Returns true when the script goes on at once; otherwise the screen gets
     * this script's id and position.
     */
    private boolean walkActor(String[] commandArgs) {
        new StringBuffer("script[4]=").append(commandArgs[4]).toString();
        // Non-waiting form: the id and position arguments are -1 instead of this runner's scriptId
        // and pc, and the script goes on at once.
        if (NumberParser.parse(commandArgs[4]) == 0) {
            Game.screen.walkActorTo(NumberParser.parse(commandArgs[1]),
                                 NumberParser.parse(commandArgs[2]),
                                 NumberParser.parse(commandArgs[3]), -1,
                                 NumberParser.parse(commandArgs[5]), -1);
            return true;
        }
        // Waiting form: the screen gets scriptId and pc, and the false result makes step() halt
        // with waiting set.
        Game.screen.walkActorTo(NumberParser.parse(commandArgs[1]),
                             NumberParser.parse(commandArgs[2]),
                             NumberParser.parse(commandArgs[3]), this.scriptId,
                             NumberParser.parse(commandArgs[5]), this.pc);
        return false;
    }

    /**
     * Passes the remaining arguments as numbers, or null when there are none.
     */
    private void wakeActors(String[] commandArgs) {
        // A line holding only the opcode token has length 1 and passes null; tokens [op, 3, 5]
        // pass the array {3, 5}.
        if (commandArgs.length != 1) {
            int[] args = new int[commandArgs.length - 1];
            for (int i = args.length - 1; i >= 0; i--) {
                args[i] = NumberParser.parse(commandArgs[i + 1]);
            }
            Game.screen.wakeActors(args, this.scriptId);
        } else Game.screen.wakeActors(null, this.scriptId);
    }

    private static void showBanner(String[] commandArgs) {
        // Token 1 goes over as text and tokens 2 to 5 as numbers, so the line needs all six slots.
        Game.screen.showBanner(commandArgs[1],
                                          NumberParser.parse(commandArgs[2]),
                                          NumberParser.parse(commandArgs[3]),
                                          NumberParser.parse(commandArgs[4]),
                                          NumberParser.parse(commandArgs[5]));
    }

    private static void fadeEffect(String[] commandArgs) {
        // Four numeric tokens go to startWipe in order.
        Game.screen.startWipe(NumberParser.parse(commandArgs[1]),
                                                 NumberParser.parse(commandArgs[2]),
                                                 NumberParser.parse(commandArgs[3]),
                                                 NumberParser.parse(commandArgs[4]));
    }

    private static void showTitle(String[] commandArgs) {
        Game.screen.showTitle(commandArgs[1]);
    }

    /**
     * Sets the flag named by each argument.
     */
    private static void assignVariables(String[] commandArgs) {
        // Starts at 1 to skip the nulled opcode slot; a line with no arguments sets no flags.
        int i = 1;
        while (i < commandArgs.length) {
            LocalizedText.setFlag(commandArgs[i++]);
        }
    }

    /**
     * Args: flag code, jump target, [delay, reset flag]
     *
     * A delay above 50 is in milliseconds, otherwise in seconds. When the delay
     * runs out the script goes on with the next line.
     */
    private boolean waitForKey(String[] commandArgs) {
        // While checkKey1 reports true the wait neither counts down nor jumps, and step() halts
        // again.
        if (GameCanvas.checkKey1()) return false;
        // Example: a token 3 of 2 becomes 2000 ms on the first call; each later call takes 50, so
        // after 40 more calls the value is 0 and the script moves to the next line.
        if (this.delayMillis > 0) this.delayMillis -= 50L;
        if (this.delayMillis == 0) {
            this.delayMillis = -1;
            this.pc++;
            return true;
        }
        // The delay is loaded only while idle (-1), so retries do not restart it; a token 3 of -1
        // means no timeout.
        if (commandArgs.length >= 4 && NumberParser.parse(commandArgs[3]) != -1 &&
            this.delayMillis == -1) {
            if (NumberParser.parse(commandArgs[3]) > 50) this.delayMillis = NumberParser.parse(commandArgs[3]);
            if (NumberParser.parse(commandArgs[3]) <= 50) this.delayMillis = NumberParser.parse(commandArgs[3]) * 1000;
        }
        // The flag is read before the optional reset, so an input cleared by the reset still
        // counts for this call.
        byte isSet = lookupFlag(NumberParser.parse(commandArgs[1]));
        if (commandArgs.length >= 5 && NumberParser.parse(commandArgs[4]) == 1) {
            resetFlags(NumberParser.parse(commandArgs[1]));
        }
        // Only 1 jumps to token 2, clearing the delay so the next wait starts fresh; 0 (another
        // input) and -1 (none) keep waiting.
        switch (isSet) {
            case -1:
            case 0:
                return false;
            case 1:
                this.delayMillis = -1;
                this.pc = NumberParser.parse(commandArgs[2]);
                return true;
        }
        return false;
    }

    /**
     * Command: Check Collision
     * Args: sprite1, sprite2, jump target
     */
    private boolean checkCollision(String[] commandArgs) {
        // While checkKey0 reports true the check is skipped and the runner waits.
        if (GameCanvas.checkKey0()) return false;
        Character actor1 = Game.screen.findActorById(NumberParser.parse(commandArgs[1]));
        Character actor2 = Game.screen.findActorById(NumberParser.parse(commandArgs[2]));
        // Boxes are centred on pos_x and pos_y with half the width and height, and the tests are
        // strict, so boxes that only touch do not count. Example: x 10 w 4 spans 8 to 12 and x 12
        // w 4 spans 10 to 14, which overlap; if either actor is null the test fails.
        if (actor1 != null && actor2 != null)
        if ((actor1.pos_x + actor1.pos_w / 2) > (actor2.pos_x - actor2.pos_w / 2) &&
        ((actor1.pos_x - actor1.pos_w / 2) < (actor2.pos_x + actor2.pos_w / 2)) &&
        ((actor1.pos_y + actor1.pos_h / 2) > (actor2.pos_y - actor2.pos_h / 2)) &&
        ((actor1.pos_y - actor1.pos_h / 2) < (actor2.pos_y + actor2.pos_h / 2))) {
            this.pc = NumberParser.parse(commandArgs[3]);
            return true;
        }
        return false;
    }

    /**
     * Args: 1-4 passed to the menu, 5: 1 = do not wait, [6: mode]
     *
     * Returns true when the script has to stop.
     */
    private boolean queueAction(String[] commandArgs) {
        // A token 5 of 1 selects the form that returns at once; token 6, when present, is passed
        // as the last argument in both forms.
        if (commandArgs.length >= 6 && NumberParser.parse(commandArgs[5]) == 1) {
            int mode = -1;
            if (commandArgs.length >= 7) mode = NumberParser.parse(commandArgs[6]);
            // The screen's result is inverted: true from queueAction lets the script move on,
            // false halts it on this line.
            return !Game.screen.queueAction(NumberParser.parse(commandArgs[1]),
                                        NumberParser.parse(commandArgs[2]),
                                        NumberParser.parse(commandArgs[3]),
                                        NumberParser.parse(commandArgs[4]), -1, -1, mode);
        }
        int index = -1;
        if (commandArgs.length >= 7) index = NumberParser.parse(commandArgs[6]);
        Game.screen.queueAction(NumberParser.parse(commandArgs[1]),
                               NumberParser.parse(commandArgs[2]),
                               NumberParser.parse(commandArgs[3]),
                               NumberParser.parse(commandArgs[4]), this.scriptId,
                               this.pc, index);
        // The waiting form always halts with pc left on this line.
        return true;
    }

    /**
     * Args: actor id, status icon, 1 = show / otherwise hide
     */
    private static void setStatusIcon(String[] commandArgs) {
        // Both branches look up the actor from token 1; token 3 chooses show or hide, and token 2
        // is parsed in both.
        if (NumberParser.parse(commandArgs[3]) == 1) {
            Game.screen.findActorById(NumberParser.parse(commandArgs[1])).showStatusIcon(NumberParser.parse(commandArgs[2]));
        } else {
            Character actor = Game.screen.findActorById(NumberParser.parse(commandArgs[1]));
            NumberParser.parse(commandArgs[2]);
            actor.hideStatusIcon();
        }
    }

    /**
     * Args: actor id, value, jump target
     */
    private boolean checkSpriteState(String[] commandArgs) {
        // The value text in token 2 is passed to LocalizedText.hasValue unparsed.
        Character actor = Game.screen.findActorById(NumberParser.parse(commandArgs[1]));
        if (LocalizedText.hasValue(actor, commandArgs[2])) {
            this.pc = NumberParser.parse(commandArgs[3]);
            return true;
        }
        return false;
    }

    /**
     * Command: Check State
     * Args: state, jump target
     */
    private boolean checkFlag(String[] commandArgs) {
        // Token 1 is used as a flag name, not parsed as a number.
        if (LocalizedText.isFlagSet(commandArgs[1])) {
            this.pc = NumberParser.parse(commandArgs[2]);
            return true;
        }
        return false;
    }

    private void askQuestion(String[] commandArgs) {
        // The whole token array, including the nulled slot 0, goes to the screen with this
        // runner's id.
        Game.screen.askQuestion(commandArgs, this.scriptId);
    }

    private static void clearScene() {
        Game.screen.requestStart();
    }

    private static void setScene(String[] commandArgs) {
        // Without token 1 the scene id defaults to 0.
        int sceneId = 0;
        if (commandArgs.length >= 2)
            sceneId = NumberParser.parse(commandArgs[1]);
        Game.screen.switchScene(sceneId);
    }

    /**
     * Args: item kind, count, 0, jump target
     *
     * Item kind -1 adds the count to the stones.
     */
    private static boolean giveItem(String[] commandArgs) {
        // Example: kind -1 with count 30 adds 30 stones and always reports success; any other kind
        // leaves the outcome to addItem, and false makes step() jump to token 3.
        if (NumberParser.parse(commandArgs[1]) == -1) {
            GameCanvas.playerData.stones += NumberParser.parse(commandArgs[2]);
            return true;
        }
        return GameCanvas.playerData.attributes.addItem(new IntPair(NumberParser.parse(commandArgs[1]), NumberParser.parse(commandArgs[2])));
    }

    private static boolean takeItems(String[] commandArgs) {
        // Tokens 1 and 2 are passed as numbers; false makes step() jump to token 3.
        return Game.canvas.takeItems(NumberParser.parse(commandArgs[1]),
                                                NumberParser.parse(commandArgs[2]));
    }

    private boolean showDialog(String[] commandArgs) {
        // Token 2 goes through LocalizedText.formatString before display; false halts on this line
        // so the dialog is requested again.
        return Game.screen.showDialog(NumberParser.parse(commandArgs[1]),
                                               LocalizedText.formatString(commandArgs[2], 0, null),
                                               this.scriptId);
    }

    private static boolean payStones(String[] commandArgs) {
        // Only token 2 is read here; token 1 is not used.
        return Game.canvas.payStones(NumberParser.parse(commandArgs[2]));
    }

    /**
     * Args: new script id for this runner
     */
    private void setScriptId(String[] commandArgs) {
        this.scriptId = NumberParser.parse(commandArgs[1]);
    }

    /**
     * Args: script index, position, [1 = run at once]
     */
    private void jumpScript(String[] commandArgs) {
        // pc is moved before the other runner is changed, so if the index names this runner, token
        // 2 decides its final position.
        this.pc++;
        int targetScript = NumberParser.parse(commandArgs[1]);
        ScriptRunner target = Game.screen.findScriptByIndex(targetScript);
        target.pc = NumberParser.parse(commandArgs[2]);
        // With no token 3, or a token 3 of 1, the target runs inside this step until it halts; any
        // other value only repositions it.
        if (commandArgs.length < 4 || NumberParser.parse(commandArgs[3]) == 1) target.run();
    }

    /**
     * Args: script index, flag name (first five characters replaced by that script's position), jump target
     */
    private boolean branchOnFlag(String[] commandArgs) {
        // Example: if the other runner's pc is 7 and token 2 is xxxxxOPEN, the key becomes 7OPEN;
        // token 2 needs at least five characters or substring throws.
        String key = new StringBuffer(String.valueOf(Game.screen.findScriptByIndex(NumberParser.parse(commandArgs[1])).pc)).append(commandArgs[2].substring(5, commandArgs[2].length())).toString();
        if (LocalizedText.isFlagSet(key)) {
            this.pc = NumberParser.parse(commandArgs[3]);
            return true;
        }
        return false;
    }

    /**
     * Args: script index, flag name, target if set, target if not set
     */
    private void branchOnState(String[] commandArgs) {
        // Builds the same key as branchOnFlag but always jumps: token 3 when the flag is set,
        // token 4 when not.
        String key = new StringBuffer(String.valueOf(Game.screen.findScriptByIndex(NumberParser.parse(commandArgs[1])).pc)).append(commandArgs[2].substring(5, commandArgs[2].length())).toString();
        ScriptRunner s = this;
        if (LocalizedText.isFlagSet(key)) {
            s.pc = NumberParser.parse(commandArgs[3]);
        } else s.pc = NumberParser.parse(commandArgs[4]);
    }

    /**
     * Args: flag name, target if set, target if not set
     */
    private void branchOnVariables(String[] commandArgs) {
        ScriptRunner s = this;
        // Never halts; one of tokens 2 and 3 always becomes pc.
        if (LocalizedText.isFlagSet(commandArgs[1])) {
            s.pc = NumberParser.parse(commandArgs[2]);
        } else s.pc = NumberParser.parse(commandArgs[3]);
    }

    private void branchOnActor(String[] commandArgs) {
        // Two-way branch on an actor value: token 3 when hasValue reports true, token 4 otherwise.
        Character actor = Game.screen.findActorById(NumberParser.parse(commandArgs[1]));
        ScriptRunner s = this;
        if (LocalizedText.hasValue(actor, commandArgs[2])) {
            s.pc = NumberParser.parse(commandArgs[3]);
        } else s.pc = NumberParser.parse(commandArgs[4]);
    }

    /**
     * Args: 1-3 passed to the screen, 4: 1 = do not wait, [5: duration]
     *
     * Returns true when the script has to stop.
     */
    private boolean showBubble(String[] commandArgs) {
        int dur = -1;
        int timeout = -1;
        // A token 4 of 1 selects the form that passes -1 instead of scriptId; token 5, when
        // present, is the last argument in both forms.
        if (commandArgs.length >= 5 && NumberParser.parse(commandArgs[4]) == 1) {
            if (commandArgs.length >= 6) dur = NumberParser.parse(commandArgs[5]);
            boolean done = Game.screen.showTextBubbleAt(NumberParser.parse(commandArgs[1]),
                                           NumberParser.parse(commandArgs[2]),
                                           NumberParser.parse(commandArgs[3]), -1, this.pc,
                                           dur);
            // Inverted like queueAction: true from the screen moves on, false halts and requests
            // the bubble again.
            return !done;
        }
        if (commandArgs.length >= 6) timeout = NumberParser.parse(commandArgs[5]);
        Game.screen.showTextBubbleAt(NumberParser.parse(commandArgs[1]),
                                       NumberParser.parse(commandArgs[2]),
                                       NumberParser.parse(commandArgs[3]), this.scriptId,
                                       this.pc, timeout);
        // The waiting form always halts with pc on this line.
        return true;
    }

    /**
     * Args: actor id 1, actor id 2, jump target
     *
     * Jumps when the two actors do not overlap.
     */
    private boolean waitUntilApart(String[] commandArgs) {
        Character actor1 = Game.screen.findActorById(NumberParser.parse(commandArgs[1]));
        Character actor2 = Game.screen.findActorById(NumberParser.parse(commandArgs[2]));
        // Same box test as checkCollision, negated: jump to token 3 once the boxes no longer
        // overlap, else halt and test again.
        if (!(((actor1.pos_x + actor1.pos_w / 2) > (actor2.pos_x - actor2.pos_w / 2)) &&
        ((actor1.pos_x - actor1.pos_w / 2) < (actor2.pos_x + actor2.pos_w / 2)) &&
        ((actor1.pos_y + actor1.pos_h / 2) > (actor2.pos_y - actor2.pos_h / 2)) &&
        ((actor1.pos_y - actor1.pos_h / 2) < (actor2.pos_y + actor2.pos_h / 2)))) {
            this.pc = NumberParser.parse(commandArgs[3]);
            return true;
        }
        return false;
    }

    private static boolean setCounter(String[] commandArgs) {
        // Tokens 1 and 2 are passed as numbers; step() ignores the boolean and moves on.
        return Game.canvas.setCounter(NumberParser.parse(commandArgs[1]),
                               NumberParser.parse(commandArgs[2]));
    }

    /**
     * Args: flag code, target if set, target if another flag is set, [delay, 1 = clear all keys]
     *
     * A delay above 50 is in milliseconds, otherwise in seconds.
     */
    private boolean waitWithSkip(String[] commandArgs) {
        // Timeout handling as in waitForKey, without the checkKey1 gate; token 4 holds the delay
        // and is loaded whenever it exists and the delay is idle.
        if (this.delayMillis > 0) this.delayMillis -= 50L;
        if (this.delayMillis == 0) {
            this.delayMillis = -1;
            this.pc++;
            return true;
        }
        if (commandArgs.length >= 5 && this.delayMillis == -1) {
            if (NumberParser.parse(commandArgs[4]) > 50) this.delayMillis = NumberParser.parse(commandArgs[4]);
            if (NumberParser.parse(commandArgs[4]) <= 50) this.delayMillis = NumberParser.parse(commandArgs[4]) * 1000;
        }
        // The flag is read before Game.clearFlags runs, so a cleared input still counts for this
        // call.
        byte isSet = lookupFlag(NumberParser.parse(commandArgs[1]));
        if (commandArgs.length >= 6 && NumberParser.parse(commandArgs[5]) == 1) {
            Game.clearFlags();
        }
        // Three outcomes: -1 keeps waiting, 0 (another input) jumps to token 3, 1 jumps to token
        // 2; both jumps clear the delay.
        switch (isSet) {
            case -1:
                return false;
            case 0:
                this.pc = NumberParser.parse(commandArgs[3]);
                this.delayMillis = -1;
                return true;
            case 1:
                this.pc = NumberParser.parse(commandArgs[2]);
                this.delayMillis = -1;
                return true;
        }
        return false;
    }

    private static void beginItemChanges() {
        GameCanvas.playerData.attributes.beginChanges();
    }

    private static void commitItemChanges() {
        GameCanvas.playerData.attributes.commitChanges();
    }

    /**
     * Args: actor id, values
     *
     * Assigns every value to every actor with that id.
     */
    private static void assignActorValues(String[] commandArgs) {
        // Null slots in the returned array are skipped; values from token 2 on are applied in
        // token order.
        Character[] matches = Game.screen.findActorsById(NumberParser.parse(commandArgs[1]));
        for (int i = 0; i < matches.length; i++) {
            if (matches[i] != null) {
                int j = 2;
                while (j < commandArgs.length) {
                    LocalizedText.assignValue(matches[i], commandArgs[j++]);
                }
            }
        }
    }

    private static boolean waitForCounter(String[] commandArgs) {
        // True moves on; false halts and the check repeats on the next run.
        return Game.screen.isCounterSet(NumberParser.parse(commandArgs[1]),
                                         NumberParser.parse(commandArgs[2]));
    }

    /**
     * Args: map index, counter row, 0 = increment / otherwise decrement
     *
     * The counter does not go below zero.
     */
    private static void changeCounter(String[] commandArgs) {
        int newValue;
        // Token 1 picks the column and token 2 the row, indexing counters[row][map].
        int mapCode = NumberParser.parse(commandArgs[1]);
        int arrayId = NumberParser.parse(commandArgs[2]);
        int arrayEntry = NumberParser.parse(commandArgs[3]);
        // Created on first use with two rows and one column per map code, so token 2 must be 0 or
        // 1.
        if (Game.screen.counters == null) Game.screen.counters = new byte[2][GameData.mapCodes.length];
        int value = Game.screen.counters[arrayId][mapCode];
        if (arrayEntry == 0) {
            // The sum is cast to byte, so 127 plus one wraps to -128 and is then clamped to 0;
            // decrementing 0 gives -1, also clamped to 0.
            newValue = (byte) (value + 1);
        } else newValue = (byte) (value - 1);
        if (newValue < 0) newValue = 0;
        Game.screen.counters[arrayId][mapCode] = (byte) newValue;
    }

    private static void clearCaches() {
        Game.screen.clearCaches();
    }

    private static void setTile(String[] commandArgs) {
        // Three numeric tokens go to setTile in order.
        Game.screen.setTile(NumberParser.parse(commandArgs[1]), NumberParser.parse(commandArgs[2]), NumberParser.parse(commandArgs[3]));
    }

    private boolean waitForRelic(String[] commandArgs) {
        // Halts until isUnlocked reports true for the id in token 1, then jumps to token 2.
        if (!Game.screen.isUnlocked(NumberParser.parse(commandArgs[1]))) return false;
        this.pc = NumberParser.parse(commandArgs[2]);
        return true;
    }

    private void branchOnRelic(String[] commandArgs) {
        // Two-way: token 2 when unlocked, token 3 otherwise; never halts.
        if (Game.screen.isUnlocked(NumberParser.parse(commandArgs[1]))) {
            this.pc = NumberParser.parse(commandArgs[2]);
        } else this.pc = NumberParser.parse(commandArgs[3]);
    }

    private static void setRelic(String[] commandArgs) {
        // A token 2 of 0 adds the id in token 1; any other value removes it.
        if (NumberParser.parse(commandArgs[2]) == 0) {
            Game.screen.addRelic(NumberParser.parse(commandArgs[1]));
        } else Game.screen.removeRelic(NumberParser.parse(commandArgs[1]));
    }

    /**
     * Args: flag prefix, (suffix, target) pairs, default target
     */
    private void switchOnVariables(String[] commandArgs) {
        // Pairs start at index 2, and the bound length - 1 keeps the last token as the default.
        // Example: [op, Q_, A, 5, B, 9, 20] tests Q_A then Q_B, and goes to 20 if neither is set.
        for (int i = 2; i < commandArgs.length - 1; i += 2) {
            String key = new StringBuffer(String.valueOf(commandArgs[1])).append(commandArgs[i]).toString();
            if (LocalizedText.isFlagSet(key)) {
                this.pc = NumberParser.parse(commandArgs[i + 1]);
                return;
            }
        }
        this.pc = NumberParser.parse(commandArgs[commandArgs.length - 1]);
    }

    /**
     * Args: actor id, value prefix, (suffix, target) pairs, default target
     */
    private void switchOnActor(String[] commandArgs) {
        Character actor = Game.screen.findActorById(NumberParser.parse(commandArgs[1]));
        // Pairs start at 3, after actor id and prefix; the first match wins, else the last token
        // becomes pc.
        for (int i = 3; i < commandArgs.length - 1; i += 2) {
            if (LocalizedText.hasValue(actor, new StringBuffer(String.valueOf(commandArgs[2])).append(commandArgs[i]).toString())) {
                this.pc = NumberParser.parse(commandArgs[i + 1]);
                return;
            }
        }
        this.pc = NumberParser.parse(commandArgs[commandArgs.length - 1]);
    }

    /**
     * Args: script index
     *
     * Advances both this script and the given one.
     */
    private void advanceScripts(String[] commandArgs) {
        // This runner's pc moves first; if the index resolves to this runner, it ends up two lines
        // on.
        this.pc++;
        Game.screen.findScriptByIndex(NumberParser.parse(commandArgs[1])).pc++;
    }

    /**
     * Rewinds every script whose id differs from this one.
     */
    private void resetNonCurrent() {
        // Compares ids rather than identity, so this runner and any sharing its id keep their pc;
        // this runner then moves to the next line.
        for (int i = 0; i < Game.screen.scripts.length; i++) {
            if (Game.screen.scripts[i].scriptId != this.scriptId) {
                Game.screen.scripts[i].pc = 0;
            }
        }
        this.pc++;
    }

    /**
     * Args: actor id (-1 = none), text
     */
    private void setActiveActor(String[] commandArgs) {
        // The id is stored even when it is -1; only other values look up the actor and keep token
        // 2 as text.
        Game.screen.activeActorId = NumberParser.parse(commandArgs[1]);
        if (Game.screen.activeActorId != -1) {
            Game.screen.activeActor = Game.screen.findActorById(Game.screen.activeActorId);
            Game.screen.activeText = commandArgs[2];
        } else {
            Game.screen.activeActor = null;
            Game.screen.activeText = null;
        }
        this.pc++;
    }

    /**
     * Command: Select Sprite
     * Args: character id
     */
    private static void selectSprite(String[] commandArgs) {
        // Order matters: the old selected sprite first takes the new actor's id, then the new
        // actor becomes selected and gets id 200.
        Character actor = Game.screen.findActorById(NumberParser.parse(commandArgs[1]));
        Game.screen.selectedSprite.id = actor.id;
        Game.screen.selectedSprite = actor;
        Game.screen.selectedSprite.id = 200;
    }

    /**
     * Args: jump target
     *
     * Result 0 waits, 1 goes on, 2 jumps.
     */
    private void branchOnAnswer(String[] commandArgs) {
        // takeAnswer is called once per step; any result other than 1 or 2 halts, and the line
        // asks again on the next run.
        switch (Game.screen.takeAnswer()) {
            case 1:
                this.pc = this.pc + 1;
                return;
            case 2:
                this.pc = NumberParser.parse(commandArgs[1]);
                return;
            default:
                this.halted = true;
                return;
        }
    }

    /**
     * Command: Wait
     * Args: time in milliseconds
     *
     * The counter is loaded when negative and reduced by 50 per call; once it
     * drops below zero the function returns true to let the script go on.
     */
    private boolean waitMillis(String[] commandArgs) {
        // Example: 120 loads and drops to 70, the next call gives 20, and the third gives -30 and
        // returns true, so the wait spans three calls; a value of 0 ends after one.
        if (this.pauseCounter < 0) this.pauseCounter = NumberParser.parse(commandArgs[1]);
        if (this.pauseCounter >= 0) this.pauseCounter -= 50;
        return this.pauseCounter < 0;
    }

    private static void openScreen(String[] commandArgs) {
        // Codes 0 to 18 each call one Game method; other codes do nothing, though step() still
        // halts.
        switch (NumberParser.parse(commandArgs[1])) {
            case 0: Game.showStageClear(); break;
            case 1: Game.showGameOver(); break;
            case 2: Game.openAlchemyMenu(); break;
            case 3: Game.openPurchaseMenu(); break;
            case 4: Game.openGameMenuAtBag(); break;
            case 5: Game.openPauseMenu(); break;
            case 6: Game.saveAndQuit(); break;
            case 7: Game.openModeMenu(); break;
            case 8: Game.openMainMenu(); break;
            case 9: Game.retryStage(); break;
            case 10: Game.openGameMenu(); break;
            case 11: Game.openSettings(); break;
            case 12: Game.openHelp(); break;
            case 13: Game.openAbout(); break;
            case 14: Game.openFreeMode(); break;
            case 15: Game.promptEndGame(); break;
            case 16: Game.promptLeaveMode(); break;
            case 17: Game.nextStage(); break;
            case 18: Game.saveGame(); break;
        }
    }

    /**
     * Args: quick key (1, 3, 7 or 9), item kind, target if equal, target otherwise
     */
    private void branchOnQuickKey(String[] commandArgs) {
        int key = NumberParser.parse(commandArgs[1]);
        int kind = NumberParser.parse(commandArgs[2]);
        // pc is set to the match target first; a match returns with it, while a mismatch or a key
        // other than 1, 3, 7 or 9 falls through to token 4.
        this.pc = NumberParser.parse(commandArgs[3]);
        switch (key) {
            case 1:
                if (GameCanvas.playerData.attributes.getItemKind(GameCanvas.playerData.slot0) == kind) {
                    return;
                }
                break;
            case 3:
                if (GameCanvas.playerData.attributes.getItemKind(GameCanvas.playerData.slot1) == kind) {
                    return;
                }
                break;
            case 7:
                if (GameCanvas.playerData.attributes.getItemKind(GameCanvas.playerData.slot2) == kind) {
                    return;
                }
                break;
            case 9:
                if (GameCanvas.playerData.attributes.getItemKind(GameCanvas.playerData.slot3) == kind) {
                    return;
                }
                break;
        }
        this.pc = NumberParser.parse(commandArgs[4]);
    }

    /**
     * Args: line, 1 = show text / otherwise clear, "text"
     */
    private static void setQuestLine(String[] commandArgs) {
        GameCanvas canvas = Game.canvas;
        String message;
        // Token 3 is read only when token 2 is 1; otherwise null is passed for the line given in
        // token 1.
        if (NumberParser.parse(commandArgs[2]) == 1) {
            message = commandArgs[3];
        } else message = null;
        canvas.setQuestLine(message, NumberParser.parse(commandArgs[1]));
    }

    /**
     * Args: 1 = show text / otherwise clear, "text"
     */
    private static void setCaption(String[] commandArgs) {
        GameScreen screen = Game.screen;
        String caption;
        // Token 2 is read only when token 1 is 1; otherwise null is passed to setCaption.
        if (NumberParser.parse(commandArgs[1]) == 1) {
            caption = commandArgs[2];
        } else caption = null;
        screen.setCaption(caption);
    }

    /**
     * Checks if any flag other than the one at the given index is set.
     */
    private static boolean anyOtherFlag(int skipIndex) {
        // Entries follow lookupFlag's codes 0 to 14, so skipIndex leaves out the queried input;
        // code 15 lies beyond the array and skips nothing.
        final boolean[] flags = new boolean[]{
            Game.key0Flag, Game.isUpKey(), Game.isDownKey(),
            Game.isLeftKey(), Game.isRightKey(), Game.isFireKey(),
            Game.key1Flag, Game.key3Flag, Game.key7Flag, Game.key0Flag,
            Game.key9Flag, Game.starFlag, Game.poundFlag,
            Game.softLeftFlag, Game.softRightFlag};
        for (int i = 0; i < flags.length; i++) {
            if (i != skipIndex && flags[i]) return true;
        }
        return false;
    }

    /**
     * Returns 1 when the given flag is set, 0 when another one is set, else -1.
     */
    private byte lookupFlag(int flagCode) {
        // While checkKey1 reports true, every code reports 0, which waitWithSkip treats as another
        // input and so jumps to its token 3.
        if (GameCanvas.checkKey1()) return (byte) 0;
        int result = -1;
        // Codes 0 to 14 each test one input; 15 tests any direction or fire; codes outside 0 to 15
        // never give 1.
        switch (flagCode) {
            // ------ group 1: key 0 at 0, up/down/left/right/fire at 1-5 ------
            case 0:
                if (Game.key0Flag) result = 1;
                break;
            case 1:
                if (Game.isUpKey()) result = 1;
                break;
            case 2:
                if (Game.isDownKey()) result = 1;
                break;
            case 3:
                if (Game.isLeftKey()) result = 1;
                break;
            case 4:
                if (Game.isRightKey()) result = 1;
                break;
            case 5:
                if (Game.isFireKey()) result = 1;
                break;
            // ------ group 2 ------
            case 6:
                if (Game.key1Flag) result = 1;
                break;
            case 7:
                if (Game.key3Flag) result = 1;
                break;
            case 8:
                if (Game.key7Flag) result = 1;
                break;
            case 9:
                if (Game.key0Flag) result = 1;
                break;
            case 10:
                if (Game.key9Flag) result = 1;
                break;
            case 11:
                if (Game.starFlag) result = 1;
                break;
            case 12:
                if (Game.poundFlag) result = 1;
                break;
            case 13:
                if (Game.softLeftFlag) result = 1;
                break;
            case 14:
                if (Game.softRightFlag) result = 1;
                break;
            case 15:
                if (Game.isUpKey() || Game.isDownKey() ||
                    Game.isLeftKey() || Game.isRightKey() || Game.isFireKey()) result = 1;
                break;
        }
        // A match returns 1 without looking at other inputs; otherwise any other active input
        // turns -1 into 0. Example: code 6 with only starFlag set gives 0.
        if (result == 1) return (byte) result;
        if (ScriptRunner.anyOtherFlag(flagCode)) result = 0;
        return (byte) result;
    }

    private static void resetFlags(int flagCode) {
        // Clears the fields behind the same code as lookupFlag; each direction and fire code
        // clears two fields (code 1 clears key2Flag and upFlag), and 15 clears all ten of those.
        switch (flagCode) {
            // ------ group 1: key 0 at 0, up/down/left/right/fire at 1-5 ------
            case 0:
                Game.key0Flag = false;
                break;
            case 1:
                Game.key2Flag = false;
                Game.upFlag = false;
                break;
            case 2:
                Game.key8Flag = false;
                Game.downFlag = false;
                break;
            case 3:
                Game.key4Flag = false;
                Game.leftFlag = false;
                break;
            case 4:
                Game.key6Flag = false;
                Game.rightFlag = false;
                break;
            case 5:
                Game.key5Flag = false;
                Game.fireFlag = false;
                break;
            // ------ group 2 ------
            case 6:
                Game.key1Flag = false;
                break;
            case 7:
                Game.key3Flag = false;
                break;
            case 8:
                Game.key7Flag = false;
                break;
            case 9:
                Game.key0Flag = false;
                break;
            case 10:
                Game.key9Flag = false;
                break;
            case 11:
                Game.starFlag = false;
                break;
            case 12:
                Game.poundFlag = false;
                break;
            case 13:
                Game.softLeftFlag = false;
                break;
            case 14:
                Game.softRightFlag = false;
                break;
            case 15:
                Game.fireFlag = false;
                Game.key5Flag = false;
                Game.rightFlag = false;
                Game.leftFlag = false;
                Game.downFlag = false;
                Game.upFlag = false;
                Game.key6Flag = false;
                Game.key4Flag = false;
                Game.key8Flag = false;
                Game.key2Flag = false;
                break;
        }
    }
}
