/*
 * Has one abstract method, so lambdas and method references can implement it.
 */
package tw.zalvalin.ezddd.common;

public interface Converter<From, To> {
    To convert(From from);
}
