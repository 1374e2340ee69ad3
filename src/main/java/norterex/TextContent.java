/*
 * Wraps a TextStreamFactory together with an encoding name and an optional line-separator
 * override. Static helpers read the repository config and gitattributes to decide the encoding,
 * line separators, textconv command and LFS state for a path. Each helper loads RepositoryConfig
 * itself and treats a GitException as no config, and most log attribute load failures and carry on
 * without attributes. forContent builds instances on a charset factory that reports encoding
 * errors. Readers and writers come from the delegate, while the separator writer set through
 * setLineSeparators takes precedence over the delegate's.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.eclipse.jgit.errors.CancelledException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Decorator for text providers. */
public final class TextContent implements TextCodec {

  private static final Logger log = LoggerFactory.getLogger("norterex.text.support");

  /**
   * Fallback for getEncoding when the repository config cannot be loaded or has no ENCODING entry.
   */
  @NotNull
  private static final String DEFAULT_ENCODING = AppProperties.DEFAULT_ENCODING;

  @NotNull private final TextStreamFactory delegate;
  @NotNull private final String encoding;
  /**
   * Null means the delegate supplies the separator writer.
   */
  @Nullable private LineSeparatorWriter lineSeparators;


  /**
   * Returns the ENCODING value from the repository config, or DEFAULT_ENCODING. A GitException
   * while loading the config is treated like a missing config.
   */
  @NotNull
  public static String getEncoding(@NotNull final ToolReference path, @NotNull final Settings repositorySettings) {
    final DiffSettings diffSettings = path.getDiffSettings();

    RepositoryConfig textSettings = null;
    try {
      textSettings = RepositoryConfig.load(diffSettings.getRootPath(), repositorySettings);
    } catch (GitException e) {
      // ignore
    }

    if (textSettings == null)
      return DEFAULT_ENCODING;

    final String encoding = textSettings.get(ConfigKey.ENCODING);
    if (encoding == null)
      return DEFAULT_ENCODING;
    return encoding;
  }

  public static TextContent forFile(@NotNull ToolReference toolRef, boolean readAttr,
      @NotNull Settings settings) {
    // A failed detection is logged and leaves null, which forContent turns into NATIVE.
    LineSeparators lineSeparators = null;

    try {
      lineSeparators = TextContent.detectLineSeparators(toolRef, readAttr, settings);
    } catch (IOException e) {
      log.error(e.getMessage());
    }

    return forContent(toolRef, lineSeparators, settings);
  }

  /**
   * The getEncoding value serves as both the stored encoding name and the charset. Encoding errors are
   * reported, not replaced.
   */
  public static TextContent forContent(@NotNull ToolReference toolRef, @Nullable LineSeparators lineSeparators,
      @NotNull Settings settings) {
    // Unknown separators fall back to NATIVE.
    if (lineSeparators == null)
      lineSeparators = LineSeparators.NATIVE;

    String encodingName = getEncoding(toolRef, settings);
    Charset encoding = IoUtil.toCharset(encodingName, log);
    return new TextContent(
        encodingName,
          new CharsetTextStreamFactory(
            encoding,
            LineSeparatorWriter.of(lineSeparators.getSeparator()),
            CodingErrorAction.REPORT));
  }

  @Nullable
  public static LineSeparators detectLineSeparators(@NotNull ToolReference path, boolean readAttr, @NotNull Settings settings) throws IOException {
    // Detects from the file on disk that the reference resolves to.
    return determineLineSeparators(path, ContentSource.ofFile(ToolReference.resolveFile(path)), readAttr, settings);
  }

