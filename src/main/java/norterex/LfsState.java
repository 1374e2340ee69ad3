package norterex;

/**
 * How Git LFS stands to a file: tracked and handled, tracked and lockable, or tracked by the
 * attributes while LFS can't handle it.
 */
public enum LfsState {
    expected, handled, lockable
}
