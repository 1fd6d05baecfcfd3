package unnamed;

/**
 * The one shared resource holder. Images and data are loaded by the classes that use them, so it
 * holds nothing yet.
 */
public final class ResourceManager {
    private static ResourceManager instance;

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        if(instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }
}
