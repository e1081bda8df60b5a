/*
 * Checks CallDispatcher's static handler registry. It expects a second registration of an id to
 * throw, and a dispatch to an unregistered id to throw. The registered CallerMethodFinder is
 * expected to return the methods on the call stack, nearest first, so the list starts at
 * invokeById.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallDispatcherTest {
    @Test
    public void handlersRegisterOnceAndCallsReachThem() {
        // The registry is static and lives across calls, so the duplicate registration of 7001 on
        // the next line must fail.
        CallDispatcher.registerHandler(7001, new CallerMethodFinder());
        assertThrows(RuntimeException.class, () -> CallDispatcher.registerHandler(7001, new CallerMethodFinder()));
        assertThrows(RuntimeException.class, () -> CallDispatcher.dispatch(7002, 0, 0L, null, null));
        @SuppressWarnings("unchecked")
        List<Method> callers = (List<Method>) CallDispatcher.invokeById(7001);
        assertEquals("invokeById", callers.get(0).getName());
        assertTrue(callers.stream().anyMatch(m -> m.getName().equals("handlersRegisterOnceAndCallsReachThem")));
    }
}
