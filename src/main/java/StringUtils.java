/*
 * Text helpers: copying a Vector into a String array, and filling placeholders with a plain
 * left-to-right substring replace.
 */
import java.util.Vector;

public final class StringUtils {
    public static String[] toArray(Vector v) {
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    /** Puts args[i] in place of each "{i}". */
    public static String format(String pattern, String[] args) {
        // Placeholders are filled in index order, so format("L{0}", {"3"}) gives "L3", and an
        // argument that itself contains "{1}" gets filled by the next pass.
        for (int i = 0; i < args.length; i++) pattern = replace(pattern, "{" + i + "}", args[i]);
        return pattern;
    }

    /** Replaces every occurrence of from. */
    public static String replace(String s, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int start = 0, at;
        while ((at = s.indexOf(from, start)) != -1) {
            sb.append(s.substring(start, at)).append(to);
            start = at + from.length();
        }
        return sb.append(s.substring(start)).toString();
    }
}
