package unnamed;

/**
 * Builds error messages without String.format: each "%s" in the template takes the next
 * argument, and arguments left over are appended, so ("Bad offset ", 12) gives "Bad offset 12".
 */
public final class Messages {

    private Messages() {
    }

    public static String format(String template, Object... args) {
        StringBuilder sb = new StringBuilder(String.valueOf(template));
        int argIndex = 0;
        int pos = 0;
        while (args != null && argIndex < args.length && (pos = sb.indexOf("%s", pos)) != -1) {
            String arg = String.valueOf(args[argIndex++]);
            sb.replace(pos, pos + 2, arg);
            pos += arg.length();
        }
        while (args != null && argIndex < args.length) {
            sb.append(args[argIndex++]);
        }
        return sb.toString();
    }
}
