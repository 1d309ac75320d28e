/*
 * Plain holder of a controller's package name and uid.
 */
package helpers;

/** Who a controller is. */
public class RemoteUser {
    public final String packageName;
    public final int uid;

    public RemoteUser(String packageName, int uid) {
        this.packageName = packageName;
        this.uid = uid;
    }
}
