// Stand-in for YdSDK's feature.Consumer (not served): java.util.function.Consumer's shape.
package com.fl.saas.common.util.feature;

@FunctionalInterface
public interface Consumer<T> {
    void accept(T value);
}
