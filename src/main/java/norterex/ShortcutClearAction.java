/*
 * Action that empties the edit page's shortcut field by setting its shortcut to null when run.
 */
package norterex;

class ShortcutClearAction
  extends SimpleAction {

  final ExternalToolEditPage owner;

  ShortcutClearAction(final ExternalToolEditPage owner, final String label) {
    super(label);
    this.owner = owner;
  }

  @Override
  protected void run() {
    owner.shortcutField.setShortcut(null);
  }
}
