/**
 * Stand-in for Jake Wharton's CoroutineCallAdapterFactory (com.jakewharton.retrofit2, not served):
 * the app's ApiService only has suspend functions, which Retrofit 2.9 handles itself, so this factory
 * adapts no type (get returns null and Retrofit uses its built-in adapters).
 */
package com.jakewharton.retrofit2.adapter.kotlin.coroutines;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public final class CoroutineCallAdapterFactory extends CallAdapter.Factory {

    public static CoroutineCallAdapterFactory create() {
        return new CoroutineCallAdapterFactory();
    }

    public CoroutineCallAdapterFactory() {
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Unlike the library, Deferred return types are not adapted either.
        return null;
    }
}
