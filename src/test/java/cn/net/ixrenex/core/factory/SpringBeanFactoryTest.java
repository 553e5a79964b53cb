/*
 * Starts one Spring context for the whole class by scanning the library package, which registers
 * the factory under the bean name "springBeanFactory". Both tests call the factory's static
 * methods while that context is open, and it is closed after all tests have run. The second test
 * registers and then removes its own bean, so the first test's single-bean count holds whatever
 * order the tests run in.
 */
package cn.net.ixrenex.core.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.stereotype.Component;

class SpringBeanFactoryTest {
    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void start() {
        context = new AnnotationConfigApplicationContext("cn.net.ixrenex.core");
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void looksUpBeansCreatedBySpring() {
        SpringBeanFactory factory = SpringBeanFactory.getBeanByType(SpringBeanFactory.class);
        assertSame(factory, SpringBeanFactory.getBeanByName(SpringBeanFactory.class, "springBeanFactory"));
        // An unknown name yields null rather than an exception.
        assertNull(SpringBeanFactory.getBeanByName(SpringBeanFactory.class, "unknown"));
        // Exactly one bean of the factory's type exists in the scanned context.
        assertEquals(1, SpringBeanFactory.getBeansByType(SpringBeanFactory.class).size());
        // The factory is found through its @Component annotation and keyed by its bean name.
        assertSame(factory, SpringBeanFactory.getBeansByAnnotation(Component.class).get("springBeanFactory"));
        assertTrue(SpringBeanFactory.beanExists("springBeanFactory"));
    }

    @Test
    void registersAndRemovesBeans() {
        // The definition constructs a StringBuilder with "hi", so the bean's toString returns
        // "hi".
        SpringBeanFactory.registryBean("greeting",
                BeanDefinitionBuilder.genericBeanDefinition(StringBuilder.class).addConstructorArgValue("hi"));
        assertEquals("hi", SpringBeanFactory.getBeanByName(StringBuilder.class, "greeting").toString());
        // After removal, beanExists reports false for the same name.
        SpringBeanFactory.removeBean("greeting");
        assertFalse(SpringBeanFactory.beanExists("greeting"));
    }
}
