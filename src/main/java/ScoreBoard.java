import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** Best score of each of the 90 levels and the tips already shown, kept in RMS. */
public final class ScoreBoard {
    public static ScoreBoard[] levels = new ScoreBoard[90];
    public static boolean[] tipShown = new boolean[6];
    /** Best score of one level; 0 = not solved */
    public int score;

    static {
        for (int i = 0; i < levels.length; i++) levels[i] = new ScoreBoard();
    }

    public static void load() {
        try {
            DataInputStream in = DisplayCanvas.readRecord("scores");
            for (int i = 0; i < levels.length; i++) levels[i].score = in.readInt();
            for (int i = 0; i < tipShown.length; i++) tipShown[i] = in.readBoolean();
        } catch (Exception e) {
            // nothing saved yet
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < levels.length; i++) out.writeInt(levels[i].score);
            for (int i = 0; i < tipShown.length; i++) out.writeBoolean(tipShown[i]);
            DisplayCanvas.writeRecord("scores", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reset() {
        for (int i = 0; i < levels.length; i++) levels[i].score = 0;
    }

    /** The grid index to preselect: the first unscored level of the mode (29 when all have a score); in quick play the highest scored level. */
    public static int bestLevel(int mode) {
        if (mode == 3) {
            for (int i = levels.length - 1; i > 0; i--) if (levels[i].score != 0) return i;
            return 0;
        }
        for (int i = 0; i < 30; i++) if (levels[mode * 30 + i].score == 0) return i;
        return 29;
    }
}
