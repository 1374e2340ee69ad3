/*
 * Parses a git-style config file into a list of ConfigEntry objects, one per logical line, keeping
 * leading whitespace and trailing comment text next to section, subsection, name and value. read
 * pulls logical lines with readBytes and walks each line's bytes through a ByteBuffer. It hands
 * group headers to readSection and readQuoted, and name/value pairs to readKey and readValue.
 * Those two share a ParseState, so a comment start found inside them sends the rest of the line
 * into the entry's comment. Pairs in an include or includeif section go to processInclude, which
 * parses the target with a new parser one level deeper and splices its entries in ahead of the
 * include entry.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds one source plus the include context it was reached through: depth counts include nesting,
 * parent is the including source (null at the top) and condition is the include condition in
 * force. Both parent and condition are passed to ConfigEntry.parse for every entry, and readOnly
 * is only copied into the resulting state.
 */
class ConfigFileParser {
    @NotNull
    private final ConfigSource source;
    private final int depth;
    @Nullable
    private final ConfigSource parent;
    @Nullable
    private final IncludeCondition condition;
    private final boolean readOnly;

    ConfigFileParser(@NotNull ConfigSource source, int depth, @Nullable ConfigSource parent, @Nullable IncludeCondition condition, boolean readOnly) {
        this.source = source;
        this.depth = depth;
        this.parent = parent;
        this.condition = condition;
        this.readOnly = readOnly;
    }

    /**
     * Returns the entries in file order, with included files expanded in place. A missing file
     * (NoSuchFileException) gives an empty state instead of an error. The depth check runs before
     * the stream is taken, which stops endless include loops such as a file that includes itself.
     */
    final NativeConfigFileState read() throws IOException, ConfigSourceException {
        if (depth > 128) {
            throw ConfigSourceException.create(source.getName(), null, "Too many recursions; circular includes in config file(s)?");
        }

        boolean hasIncludes = false;

        try (InputStream stream = new BufferedInputStream(source.takeStream())) {
            List<ConfigEntry> entries = new ArrayList<>();

            // Section and subsection carry over from the last header to every following pair until
            // the next header replaces them.
            String section = null;
            String subsection = null;

            boolean start = true;
            int nextLine = 1;
            while (true) {
                byte[] bytes = readBytes(stream, start);
                // The line this entry starts on in its own file; included entries are not counted.
                int lineNo = nextLine;
                // Counting every newline in the logical line, continuation lines included, keeps
                // the next entry's number right: a line ending in backslash-newline plus one more
                // physical line advances nextLine by 2.
                for (byte b : bytes) {
                    nextLine += b == '\n' ? 1 : 0;
                }

                // Any line readBytes returns holds at least one byte, so an empty array means end
                // of input.
                if (bytes.length == 0) {
                    return new NativeConfigFileState(entries, hasIncludes, readOnly);
                }

                ConfigEntry entry = ConfigEntry.parse(bytes, parent, condition);
                // Starts empty so the loop below can append each leading whitespace character to
                // it.
                entry.leadingWhitespace = "";
                entries.add(entry);
                ByteBuffer buffer = ByteBuffer.wrap(bytes);

                boolean leadingWhitespace = true;
                boolean groupHeader = false;
                // Made fresh for each line, so comment mode never spills into the next logical
                // line.
                ParseState state = new ParseState(false);

                while (buffer.hasRemaining()) {
                    char c = (char) buffer.get();
                    if (c == '\n') {
                        break;
                    }

                    // Leading whitespace, such as a tab before a key, is stored on the entry and
                    // kept out of the parse.
                    if (leadingWhitespace && !state.isComment() && Character.isWhitespace(c)) {
                        entry.leadingWhitespace += c;
                        continue;
                    } else {
                        leadingWhitespace = false;
                    }

                    // Once set, comment mode holds for the rest of the line, and every later byte
                    // goes to entry.comment, including quotes and backslashes.
                    if (c == ';' || c == '#') {
                        state.setComment(true);
                    }

                    // After a group header, whitespace is gathered into the comment together with
                    // any comment text, so `[core]  # x` keeps '  # x' there.
                    if (state.isComment() || Character.isWhitespace(c) && groupHeader) {
                        // Comment or whitespace after a group header.

                        if (entry.comment == null) {
                            entry.comment = new ByteArrayOutputStream();
                        }
                        entry.comment.write(c);
                        continue;
                    } else if (c == '[') {
                        // New group.

                        section = readSection(buffer, lineNo);
                        // readSection only returns after pushing back either ']' or the opening
                        // quote of a subsection, so next is one of those two here.
                        char next = (char) buffer.get();

                        if (next == '"') {
                            // Subsection.

                            subsection = readQuoted(buffer, lineNo);
                            // readQuoted also returns when the bytes run out before a closing
                            // quote; this check turns that case into the unexpected-end error.
                            if (buffer.remaining() == 0) {
                                throw unexpectedEnd();
                            }
                            next = (char) buffer.get();
                        } else {
                            subsection = null;
                        }

                        // After a subsection, the closing bracket must follow the quote directly,
                        // so `[a "b" ]` fails here.
                        if (next != ']') {
                            throw ConfigSourceException.create(source.getName(), lineNo, "Bad group header");
                        }

                        // The header line becomes its own entry, and groupHeader sends any
                        // following whitespace on this line to the comment.
                        entry.section = section;
                        entry.subsection = subsection;
                        groupHeader = true;
                        continue;
                    }

                    // New name/value pair

                    entry.comment = null;
                    // Drops whitespace gathered after a header on the same line, so `[core] x = 1`
                    // gives an entry with no comment. Pushing c back lets readKey see the first
                    // character of the name.
                    unread(buffer, c);
                    entry.section = section;
                    entry.subsection = subsection;
                    // readKey and readValue share state. If either switches comment mode on, the
                    // remaining bytes of the line, starting with the whitespace before the marker,
                    // go to entry.comment in the next iterations of this loop.
                    entry.name = readKey(buffer, lineNo, state);

                    if (entry.name.endsWith("\n")) {
                        // Fix old-style property, end-of-line terminated without "=".

                        entry.name = entry.name.substring(0, entry.name.length() - 1);
                        entry.value = "";
                    } else {
                        entry.value = readValue(buffer, lineNo, state);
                    }

                    // The loop then carries on over the same line to pick up any trailing comment;
                    // pairs outside include sections leave hasIncludes unchanged.
                    hasIncludes |= processInclude(entries, source, entry, lineNo);
                }

                start = false;
            }
        } catch (NoSuchFileException e) {
            // A missing file, whether reported by takeStream or while reading, gives an empty
            // entry list.
            return new NativeConfigFileState(Collections.emptyList(), hasIncludes, readOnly);
        }
    }