  @Nullable
  public static LineSeparators determineLineSeparators(@NotNull ToolReference toolRef, @NotNull ContentSource content,
      boolean readAttr, @NotNull Settings settings) throws IOException {

    log.debug("determine line separators for " + toolRef + " (content=" + content + ")");

    DiffSettings diffSettings = toolRef.getDiffSettings();

    RepositoryConfig textSettings = null;
    try {
      textSettings = RepositoryConfig.load(diffSettings.getRootPath(), settings);
    } catch (GitException e) {
      // don't care
    }

    GitAttributes attributes = null;
    // Attributes are read only when readAttr is set, and they are matched case-insensitively only
    // if the loaded config says so.
    if (readAttr) {
      try {
        attributes = GitAttributes.load(
            toolRef.getDiffSettings().getRootPath(),
            toolRef.getPath(),
            textSettings != null && textSettings.isIgnoreCase());
      } catch (GitException ex) {
        log.warn(ex.getMessage());
      }
    }

    return resolveLineSeparators(toolRef.getPath(), content, attributes, textSettings);
  }

  @Nullable
  public static LineSeparators resolveLineSeparators(@NotNull RelativePath path, @NotNull ContentSource content,
      @Nullable GitAttributes attributes, @Nullable RepositoryConfig textSettings) throws IOException {

    log.debug("determine line separators for " + content + " (path=" + path + ")");

    LineSeparators lineSeparators = null;
    // The eol attribute wins outright. For example, eol=lf returns LF even when autocrlf is true,
    // because the later checks are never reached.
    if (attributes != null) {
      String eol = attributes.getEol(path);
      log.debug(" ... eol = " + eol);
      if ("lf".equals(eol))
        return LineSeparators.LF;
      if ("crlf".equals(eol))
        return LineSeparators.CRLF;

      // The cast assumes the attribute value holds a TextAttribute.
      TextAttribute text = (TextAttribute) attributes.getText(path).value;
      log.debug(" ... text = " + text);
      if (text != null) {
        // -text
        if (text == TextAttribute.FALSE)
          return null;

        // With text set, core.eol picks the result: lf gives LF, crlf gives CRLF, and any other
        // value gives NATIVE. The value can still be overridden below by autocrlf.
        if (textSettings != null) {
          String textEol = textSettings.getEol();
          if ("lf".equals(textEol))
            lineSeparators = LineSeparators.LF;
          else if ("crlf".equals(textEol))
            lineSeparators = LineSeparators.CRLF;
          else
            lineSeparators = LineSeparators.NATIVE;
        } else {
          lineSeparators = LineSeparators.NATIVE;
        }
      }

      log.debug(" ... attributes lineSeparators = " + lineSeparators);
    }

    // Without config, only the attribute-derived value can apply, and it is null when no text
    // attribute was set.
    if (textSettings == null) {
      log.debug(" ... config = null");
      return lineSeparators;
    }

    AutoCrlf autoCRLF = textSettings.getAutoCrlf();
    log.debug(" ... autoCrlf = " + autoCRLF);
    // autocrlf=true overrides a separator derived from the text attribute.
    if (autoCRLF == AutoCrlf.TRUE)
      return LineSeparators.CRLF;

    if (autoCRLF == AutoCrlf.INPUT) {
      TextAnalysis input = null;
      try {
        // The content is analyzed as UTF-8 regardless of the configured encoding. A missing file
        // gives null, and cancellation is not expected with ProgressContext.NONE, so it surfaces
        // as UnexpectedStateException.
        input = TextAnalysis.analyze(content,
            stream -> new InputStreamReader(stream, StandardCharsets.UTF_8),
            null,
            null,
          ProgressContext.NONE);
      } catch (NoSuchFileException e) {
        return null;
      } catch (CancelledException e) {
        throw new UnexpectedStateException(e);
      }

      lineSeparators = input.getLineSeparators();
      log.debug(" ... input = " + lineSeparators);
      return lineSeparators;
    }

    // With autocrlf false or unset, the result is whatever the attributes produced.
    log.debug(" ... final lineSeparators = " + lineSeparators);
    return lineSeparators;
  }

