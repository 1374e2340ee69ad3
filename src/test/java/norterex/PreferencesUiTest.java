/*
 * Drives SWT preference widgets on a real Display: the external-tools page and its add/edit
 * dialog, the user identity editor and mnemonic assignment. One Display serves the whole class,
 * each test gets a fresh Shell, and every shell is disposed after each test. Dialogs opened by the
 * code are found among the display's shells by title. Helpers simulate input by sending Selection
 * events to buttons, locate controls by type and position in a depth-first walk of the widget
 * tree, and read the dialog's error line. Validation tests expect the dialog to stay open with a
 * message, or to close when the input passes.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesUiTest {
    /**
     * Created once for the class, since SWT allows only one Display per thread.
     */
    static Display display;
    /**
     * Parent for the pages and dialogs of the current test.
     */
    Shell shell;
    @TempDir
    Path tmp;

    @BeforeAll
    static void createDisplay() {
        display = new Display();
    }

    @AfterAll
    static void disposeDisplay() {
        display.dispose();
    }

    @BeforeEach
    void createShell() {
        shell = new Shell(display);
    }

    @AfterEach
    void disposeShells() {
        // Disposes dialogs too, including those left open by refused input, so dialog(title) in a
        // later test cannot find a leftover shell.
        for (Shell s : display.getShells()) {
            s.dispose();
        }
    }

    /**
     * The page lists the registry's tools; a tool added through Add... is written back by saveTo.
     */
    @Test
    void pageListsToolsAndSavesThem() throws Exception {
        // Registry rooted at tmp; saveTo later writes tmp/tools.yml, which loadTools reads back.
        ExternalToolRegistry registry = ExternalToolRegistry.create(tmp, ConfigOptions.DEFAULT, Collections.emptySet());
        registry.setTools(new ItemList(List.of(ExternalFileAction.create("diff", "Diff", "/usr/bin/diff", "${commit}"))));
        ExternalToolsPage page = new ExternalToolsPage(new Repository(tmp), 300, new ParentShell(shell));
        page.createControl(shell);
        page.setStore(registry);
        Table table = find(shell, Table.class, 0);
        // Cells are joined with "|"; the last column is empty for this tool.
        assertEquals(List.of("Diff|Refs/Commits|/usr/bin/diff ${commit}|"), rows(table));

        table.deselectAll();
        click(shell, "Add...");
        // Text fields by order: 0 is the name, 2 the command, 3 the arguments.
        Shell dialog = dialog("Add external tool");
        find(dialog, Text.class, 0).setText("Show");
        find(dialog, Text.class, 2).setText("/usr/bin/cat");
        find(dialog, Text.class, 3).setText("${filePath}");
        click(dialog, "Add");
        assertTrue(dialog.isDisposed());
        // The new tool appears as a file tool ("All files/directories") because its arguments use
        // ${filePath}.
        assertEquals("Show|All files/directories|/usr/bin/cat ${filePath}|", rows(table).get(1));

        page.saveTo(registry);
        List<ExternalFileAction> saved = ExternalToolRegistry.loadTools(tmp.resolve("tools.yml"));
        assertEquals(List.of("Diff", "Show"), saved.stream().map(ExternalFileAction::getName).collect(Collectors.toList()));
        assertEquals("*", saved.get(1).getFilePattern());
    }

    /**
     * The edit dialog keeps itself open on a missing name and on Open combined with wait.
     */
    @Test
    void editDialogRefusesMissingNameAndOpenWithWait() {
        // Receives whatever the add callback is given; it stays empty as long as the dialog
        // refuses.
        List<Object> added = new ArrayList<>();
        Shell dialog = openAdd(added);
        // Clicking Add with an empty name leaves the dialog open with the name-missing message.
        click(dialog, "Add");
        assertFalse(dialog.isDisposed());
        assertEquals(ExternalToolStrings.nameMissingMessage(), error(dialog));

        find(dialog, Text.class, 0).setText("Open it");
        check(dialog, "Can be used by the Open command");
        check(dialog, "Show output and wait until finished");
        click(dialog, "Add");
        assertEquals("The options 'Can be used by the Open command' and 'Show output and wait until finished' cannot both be set.", error(dialog));
        assertTrue(added.isEmpty());
    }

    /**
     * The variables an argument line may use follow the tool's kind, decided by its first file or
     * commit variable.
     */
    @Test
    void variablesMustFitTheToolKind() {
        Shell dialog = openAdd(new ArrayList<>());
        find(dialog, Text.class, 0).setText("Tool");
        // The first file or commit variable decides the kind: ${filePath} first makes a File tool
        // that refuses ${commit}, and the reverse order makes a Commit tool that refuses
        // ${filePath}.
        assertRefused(dialog, "${filePath} ${commit}", "The variable ${commit} can't be used by File tools.");
        assertRefused(dialog, "${commit} ${filePath}", "The variable ${filePath} can't be used by Commit tools.");
        assertRefused(dialog, "${commit2}", "The variable ${commit2} can't be used here.");
        assertRefused(dialog, "\"${filePath}", "The arguments can't be parsed: The quote at position 1 is not closed");
        assertRefused(dialog, "${filePath", "The arguments can't be parsed: '${' without '}' at position 1");
        check(dialog, "Can be used by the Open command");
        // Once Open is checked, only the three listed variables are allowed.
        assertRefused(dialog, "${encoding}", "The variable ${encoding} can't be used here. Allowed are: ${filePath}, ${fileName}, ${fileUri}.");
        // A null message means the dialog closed, that is, the input was accepted.
        assertRefused(dialog, "${fileUri}", null);
    }

    /**
     * With confirmation requested the message must be given and use only variables of the arguments.
     */
    @Test
    void confirmationMessageIsChecked() {
        Shell dialog = openAdd(new ArrayList<>());
        find(dialog, Text.class, 0).setText("Tool");
        check(dialog, "Request confirmation before invoking:");
        assertRefused(dialog, "${commit}", "Please enter a confirmation message.");
        // Text index 5 is the confirmation message field.
        find(dialog, Text.class, 5).setText("Reset ${commit2}?");
        assertRefused(dialog, "${commit}", "Confirmation message must contain only those tokens which have been used as arguments.");
        find(dialog, Text.class, 5).setText("Reset ${commit}?");
        assertRefused(dialog, "${commit}", null);
    }

    /**
     * Editing changes the tool in place; a commit tool keeps its refs choice and loses the file
     * pattern.
     */
    @Test
    void editStoresIntoTheTool() {
        ExternalFileAction tool = ExternalFileAction.create("log", "Log", "git", "log ${commit}").setRefsOnly(Boolean.FALSE);
        boolean[] changed = {false};
        // The callback flips the flag, so the test can see that OK reported a change.
        new ExternalToolEditPage("id", "Edit external tool", "OK", ToolVariableSource.DEFAULT, new ParentShell(shell))
            .openForEdit(tool, () -> changed[0] = true);
        Shell dialog = dialog("Edit external tool");
        assertEquals("Log", find(dialog, Text.class, 0).getText());
        find(dialog, Text.class, 0).setText("History");
        click(dialog, "OK");
        assertTrue(changed[0]);
        assertEquals("History", tool.getName());
        assertEquals(Boolean.FALSE, tool.getRefsOnly());
        // The tool still uses only ${commit}, so after editing its target kind is BOTH.
        assertEquals(FileKind.BOTH, tool.getTargetKind());
    }

    /**
     * A name with &lt; or &gt; and an invalid email are refused, empty ones pass, and without
     * validation both fields are read-only.
     */
    @Test
    void identityChecks() throws Exception {
        UserIdentityEditor editor = new UserIdentityEditor();
        CheckingEditorRegistry registry = new CheckingEditorRegistry();
        editor.createControl(registry, shell);
        editor.setIdentity("Jane Doe", "jane@example.com");
        registry.check();
        assertEquals(new NameAndEmail("Jane Doe", "jane@example.com"), editor.getIdentity());

        editor.setIdentity("A <b>", null);
        assertEquals("User name must not contain < or >.", assertThrows(InvalidInputException.class, registry::check).getMessage());
        editor.setIdentity("Jane>", null);
        assertThrows(InvalidInputException.class, registry::check);
        editor.setIdentity(null, "not-an-email");
        assertThrows(InvalidInputException.class, registry::check);
        editor.setIdentity(null, null);
        registry.check();
        // Null values read back as empty strings.
        assertEquals(new NameAndEmail("", ""), editor.getIdentity());

        editor.setIdentity("A <b>", "not-an-email");
        // With validation off, the invalid values pass check and both fields become read-only.
        editor.setValidating(false);
        registry.check();
        assertFalse(find(shell, Text.class, 0).getEditable());
        assertFalse(find(shell, Text.class, 1).getEditable());
    }

    /**
     * Mnemonics go to the first free letter of each text; those already set are kept.
     */
    @Test
    void mnemonicsAreDistinct() {
        MenuItemCache cache = MenuItemCache.create();
        String[] texts = {"Add", "Apply", "&Edit", "Tom && Jerry", "E"};
        List<Label> labels = new ArrayList<>();
        for (String text : texts) {
            Label label = new Label(shell, SWT.NONE);
            label.setText(text);
            cache.add(label);
            labels.add(label);
        }
        cache.commit();
        // "Add" takes A; "Apply" finds A taken and gets p; "&Edit" keeps its marker; "&&" is an
        // escaped ampersand, not a marker, so "Tom && Jerry" gets T; "E" stays unmarked because
        // its only letter is already used.
        assertEquals(List.of("&Add", "A&pply", "&Edit", "&Tom && Jerry", "E"),
            labels.stream().map(Label::getText).collect(Collectors.toList()));
    }

    /**
     * Opens the add dialog and fills the command, so each test's refusal comes only from the field
     * it changes.
     */
    private Shell openAdd(List<Object> added) {
        new ExternalToolEditPage("id", "Add external tool", "Add", ToolVariableSource.DEFAULT, new ParentShell(shell))
            .openForAdd(null, added::add);
        Shell dialog = dialog("Add external tool");
        find(dialog, Text.class, 2).setText("/bin/true");
        return dialog;
    }

    private static void assertRefused(Shell dialog, String arguments, String message) {
        find(dialog, Text.class, 3).setText(arguments);
        click(dialog, "Add");
        // A disposed dialog counts as a null message; the arguments serve as the failure message.
        assertEquals(message, dialog.isDisposed() ? null : error(dialog), arguments);
    }

    private static Shell dialog(String title) {
        // Returns the first shell that is still undisposed and has the given title.
        for (Shell s : display.getShells()) {
            if (!s.isDisposed() && title.equals(s.getText())) {
                return s;
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    /** The error line: the last wrapping label of the dialog. */
    private static String error(Shell dialog) {
        // Stays null when the dialog has no wrapping label.
        String text = null;
        for (Control c : all(dialog)) {
            if (c instanceof Label && (c.getStyle() & SWT.WRAP) != 0) {
                text = ((Label) c).getText();
            }
        }
        return text;
    }

    private static List<String> rows(Table table) {
        List<String> rows = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            List<String> cells = new ArrayList<>();
            for (int i = 0; i < table.getColumnCount(); i++) {
                cells.add(item.getText(i));
            }
            rows.add(String.join("|", cells));
        }
        return rows;
    }

    private static void check(Shell dialog, String text) {
        Button button = button(dialog, text);
        // Toggles the state first and then fires Selection, so listeners read the new value.
        button.setSelection(!button.getSelection());
        button.notifyListeners(SWT.Selection, null);
    }

    private static void click(Shell dialog, String text) {
        // Fires Selection without changing any state; check buttons go through check instead.
        button(dialog, text).notifyListeners(SWT.Selection, null);
    }

    private static Button button(Shell dialog, String text) {
        for (Control c : all(dialog)) {
            // Ampersands are removed before comparing, so mnemonic markers in button texts do not
            // matter.
            if (c instanceof Button && ((Button) c).getText().replace("&", "").equals(text)) {
                return (Button) c;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static <T> T find(Composite parent, Class<T> type, int index) {
        // The index counts only controls of the requested type in depth-first order; too few
        // matches makes orElseThrow fail the test.
        return type.cast(all(parent).stream().filter(type::isInstance).skip(index).findFirst().orElseThrow());
    }

    private static List<Control> all(Composite parent) {
        List<Control> result = new ArrayList<>();
        for (Control c : parent.getChildren()) {
            // A composite is added before its children, which fixes the order that find indices
            // and error rely on.
            result.add(c);
            if (c instanceof Composite) {
                result.addAll(all((Composite) c));
            }
        }
        return result;
    }
}
