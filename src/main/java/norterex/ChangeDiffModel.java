/*
 * Builds the per-change diff data shown in a changes view. For each change it takes the old and
 * new content and, when a textconv command is configured, may replace both with that command's
 * output. It then works out the line separators, the encoding, a file-mode label and an LFS label,
 * and passes all of these to createChangeData, whose callback wraps them in a ChangeData. Saving
 * goes through saveTextContent, which hands saveContent a deferred builder that runs
 * buildChangeData with the skipCheck flag saveContent supplies. getContentData and createSaver
 * cast the DiffContent to IndexedDiffContent, so any other content type fails with
 * ClassCastException.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.errors.CancelledException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.util.Holder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeDiffModel extends AbstractDiffModel {

  /**
   * Passed to every buildChangeData call that saveTextContent triggers.
   */
  @NotNull
  final DiffPreferences preferences;

  /**
   * Read once when the class loads and handed to every ChangeDiffState this model creates.
   */
  private static final int innerChangesRecalcLimit =
      AppProperties.getInt("changesview.innerChangesRecalcOnTheFlyLimit", 0, Integer.MAX_VALUE, 1024);


  public ChangeDiffModel(@NotNull List changes, @NotNull DiffPreferences preferences,
      @NotNull ChangeHandler handler, @NotNull DiffListener listener) {
    super(changes, handler, listener);

    this.preferences = preferences;
  }

  @Override
  protected DiffState newDiffState(boolean disposed, @NotNull ConverterProvider convertorProvider) {
    // The disposed flag passes straight through, and convertorProvider is not used here.
    return new ChangeDiffState(disposed, this, innerChangesRecalcLimit);
  }

  @NotNull
  public ContentData getContentData(@NotNull DiffContent content) {
    IndexedDiffContent indexedContent = (IndexedDiffContent) content;
    // Requires that the indexed content carries a ChangeData; otherwise the cast throws.
    return ((ChangeData) indexedContent.getData()).contentData;
  }

  @NotNull
  public ContentSaver createSaver(DiffContent content, boolean recalc) {
    logger.info("Preparing to save contents " + content);
    IndexedDiffContent indexedContent = (IndexedDiffContent) content;
    return new ChangeContentSaver(this, indexedContent, recalc);
  }

  boolean saveTextContent(@Nullable ChangeContents change, @Nullable ContentData newData, ContentState oldData,
      @Nullable Checksum oldChecksum, @NotNull ProgressContext context, RepositoryContext repositoryContext,
      @NotNull ExecutionContext gitExecutor, boolean monitor)
      throws IOException, CancelledException {

    // When newData is null, saveContent gets no builder at all; otherwise buildChangeData runs
    // only when saveContent invokes the lambda with its own skipCheck value.
    return saveContent(newData != null
        ? skipCheck -> buildChangeData(change, newData, context, repositoryContext, gitExecutor, this.preferences, skipCheck)
        : null, oldData, oldChecksum, monitor, false, context);
  }

  @NotNull
  private static List toList(SupportDefinitions supportDefinition) {
    // Converts the entries in index order through TextConverters.create; a definition of size zero
    // yields an empty list.
    List result = new ArrayList<>();
    int count = supportDefinition.size();

    for (int i = 0; i < count; i++) {
      result.add(TextConverters.create(supportDefinition.get(i)));
    }

    return result;
  }

  /**
   * Null when change is null or both sides are absent. GitException is rethrown wrapped in
   * IOException.
   */
  @Nullable
  static ChangeData buildChangeData(@Nullable ChangeContents change, @NotNull ContentData content,
      @NotNull ProgressContext context, RepositoryContext repositoryContext, ExecutionContext gitExecutor, @NotNull DiffPreferences preferences, boolean skipCheck)
      throws IOException, CancelledException {

    try {
      final DiffSettings diffSettings = content.getDiffSettings();
      final RelativePath file = content.getPath();

      // Settings and path are read from content before this check, so content must be non-null
      // even when change is null.
      if (change == null) {
        return null;
      }

      ContentSource oldContent = change.oldContent;
      ContentSource newContent = change.newContent;
      boolean oldContentBinary = change.oldBinary;
      boolean newContentBinary = change.newBinary;

      if (oldContent == null && newContent == null)
        return null;

      final FileToolReference path = new FileToolReference(diffSettings, file);
      final Settings userSettings = gitExecutor.getCommandRunner().getSettings();

      // The textconv command comes from the diff driver that the path's gitattributes select; a
      // null value means no conversion.
      final String textconv = TextContent.convertForDiff(path, userSettings);

      if (textconv != null) {
        logger.info("Applying textconv '" + textconv + "'");
        final ContentSource convertedOld = runTextconv(oldContent, file.getName(), textconv, gitExecutor, context);
        final ContentSource convertedNew = runTextconv(newContent, file.getName(), textconv, gitExecutor, context);
        // The converted pair is used only if every side that exists converted successfully. For
        // example, if the old side exists but its textconv run returned null, both sides keep
        // their raw content and binary flags, so one side is never compared in converted form
        // against the other in raw form. Once accepted, both sides count as text.
        if ((oldContent == null || convertedOld != null) && (newContent == null || convertedNew != null)) {
          oldContent = convertedOld;
          newContent = convertedNew;
          oldContentBinary = false;
          newContentBinary = false;
        }
      }

      final LineSeparators otherExpectedEol;
      final LineSeparators expectedEol;
      final LineSeparators detectedEol;
      final LineSeparators defaultEol;
      // For working-tree changes the separators are detected from the new content, or from the old
      // content when the new side is absent. A DecodingException leaves detection unknown (null).
      if (change.inWorkingTree) {
        LineSeparators lineSeparators;
        try {
          lineSeparators = TextContent.determineLineSeparators(
              path,
              newContent != null ? newContent : Checks.notNull(oldContent),
              true,
              repositoryContext.getSettings());
        } catch (DecodingException ex) {
          lineSeparators = null;
        }
        detectedEol = lineSeparators;
        // A detected CRLF makes LF the default; any other detection leaves no default.
        if (detectedEol == LineSeparators.CRLF)
          defaultEol = LineSeparators.LF;
        else
          defaultEol = null;
        otherExpectedEol = null;
        expectedEol = detectedEol;
      } else {
        // For changes outside the working tree, LF is assumed for both the detected and the
        // default separator, and no separator is expected.
        detectedEol = LineSeparators.LF;
        defaultEol = LineSeparators.LF;
        otherExpectedEol = null;
        expectedEol = null;
      }

      // The getEncoding value is used as the charset for reading and writing both sides, and the writer
      // reports unmappable characters.
      final String encodingName = TextContent.getEncoding(path, userSettings);
      final Charset encoding = IoUtil.toCharset(encodingName, logger);

      // InputStreamReader with a Charset replaces malformed input rather than failing, so reading
      // stays lenient even though writing is strict.
      final ReaderFactory readerFactory = stream -> new InputStreamReader(stream, encoding);
      final WriterFactory writerFactory = stream -> IoUtil.createWriter(encoding, CodingErrorAction.REPORT, stream);

      String modeDiff = describeModeChange(path, change, repositoryContext);

      // Each side gets its own TextSupport instance, and each instance is passed twice to
      // createChangeData.
      TextSupport oldTextSupport = new TextSupport(readerFactory, writerFactory, CodingErrorAction.REPORT);
      TextSupport newTextSupport = new TextSupport(readerFactory, writerFactory, CodingErrorAction.REPORT);

      // A Holder is used so the callback below can update the state. The state is looked up only
      // for working-tree changes and is otherwise null.
      Holder lfsState = new Holder(change.inWorkingTree
          ? TextContent.getLfsState(file, repositoryContext)
          : null);

      return (ChangeData) createChangeData(preferences,
          oldTextSupport, newTextSupport, oldTextSupport, newTextSupport, oldContent, newContent,
          expectedEol, otherExpectedEol, defaultEol, detectedEol, oldContentBinary, newContentBinary, context,
          (oldSide, newSide, contentEqual, textComparable, label, oldWriterFactory, newWriterFactory,
              oldSeparatorWriter, newSeparatorWriter, oldEol, newEol, oldTargetEol, newTargetEol,
              forceUpdate) -> {
        String finalLfsLabel;
        // If the attributes gave no LFS state but the change itself is LFS, the state becomes
        // handled, which yields the label "LFS Object".
        if (lfsState.get() == null && change.isLfs())
          lfsState.set(LfsState.handled);

        // A separator description is produced only for comparable text where neither side is
        // empty. inWorkingTree serves as the explicit flag.
        final String s = textComparable && !oldSide.isEmpty() && !newSide.isEmpty()
            ? describeLineSeparators(oldEol, newEol, expectedEol, change.inWorkingTree)
            : null;

        finalLfsLabel = getLfsLabel(lfsState);

        return new ChangeData(diffSettings, file, oldSide, newSide,
            contentEqual, textComparable, label,
            oldWriterFactory, newWriterFactory, oldSeparatorWriter, newSeparatorWriter,
            oldTargetEol, newTargetEol,
            s, modeDiff, finalLfsLabel, content, forceUpdate);
      },
        skipCheck);
    } catch (GitException ex) {
      // Callers see only IOException or CancelledException, so GitException is wrapped.
      throw new IOException(ex);
    }
  }

  @Nullable
  private static String getLfsLabel(Holder lfsState) {
    // expected maps to "should be LFS Object", handled and lockable both map to "LFS Object", null
    // maps to no label, and any other state throws UnexpectedStateException.
    LfsState lfsAttr = (LfsState) lfsState.get();
    if (lfsAttr == null)
      return null;
    if (lfsAttr == LfsState.expected)
      return "should be LFS Object";
    if (lfsAttr == LfsState.handled || lfsAttr == LfsState.lockable)
      return "LFS Object";

    throw new UnexpectedStateException();
  }

  @Nullable
  private static ContentSource runTextconv(@Nullable ContentSource content, @NotNull String fileName,
      @NotNull String textconv, @NotNull ExecutionContext gitExecutor, @NotNull ProgressContext monitor)
      throws IOException {

    // content is null is meant to be empty (i.e. no such content in diffed pair)

    if (content == null)
      return null;


    // textconv command line, followed by the input file
    List args = new ArrayList<>(Arrays.asList(textconv.split(" ")));

    // Both temp files are named after the diffed file, with .in and .out suffixes. The input
    // file's path is appended as the final command argument.
    Path inputFile = gitExecutor.getTempFiles().createTempFile(fileName, ".in");
    Path outputFile = gitExecutor.getTempFiles().createTempFile(fileName, ".out");

    args.add(PathParser.format(inputFile));

    // The content must be fully written to the input file before the command runs.
    content.consumeStream(stream -> {
      try (OutputStream output = Files.newOutputStream(inputFile)) {
        IoUtil.copy(stream, output);
      }
      return null;
    });

    ByteArrayOutputStream errorOut = new ByteArrayOutputStream();
    try (OutputStream output = Files.newOutputStream(outputFile)) {
      // Runs in the input file's directory with an empty stdin. Stdout goes to the output file and
      // stderr is collected in memory.
      gitExecutor.getCommandRunner().run(args, inputFile.getParent(),
          new StreamSink(output),
          errorOut,
          new ByteArrayInputStream(new byte[0]),
          monitor,
          ExecutionMode.DEFAULT);
      // The returned source reopens the output file on each consumeStream call.
      return new PathStreamSource(outputFile);
    } catch (GitException e) {
      // A failing command is logged and yields null, which makes buildChangeData keep the raw
      // content. IOException still propagates.
      logger.error(e);
    }

    return null;
  }

  /**
   * With an expected value, this gives "<new> - expected <expected>" when they differ.
   * Without one, it gives "<old> vs. <new>" when the old is not NONE and differs. Otherwise
   * the new value is shown only when explicit, else the text is empty.
   */
  @Nullable
  private static String describeLineSeparators(LineSeparators oldEol, LineSeparators newEol,
      @Nullable LineSeparators expectedEol, boolean explicit) {

    StringBuilder text = new StringBuilder();
    // Example: with expected LF and new CRLF the text is CRLF, then " - expected ", then LF. With
    // no expected value, old LF and new CRLF give LF " vs. " CRLF.
    if (expectedEol != null) {
      if (newEol != expectedEol) {
        text.append(newEol);
        text.append(" - expected ");
        text.append(expectedEol);
      } else if (explicit)
        text.append(newEol);
    } else {
      if (oldEol != LineSeparators.NONE && oldEol != newEol) {
        text.append(oldEol);
        text.append(" vs. ");
        text.append(newEol);
      } else if (explicit)
        text.append(newEol);
    }

    return VariableExpander.expand(text.toString());
  }

  @Nullable
  private static String describeModeChange(
      @NotNull ToolReference path, @NotNull ChangeContents change, @NotNull RepositoryContext repositoryContext) throws IOException {

    try {
      // A type is looked up only for sides that exist; an absent side stays null.
      final FileMode oldContentType =
        change.oldContent != null
        ? getFileType(path.getPath(), change.revisionTree, change.treeReader, repositoryContext)
        : null;

      final FileMode newContentType =
        change.newContent != null
        ? getFileType(path.getPath(), change.newRevisionTree, change.treeReader, repositoryContext)
        : null;

      // Example: an old regular file that is now executable gives "Executable - expected Regular".
      if (oldContentType != null && newContentType != null && oldContentType != newContentType) {
        return describeFileType(newContentType) + " - expected " + describeFileType(oldContentType);
      }

      // don't report regular file
      if (newContentType == FileMode.EXECUTABLE_FILE)
        return describeFileType(newContentType);

      return null;
    } catch (GitException ex) {
      throw new IOException(ex);
    }
  }

  /**
   * Any mode not listed here, such as a symlink, is shown as "?".
   */
  private static String describeFileType(FileMode fileType) {
    if (fileType == FileMode.EXECUTABLE_FILE)
      return "Executable";
    if (fileType == FileMode.REGULAR_FILE)
      return "Regular";
    if (fileType == FileMode.TREE)
      return "Directory";
    if (fileType == FileMode.GITLINK)
      return "Gitlink";
    return "?";
  }

  @Nullable
  private static FileMode getFileType(
      @NotNull RelativePath path, @Nullable RevisionTree revisionTree,
      TreeReader treeReader, RepositoryContext repositoryContext) throws GitException {

    // With a revision tree the mode comes from the tree reader, and gitlinks are reported as TREE,
    // so this method never returns GITLINK.
    if (revisionTree != null) {
      FileMode type = treeReader.getFileMode(path, revisionTree);
      return type != FileMode.GITLINK ? type : FileMode.TREE;
    }

    // Without a tree, the file on disk under the repository root is checked. A missing file gives
    // null, which describeModeChange treats as an absent side.
    Path file = FileUtil.resolve(repositoryContext.getRootPath(), path);
    if (!Files.exists(file))
      return null;
    if (Files.isDirectory(file))
      return FileMode.TREE;
    if (FileUtil.isExecutable(file))
      return FileMode.EXECUTABLE_FILE;
    return FileMode.REGULAR_FILE;
  }
}
