/*
 * Holds the program's display text, labels, resource paths and text tables as static constants
 * read directly by other classes. Each String field is initialised with a literal, so it is a
 * compile-time constant that Java copies into every class using it. Changing a value therefore
 * requires those classes to be recompiled as well. The array fields are created once when the
 * class loads and are shared by all readers. The methods instead allocate a new array on each
 * call.
 */
package unnamed;

public final class Strings {

    public static final String acceptLabel = "";
    public static final String actionsLabel = "";
    public static final String actionsTitle = "";
    public static final String archivePath = "";
    public static final String autoEndText = "";
    public static final String availableText = "";
    public static final String backLabel = "";
    public static final String bagText = "";
    /**
     * final fixes only the reference: elements of this shared array can still be changed by any
     * caller, and everyone sees the change.
     */
    public static final String[] battleLines = new String[0];
    public static final String buyLabel = "";
    public static final String cancelText = "";
    public static final String cannotPlaceText = "";
    public static final String categoriesText = "";
    public static final String closeMenuText = "";
    public static final String closeText = "";
    public static final String compactMessage = "";
    public static final String confirmLabel = "";
    public static final String confirmPrefix = "";
    public static final String confirmRemoveText = "";
    public static final String confirmSuffix = "";
    public static final String currencySuffix = "";
    public static final String declineLabel = "";
    public static final String decorText = "";
    public static final String deleteText = "";
    public static final String duelText = "";
    public static final String editMapText = "";
    public static final String editText = "";
    public static final String editorArchiveName = "";
    public static final String endTurnText = "";
    public static final String endTurnTitle = "";
    public static final String equipTab = "";
    public static final String equipText = "";
    public static final String errorText = "";
    public static final String firstShopTab = "";
    public static final String flipText = "";
    /**
     * Two-level table in which each row is its own String array, so rows may differ in length.
     */
    public static final String[][] formText = new String[0][];
    public static final String fourthShopTab = "";
    public static final String friendText = "";
    public static final String friendTitle = "";
    public static final String goldLabel = "";
    public static final String headerLabel = "";
    public static final String headerTitle = "";
    public static final String helpTitle = "";
    public static final String historyTitle = "";
    public static final String imageBundle = "";
    public static final String imagePack = "";
    public static final String imageSource = "";
    public static final String infoLabel = "";
    public static final String infoTab = "";
    public static final String infoText = "";
    public static final String inputTitle = "";
    public static final String[] introLines = new String[0];
    public static final String inventoryTab = "";
    public static final String itemsTab = "";
    public static final String leftCommand = "";
    /**
     * Shared by every reader, like the other array fields; callers index it directly.
     */
    public static final String[] mapNames = new String[0];
    public static final String[] menuOptions = new String[0];
    public static final String messageFailedText = "";
    public static final String messageSentText = "";
    public static final String missingItemText = "";
    public static final String moveText = "";
    public static final String[] nameErrors = new String[0];
    public static final String namePrompt = "";
    public static final String needWallText = "";
    public static final String nextScreenKey = "";
    public static final String noItemsText = "";
    public static final String noObjectText = "";
    public static final String noText = "";
    public static final String notFoundText = "";
    public static final String occupiedText = "";
    public static final String onText = "";
    public static final String optionsText = "";
    public static final String partnerText = "";
    public static final String partyText = "";
    public static final String placeText = "";
    public static final String placedObjectsText = "";
    public static final String playerLabel = "";
    public static final String primaryLabel = "";
    public static final String recordPrompt = "";
    public static final String removeLabel = "";
    public static final String requestText = "";
    public static final String rightCommand = "";
    public static final String saveLabel = "";
    public static final String secondShopTab = "";
    public static final String selectText = "";
    public static final String sellLabel = "";
    public static final String settingsPrompt = "";
    public static final String settingsText = "";
    public static final String shopText = "";
    public static final String shopTitle = "";
    public static final String skillText = "";
    public static final String softKeyPrompt = "";
    public static final String statsText = "";
    public static final String statsTitle = "";
    public static final String storageText = "";
    /**
     * Same row-per-array layout as formText, created once and shared.
     */
    public static final String[][] tables = new String[0][];
    public static final String[][] teamHint = new String[0][];
    public static final String teamTitle = "";
    public static final String thirdShopTab = "";
    public static final String tileImagePath = "";
    public static final String tradeTab = "";
    public static final String tradeText = "";
    public static final String useLabel = "";
    public static final String usedText = "";
    public static final String viewLabel = "";
    public static final String visitText = "";
    public static final String yesText = "";

    /**
     * Returns a newly allocated table on every call, so a caller may change it without affecting
     * anyone else.
     */
    public static String[][] buildFirstTable() {
        return new String[0][];
    }

    /**
     * Also a new table on every call.
     */
    public static String[][] buildSecondTable() {
        return new String[0][];
    }

    /**
     * A new table on every call, independent of getTableOne's result.
     */
    public static String[][] createTableOne() {
        return new String[0][];
    }

    /**
     * A new table each call.
     */
    public static String[][] createTableThree() {
        return new String[0][];
    }

    /**
     * A new table each call.
     */
    public static String[][] createTableTwo() {
        return new String[0][];
    }

    /**
     * String literals are interned, so every call returns the same String instance.
     */
    public static String getMapPath() {
        return "";
    }

    /**
     * A new table on every call, unlike the shared tables field.
     */
    public static String[][] getTableOne() {
        return new String[0][];
    }

    /**
     * A new table each call.
     */
    public static String[][] getTableThree() {
        return new String[0][];
    }

    /**
     * A new table each call.
     */
    public static String[][] getTableTwo() {
        return new String[0][];
    }

    /**
     * Returns a new one-dimensional array on every call.
     */
    public static String[] singleRow() {
        return new String[0];
    }
}