    /**
     * Returns true for each include or includeif path entry, whether or not the target source
     * exists, and false for pairs in other sections. Section names match ignoring case. An
     * includeif without a subsection gets no condition of its own, so it acts like a plain
     * include.
     */
    private boolean processInclude(@NotNull List<ConfigEntry> entries, @NotNull ConfigSource source,
                                   @NotNull ConfigEntry entry, int lineNo) throws IOException, ConfigSourceException {
        if (entry.section == null) {
            return false;
        }

        IncludeCondition condition;
        if (entry.section.equalsIgnoreCase("include")) {
            condition = null;
        } else if (entry.section.equalsIgnoreCase("includeif")) {
            // source.includeIf turns the subsection text into a condition and may reject it with
            // the line number.
            condition = entry.subsection != null ? source.includeIf(entry.subsection, lineNo) : null;
        } else {
            return false;
        }
        // An include within a conditionally included file holds only under that condition too.
        IncludeCondition inner = condition;
        // With no condition of its own, the include reuses the outer one; otherwise both must
        // match for the same GitDir. inner exists because an anonymous class can only capture
        // effectively final locals, and condition is reassigned.
        if (this.condition != null) {
            condition = inner == null ? this.condition : new IncludeCondition() {
                @Override
                public boolean matches(@NotNull GitDir gitDir) {
                    return ConfigFileParser.this.condition.matches(gitDir) && inner.matches(gitDir);
                }
            };
        }

        String path = entry.value;
        // Only a key named path (any case) with a value loads a file; any other key in an include
        // section, such as `[include] file = x`, reaches the error below.
        if (entry.name != null && entry.name.equalsIgnoreCase("path") && path != null) {
            ConfigSource includeSource = source.include(path, lineNo);
            // A null source from include skips loading but still counts as an include.
            if (includeSource != null) {
                // The child parser gets depth + 1, this source as parent and the combined
                // condition, and its read expands its own includes recursively.
                NativeConfigFileState file = new ConfigFileParser(includeSource, depth + 1, source, condition, readOnly).read();
                // Inserting at the index that indexOf reports for the include entry places the
                // included entries ahead of it in the list.
                entries.addAll(entries.indexOf(entry), file.entries);
            }
            return true;
        }

        throw ConfigSourceException.create(source.getName(), lineNo, "Invalid include in config file: '" + entry + "'");
    }