  @Nullable
  public static String convertForDiff(@NotNull ToolReference path, @NotNull Settings settings) throws IOException {
    DiffSettings diffSettings = path.getDiffSettings();

    RepositoryConfig textSettings = null;
    try {
      textSettings = RepositoryConfig.load(diffSettings.getRootPath(), settings);
    } catch (GitException e) {
      // don't care
    }

    GitAttributes attributes = null;
    // Unlike determineLineSeparators, attributes are always read here.
    try {
      attributes = GitAttributes.load(
          path.getDiffSettings().getRootPath(),
          path.getPath(),
          textSettings != null && textSettings.isIgnoreCase());
    } catch (GitException ex) {
      log.warn(ex.getMessage());
    }

    return convertText(path.getPath(), attributes, textSettings);
  }

  @Nullable
  public static LfsState getLfsState(@NotNull RelativePath path, @NotNull RepositoryContext repositoryContext)
      throws IOException {

    Path directory = repositoryContext.getRootPath();

    RepositoryConfig textSettings = null;
    try {
      textSettings = RepositoryConfig.load(directory, repositoryContext.getSettings());
    } catch (GitException e) {
      // don't care
    }

    GitAttributes attributes = null;
    try {
      attributes = GitAttributes.load(
          directory,
          path,
          textSettings != null && textSettings.isIgnoreCase());
    } catch (GitException ex) {
      log.warn(ex.getMessage());
    }


    // Without attributes no LFS state can be known.
    if (attributes == null)
      return null;

    LfsState lfsState = attributes.getLfsState(path);
    if (lfsState == null)
      return null;

    // look up the LFS attributes in each source in turn
    LfsAttributes lfsAttributes = TreeReader.getLfsAttributes(
        path,
        AttributeSource.WORKING_TREE, repositoryContext);
    // Sources are tried in order: working tree, index, HEAD, then remote. The first non-null
    // result is used.
    if (lfsAttributes == null)
      lfsAttributes = TreeReader.getLfsAttributes(path, AttributeSource.INDEX, repositoryContext);
    if (lfsAttributes == null)
      lfsAttributes = TreeReader.getLfsAttributes(path, AttributeSource.HEAD, repositoryContext);
    if (lfsAttributes == null)
      lfsAttributes = TreeReader.getLfsAttributes(path, AttributeSource.REMOTE, repositoryContext);
    // An LFS-tracked path with no LFS attributes in any source, or with a filter the LFS config
    // does not support, is reported as expected, which becomes the label "should be LFS Object".
    if (lfsAttributes == null)
      return LfsState.expected;
    if (!LfsSupport.isSupported(
          lfsAttributes.getFilter(),
          repositoryContext.getLfsConfig()))
      return LfsState.expected;

    return lfsState;
  }


  /**
   * Instances are created only through forContent.
   */
  private TextContent(@NotNull String encoding, @NotNull TextStreamFactory delegate) {
    this.encoding = encoding;
    this.delegate = delegate;
  }

  @Override
  @NotNull
  public Reader createReader(@NotNull InputStream input) throws IOException {
    return delegate.createReader(input);
  }

  @Override
  @NotNull
  public Writer createWriter(@NotNull OutputStream output) throws IOException {
    return delegate.createWriter(output);
  }

  @Override
  public LineSeparatorWriter supplyLineSeparatorWriter() {
    // The override set through setLineSeparators wins, and passing null there restores the
    // delegate's writer.
    return lineSeparators != null ? lineSeparators : delegate.supplyLineSeparatorWriter();
  }

  @Override
  @NotNull
  public String getEncodingName() {
    return this.encoding;
  }

  public void setLineSeparators(@Nullable LineSeparatorWriter lineSeparators) {
    this.lineSeparators = lineSeparators;
  }


  @Nullable
  private static String convertText(@NotNull RelativePath path,
      @Nullable GitAttributes attributes, @Nullable RepositoryConfig textSettings) throws IOException {
    // Returns null when the attributes, the diff driver or the config is missing.
    if (attributes == null)
      return null;

    String diffDriver = attributes.getDiffDriver(path);
    if (diffDriver == null)
      return null;

    if (textSettings == null)
      return null;

    // Example: a path with diff=pdf reads diff.pdf.textconv. JGit returns null when that key is
    // unset.
    return textSettings.getConfig().getString("diff", diffDriver, "textconv");
  }
}
