// Stand-in for the Firebase app: its name and the sender id of its options.
package unnamed;

public final class AppInstance {
    public final String name;
    public final String senderId;

    public AppInstance(String name, String senderId) {
        this.name = name;
        this.senderId = senderId;
    }
}
