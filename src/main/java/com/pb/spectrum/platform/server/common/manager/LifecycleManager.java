/*
 * Calls configured public no-argument methods on beans from the Spring application context: start
 * runs the initialize list and stop runs the destroy list, each in list order. Each entry names a
 * bean and a method joined by its last dot, and the bean is fetched by name from the context
 * Spring injects through setApplicationContext, so the context must be set before start or stop. A
 * failing entry ends the loop, and later entries are not called. If a list was never set,
 * iterating it throws a NullPointerException.
 */
package com.pb.spectrum.platform.server.common.manager;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class LifecycleManager implements ApplicationContextAware {
    
    private List<String> initializeMethods;
    
    private List<String> destroyMethods;

    private ApplicationContext applicationContext;
    
    public void setInitializeMethods(List<String> initializeMethods) {
        this.initializeMethods = initializeMethods;
    }
    
    public void setDestroyMethods(List<String> destroyMethods) {
        this.destroyMethods = destroyMethods;
    }
    
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
    
    public void start() throws Exception {
        invokeMethods(initializeMethods);
    }

    public void stop() throws Exception {
        invokeMethods(destroyMethods);
    }

    private Object findInstance(String instanceName) {
        return applicationContext.getBean(instanceName);
    }

    // Each entry has the form "beanName.methodName"; the named no-arg public method is invoked on the bean.
    private void invokeMethods(List<String> instanceMethods) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        for(String instanceMethod : instanceMethods) {
            // The split uses the last dot, so a bean name may contain dots: "a.b.init" gives bean
            // "a.b" and method "init".
            int methodStart = instanceMethod.lastIndexOf(".");
            if (methodStart == -1) {
                throw new SpectrumRuntimeException("Invalid method: " + instanceMethod);
            }
            String beanName = instanceMethod.substring(0, methodStart);
            String methodName = instanceMethod.substring(methodStart+1);
            Object instance = findInstance(beanName);
            // No parameter types are passed, so only a public method taking no arguments is
            // matched; overloads that take arguments are ignored.
            Method method = ClassUtils.getPublicMethod(instance.getClass(), methodName);
            method.invoke(instance);
        }
    }
}
