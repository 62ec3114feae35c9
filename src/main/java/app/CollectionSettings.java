package app;

/**
 * The app's data-collection settings, handed in by the caller of AnalyticsImpl.getInstance.
 */
public interface CollectionSettings {
    boolean isDataCollectionConfigurable();

    boolean isDataCollectionDefaultEnabled();
}
