import java.util.Vector;

/** The UI labels, one per line of a text resource. */
public final class UiStrings {
    // Boot group labels, read when the class is first used (state 5, after the boot group is loaded)
    private static final String[] boot = lines(570360500);
    public static String no = boot[0];
    public static String yes = boot[1];
    public static String soundPrompt = boot[2];
    public static String loadingLabel = boot[3];
    /** Soft-key and result choice labels */
    public static String select = boot[4], back = boot[5], change = boot[6], cont = boot[7], buy = boot[8];
    public static String menu = boot[9], retry = boot[10];

    public static String gameOverText, completedText, timeUpText, failedText, restartPrompt;
    public static String helpControls, helpRules, helpScoring, helpTips, help;
    public static String levelEasy, levelMedium, levelHard, instructions, modeMenuTitle;
    public static String newGame, quickPlay, options, about, moreGames, exit, resume, mainMenu, pauseTitle;
    public static String music, on, off, vibration, resetScores, exitPrompt, quitPrompt;
    /** Patterns of the level message and the game's counters */
    public static String levelTitle, movesText, timeText;

    /** The labels of the main group. */
    public static void load() {
        String[] l = lines(570360501);
        int i = 0;
        gameOverText = l[i++]; completedText = l[i++]; timeUpText = l[i++]; failedText = l[i++]; restartPrompt = l[i++];
        helpControls = l[i++]; helpRules = l[i++]; helpScoring = l[i++]; helpTips = l[i++]; help = l[i++];
        levelEasy = l[i++]; levelMedium = l[i++]; levelHard = l[i++]; instructions = l[i++]; modeMenuTitle = l[i++];
        newGame = l[i++]; quickPlay = l[i++]; options = l[i++]; about = l[i++]; moreGames = l[i++]; exit = l[i++];
        resume = l[i++]; mainMenu = l[i++]; pauseTitle = l[i++];
        music = l[i++]; on = l[i++]; off = l[i++]; vibration = l[i++]; resetScores = l[i++];
        exitPrompt = l[i++]; quitPrompt = l[i++];
        levelTitle = l[i++]; movesText = l[i++]; timeText = l[i++];
    }

    private static String[] lines(int id) {
        String s = TextLookup.get(id);
        Vector v = new Vector();
        int start = 0, end;
        while ((end = s.indexOf('\n', start)) != -1) {
            v.addElement(s.substring(start, end));
            start = end + 1;
        }
        v.addElement(s.substring(start));
        return StringUtils.toArray(v);
    }
}
