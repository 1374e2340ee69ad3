package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * HEAD as stored: the ref it names (null when detached) and its unpeeled object id.
 */
public record HeadRef(@Nullable NamedRef branch, @Nullable Commit id) {
}
