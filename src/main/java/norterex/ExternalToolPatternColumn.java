package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Table column that shows what a tool applies to: its file pattern, or refs and commits.
 */
class ExternalToolPatternColumn extends TextColumn {

  final ExternalToolsPage owner;

  ExternalToolPatternColumn(final ExternalToolsPage owner, final String title) {
    super(title);
    this.owner = owner;
  }

  public String getDescription(@NotNull final ExternalFileAction tool) {
    return tool.getDescription();
  }

  @Override
  public String getText(@NotNull final Object object) {
    return getDescription((ExternalFileAction)object);
  }
}
