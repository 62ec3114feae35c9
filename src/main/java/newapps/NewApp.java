package newapps;

/** An app shown in the home screen's grid: its name, icon file under Launch.newAppsUrl and store link. */
public class NewApp {
    private String name;
    private String icon;
    private String appUrl;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
