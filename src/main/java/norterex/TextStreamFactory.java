package norterex;

/**
 * Reads and writes a file's text: its decoding, its encoding and the line separators to write.
 */
public interface TextStreamFactory extends ReaderFactory, WriterFactory {
    LineSeparatorWriter supplyLineSeparatorWriter();
}
