/*
 * Collects the program's shared labels, prompts, title lists and error texts as static constants,
 * plus a method that gives a resource path; TextTablesTest scans every one of them.
 */
package unnamed;

public final class Texts {

    public static final String errorDetail = "";
    public static final String firstOption = "";
    public static final String loadingText = "";
    public static final String[] longTitles = new String[0];
    public static final String mailSubjectPrefix = "";
    public static final String mainPrompt = "";
    public static final String openLabel = "";
    public static final String optionsLabel = "";
    public static final String optionsTitle = "";
    public static final String passwordLabel = "";
    /**
     * Four entries, so a lookup index must stay within 0 to 3.
     */
    public static final String[] registerErrors = {"", "", "", ""};
    public static final String repeatLabel = "";
    public static final String resetConfirm = "";
    public static final String secondOption = "";
    public static final String sendLabel = "";
    public static final String[] shortTitles = new String[0];
    public static final String toggleOffLabel = "";
    public static final String toggleOnLabel = "";
    public static final String userNameLabel = "";
    public static final String waitText = "";

    /**
     * Returns a constant; no file is opened.
     */
    public static String getResourcePath() {
        return "";
    }
}
