package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings dialogs of the main window: the external tools page (Edit > Preferences...) and
 * the user identity (Repository > User Identity...), each hosted in a ValueEditDialog.
 */
public final class SettingsDialogs {

    private SettingsDialogs() {
    }

    /**
     * OK writes the tools to the registry (tools.yml) and then runs saved; Cancel drops the edits.
     */
    public static void openToolPreferences(@NotNull ParentShell shell, @NotNull ExternalToolRegistry registry, @NotNull Repository repository, @NotNull Runnable saved) {
        new ValueEditDialog("sgPreferences", "Preferences", null, Titles.okLabel(), shell) {
            ExternalToolsPage page;

            @Override
            @NotNull
            protected Control createControl(@NotNull Composite parent) {
                page = new ExternalToolsPage(repository, 500 * Dpi.getScale(parent), new ParentShell(parent.getShell()));
                final Control control = page.createControl(parent);
                page.setMnemonics(mnemonics);
                return control;
            }

            @Override
            protected void clearFields() {
            }

            /**
             * The page edits copies of the tools, so that Cancel leaves the registry's as they were.
             */
            @Override
            protected void applyValue(@NotNull Object value) {
                page.setStore(registry);
                final ConfigNode copies = ConfigWriter.create().section("tools");
                copies.setList((List<ExternalFileAction>)(List)page.getModel(), ExternalFileAction::writeTo);
                page.getModel().clear();
                page.getModel().addAll(copies.getList(ExternalFileAction.PARSER));
                page.toolList.refresh();
            }

            @Override
            protected void collectValue(@Nullable Object value, Consumer listener) {
                page.saveTo(registry);
                listener.accept(value);
            }
        }.openForEdit(registry, saved);
    }

    /**
     * Shows user.name and user.email as the configuration reads them; OK writes them to the
     * given configuration file, an empty one being unset.
     */
    public static void openUserIdentity(@NotNull ParentShell shell, @NotNull RepoConfig config) {
        final UserIdentityEditor editor = new UserIdentityEditor();
        new ValueEditDialog("sgUserIdentity", "User Identity", "The name and email address the commits of this repository are made with.", Titles.okLabel(), shell) {
            @Override
            @NotNull
            protected Control createControl(@NotNull Composite parent) {
                return editor.createControl(getCheckingEditorRegistry(), parent);
            }

            @Override
            protected void clearFields() {
            }

            @Override
            protected void applyValue(@NotNull Object value) {
                editor.setIdentity(config.getString("user", null, "name"), config.getString("user", null, "email"));
            }

            @Override
            protected void collectValue(@Nullable Object value, Consumer listener) {
                final NameAndEmail identity = editor.getIdentity();
                store("name", identity.name(), config);
                store("email", identity.email(), config);
                try {
                    config.save();
                } catch (final ConfigSourceException e) {
                    InputErrors.show(new ControlInputException(null, "sgUserIdentitySave", "User Identity", e.getMessage()), getParentShell());
                    return;
                }
                listener.accept(value);
            }
        }.openForEdit(config, () -> { });
    }

    private static void store(@NotNull String key, @NotNull String value, @NotNull RepoConfig config) {
        if (value.isEmpty()) {
            config.unset("user", null, key);
        } else {
            config.setString("user", null, key, value);
        }
    }
}
