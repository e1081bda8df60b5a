/*
 * A boolean test on one value; the default combinators wrap it in new lambdas, and `and` and `or`
 * short-circuit so the second test runs only when needed.
 */
package com.fl.saas.common.util.feature;

import java.util.Objects;

@FunctionalInterface
public interface Predicate<T> {
  boolean test(T value);

  default Predicate<T> and(Predicate<? super T> other) {
    Objects.requireNonNull(other);
    return value -> test(value) && other.test(value);
  }

  default Predicate<T> negate() {
    return value -> !test(value);
  }

  default Predicate<T> or(Predicate<? super T> other) {
    Objects.requireNonNull(other);
    return value -> test(value) || other.test(value);
  }

  /**
   * A null target matches only null.
   */
  static <T> Predicate<T> isEqual(Object targetRef) {
    return (null == targetRef)
        ? object -> object == null
        : object -> targetRef.equals(object);
  }
}
