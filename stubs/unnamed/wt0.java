// Stand-in for the Kotlin runtime's Ref.IntRef: a mutable int.
package unnamed;

public final class wt0 {
    public int g;
}
