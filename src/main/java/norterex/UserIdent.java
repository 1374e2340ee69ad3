package norterex;

import java.time.ZoneOffset;
import java.util.Date;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A person's name and email with a time and zone offset in minutes, as an author or committer.
 * Name and email may be missing, as when the configuration does not give them.
 */
public record UserIdent(@Nullable String name, @Nullable String email, @NotNull Date when, int offsetMinutes) {
    public static @NotNull UserIdent wrap(@NotNull PersonIdent ident) {
        return new UserIdent(ident.getName(), ident.getEmailAddress(), Date.from(ident.getWhenAsInstant()),
                ident.getZoneOffset().getTotalSeconds() / 60);
    }

    /** The JGit form; fails where name or email is missing. */
    public @NotNull PersonIdent getIdent() {
        return new PersonIdent(name, email, when.toInstant(), ZoneOffset.ofTotalSeconds(offsetMinutes * 60));
    }
}
