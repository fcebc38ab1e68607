package unnamed;

// integer arithmetic on a formula whose names are already numbers: "5*10+100" -> "150"
public final class StringDecoder {
    /**
     * Shared static state, so evaluate is not reentrant and must not run on two threads at once.
     */
    private static String text;
    private static int pos;

    public static String evaluate(String expr) {
        text = expr;
        pos = 0;
        return String.valueOf(sum());
    }

    /**
     * Left-associative: "10-3-2" is 5.
     */
    private static int sum() {
        int value = product();
        while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
            if (text.charAt(pos++) == '+') {
                value += product();
            } else {
                value -= product();
            }
        }
        return value;
    }

    private static int product() {
        int value = factor();
        while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/' || text.charAt(pos) == '%')) {
            char op = text.charAt(pos++);
            int right = factor();
            value = op == '*' ? value * right : op == '/' ? value / right : value % right;
        }
        return value;
    }

    /**
     * No spaces are allowed. Unary minus binds tighter than '/', and int division truncates, so
     * "-7/2" gives -3. The character after a parenthesised sum is skipped without checking that it
     * is ')'.
     */
    private static int factor() {
        if (text.charAt(pos) == '-') {
            pos++;
            return -factor();
        }
        if (text.charAt(pos) == '(') {
            pos++;
            int value = sum();
            pos++;
            return value;
        }
        int start = pos;
        while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9') {
            pos++;
        }
        return NumberParser.parse(text.substring(start, pos));
    }
}
