package unnamed;

import java.util.ArrayList;

/**
 * One app of the catalog that the exit screen lists: its name, package and icon URL.
 */
public class AppItem {
    private String appName;
    private String packageName;
    private String iconUrl;

    /**
     * Returns the items kept so far. Nothing keeps any between screens, so the list starts empty
     * and the catalog fetch fills it.
     */
    public static ArrayList<AppItem> loadAll() {
        // Always a new empty list, never null.
        return new ArrayList<AppItem>();
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
