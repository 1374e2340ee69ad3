/*
 * Edits a user name and email pair: createControl builds both fields and registers them so the
 * registry calls checkEditor, while getIdentity and setIdentity move values out and in.
 * setValidating switches checking and editing together: when off, checkEditor accepts anything and
 * both fields are read-only. createControl must run before the other methods, which use the fields
 * it creates.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserIdentityEditor implements EditorChecker {

  private LabeledTextField userNameField;

  private LabeledTextField emailField;

  private boolean validating = true;

  @Override
  public void checkEditor(@NotNull final CheckableEditor editor) throws InvalidInputException {
    if (!validating) {
      return;
    }
    if (editor == userNameField) {
      final String text = userNameField.getTextOrNull();
      if ((text != null) && !isValidName(text)) {
        throw new InvalidInputException("User name must not contain < or >.");
      }
    } else if (editor == emailField) {
      final String text = emailField.getTextOrNull();
      if (text != null) {
        if (!VariableExpander.isValidEmail(text)) {
          throw new InvalidInputException("Email must be a valid address, like name@example.com.");
        }
      }
    }
  }

  @NotNull
  public Control createControl(@NotNull final CheckingEditorRegistry registry, @NotNull final Composite parent) {
    final Composite c = Layouts.createComposite(parent);

    userNameField = LabeledTextField.create("User Name", c);
    emailField = LabeledTextField.create("Email", c);

    // The mnemonic cache is local to this editor and is applied right after both fields are added.
    final MenuItemCache mnemonics = MenuItemCache.create();
    userNameField.addTo(mnemonics);
    emailField.addTo(mnemonics);
    mnemonics.apply();

    final FormBuilder layout = FormBuilder.create(c);
    layout.add(userNameField);
    layout.addGap();
    layout.add(emailField);

    registry.registerCheckingEditor(userNameField, this);
    registry.registerCheckingEditor(emailField, this);
    return c;
  }

  public NameAndEmail getIdentity() {
    return new NameAndEmail(userNameField.getText(), emailField.getText());
  }

  public void setIdentity(@Nullable final String userName, @Nullable final String email) {
    userNameField.setText(userName);
    emailField.setText(email);
  }

  /**
   * Turning validation off also makes both fields read-only, so their contents cannot change while
   * unchecked.
   */
  public void setValidating(final boolean value) {
    validating = value;
    userNameField.setEditable(value);
    emailField.setEditable(value);
  }

  /**
   * A name is valid when it contains neither < nor >; an empty string passes.
   */
  private boolean isValidName(final String text) {
    return !VariableExpander.contains(text, '<') && !VariableExpander.contains(text, '>');
  }
}
