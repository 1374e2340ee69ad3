/*
 * Table column that shows, for each tool row, the command held by the tool's file starter; getText
 * casts the row object to a tool before reading it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ExternalToolCommandColumn
  extends TextColumn {

  final ExternalToolsPage owner;

  ExternalToolCommandColumn(final ExternalToolsPage owner, final String title) {
    super(title);
    this.owner = owner;
  }

  public String getCommand(@NotNull final ExternalFileAction tool) {
    return tool.getFileStarter().getCommand();
  }

  @Override
  public String getText(@NotNull final Object object) {
    return getCommand((ExternalFileAction)object);
  }
}
