package norterex;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashItem extends Ref {
    private final Stash stash;

    public StashItem(@NotNull Stash stash) {
        super(stash.getInfo());
        this.stash = stash;
    }

    @Override
    public String getKey() {
        return "stash\u0000" + getMessage() + "@" + stash.getName();
    }

    @Override
    public String toString() {
        return stash.getName();
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public synchronized void appendTo(
            @NotNull Printer printer,
            @NotNull StyledWriter writer,
            @NotNull RenderContext context) {
        Date refDate = getCommitInfo().getDate();
        if (refDate != null) {
            writer.append(context.getDateFormat().format(refDate) + ": ", TextColor.DIMMED);
        }
        writer.append(getMessage());
    }

    @Override
    public synchronized @Nullable String getDescription() {
        return getMessage();
    }

    @Override
    protected void addDetails(@NotNull List details, @NotNull RenderContext context) {
        CommitInfo commitInfo = getCommitInfo();

        String comment = getMessage();
        String commitMessage = CommitMessages.normalize(commitInfo.getMessage());

        details.add(createDetail("Stash", stash.getName()));
        details.add(createDetail("Comment", comment));
        if (!Objects.equals(comment, commitMessage)) {
            details.add(createDetail("Commit Message", commitMessage));
        }
        details.add(createDetail(Labels.idLabel(), Formatter.format(commitInfo.getId())));
    }

    public String getSummary() {
        return getMessage();
    }

    public Commit getCommit() {
        return stash.getCommit();
    }

    public @NotNull String getMessage() {
        return stash.getMessage();
    }

    public @NotNull Stash getStash() {
        return this.stash;
    }
}