    /**
     * Reads a section name made of letters, digits, '.' and '-', leaving the stop character unread
     * for read(). `[core]` returns 'core' with ']' next; `[remote "o"]` returns 'remote' with the
     * quote next, after skipping the spaces or tabs. Running out of bytes before either throws
     * unexpectedEnd.
     */
    private String readSection(ByteBuffer buffer, int lineNo) throws ConfigSourceException {
        StringBuilder sb = new StringBuilder();

        while (true) {
            if (buffer.remaining() == 0) {
                throw unexpectedEnd();
            }

            char c = (char) buffer.get();
            if (c == ']') {
                unread(buffer, c);
                break;
            }

            // Whitespace ends the name, and only more spaces or tabs and then a quote may follow,
            // so `[a b]` is rejected.
            if (c == ' ' || c == '\t') {
                while (true) {
                    if (buffer.remaining() == 0) {
                        throw unexpectedEnd();
                    }
                    c = (char) buffer.get();
                    if ('"' == c) {
                        unread(buffer, c);
                        break;
                    }
                    if (' ' != c && '\t' != c) {
                        throw ConfigSourceException.create(source.getName(), lineNo, "Bad section entry '" + sb + "'");
                    }
                }
                break;
            }

            if (Character.isLetterOrDigit(c) || '.' == c || '-' == c) {
                sb.append(c);
            } else {
                throw ConfigSourceException.create(source.getName(), lineNo, "Bad section entry '" + sb + "'");
            }
        }

        return sb.toString();
    }

    /**
     * Reads a key up to '=', which is consumed. Spaces or tabs after the name may only lead to
     * '=', the end of input, a comment or the end of line. In the last two cases the position is
     * moved back to a whitespace byte and comment state is set, so the rest of the line lands in
     * the entry's comment. A name that ends at the newline gets a trailing "\n" as a marker for the
     * caller, and the newline itself stays unread.
     */
    private String readKey(ByteBuffer buffer, int lineNo, ParseState state) throws ConfigSourceException {
        StringBuilder sb = new StringBuilder();

        while (true) {
            if (buffer.remaining() == 0) {
                break;
            }

            char c = (char) buffer.get();
            if (c == '=') {
                break;
            }

            if (c == ' ' || c == '\t') {
                while (true) {
                    if (buffer.remaining() == 0) {
                        return sb.toString();
                    }
                    c = (char) buffer.get();
                    if ('=' == c) {
                        return sb.toString();
                    }
                    if (';' == c || '#' == c || '\n' == c) {
                        break;
                    }
                    if (' ' != c && '\t' != c) {
                        throw ConfigSourceException.create(source.getName(), lineNo, "Bad entry delimiter");
                    }
                }
                // Pushing back the terminator and then one whitespace byte leaves that whitespace
                // as the first comment byte for read(). In the newline case the key gets no "\n"
                // marker, so readValue still runs and returns an empty value.
                unread(buffer, c);
                skipWhitespace(buffer);
                state.setComment(true);
                break;
            }

            // Only letters, digits and '-' are allowed, so a name containing '.' or '_' is
            // rejected, with the part read so far in the message.
            if (Character.isLetterOrDigit(c) || c == '-') {
                sb.append(c);
            } else if ('\r' == c && buffer.hasRemaining() && buffer.get(buffer.position()) == '\n') {
                // the CR of a CRLF line end
            } else if ('\n' == c) {
                unread(buffer, c);
                sb.append(c);
                break;
            } else {
                throw ConfigSourceException.create(source.getName(), lineNo, "Bad entry name: '" + sb + c + "'");
            }
        }

        return sb.toString();
    }

    /**
     * Reads a subsection name up to the closing quote, which is consumed. A backslash makes the
     * next byte literal, so `\"` gives '"' and `\x` gives 'x'. Bytes are gathered raw and decoded
     * as UTF-8 at the end, so multibyte names survive the per-byte char casts.
     */
    private String readQuoted(ByteBuffer buffer, int lineNo) throws ConfigSourceException {
        ByteArrayOutputStream sb = new ByteArrayOutputStream();

        while (buffer.remaining() != 0) {
            char c = (char) buffer.get();

            if ('\n' == c) {
                throw ConfigSourceException.create(source.getName(), lineNo, "Newline in quotes not allowed");
            }

            if ('\\' == c) {
                if (!buffer.hasRemaining()) {
                    throw ConfigSourceException.create(source.getName(), lineNo, "End of file in escape");
                }
                c = (char) buffer.get();

                sb.write(c);
                continue;
            }

            if (c == '"') {
                break;
            }

            sb.write(c);
        }

        return sb.toString(StandardCharsets.UTF_8);
    }

