package oracle.dbtools.common.di;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * The dependency injection container.
 * <ul>
 * <li>Providers are the classes in the index {@value #INDEX} (written at build time by
 * {@code oracle.dbtools.plugin.apt.AnnotationProcessor}) and the instances handed in. A bare
 * {@link Provides} registers the class under itself and all its supertypes; with values, under
 * those types. A static field marked {@link Provides} registers its value the same way.</li>
 * <li>Abstract classes are never built. The {@link Named} static {@link ConfigurationSetting}
 * fields of every provider class form the settings registry.</li>
 * <li>A class is built through its one {@link Inject} constructor (else its no-argument one). A
 * {@link Named} parameter takes the named instance, else the setting of that name from the
 * {@link Configuration} (or its declared default) converted to the parameter type; an
 * {@code Iterable<T>} takes every provider of T; {@link Optional} gives null when nothing is
 * available.</li>
 * <li>{@link Priority}: the lower value comes first and wins for a single injection; instances
 * handed in come before all. {@link ApplicationScoped} classes are built once.</li>
 * </ul>
 */
public final class Container implements InstanceLocator {

	/**
	 * The class path resource listing the provider classes, one binary name a line.
	 */
	public static final String INDEX = "META-INF/oracle.dbtools.plugin.providers";

	/**
	 * @param instances the instances handed in
	 * @return a container of those and of every provider in the index of the class loader
	 */
	public static Container create(Instances instances) {
		// Uses the thread's context loader, or this class's own loader when the thread has none.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return create(instances, providers(loader == null ? Container.class.getClassLoader() : loader));
	}

	/**
	 * @param instances the instances handed in
	 * @param providers the provider classes
	 * @return the container
	 */
	public static Container create(Instances instances, Iterable<Class<?>> providers) {
		return new Container(instances, providers);
	}

