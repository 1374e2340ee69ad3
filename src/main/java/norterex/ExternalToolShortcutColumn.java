package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Table column whose text is the tool's description.
 */
class ExternalToolShortcutColumn extends TextColumn {

  final ExternalToolsPage owner;

  ExternalToolShortcutColumn(final ExternalToolsPage owner, final String title) {
    super(title);
    this.owner = owner;
  }

  public String getShortcut(@NotNull final ExternalFileAction object) {
    return object.getDescription();
  }

  @Override
  public String getText(@NotNull final Object object) {
    return getShortcut((ExternalFileAction)object);
  }
}
