/*
 * Builds two labelled text fields with a button each: the command button opens a file dialog and
 * writes the chosen path, and the arguments button pops up a menu that inserts a variable's
 * placeholder at the caret. Both fields are registered with one registry under this editor as
 * checker, and checkEditor tells by identity which field it is asked about. Arguments are split
 * with the given CommandSyntax and each piece is scanned for ${name} tokens; storeTo, checkAllowed
 * and checkAvailable compare these with map keys or ToolKey placeholders and throw
 * ControlInputException naming the field at fault.
 */
package norterex;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits a tool's command: the executable, with a Browse button, and the arguments, with a button
 * that inserts one of the variables. It checks that the command is given and that the ${...}
 * variables can be used.
 */
public final class CommandEditor implements EditorChecker {

    /**
     * A text field of the editor with the button beside it.
     */
    public static final class Field implements CheckableEditor {

        @NotNull
        private final LabeledTextField textField;
        @NotNull
        private final Button button;

        /**
         * Package-private, so only the editor pairs a text field with its button; the label and
         * control come from the text field.
         */
        Field(@NotNull LabeledTextField textField, @NotNull Button button) {
            this.textField = textField;
            this.button = button;
        }

        @NotNull
        public LabeledTextField getTextField() {
            return textField;
        }

        public void setCompletions(@NotNull CompletionMap completions) {
            textField.setCompletions(completions);
        }

        @Override
        @Nullable
        public Control getLabelControl() {
            return textField.getLabelControl();
        }

        @Override
        @NotNull
        public Control getControl() {
            return textField.getControl();
        }

        @Override
        @NotNull
        public Control getButton() {
            // Never null here, unlike the interface default, so addTo also puts the button into
            // the mnemonics.
            return button;
        }
    }

    @NotNull
    private final CommandSyntax syntax;
    @NotNull
    private final Field commandField;
    @NotNull
    private final Field argumentsField;
    /**
     * Not final: setVariables replaces it with the caller's list as it is, while the constructor
     * takes a copy.
     */
    @NotNull
    private List variables;

    /**
     * The variables are those the arguments button offers, null standing for a separator.
     */
    public CommandEditor(@NotNull Collection variables, @NotNull CommandSyntax syntax, @NotNull ParentShell shell, @NotNull Composite parent) {
        this.variables = new ArrayList(variables);
        this.syntax = syntax;
        commandField = new Field(LabeledTextField.create("Command", parent), new Button(parent, SWT.PUSH));
        commandField.button.setText(Titles.withEllipsis("Browse"));
        commandField.button.addListener(SWT.Selection, e -> {
            final String file = new FileDialog(shell.getShell(), SWT.OPEN).open();
            // Cancelling the file dialog returns null and leaves the field as it was.
            if (file != null) {
                commandField.textField.setText(file);
            }
        });
        argumentsField = new Field(LabeledTextField.create("Arguments", parent), new Button(parent, SWT.PUSH));
        argumentsField.button.setText("Variables");
        argumentsField.button.addListener(SWT.Selection, e -> showVariables());
    }

    @NotNull
    public Field getCommandField() {
        return commandField;
    }

    @NotNull
    public Field getArgumentsField() {
        return argumentsField;
    }

    public void setVariables(@NotNull List variables) {
        this.variables = variables;
    }

    public void setDefaults(@Nullable String command, @Nullable String arguments) {
        commandField.textField.setText(command);
        argumentsField.textField.setText(arguments);
    }

    public void setFileStarter(@NotNull FileStarter starter) {
        // Fills both fields from the starter, the reverse of storeTo.
        setDefaults(starter.getExecutable(), starter.getArguments());
    }

    /**
     * Stores command and arguments into the starter. The command may use only the given
     * variables, sorted by name.
     */
    public void storeTo(@NotNull FileStarter starter, @NotNull Map<String, String> variables) throws ControlInputException {
        final String command = commandField.textField.getText();
        // The arguments are parsed before the command is looked at, so an arguments error is
        // reported first; the returned tokens are not used here.
        parseVariables();
        try {
            for (String token : VariableTokens.parse(command)) {
                // Tokens have the form ${name}, so dropping the first two characters and the last
                // leaves the name: ${filePath} gives filePath, which must be a key of the map.
                if (!variables.containsKey(token.substring(2, token.length() - 1))) {
                    final List<String> known = new ArrayList<>();
                    // The known names are turned back into tokens for the message, in the map's
                    // iteration order.
                    variables.keySet().forEach(key -> known.add(VariableTokens.toToken(key)));
                    throw new ControlInputException(commandField, "sgExternalToolUnknownCommandVariable", "",
                        "The command uses the unknown variable " + token + ". Known are: " + String.join(", ", known) + ".");
                }
            }
        } catch (final ParseException e) {
            throw new ControlInputException(commandField, "sgExternalToolCommandInvalid", "", "The command can't be parsed: " + e.getMessage());
        }
        // Nothing is written unless the command and the arguments both pass, so a failed store
        // leaves the starter as it was.
        starter.setExecutable(command);
        starter.setArguments(argumentsField.textField.getText());
    }

