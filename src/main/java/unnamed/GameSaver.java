package unnamed;

public final class GameSaver {
    public Record[] frames;
    // main record store name
    public String storeName = "Myhero14";
    public int index;

    /**
     * Initializes a new saver instance.
     */
    public GameSaver() {
        index = 0;
        try {
            RecordIO saveManager = new RecordIO();
            this.store = saveManager;
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public RecordIO store;

    /**
     * Executes the specified action:
     * 0 - Loads data from storage,
     * 1 - Adds new store,
     * 2 - Saves/updates store.
     *
     * @param actionType Operation type to perform
     */
    public final void runMode(byte actionType) {
        // loadRecords takes each slot's type from the element already in frames, so the current
        // player data is captured first, even when loading.
        captureState();
        switch (actionType) {
            case 0:
                store.loadRecords(frames, storeName);
                break;
            case 1:
                store.addRecords(frames, storeName);
                break;
            case 2:
                store.saveRecords(frames, storeName);
                break;
        }
        // Runs after every mode, so the player data is re-read even after a save. Store return
        // codes are ignored, and a load that fails before replacing slot 0 leaves the captured
        // bytes to be re-read.
        restoreState();
    }

    /**
     * Restores the player data from the records and applies it.
     */
    private void restoreState() {
        index = 0;
        GameCanvas.playerData.rawData = frames[index++].bytesValue;
        GameCanvas.playerData.read();
    }

    /**
     * Captures current game state into records.
     * Prepares frames for core data.
     */
    private void captureState() {

        frames = null;
        // Dropping the old array before the collection lets it be reclaimed before the new one is
        // allocated.
        System.gc();

        frames = new Record[1];
        index = 0;
        frames[index++] = new Record(GameCanvas.playerData.rawData);
    }

    /**
     * Updates the player's raw save data, stores it in the
     * existing frames and writes the records.
     */
    public final void refresh() {
        if (GameCanvas.freeHeroMode == 1) {
            return;
        }
        try {

            GameCanvas.playerData.attributes.removeByTag(2);
            GameCanvas.playerData.pack();
            // frames must come from an earlier runMode call. Before one it is null, and the write
            // throws into the catch below. Only slot 0 is replaced.
            index = 0;
            frames[index++] = new Record(GameCanvas.playerData.rawData);
            writeRecords();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Helper to persist all collected frames into the record store.
     */
    private void writeRecords() {
        store.saveRecords(frames, storeName);
    }
}
