package norterex;

/**
 * Stand-in for the handler of copied entries: it passes every entry through unchanged, so a copied
 * entry keeps the id and mode of its copy source.
 */
class CopyHandler implements EntryRequest {
}
