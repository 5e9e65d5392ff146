// Stand-in for a timeline's reusable period holder.
package unnamed;

public final class WindowScratch {
    public Object uid;
}
