// Stand-in for Forge's IEventBus: listeners are called with every posted event of their type, in the order they were added.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public interface IEventBus {
    /**
     * Registers the @SubscribeEvent static methods of a class, or instance methods of an object.
     */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    /**
     * Host: calls every listener of the event's type.
     */
    void post(Event event);

    static IEventBus create() {
        return new IEventBus() {
            private final List<Listener> listeners = new CopyOnWriteArrayList<>();

            @Override
            public void register(Object target) {
                boolean isClass = target instanceof Class<?>;
                for (Method method : (isClass ? (Class<?>) target : target.getClass()).getMethods()) {
                    // Forge throws for a @SubscribeEvent method whose parameter count is not one;
                    // this stub silently skips it.
                    if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1 && Modifier.isStatic(method.getModifiers()) == isClass) {
                        this.listeners.add(new Listener(method.getParameterTypes()[0], event -> {
                            try {
                                method.invoke(isClass ? null : target, event);
                            } catch (InvocationTargetException error) {
                                throw error.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(error.getCause());
                            } catch (IllegalAccessException error) {
                                throw new IllegalStateException(error);
                            }
                        }));
                    }
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void addListener(Consumer<T> consumer) {
                // Forge works out the lambda's event type when it is added; this stub keeps none
                // and relies on the cast check in Listener.
                this.listeners.add(new Listener(null, (Consumer<Event>) consumer));
            }

            @Override
            public void post(Event event) {
                for (Listener listener : this.listeners) {
                    listener.accept(event);
                }
            }
        };
    }

    /**
     * A listener added as a lambda keeps no event type at run time: it refuses an event of
     * another type with a cast error before its body runs, and is not offered that type again.
     */
    record Listener(Class<?> type, Consumer<Event> consumer, Set<Class<?>> refused) {
        Listener(Class<?> type, Consumer<Event> consumer) {
            this(type, consumer, ConcurrentHashMap.newKeySet());
        }

        void accept(Event event) {
            if (this.type != null) {
                if (this.type.isInstance(event)) {
                    this.consumer.accept(event);
                }
                return;
            }
            if (this.refused.contains(event.getClass())) {
                return;
            }
            try {
                this.consumer.accept(event);
            } catch (ClassCastException error) {
                if (!String.valueOf(error.getMessage()).startsWith("class " + event.getClass().getName() + " cannot be cast")) {
                    throw error;
                }
                this.refused.add(event.getClass());
            }
        }
    }
}