    /**
     * The variable tokens of the arguments in their order, e.g. [${filePath}].
     */
    @NotNull
    public List<String> parseVariables() throws ControlInputException {
        final List<String> tokens = new ArrayList<>();
        try {
            // Each piece that the syntax splits off is scanned on its own; a parse failure in
            // either step becomes an error on the arguments field.
            for (String argument : syntax.split(argumentsField.textField.getText())) {
                tokens.addAll(VariableTokens.parse(argument));
            }
        } catch (final ParseException e) {
            throw new ControlInputException(argumentsField, "sgExternalToolArgumentsInvalid", "", "The arguments can't be parsed: " + e.getMessage());
        }
        return tokens;
    }

    /**
     * The names of the variables of the arguments, e.g. [filePath].
     */
    @NotNull
    public List<String> parseVariableNames() throws ControlInputException {
        final List<String> names = new ArrayList<>();
        for (String token : parseVariables()) {
            // The same slicing as in storeTo: ${name} without its two-character prefix and closing
            // brace.
            names.add(token.substring(2, token.length() - 1));
        }
        return names;
    }

    /**
     * Refuses arguments that use a variable not among the allowed ones.
     */
    public void checkAllowed(@NotNull Collection allowed, @NotNull List arguments) throws ControlInputException {
        // Argument tokens are compared with the placeholders as strings, so an argument passes
        // only if it equals a placeholder exactly.
        final Set<String> tokens = toTokens(allowed);
        for (Object argument : arguments) {
            // The first token not allowed throws; the message lists every allowed placeholder in
            // the given order.
            if (!tokens.contains(argument)) {
                throw new ControlInputException(argumentsField, "sgExternalToolVariableNotAllowed", "",
                    "The variable " + argument + " can't be used here. Allowed are: " + String.join(", ", tokens) + ".");
            }
        }
    }

    /**
     * Refuses arguments that use a variable not available for the tool's kind, named like "File".
     */
    public void checkAvailable(@NotNull List arguments, @NotNull Collection available, @Nullable String kind) throws ControlInputException {
        final Set<String> tokens = toTokens(available);
        for (Object argument : arguments) {
            if (!tokens.contains(argument)) {
                // A null kind gives a generic message; kind "File" yields "... can't be used by
                // File tools."
                throw new ControlInputException(argumentsField, "sgExternalToolVariableNotAvailable", "",
                    "The variable " + argument + (kind != null ? " can't be used by " + kind + " tools." : " can't be used here."));
            }
        }
    }

    public void registerCheckingEditors(@NotNull CheckingEditorRegistry registry) {
        // Both fields map to this one checker, which tells them apart by identity in checkEditor;
        // the registry checks them in this order.
        registry.registerCheckingEditor(commandField.textField, this);
        registry.registerCheckingEditor(argumentsField.textField, this);
    }

    public void addTo(@NotNull MenuItemCache mnemonics) {
        commandField.addTo(mnemonics);
        argumentsField.addTo(mnemonics);
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws InvalidInputException {
        // Only the command field is required; an empty arguments field is not refused here.
        if (editor == commandField.textField && commandField.textField.getTextOrNull() == null) {
            throw new InvalidInputException("Please enter the command.");
        }
        if (editor == argumentsField.textField) {
            try {
                parseVariables();
            } catch (final ControlInputException e) {
                // The parse error is thrown again as InvalidInputException with the same text, the
                // type the registry's check passes on.
                throw new InvalidInputException(e.getMessageText());
            }
        }
    }

    private static Set<String> toTokens(Collection variables) {
        final Set<String> tokens = new LinkedHashSet<>();
        for (Object variable : variables) {
            // Every item must be a ToolKey, or the cast fails with ClassCastException; the
            // LinkedHashSet keeps the given order for messages and drops duplicate placeholders.
            tokens.add(((ToolKey)variable).getPlaceholder());
        }
        return tokens;
    }

    /**
     * A menu of the variables under the arguments button; the chosen one is inserted at the caret.
     */
    private void showVariables() {
        final Menu menu = new Menu(argumentsField.button);
        for (Object variable : variables) {
            // A null entry adds a separator and no item.
            if (variable == null) {
                new MenuItem(menu, SWT.SEPARATOR);
                continue;
            }
            final ToolKey key = (ToolKey)variable;
            final MenuItem item = new MenuItem(menu, SWT.PUSH);
            // Ampersands are doubled so SWT shows them instead of making a mnemonic.
            item.setText((key.getLabel() + " (" + key.getPlaceholder() + ")").replace("&", "&&"));
            // Inserts the placeholder at the caret of the arguments field, replacing any selected
            // text.
            item.addListener(SWT.Selection, e -> argumentsField.textField.getTextControl().insert(key.getPlaceholder()));
        }
        final Control button = argumentsField.button;
        // Opens the menu just below the button's lower-left corner, in display coordinates.
        menu.setLocation(button.toDisplay(0, button.getSize().y));
        menu.setVisible(true);
    }
}
