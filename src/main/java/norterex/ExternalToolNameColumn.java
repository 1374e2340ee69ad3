/*
 * Table column that shows each tool's label as its cell text, casting the row object to a tool in
 * getText.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ExternalToolNameColumn
  extends TextColumn {

  final ExternalToolsPage owner;

  ExternalToolNameColumn(final ExternalToolsPage owner, final String title) {
    super(title);
    this.owner = owner;
  }

  public String getName(@NotNull final ExternalFileAction tool) {
    return tool.getLabel();
  }

  @Override
  public String getText(@NotNull final Object object) {
    return getName((ExternalFileAction)object);
  }
}
