/*
 * Preferences page that lists external tools in a four-column table and offers add, edit, re-add
 * defaults, delete and import through an item list editor. createControl must run first, since it
 * creates the table, model and list editor that the other methods use. setStore loads a registry's
 * tools into the model, and saveTo writes the model back to a registry. Add and edit requests
 * arrive through the ValueEditor methods and open a new edit dialog each time, using the stored
 * registry's variable source, so setStore must precede them.
 */
package norterex;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Preferences page listing the external tools.
 */
public final class ExternalToolsPage implements Page, ValueEditor {

  static final TranslationKey TRANSLATION_KEY = TranslationKeys.of("preferences.externalTools");

  final Repository repository;
  final ParentShell parentShell;
  private final int width;
  TableList toolList;
  private TableListModel listModel;
  private ItemListEditor listEditor;
  ExternalToolRegistry toolStore;

  /**
   * textWidth is the wrapping width given to the page description label.
   */
  public ExternalToolsPage(@NotNull final Repository repository, final int textWidth, @NotNull final ParentShell parentShell) {
    this.repository = repository;
    this.parentShell = parentShell;
    this.width = textWidth;
  }

  @Override
  public String getTitle() {
    return ExternalToolStrings.pageTitle();
  }

  @Override
  @NotNull
  public Control createControl(@NotNull final Composite parent) {
    final Composite c = Layouts.createComposite(parent);

    // Columns in order: name, filter pattern, command and details, each rendering a tool from the
    // row object.
    toolList = new TableList(false, c);
    toolList.addColumn(new ExternalToolNameColumn(this, ExternalToolStrings.nameColumnTitle()));
    toolList.addColumn(new ExternalToolPatternColumn(this, ExternalToolStrings.filterLabel()));
    toolList.addColumn(new ExternalToolCommandColumn(this, ExternalToolStrings.commandColumnTitle()));
    toolList.addColumn(new ExternalToolDetailsColumn(this, ExternalToolStrings.detailsColumnTitle()));
    toolList.setPreferredSize(new Point(180, 120));
    final Control toolsControl = toolList.getControl();

    // The model wraps the table, and the list editor works on the model with this page as its
    // ValueEditor for add and edit.
    listModel = new TableListModel(toolList);

    listEditor = new ItemListEditor(listModel, this);
    listEditor.initialize();

    final SimpleAction reAddDefaultsAction = createReAddDefaultsAction();
    // The delete action reads listEditor's selection, so these actions are created only after the
    // list editor exists.
    final SimpleAction deleteAction = createDeleteAction();
    final SimpleAction importAction = createImportAction();

    final List<SimpleAction> actions = Arrays.asList(null, reAddDefaultsAction, deleteAction, importAction);
    final Control listControl = listEditor.createControl(actions, c);

    final GridBuilder layout = GridBuilder.create(c);
    layout.addFillColumn();
    layout.addGapColumn();

    layout.addPreferredColumn();
    layout.addRow();
    layout.addSectionGap();
    layout.addFillRow();
    // The grid has three rows and three columns. The description spans the three columns of row 0,
    // the table sits in column 0 of row 2, and the buttons sit in column 2 of row 2.
    layout.add(HelpLabels.create(ExternalToolStrings.pageDescription(), Ui.getStyles().getDescriptionStyle(), width, c), 0, 0, 1, 3);
    layout.add(toolsControl, 2, 0);
    layout.add(listControl, 2, 2);

    return c;
  }

  @Override
  public void setMnemonics(@NotNull final MenuItemCache mnemonics) {
    listEditor.setMenuItemCache(mnemonics);
  }

  @Override
  public ItemList getModel() {
    return listModel.getItems();
  }

  /**
   * Opens a fresh add dialog that receives the given tool and the listener for the collected
   * result.
   */
  public void addTool(final EditorContext editor, final ExternalFileAction tool, final Consumer listener) {
    new ExternalToolEditPage("sgToolAdd", "Add external tool",
      Titles.addLabel(), toolStore.getVariableSource(), parentShell).openForAdd(tool, listener);
  }

  public void editTool(final ExternalFileAction tool, final EditorContext editor, final Runnable listener) {
    new ExternalToolEditPage(
      "sgToolEdit", "Edit external tool",
      Titles.okLabel(),
      toolStore.getVariableSource(),
      parentShell).openForEdit(tool, listener);
  }

  /**
   * Replaces the model with a new ItemList built from the registry's tools and refreshes the
   * table; the registry is kept for later dialogs.
   */
  public void setStore(final ExternalToolRegistry store) {
    toolStore = store;
    final ItemList model = new ItemList(toolStore.getTools());
    listModel.setItems(model);
    toolList.refresh();
  }

  /**
   * Stores the current list, edits included, into the given registry.
   */
  public void saveTo(final ExternalToolRegistry registry) {
    registry.setTools(getModel());
  }

  @NotNull
  private SimpleAction createReAddDefaultsAction() {
    return new ExternalToolsReAddDefaultsAction(this, "Re-Add Defaults");
  }

  @NotNull
  private SimpleAction createDeleteAction() {
    return new ExternalToolsDeleteAction(this, listEditor.getSelection());
  }

  @NotNull
  private SimpleAction createImportAction() {
    return new ExternalToolsImportAction(this, Titles.withEllipsis("Import"));
  }

  /**
   * ValueEditor adapters: cast the value to a tool and delegate to editTool or addTool.
   */
  @Override
  public void editValue(final Object value, final EditorContext editor, final Runnable listener) {
    editTool((ExternalFileAction)value, editor, listener);
  }

  @Override
  public void addValue(final EditorContext editor, final Object value, final Consumer listener) {
    addTool(editor, (ExternalFileAction)value, listener);
  }
}
