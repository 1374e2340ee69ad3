package norterex;

/**
 * Settings of JGit's window cache: objects above the stream threshold (50 MB unless the system
 * property norterex.streamThresholdMb says otherwise) are streamed instead of loaded whole.
 */
public class WindowCacheSettings {
    public int getStreamThresholdMb() {
        return Integer.getInteger("norterex.streamThresholdMb", 50);
    }
}
