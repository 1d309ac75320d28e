/*
 * A factory with one no-argument method that returns a new object.
 */
package construction;

public interface InstanceFactory {
    Object createInstance();
}
