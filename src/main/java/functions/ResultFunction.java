/*
 * A one-argument function from one object to another.
 */
package functions;

public interface ResultFunction {
    Object apply(Object input);
}
