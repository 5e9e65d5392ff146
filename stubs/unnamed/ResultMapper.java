// Stand-in for a function.
package unnamed;

public interface ResultMapper {
    Object apply(Object value);
}