    @Nullable
    private String readValue(ByteBuffer buffer, int lineNo, ParseState state) throws IOException, ConfigSourceException {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        ByteArrayOutputStream whitespace = null;
        boolean inQuotes = false;
        boolean lineStart = true;

        while (buffer.remaining() != 0) {
            char c = (char) buffer.get();

            if (c == '\n') {
                if (inQuotes) {
                    throw ConfigSourceException.create(source.getName(), lineNo, "Newline in quotes not allowed");
                }
                unread(buffer, c);
                break;
            }

            // skipWhitespace moves back onto the space before the marker, if there is one, so that
            // space starts the comment text.
            if (!inQuotes && (c == ';' || c == '#')) {
                unread(buffer, c);
                skipWhitespace(buffer);
                state.setComment(true);
                break;
            }

            if (Character.isWhitespace(c)) {
                if (!lineStart) {
                    if (whitespace == null) {
                        whitespace = new ByteArrayOutputStream();
                    }
                    whitespace.write(c);
                }
                continue;
            }
            lineStart = false;

            if (whitespace != null) {
                value.write(whitespace.toByteArray());
                whitespace = null;
            }

            // Accepted escapes are \" \\ \b \n \t, plus a backslash before LF or CRLF, which joins
            // the next physical line with nothing inserted.
            if (c == '\\') {
                if (buffer.remaining() == 0) {
                    throw ConfigSourceException.create(source.getName(), lineNo, "End of file in escape");
                }
                c = (char) buffer.get();

                switch (c) {
                    case '"':
                        value.write('"');
                        continue;

                    case '\\':
                        value.write('\\');
                        continue;

                    case 'b':
                        value.write('\b');
                        continue;

                    case 'n':
                        value.write('\n');
                        continue;

                    case 't':
                        value.write('\t');
                        continue;

                    case '\n':
                        continue;

                    // A CR not followed by LF is pushed back and then reported as a bad escape by
                    // falling through to default.
                    case '\r':
                        if (buffer.hasRemaining()) {
                            char next = (char) buffer.get();
                            if (next == '\n') {
                                continue;
                            }
                            unread(buffer, next);
                        }

                        // fall through

                    default:
                        throw ConfigSourceException.create(source.getName(), lineNo, "Bad escape: "
                                + (Character.isAlphabetic(c) ? "\\" + c : escapeChar(c)));
                }
            }

            if ('"' == c) {
                inQuotes = !inQuotes;
                continue;
            }

            // write keeps only the low byte of c, undoing the sign extension of the char cast, so
            // UTF-8 bytes reach the final decode unchanged.
            value.write(c);
        }

        return value.size() > 0 ? value.toString(StandardCharsets.UTF_8) : "";
    }

    /**
     * Unlike the other parse errors, this one carries no line number.
     */
    private ConfigSourceException unexpectedEnd() {
        return ConfigSourceException.create(source.getName(), null, "Unexpected end of config file");
    }

    /**
     * Reads one logical line, including its newline. A newline after an odd number of backslashes
     * outside a comment does not end the line, and a CR after such a backslash keeps the escape
     * pending, so backslash-CRLF continues too. At end of input it returns whatever was read, which
     * is empty when nothing was left.
     */
    private static byte[] readBytes(InputStream stream, boolean start) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        boolean escaped = false;
        boolean quoted = false;
        boolean comment = false;
        while (true) {
            int num = stream.read();
            if (num == -1) {
                break;
            }

            bos.write(num);
            if (num == '\r' && escaped) {
                continue;
            }

            if (num == '\n' && !escaped) {
                break;
            } else if (num == '\\' && !comment) {
                escaped = !escaped;
            } else {
                // A comment starts at an unquoted ';' or '#' and lasts for the rest of the line;
                // quoted flips on each unescaped '"'.
                comment |= !quoted && (num == ';' || num == '#');
                quoted ^= !escaped && num == '"';
                escaped = false;
            }
        }

        byte[] bytes = bos.toByteArray();
        // start is true only for the first call, so the mark is stripped only at the beginning of
        // the file.
        if (start && bytes.length >= 3 && bytes[0] == -17 && bytes[1] == -69 && bytes[2] == -65) {
            // Skip the UTF-8 byte order mark.

            bytes = Arrays.copyOfRange(bytes, 3, bytes.length);
        }
        return bytes;
    }

    /**
     * Steps back one byte. Assert.isTrue checks that the byte there equals c, so callers may only
     * push back the byte they just took.
     */
    private static void unread(ByteBuffer buffer, char c) {
        byte b = (byte) c;
        int i = buffer.position() - 1;
        Assert.isTrue(buffer.get(i) == b);
        buffer.position(i);
    }

    /**
     * Moves back at most one byte, and only onto whitespace; at position 0 it does nothing.
     */
    private static void skipWhitespace(ByteBuffer buffer) {
        int i = buffer.position() - 1;
        if (i < 0) {
            return;
        }

        char c = (char) buffer.get(i);
        if (Character.isWhitespace(c)) {
            buffer.position(i);
        }
    }

    /**
     * The result is backslash-u followed by at least four lowercase hex digits.
     */
    private static String escapeChar(int c) {
        return String.format("\\u%04x", c);
    }
}
