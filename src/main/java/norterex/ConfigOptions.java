package norterex;

/**
 * How a settings store is kept: the version of the settings that this program writes, recorded by
 * {@link TransactionalStore#checkVersion}.
 */
public final class ConfigOptions {
    public static final ConfigOptions DEFAULT = new ConfigOptions(1);

    private final int version;

    public ConfigOptions(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
