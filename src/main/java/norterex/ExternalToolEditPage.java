/*
 * Dialog for adding or editing one external tool: createControl builds and registers the fields,
 * applyTool copies a tool into them, and collectTool writes them back into a tool handed to a
 * listener. updateEnabledState derives selectionKind from the variables used in the arguments. It
 * runs on each edit of the arguments field and each toggle of the confirmation box. That kind
 * decides which fields are enabled, which variables validate accepts, and which file or commit
 * settings collectTool stores. createControl must run before the other methods, since they read
 * the fields it assigns.
 */
package norterex;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Edit the properties of a tool in the external tool registry.
 */
final class ExternalToolEditPage
  extends ValueEditDialog
  implements EditorChecker {

  /**
   * Set by the constructor; every field below remains null until createControl runs.
   */
  private final ToolVariableSource variableSource;

  private LabeledTextField nameField;
  ShortcutField shortcutField;
  private CommandEditor argumentsEditor;
  private CheckboxField waitCheckbox;
  private ChoiceField handlesCombo;
  private LabeledTextField filterField;
  private Control filterHelp;
  private CheckboxField usableForOpen;
  private ChoiceField commitHandlesCombo;
  private CheckboxField confirmCheckbox;
  private LabeledTextField confirmationField;

  /** 0: neither file nor commit 1: file 2: commit */
  private int selectionKind;

  /**
   * The fixed description text goes to the dialog base with the id, title and subtitle keys; the
   * variable source is kept for completions, the variable list and validation.
   */
  public ExternalToolEditPage(
    @NotNull final String widgetId,
    final String titleKey,
    final String subtitleKey,
    @NotNull final ToolVariableSource variableSource,
    @NotNull final ParentShell shell) {

    super(widgetId, titleKey, "Define the name of the tool menu item, the command which should be executed and configure its arguments. The used variables define on what selection the tool may be used.",
      subtitleKey, shell);

    this.variableSource = variableSource;
  }

  /**
   * Per-field check for editors registered with this object; each branch rejects an empty value
   * (getTextOrNull returning null) only where the field matters: the name, the filter only while
   * selectionKind is 1, and the confirmation message only while its field is enabled.
   */
  @Override
  public void checkEditor(@NotNull final CheckableEditor editor) throws InvalidInputException {
    if (editor == nameField) {
      String text = nameField.getTextOrNull();
      if (text == null) {
        throw new InvalidInputException(ExternalToolStrings.nameMissingMessage());
      }
    } else if ((editor == filterField) && (selectionKind == 1)) {
      String text = filterField.getTextOrNull();
      if (text == null) {
        throw new InvalidInputException(ExternalToolStrings.filterMissingMessage());
      }
    } else if ((editor == confirmationField) && (confirmationField.isEnabled())) {
      String text = confirmationField.getTextOrNull();
      if (text == null) {
        throw new InvalidInputException("Please enter a confirmation message.");
      }
    }
  }

  /**
   * Validate the current editor values.
   *
   * @throws InvalidInputException
   *   if the current editor values are not acceptable.
   */
  @Override
  protected void validate() throws InvalidInputException {
    // Base checks run first; then a set of permitted variables is built from selectionKind and the
    // variables used by the arguments are checked against it.
    super.validate();

    try {
      // A LinkedHashSet keeps the order of insertion, and adding a variable that is already
      // present has no effect.
      LinkedHashSet availableVariables = new LinkedHashSet<>();

      final List arguments = argumentsEditor.parseVariables();

      String name = null;

      // A file tool may use the file variables. If it is also offered to the Open command, it must
      // not wait and its arguments are limited to path, name and URI; otherwise the selection-file
      // variable is allowed as well.
      if (selectionKind == 1) {
        availableVariables.add(ExternalFileAction.FILE_PATH);
        availableVariables.add(ExternalFileAction.FILE_NAME);
        availableVariables.add(ExternalFileAction.FILE_URI);
        availableVariables.add(ExternalFileAction.ENCODING);
        if (usableForOpen.isSelected()) {
          if (waitCheckbox.isSelected()) {
            // This exception is caught at the end of the method and rethrown as an
            // InvalidInputException carrying its message text.
            throw new ControlInputException(usableForOpen, "sgExternalToolAddEditOpenAndWaitCantBeCombined", "", "The options '" + usableForOpen.getLabel() + "' and '" + waitCheckbox.getLabel() + "' cannot both be set.");
          }
          name = "Open";

          final List allowedArguments = Arrays.asList(ExternalFileAction.FILE_PATH, ExternalFileAction.FILE_NAME, ExternalFileAction.FILE_URI);
          argumentsEditor.checkAllowed(allowedArguments, arguments);
        } else {
          name = "File";
          availableVariables.add(ExternalFileAction.SELECTION_FILE);
        }
      } else if (selectionKind == 2) {
        name = "Commit";
        availableVariables.add(ExternalFileAction.COMMIT);
        availableVariables.add(ExternalFileAction.COMMIT2);
      } else {
        name = null;
        availableVariables.addAll(ExternalFileAction.getAllTargets());
        availableVariables.remove(ExternalFileAction.COMMIT2);
      }
      // Repository, remote and file-dialog variables, plus every user-defined key from the
      // variable source, are permitted whatever the kind.
      availableVariables.add(ExternalFileAction.REPOSITORY_ROOT_PATH);
      availableVariables.add(ExternalFileAction.REMOTE_URL);
      availableVariables.add(ExternalFileAction.FILE_OPEN);
      availableVariables.add(ExternalFileAction.FILE_SAVE);
      availableVariables.add(ExternalFileAction.DIR_SELECT);
      availableVariables.addAll(variableSource.getVariableKeys());

      // name labels the kind for checkAvailable: "Open", "File", "Commit", or null when no file or
      // commit variable is used.
      argumentsEditor.checkAvailable(arguments, availableVariables, name);

      // Every token parsed from the confirmation message must appear among the arguments; a
      // message that uses a variable the arguments lack is rejected, and an unparsable message is
      // reported with the parser's text.
      if (confirmCheckbox.isSelected()) {
        final String message = confirmationField.getTextOrNull();
        if (message != null) {
          try {
            final List tokens = VariableTokens.parse(message);

            if (!arguments.containsAll(tokens)) {
              throw new InvalidInputException("Confirmation message must contain only those tokens which have been used as arguments.");
            }
          } catch (final ParseException e) {
            throw new InvalidInputException("Confirmation message can't be parsed: " + e.getMessage());
          }
        }
      }
    } catch (final ControlInputException e) {
      throw new InvalidInputException(e.getMessageText());
    }

  }

  /**
   * Copies a tool into the fields. updateEnabledState runs right after the arguments are set, so
   * selectionKind reflects this tool's variables before the file and commit branches below;
   * without it they would follow the previous content.
   */
  protected void applyTool(@NotNull final ExternalFileAction tool) {
    nameField.setText(tool.getName());
    shortcutField.setShortcut(tool.getKeystroke());
    argumentsEditor.setFileStarter(tool.getFileStarter());
    waitCheckbox.setSelected(tool.isWaitUntilFinished());
    confirmCheckbox.setSelected(tool.isRequiresConfirmation());
    confirmationField.setText(tool.getConfirmationMessage());
    updateEnabledState();

    if (selectionKind == 1) { // file
      handlesCombo.select(tool.getTargetKind());
      filterField.setText(tool.getFilePattern());
      usableForOpen.setSelected(tool.isUseForOpenOnly());
    } else {
      handlesCombo.select(FileKind.BOTH);
      filterField.setText(null);
      usableForOpen.setSelected(false);
    }
    // The commit choice is only loaded for a commit tool; otherwise the combo keeps whatever it
    // showed before.
    if (selectionKind == 2) { // commit
      commitHandlesCombo.select(tool.getRefsOnly());
    }
  }

  /**
   * Only the name is cleared here; the other fields keep their values.
   */
  @Override
  protected void clearFields() {
    nameField.clear();
  }

  /**
   * Writes the fields into the given tool, or into a new one when null, then passes it to the
   * listener. If storing the arguments throws, the error is shown and the method returns before
   * any other property is set or the listener is called.
   */
  protected void collectTool(
    ExternalFileAction tool,
    final Consumer listener) {
    if (tool == null) {
      tool = new ExternalFileAction();
    }
    final boolean open = usableForOpen.isSelected();
    try {
      // The user variables are handed to storeTo in the order produced by SetSorter.
      argumentsEditor.storeTo(tool.getFileStarter(), SetSorter.sort(variableSource.getVariables()));
    } catch (final ControlInputException e) {
      InputErrors.show(e, getParentShell());
      return;
    }

    tool.setName(nameField.getText());
    tool.setKeystroke(shortcutField.getShortcut());
    tool.setWaitUntilFinished(waitCheckbox.isSelected());
    tool.setRequiresConfirmation(confirmCheckbox.isSelected());
    tool.setConfirmationMessage(confirmationField.getTextOrNull());

    // For a file tool with an empty filter field, the pattern becomes "*"; for any other kind it
    // is null. For example, a commit tool stores null even if the filter field still holds
    // "*.txt".
    final boolean usePattern = selectionKind == 1; // file
    String filterString = filterField.getText();
    if (usePattern) {
      if (filterString.length() <= 0) {
        filterString = "*";
      }
    } else {
      filterString = null;
    }
    tool.setFilePattern(filterString);
    // Non-file tools store Both as target kind and false for Open; refsOnly is the commit combo's
    // Boolean or null, and null for every tool that is not a commit tool.
    tool.setTargetKind(usePattern ? (FileKind)handlesCombo.getSelectedValue() : FileKind.BOTH);
    tool.setUseForOpen(usePattern && open);
    tool.setRefsOnly(selectionKind == 2 ? ((Boolean)commitHandlesCombo.getSelectedValue()) : null);

    listener.accept(tool);
  }

  /**
   * Builds every field into one composite, wires completions and the variable list into the
   * arguments editor, registers checks, listeners and mnemonics, then lays everything out with
   * GridBuilder.
   */
  @Override
  @NotNull
  protected Control createControl(@NotNull final Composite parent) {
    final Composite c = Layouts.createComposite(parent);

    nameField = LabeledTextField.create("Menu Item Name", c);
    shortcutField = new ShortcutField("Keyboard Shortcut", c);
    final Button clearButton = Buttons.create(new ShortcutClearAction(this, "Clear"), c);

    // The arguments editor starts with an empty set, and the file path placeholder is passed as
    // its default.
    argumentsEditor = new CommandEditor(Collections.emptySet(), CommandSyntax.getDefault(), getParentShell(), c);
    argumentsEditor.setDefaults(null, ExternalFileAction.FILE_PATH.getPlaceholder());
    // Completion entries map the token form of each user variable key to its value from the
    // variable source.
    final CompletionMap allVariables = CompletionMap.create();
    for (final Map.Entry entry : variableSource.getVariables().entrySet()) {
      allVariables.put(VariableTokens.toToken((String)entry.getKey()), (String)entry.getValue());
    }

    argumentsEditor.getCommandField().setCompletions(allVariables);

    // Nulls are inserted between the common targets, the dialog targets and the user-defined keys
    // before the list reaches the arguments editor.
    final List variables = new ArrayList<>();
    variables.addAll(ExternalFileAction.getCommonTargets());
    variables.add(null);
    variables.addAll(ExternalFileAction.getDialogTargets());
    variables.add(null);
    variables.addAll(variableSource.getVariableKeys());
    argumentsEditor.setVariables(variables);

    usableForOpen = new CheckboxField("Can be used by the Open command", c);
    handlesCombo = new ChoiceField("Handles", c);
    handlesCombo.addChoice("Files", FileKind.FILE);
    handlesCombo.addChoice("Directories", FileKind.DIR);
    handlesCombo.addChoice("Both", FileKind.BOTH);

    filterField = LabeledTextField.create(ExternalToolStrings.filterLabel(), c);
    filterField.setText("*");
    filterHelp = HelpLabels.create(ExternalToolStrings.filterHelp(), Ui.getStyles().getHelpStyle(), 400 * Dpi.getScale(c), c);
    commitHandlesCombo = new ChoiceField("Handles", c);
    // These choices become refsOnly in collectTool: TRUE for refs, FALSE for commits, null for
    // both.
    commitHandlesCombo.addChoice("Refs", Boolean.TRUE);
    commitHandlesCombo.addChoice("Commits", Boolean.FALSE);
    commitHandlesCombo.addChoice("Both", null);

    confirmCheckbox = new CheckboxField(Texts.toLabel("Request confirmation before invoking"), c);
    confirmationField = new LabeledTextField(null, false, c);
    confirmationField.getTextControl().setMessage("Message");

    waitCheckbox = new CheckboxField("Show output and wait until finished", c);

    // Registration happens only after every field exists, since the registry receives the field
    // objects themselves.
    registerEditors(getCheckingEditorRegistry());
    argumentsEditor.getArgumentsField().getTextField().configure();
    // Each edit of the arguments recomputes selectionKind, so the enabled file and commit fields
    // follow the variables as they are typed.
    argumentsEditor.getArgumentsField().getTextField().addModifyListener(editor -> updateEnabledState());

    nameField.addTo(mnemonics);
    shortcutField.addTo(mnemonics);
    mnemonics.add(clearButton);
    argumentsEditor.addTo(mnemonics);
    usableForOpen.addTo(mnemonics);
    handlesCombo.addTo(mnemonics);
    filterField.addTo(mnemonics);
    commitHandlesCombo.addTo(mnemonics);
    waitCheckbox.addTo(mnemonics);
    confirmCheckbox.addTo(mnemonics);
    confirmCheckbox.addSelectionListener(editor -> updateEnabledState());

    // Runs once so the enabled states match the initial content before the dialog is shown.
    updateEnabledState();

    // A nested grid with an indent column places the confirmation message field indented in its
    // own row under the checkbox.
    final GridBuilder confirm = new GridBuilder(c);
    confirm.addIndentColumn();
    confirm.addFillColumn();
    confirm.add(confirmationField.getControl(), confirm.addRow(), 1);

    final GridBuilder layout = GridBuilder.create(c);
    layout.addPreferredColumn();

    layout.addLabelGapColumn();
    layout.addFillColumn();
    layout.addField(nameField, layout.addRow(), 0);

    layout.addRowGap();
    layout.add(shortcutField, clearButton, layout.addRow(), 0);

    layout.addRowGap();
    layout.add(argumentsEditor.getCommandField(), layout.addRow(), 0);

    layout.addRowGap();
    layout.add(argumentsEditor.getArgumentsField(), layout.addRow(), 0);

    layout.addSectionGap();
    layout.add(usableForOpen, layout.addRow(), 2);

    layout.addRowGap();
    layout.add(handlesCombo, layout.addRow(), 0);

    layout.addRowGap();
    layout.addField(filterField, layout.addRow(), 0);
    layout.addRowGap();
    layout.add(filterHelp, layout.addRow(), 2);

    layout.addSectionGap();
    layout.add(commitHandlesCombo, layout.addRow(), 0);

    layout.addSectionGap();
    layout.add(confirmCheckbox, layout.addRow(), 2);
    layout.addRowGap();
    layout.add(confirm, layout.addRow(), 2);

    layout.addRowGap();
    layout.add(waitCheckbox, layout.addRow(), 2);

    return c;
  }

  /**
   * Scans the argument variable names in order: the first file variable (path, name, URI, encoding
   * or selection file) sets kind 1, the first COMMIT sets kind 2, and the loop stops there. If
   * parsing fails the list stays empty and the kind is 0. For example, arguments using COMMIT
   * before FILE_PATH give 2.
   */
  private void updateEnabledState() {
    List<String> arguments = Collections.emptyList();
    try {
      arguments = argumentsEditor.parseVariableNames();
    } catch (final ControlInputException e) {
    }

    selectionKind = 0; // neither file nor commit
    for (String argument : arguments) {
      if (argument.equals(ExternalFileAction.FILE_PATH.getName())
        || argument.equals(ExternalFileAction.FILE_NAME.getName())
        || argument.equals(ExternalFileAction.FILE_URI.getName())
        || argument.equals(ExternalFileAction.ENCODING.getName())
        || argument.equals(ExternalFileAction.SELECTION_FILE.getName())) {
        selectionKind = 1; // file
        break;
      } else if (argument.equals(ExternalFileAction.COMMIT.getName())) {
        selectionKind = 2; // commit
        break;
      }
    }

    usableForOpen.setEnabled(selectionKind == 1); // file
    handlesCombo.setEnabled(selectionKind == 1); // file
    filterField.setEnabled(selectionKind == 1); // file
    filterHelp.setEnabled(selectionKind == 1); // file
    commitHandlesCombo.setEnabled(selectionKind == 2); // commit

    // The message field follows the confirmation box, which checkEditor relies on when it checks
    // the message only while the field is enabled.
    confirmationField.setEnabled(confirmCheckbox.isSelected());
  }

  /**
   * The arguments editor registers its own fields; the remaining editors listed here are checked
   * by this page's checkEditor.
   */
  private void registerEditors(final CheckingEditorRegistry registry) {
    registry.registerCheckingEditor(nameField, this);
    argumentsEditor.registerCheckingEditors(registry);
    registry.registerCheckingEditor(usableForOpen, this);
    registry.registerCheckingEditor(waitCheckbox, this);
    registry.registerCheckingEditor(confirmCheckbox, this);
    registry.registerCheckingEditor(confirmationField, this);
  }

  /**
   * Adapter for the dialog base: casts the value to a tool and delegates to collectTool.
   */
  @Override
  protected void collectValue(final Object value, final Consumer listener) {
    collectTool((ExternalFileAction)value, listener);
  }

  @Override
  protected void applyValue(@NotNull final Object value) {
    applyTool((ExternalFileAction)value);
  }
}
