/*
 * Extension point that merges base, local and server versions of a file, given both as paths and
 * as text contents, and may return null instead of a MergeResult.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ContentMerger extends Extension {

  @Nullable
  MergeResult merge(@NotNull ToolReference file, @NotNull String fileName, @NotNull Path base, @NotNull Path local,
      @NotNull Path server, @NotNull TextContent baseContent, @NotNull TextContent localContent,
      @NotNull TextContent serverContent, @Nullable MergeOptions settings, @NotNull ProgressMonitor progressMonitor) throws GitException;
}
