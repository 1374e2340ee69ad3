package norterex;

/**
 * The kind of entry an ExternalFileAction accepts; FILE is persisted as true and DIR as false.
 */
public enum FileKind {

  FILE,
  DIR,
  
  // stored as NULL
  BOTH;
}
