/*
 * Exposes the Spring ApplicationContext through static methods, so code outside Spring injection
 * can look up beans and add or remove bean definitions at runtime. Spring calls
 * setApplicationContext when it creates this component, and that call stores the context in a
 * static field. Every lookup reads that field, so none may run before the component has been
 * initialised. Registry access is derived lazily from the same context and then cached.
 */
package cn.net.ixrenex.core.factory;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

/**
 * 获取SpringBean的操作
 */
@Component
public class SpringBeanFactory implements ApplicationContextAware {
    private static ApplicationContext applicationContext;
    private static BeanDefinitionRegistry beanDefinitionRegistry;

    @Override
    public void setApplicationContext(ApplicationContext ctx) throws BeansException {
        SpringBeanFactory.applicationContext = ctx;
    }

    /**
     * Checks existence first, so a missing name yields null instead of Spring's exception; a bean
     * of another type still makes getBean throw.
     */
    public static <T> T getBeanByName(Class<T> beanType, String beanName) {
        if (applicationContext.containsBean(beanName)) {
            return applicationContext.getBean(beanName, beanType);
        }
        return null;
    }

    /**
     * Resolves the names first and then fetches each bean, so the list follows the order of
     * getBeanNamesForType and is empty when nothing matches.
     */
    public static <T> List<T> getBeansByType(Class<T> beanType) {
        String[] beanNames = applicationContext.getBeanNamesForType(beanType);
        List<T> list = new ArrayList<>();
        for (String beanName : beanNames) {
            list.add(applicationContext.getBean(beanName, beanType));
        }
        return list;
    }

    public static Map<String, Object> getBeansByAnnotation(Class<? extends Annotation> annotationType) {
        return applicationContext.getBeansWithAnnotation(annotationType);
    }

    /**
     * Unlike getBeanByName, this never returns null: Spring throws when no bean, or more than one
     * bean, of the type exists.
     */
    public static <T> T getBeanByType(Class<T> beanType) {
        return applicationContext.getBean(beanType);
    }

    public static boolean beanExists(String beanName) {
        return applicationContext.containsBean(beanName);
    }

    /**
     * Casts the context to ConfigurableApplicationContext and its bean factory to
     * BeanDefinitionRegistry, so a context of any other kind fails with ClassCastException on
     * first use.
     */
    public static BeanDefinitionRegistry getBeanRegistry() {
        if (beanDefinitionRegistry == null) {
            ConfigurableApplicationContext configurableContext = (ConfigurableApplicationContext) applicationContext;
            beanDefinitionRegistry = (BeanDefinitionRegistry) configurableContext.getBeanFactory();
        }
        return beanDefinitionRegistry;
    }

    public static void removeBean(String beanName) {
        if (applicationContext.containsBean(beanName)) {
            getBeanRegistry().removeBeanDefinition(beanName);
        }
    }

    public static void registryBean(String beanName, BeanDefinitionBuilder beanDefinitionBuilder) {
        getBeanRegistry().registerBeanDefinition(beanName, beanDefinitionBuilder.getRawBeanDefinition());
    }
}
