/*
 * Checks that LifecycleManager, registered as a Spring bean with start as its init method and stop
 * as its destroy method, calls the "bean.method" entries it is given on the other beans in the
 * listed order. Bean names may contain dots themselves, as "my.second" shows. An entry with no dot
 * is rejected with a SpectrumRuntimeException.
 */
package com.pb.spectrum.platform.server.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

public class LifecycleManagerTest {

    /**
     * Static and shared by both tests; runsListedMethodsInOrderOnStartAndStop clears it first, and
     * the other test never adds to it.
     */
    private static final List<String> calls = new ArrayList<>();

    public static class Service {
        private String name;

        public void setName(String name) {
            this.name = name;
        }

        public void open() {
            calls.add(name + ".open");
        }

        public void close() {
            calls.add(name + ".close");
        }
    }

    /**
     * Builds two Service beans, one of them with a dotted name, plus the manager; the init and
     * destroy lists are passed as property values, and refresh is left to the caller.
     */
    private static GenericApplicationContext context(List<String> init, List<String> destroy) {
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean("first", Service.class, bd -> bd.getPropertyValues().add("name", "first"));
        context.registerBean("my.second", Service.class, bd -> bd.getPropertyValues().add("name", "second"));
        context.registerBean("lifecycle", LifecycleManager.class, bd -> {
            bd.setInitMethodName("start");
            bd.setDestroyMethodName("stop");
            bd.getPropertyValues().add("initializeMethods", init).add("destroyMethods", destroy);
        });
        return context;
    }

    @Test
    public void runsListedMethodsInOrderOnStartAndStop() {
        calls.clear();
        GenericApplicationContext context = context(Arrays.asList("my.second.open", "first.open"),
                Arrays.asList("first.close", "my.second.close"));
        // Refresh creates the beans and then runs start, which calls the init entries in list
        // order: my.second.open first, then first.open.
        context.refresh();
        assertEquals(Arrays.asList("second.open", "first.open"), calls);
        context.close();
        // The destroy entries run as listed, not reversed from the init order: first.close, then
        // second.close.
        assertEquals(Arrays.asList("second.open", "first.open", "first.close", "second.close"), calls);
    }

    @Test
    public void entryWithoutDotIsRefused() throws Exception {
        GenericApplicationContext context = context(Collections.<String>emptyList(), Collections.<String>emptyList());
        context.refresh();
        LifecycleManager manager = context.getBean(LifecycleManager.class);
        // The list is replaced after refresh, so only this explicit start call sees the dotless
        // entry.
        manager.setInitializeMethods(Collections.singletonList("first"));
        try {
            manager.start();
            fail();
        } catch (SpectrumRuntimeException e) {
            assertEquals("Invalid method: first", e.getMessage());
        }
        context.close();
    }
}
