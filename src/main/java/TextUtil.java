import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Text helpers that CLDC lacks: splitting on a separator, zero padding, and reading a bundled
 * resource as UTF-8 text.
 */
public class TextUtil {

    /**
     * Returns the pieces between separators, in order. A separator at the very end adds no empty
     * last piece, so a file ending in a line break gives one piece a line.
     */
    public static String[] split(String text, String separator) {
        Vector pieces = new Vector();
        int start = 0;
        int end;

        while ((end = text.indexOf(separator, start)) != -1) {
            pieces.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        if (start < text.length()) {
            pieces.addElement(text.substring(start));
        }

        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    /**
     * Left-pads number with "0" up to width characters; a longer number is returned as is.
     */
    public static String padNumber(String number, int width) {
        StringBuffer padded = new StringBuffer();
        for (int i = number.length(); i < width; i++) {
            padded.append('0');
        }
        return padded.append(number).toString();
    }

    /**
     * Returns the resource's whole text read as UTF-8, or the literal "" when it is missing or
     * unreadable, since callers compare the result with "" by reference.
     */
    public String readEncoded(String resourceName) {
        try {
            InputStream iStrm = getClass().getResourceAsStream(resourceName);
            if (iStrm == null) {
                return "";
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];
            int count;
            while ((count = iStrm.read(chunk)) > 0) {
                bytes.write(chunk, 0, count);
            }
            iStrm.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the length characters of the resource's text that begin at character start, fewer
     * at its end, or the literal "" when the text is missing or ends before start.
     */
    public String readEncodedSection(String resourceName, int start, int length) {
        String text = readEncoded(resourceName);
        if (start >= text.length()) {
            return "";
        }
        return text.substring(start, Math.min(start + length, text.length()));
    }
}
