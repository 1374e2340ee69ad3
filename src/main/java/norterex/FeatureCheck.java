package norterex;

/**
 * Whether the built-in Git implementation is used; the system property norterex.git.builtin=false
 * picks JGit's instead. RepoConfig reads it once for the whole run.
 */
public class FeatureCheck {
    public static final String PROPERTY = "norterex.git.builtin";

    public boolean isEnabled() {
        return !"false".equalsIgnoreCase(System.getProperty(PROPERTY));
    }
}