	/**
	 * @param loader the class loader
	 * @return the classes listed in every {@value #INDEX} resource it sees; classes that do not
	 *         load are left out
	 */
	public static List<Class<?>> providers(ClassLoader loader) {
		// A LinkedHashSet, so a class listed by several index resources loads once, in first-seen
		// order.
		Set<String> names = new LinkedHashSet<>();
		try {
			Enumeration<URL> indexes = loader.getResources(INDEX);
			while (indexes.hasMoreElements()) {
				URL index = indexes.nextElement();
				try (BufferedReader in = new BufferedReader(
						new InputStreamReader(index.openStream(), StandardCharsets.UTF_8))) {
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						// Blank lines are skipped and surrounding whitespace trimmed; every other
						// line is taken as a class name.
						if (!line.trim().isEmpty()) {
							names.add(line.trim());
						}
					}
				}
			}
		} catch (IOException e) {
			// One unreadable index aborts the whole scan rather than yielding a partial provider
			// list.
			throw UnrecoverableException
					.unrecoverable(DependencyInjectionMessages.from(DependencyInjectionMessages.IO_ERROR, e));
		}
		List<Class<?>> classes = new ArrayList<>();
		for (String name : names) {
			try {
				// initialize is false, so static initialisers run later, when scan reads the
				// class's static fields.
				classes.add(Class.forName(name, false, loader));
			} catch (ClassNotFoundException | LinkageError e) {
				// A class that cannot be found or linked is skipped, logged only at fine level.
				FallbackLog.log().fine(name + ": " + e);
			}
		}
		return classes;
	}

	/**
	 * A scope: its own instances come first, then the parent's providers. Classes that are not
	 * {@link ApplicationScoped} are built in the scope, so they may take the scope's instances.
	 */
	private Container(Container parent, Map<Class<?>, List<Object>> instances, Map<String, Object> named) {
		this.parent = parent;
		for (Map.Entry<Class<?>, List<Object>> local : instances.entrySet()) {
			for (Object instance : local.getValue()) {
				// Scope instances are not sorted. They keep the map's order and all come before
				// the parent's entries.
				register(local.getKey(), new Entry(null, instance, Integer.MIN_VALUE));
			}
		}
		// Registered in the scope, so an InstanceLocator asked for here resolves to this scope,
		// not to the parent.
		register(InstanceLocator.class, new Entry(null, this, Integer.MIN_VALUE));
		// Parent names are copied first, so the scope's named instances replace any of the same
		// name.
		this.named.putAll(parent.named);
		this.named.putAll(named);
		// Copied once at creation; the parent's settings are only filled in while the parent is
		// constructed.
		settings.putAll(parent.settings);
	}

	/**
	 * @param instances the scope's instances by type, in order
	 * @return a scope of this container
	 */
	public Container scope(Map<Class<?>, List<Object>> instances) {
		return new Container(this, instances, Collections.emptyMap());
	}

	/**
	 * @param instances the scope's instances by type, in order
	 * @param named     the scope's named instances
	 * @return a scope of this container
	 */
	public Container scope(Map<Class<?>, List<Object>> instances, Map<String, Object> named) {
		return new Container(this, instances, named);
	}

	/**
	 * @return true when the type has a provider or an instance
	 */
	public boolean has(Class<?> type) {
		return !entries(type).isEmpty();
	}

	/**
	 * @return the providers of the type: the scope's own, then the parent's, each list in priority
	 *         order
	 */
	private List<Entry> entries(Class<?> type) {
		List<Entry> own = byType.getOrDefault(type, Collections.emptyList());
		if (parent == null) {
			return own;
		}
		List<Entry> all = new ArrayList<>(own);
		for (Entry entry : parent.entries(type)) {
			// Instances and ApplicationScoped entries stay the parent's, so they are built once
			// across all scopes. Such a class is built by the parent and cannot see the scope's
			// instances.
			boolean shared = entry.instance != null || entry.type.isAnnotationPresent(ApplicationScoped.class);
			// A fresh Entry bound to this scope, so the class is built here and takes the scope's
			// instances, anew on each lookup.
			all.add(shared ? entry : new Entry(entry.type, null, entry.priority));
		}
		return all;
	}

	private Container(Instances instances, Iterable<Class<?>> providers) {
		this.parent = null;
		for (Map.Entry<Class<?>, Object> seed : instances.types().entrySet()) {
			// Handed-in instances get the lowest possible priority value, so after sorting they
			// come ahead of every provider.
			register(seed.getKey(), new Entry(null, seed.getValue(), Integer.MIN_VALUE));
		}
		named.putAll(instances.named());
		// Registered after the seeds. With equal priority the stable sort keeps that order, so a
		// handed-in InstanceLocator wins over the container.
		register(InstanceLocator.class, new Entry(null, this, Integer.MIN_VALUE));
		for (Class<?> type : providers) {
			scan(type);
		}
		for (List<Entry> entries : byType.values()) {
			// List.sort is stable: entries of equal priority keep their registration order, which
			// follows the index order.
			entries.sort(Comparator.comparingInt(e -> e.priority));
		}
	}

	/**
	 * @return the settings declared by the providers, by name
	 */
	public Map<String, ConfigurationSetting> settings() {
		// A read-only view. The map itself is only written while containers are constructed.
		return Collections.unmodifiableMap(settings);
	}

	/**
	 * @param type a type
	 * @return the classes registered as providers of the type, in priority order; not built
	 */
	public List<Class<?>> classes(Class<?> type) {
		List<Class<?>> classes = new ArrayList<>();
		for (Entry entry : entries(type)) {
			// Instance entries have no class and are left out.
			if (entry.type != null) {
				classes.add(entry.type);
			}
		}
		return classes;
	}

	@Override
	public <T> Iterable<T> select(TypeQualifier<T> qualifier) {
		List<T> all = new ArrayList<>();
		for (Entry entry : entries(qualifier.type())) {
			try {
				// A provider that cannot be built is logged and skipped, so the result may hold
				// fewer items than there are providers. Other exceptions from a constructor
				// propagate.
				all.add(qualifier.type().cast(entry.get()));
			} catch (MissingDependencyException e) {
				log().fine(e.getMessage());
			}
		}
		return all;
	}

	/**
	 * @param type the type
	 * @return the first provider of the type, by priority, that can be built
	 * @throws MissingDependencyException when none can
	 */
	public <T> T get(Class<T> type) {
		MissingDependencyException first = null;
		for (Entry entry : entries(type)) {
			try {
				// The first provider that builds wins. If none does, the failure of the
				// highest-priority one is thrown.
				return type.cast(entry.get());
			} catch (MissingDependencyException e) {
				first = first == null ? e : first;
			}
		}
		throw first != null ? first
				: new MissingDependencyException(
						DependencyInjectionMessages.format(DependencyInjectionMessages.NO_PROVIDERS_FOUND, type.getName()));
	}

	/**
	 * Builds a class through its constructor, whether or not it is registered.
	 * 
	 * @param type the class
	 * @return the instance, the shared one for a registered {@link ApplicationScoped} class
	 */
	public <T> T build(Class<T> type) {
		// Matches the exact class only; a registered subclass does not count. An unregistered
		// class is built anew on every call, even when ApplicationScoped.
		for (Entry entry : entries(type)) {
			if (entry.type == type) {
				return type.cast(entry.get());
			}
		}
		return type.cast(construct(type));
	}

	private void scan(Class<?> type) {
		Provides provides = type.getAnnotation(Provides.class);
		// Abstract classes and interfaces marked Provides are not registered, but their static
		// fields are still scanned below.
		if (provides != null && !Modifier.isAbstract(type.getModifiers()) && !type.isInterface()) {
			// One Entry is shared by all the provided types, so an ApplicationScoped class is
			// built once, whichever type asks for it.
			Entry entry = new Entry(type, null, priority(type.getAnnotation(Priority.class)));
			for (Class<?> provided : provided(type, provides)) {
				register(provided, entry);
			}
		}
		Field[] fields;
		try {
			// A LinkageError here, such as a field type that does not load, skips the class's
			// fields. Its registration above still stands.
			fields = type.getDeclaredFields();
		} catch (LinkageError e) {
			log().fine(type.getName() + ": " + e);
			return;
		}
		for (Field field : fields) {
			if (!Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			Named name = field.getAnnotation(Named.class);
			Provides fieldProvides = field.getAnnotation(Provides.class);
			// A setting must be declared exactly as ConfigurationSetting and carry Named. Such a
			// field counts as a setting even if it also has Provides.
			boolean setting = field.getType() == ConfigurationSetting.class && name != null;
			if (!setting && fieldProvides == null) {
				continue;
			}
			Object value;
			try {
				// Reading a static field initialises its class. A failing initialiser gives
				// ExceptionInInitializerError, a LinkageError, and the field is skipped.
				field.setAccessible(true);
				value = field.get(null);
			} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
				log().fine(field + ": " + e);
				continue;
			}
			if (setting) {
				// A later class declaring the same setting name replaces the earlier one.
				settings.put(name.value(), (ConfigurationSetting) value);
			} else if (value != null) {
				Entry entry = new Entry(null, value, priority(field.getAnnotation(Priority.class)));
				// Registered under the value's runtime class and its supertypes, not under the
				// field's declared type.
				for (Class<?> provided : provided(value.getClass(), fieldProvides)) {
					register(provided, entry);
				}
			}
		}
	}

	private static int priority(Priority priority) {
		return priority == null ? Priority.DEFAULT : priority.value();
	}

	private static Set<Class<?>> provided(Class<?> type, Provides provides) {
		Set<Class<?>> types = new LinkedHashSet<>();
		// Explicit types are used exactly as listed; their supertypes are not added.
		if (provides.value().length > 0) {
			Collections.addAll(types, provides.value());
			return types;
		}
		Deque<Class<?>> todo = new ArrayDeque<>();
		todo.add(type);
		while (!todo.isEmpty()) {
			Class<?> next = todo.poll();
			// Each type is added once, even when reached by several paths, such as an interface
			// inherited twice. Object is left out, so a bare Provides never provides Object.
			if (next != Object.class && types.add(next)) {
				if (next.getSuperclass() != null) {
					todo.add(next.getSuperclass());
				}
				Collections.addAll(todo, next.getInterfaces());
			}
		}
		return types;
	}

	private void register(Class<?> type, Entry entry) {
		byType.computeIfAbsent(type, t -> new ArrayList<>()).add(entry);
	}

	private Object construct(Class<?> type) {
		// The classes being built on this thread. Meeting one again means a cycle, for example A
		// needs B and B needs A.
		if (!building.get().add(type)) {
			throw new MissingDependencyException(
					DependencyInjectionMessages.format("CYCLE", type.getName()));
		}
		try {
			Constructor<?> constructor = constructor(type);
			Parameter[] parameters = constructor.getParameters();
			Type[] generics = constructor.getGenericParameterTypes();
			Object[] arguments = new Object[parameters.length];
			for (int i = 0; i < parameters.length; i++) {
				// Generic parameter types may leave out synthetic parameters, e.g. of inner classes.
				Type generic = generics.length == parameters.length ? generics[i] : parameters[i].getType();
				arguments[i] = resolve(type, parameters[i], generic);
			}
			// Lets private and package-private constructors be used.
			constructor.setAccessible(true);
			return constructor.newInstance(arguments);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// A constructor's own runtime exceptions and errors reach the caller unchanged; only
			// checked ones are wrapped.
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw UnrecoverableException.unrecoverable(cause);
		} catch (ReflectiveOperationException e) {
			throw new MissingDependencyException(
					DependencyInjectionMessages.format("CANNOT_BUILD", type.getName(), e.toString()));
		} finally {
			// In finally, so a failed build does not leave the class marked and report a false
			// cycle later.
			building.get().remove(type);
		}
	}

	private static Constructor<?> constructor(Class<?> type) {
		Constructor<?> fallback = null;
		for (Constructor<?> constructor : type.getDeclaredConstructors()) {
			if (constructor.isAnnotationPresent(Inject.class)) {
				return constructor;
			}
			if (constructor.getParameterCount() == 0) {
				fallback = constructor;
			}
		}
		// Neither an Inject constructor nor a no-argument one exists.
		if (fallback == null) {
			throw new MissingDependencyException(
					DependencyInjectionMessages.format("NO_INJECT_CONSTRUCTOR", type.getName()));
		}
		return fallback;
	}

	private Object resolve(Class<?> owner, Parameter parameter, Type generic) {
		Class<?> type = parameter.getType();
		boolean optional = parameter.isAnnotationPresent(Optional.class);
		Named name = parameter.getAnnotation(Named.class);
		// Named is checked first, so a Named Iterable parameter takes a named instance or setting,
		// not every provider.
		if (name != null) {
			return named(owner, name.value(), type, optional);
		}
		if (type == Iterable.class) {
			Class<?> element = element(generic);
			List<Object> all = new ArrayList<>();
			// Always a list, empty when nothing can be built, so Optional makes no difference
			// here.
			select(TypeQualifier.provides(element)).forEach(all::add);
			return all;
		}
		try {
			return get(type);
		} catch (MissingDependencyException e) {
			// Optional only turns a missing dependency into null; other failures still propagate.
			if (optional) {
				return null;
			}
			throw new MissingDependencyException(
					DependencyInjectionMessages.format("CANNOT_BUILD", owner.getName(), e.getMessage()));
		}
	}

	private Object named(Class<?> owner, String name, Class<?> type, boolean optional) {
		Object instance = named.get(name);
		// A named instance is used only if it fits the parameter type, boxed for primitives.
		// Otherwise the configuration is tried.
		if (instance != null && wrap(type).isInstance(instance)) {
			return instance;
		}
		Configuration conf = null;
		// Configuration is only looked up when one is registered. One that cannot be built is
		// logged and treated as absent.
		if (!entries(Configuration.class).isEmpty()) {
			try {
				conf = get(Configuration.class);
			} catch (MissingDependencyException e) {
				log().fine(e.getMessage());
			}
		}
		// Text from the configuration takes precedence over the setting's declared default.
		String text = conf == null ? null : conf.get(name);
		ConfigurationSetting setting = settings.get(name);
		Object value = null;
		if (text != null) {
			value = convert(text, type);
		} else if (setting != null && setting.defaultValue() != null) {
			Object defaultValue = setting.defaultValue();
			// A default that already has the type is used as is. Otherwise it is converted through
			// its text, for example a Long 30 becomes "30" and then an Integer.
			value = wrap(type).isInstance(defaultValue) ? defaultValue
					: convert(PrimitiveTypes.string(defaultValue), type);
		}
		// A reference parameter of a declared setting may get null when there is no value and no
		// default. A primitive never may, and an undeclared name without Optional fails.
		if (value == null && !optional && (type.isPrimitive() || setting == null)) {
			throw new MissingDependencyException(DependencyInjectionMessages.format("CANNOT_BUILD", owner.getName(),
					DependencyInjectionMessages.format(DependencyInjectionMessages.NO_PROVIDERS_FOUND, "@Named(\"" + name + "\")")));
		}
		return value;
	}

	private static Object convert(String text, Class<?> type) {
		if (type == TimeDuration.class) {
			return TimeDuration.parse(text);
		}
		return PrimitiveTypes.valueOf(text, type);
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		// Only int, long and boolean have their wrappers here. Other primitives map to Object,
		// which any non-null value matches.
		return type == int.class ? Integer.class
				: type == long.class ? Long.class : type == boolean.class ? Boolean.class : Object.class;
	}

	private static Class<?> element(Type generic) {
		if (generic instanceof ParameterizedType) {
			// Takes the first type argument: Iterable<? extends Foo> gives Foo and
			// Iterable<List<X>> gives List. A raw Iterable or a type variable gives Object.
			Type argument = ((ParameterizedType) generic).getActualTypeArguments()[0];
			if (argument instanceof WildcardType) {
				argument = ((WildcardType) argument).getUpperBounds()[0];
			}
			if (argument instanceof ParameterizedType) {
				argument = ((ParameterizedType) argument).getRawType();
			}
			if (argument instanceof Class) {
				return (Class<?>) argument;
			}
		}
		return Object.class;
	}

	private Log log() {
		Entry entry = first(Log.class);
		// Only a Log instance is used; a Log class is never built just to log. Otherwise the
		// fallback log is used.
		return entry != null && entry.instance instanceof Log ? (Log) entry.instance : FallbackLog.log();
	}

	private Entry first(Class<?> type) {
		List<Entry> entries = entries(type);
		return entries.isEmpty() ? null : entries.get(0);
	}

	/**
	 * A provider: a class to build, or an instance.
	 */
	private final class Entry {
		Entry(Class<?> type, Object instance, int priority) {
			this.type = type;
			this.instance = instance;
			this.priority = priority;
		}

		Object get() {
			if (instance != null) {
				return instance;
			}
			if (!type.isAnnotationPresent(ApplicationScoped.class)) {
				return construct(type);
			}
			// Double-checked locking on this entry: each ApplicationScoped class is built at most
			// once per entry, and different classes can build in parallel.
			synchronized (this) {
				if (instance == null) {
					instance = construct(type);
				}
				return instance;
			}
		}

		final Class<?> type;
		final int priority;
		/**
		 * volatile, so the unlocked check sees a fully constructed instance.
		 */
		volatile Object instance;
	}

	private final Container parent;
	/**
	 * Written only while containers are constructed; afterwards only read.
	 */
	private final Map<Class<?>, List<Entry>> byType = new LinkedHashMap<>();
	private final Map<String, Object> named = new LinkedHashMap<>();
	private final Map<String, ConfigurationSetting> settings = new LinkedHashMap<>();
	/**
	 * Per thread, so the same class built at once on two threads is not taken for a cycle.
	 */
	private final ThreadLocal<Set<Class<?>>> building = ThreadLocal.withInitial(LinkedHashSet::new);
}
