package norterex;

/**
 * What a view hands to a model when it opens a diff state; a change list's model needs nothing from
 * it, as it converts its contents itself.
 */
public interface ConverterProvider {
}
