/** Title and body of the loading screen (state 24). */
public final class LoadingScreen {
    public static String title;
    public static String body;

    public static void prepare(int kind, String text) {
        title = TextLookup.get(570360422);
        body = text;
    }
}
