import java.util.Hashtable;

/** The help and about texts by key, read when the class is first used (after the main group is loaded). */
public final class Game_TST_2P {
    public static final String aboutKey = "about";
    public static final String controlsKey = "controls";
    public static final String rulesKey = "rules";
    public static final String scoringKey = "scoring";
    public static final String tipsKey = "tips";
    public static Hashtable texts = new Hashtable();

    static {
        texts.put(aboutKey, TextLookup.get(570360502));
        texts.put(controlsKey, TextLookup.get(570360503));
        texts.put(rulesKey, TextLookup.get(570360504));
        texts.put(scoringKey, TextLookup.get(570360505));
        texts.put(tipsKey, TextLookup.get(570360506));
    }
}
