package app.text;

public class TextBuilder {
    /**
     * Returns a builder already holding txt, so callers can chain further appends onto it.
     */
    public static StringBuilder newBuilder(String txt) {
        return new StringBuilder().append(txt);
    }
}
