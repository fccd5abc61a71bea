/*
 * Reads jar resources /res/<id> as bytes into a static Hashtable keyed by Integer id. getIds
 * parses a group resource into its member ids, load reads each member into the cache and counts
 * progress, and get decodes a cached entry as UTF-8 text. Only load fills the cache, so get and
 * bytes return null for any id not loaded since the last init, and unload drops one entry.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/** Resource cache: every resource id is the file /res/&lt;id&gt; in the jar. */
public final class TextLookup {
    /** Resources read by the current load() */
    public static int progress;
    public static boolean loading;
    private static Hashtable cache = new Hashtable();

    public static void init() {
        cache = new Hashtable();
        progress = 0;
    }

    /** The member ids of a group: whitespace-separated numbers. */
    public static int[] getIds(int group) {
        // The group list is read straight from the jar and is not cached.
        String s = text(read(group));
        Vector ids = new Vector();
        int i = 0;
        // Any char at or below a space separates ids, so "3 17\n4" yields {3, 17, 4}.
        while (i < s.length()) {
            while (i < s.length() && s.charAt(i) <= ' ') i++;
            int start = i;
            while (i < s.length() && s.charAt(i) > ' ') i++;
            if (i > start) ids.addElement(s.substring(start, i));
        }
        int[] out = new int[ids.size()];
        for (int j = 0; j < out.length; j++) out[j] = Integer.parseInt((String) ids.elementAt(j));
        return out;
    }

    public static void load(int[] ids) {
        progress = 0;
        for (int i = 0; i < ids.length; i++) {
            // A repeated id is read again and overwrites its entry, but it still counts in
            // progress.
            cache.put(new Integer(ids[i]), read(ids[i]));
            progress++;
        }
    }

    public static String get(int id) {
        byte[] b = bytes(id);
        return b == null ? null : text(b);
    }

    public static void unload(int id) {
        cache.remove(new Integer(id));
    }

    static byte[] bytes(int id) {
        return (byte[]) cache.get(new Integer(id));
    }

    private static String text(byte[] b) {
        try {
            return new String(b, "UTF-8");
        } catch (IOException e) {
            return new String(b);
        }
    }

    private static byte[] read(int id) {
        InputStream in = TextLookup.class.getResourceAsStream("/res/" + id);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int r;
            while ((r = in.read(buf)) > 0) out.write(buf, 0, r);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("resource " + id + ": " + e);
        }
    }
}
