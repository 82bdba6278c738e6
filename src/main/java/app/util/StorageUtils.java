package app.util;

/** Another name the screens use for the storage helpers of {@link app.download3.FileUtils}. */
public class StorageUtils extends app.download3.FileUtils {
}
