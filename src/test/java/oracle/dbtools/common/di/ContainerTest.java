/*
 * Builds a dependency container from provider classes plus ready-made instances and checks how it
 * fills a constructor's parameters. A single Greeter comes from the provider with the lower
 * priority number, and an Iterable gets every provider in that order. Named settings take their
 * value from the Configuration when it holds one and from the ConfigurationSetting default
 * otherwise, and an Optional parameter with no provider gets null. An ApplicationScoped class is
 * built once, and a provider whose required dependency has no provider fails when it is requested,
 * not when the container is created.
 */
package oracle.dbtools.common.di;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.junit.jupiter.api.Test;

import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeQualifier;

class ContainerTest {

	interface Greeter {
	}

	interface Missing {
	}

	@Provides
	@Priority(5)
	static class Later implements Greeter {
	}

	/**
	 * Priority 1 beats Later's 5, so First is injected where a single Greeter is asked for and
	 * comes first in the Iterable.
	 */
	@Provides
	@Priority(1)
	static class First implements Greeter {
	}

	/**
	 * Abstract and never built; its annotated static fields declare the x.size and x.wait settings
	 * with their defaults.
	 */
	@Provides
	abstract static class Settings {
		@Named("x.size")
		private static final ConfigurationSetting SIZE = ConfigurationSetting.setting(3);
		@Named("x.wait")
		private static final ConfigurationSetting WAIT = ConfigurationSetting.setting(new TimeDuration(30, TimeUnit.SECONDS));
	}

	@Provides
	@ApplicationScoped
	static class Consumer {
		/**
		 * Each parameter exercises one rule: a single provider by priority, all providers as an
		 * Iterable, a named setting converted to int or TimeDuration, an Optional that may be
		 * absent, and a named instance from Instances.
		 */
		@Inject
		Consumer(Greeter greeter, Iterable<Greeter> all, @Named("x.size") int size, @Named("x.wait") TimeDuration wait,
				@Optional Missing missing, @Named("war") Path war) {
			this.greeter = greeter;
			// The Iterable is copied into a list so the test can index the providers by position.
			all.forEach(this.all::add);
			this.size = size;
			this.wait = wait;
			this.missing = missing;
			this.war = war;
		}

		final Greeter greeter;
		final List<Greeter> all = new ArrayList<>();
		final int size;
		final TimeDuration wait;
		final Missing missing;
		final Path war;
	}

	@Provides
	static class NeedsMissing {
		/**
		 * Missing has no provider and this parameter is not Optional, so getting NeedsMissing
		 * throws MissingDependencyException.
		 */
		@Inject
		NeedsMissing(Missing missing) {
		}
	}

	@Test
	void buildsByTheRules() {
		// A minimal Configuration that knows only x.size, so x.size comes from here and x.wait
		// falls back to its declared default.
		Configuration conf = new Configuration() {
			public String get(String name) {
				return "x.size".equals(name) ? "7" : null;
			}

			public Iterable<String> propertyNames() {
				return Collections.singleton("x.size");
			}
		};
		Container container = Container.create(
				Instances.builder().set(Configuration.class, conf).set("war", Paths.get("app.war")).build(),
				Arrays.asList(Later.class, First.class, Settings.class, Consumer.class, NeedsMissing.class));

		Consumer consumer = container.get(Consumer.class);
		assertTrue(consumer.greeter instanceof First);
		assertEquals(Arrays.asList(First.class, Later.class),
				Arrays.asList(consumer.all.get(0).getClass(), consumer.all.get(1).getClass()));
		// The string "7" from the configuration is converted to int and wins over the declared
		// default of 3.
		assertEquals(7, consumer.size);
		// x.wait is not configured, so its 30-second default applies: 30 × 1,000 = 30,000 ms.
		assertEquals(30_000, consumer.wait.toMillis());
		assertNull(consumer.missing);
		assertEquals(Paths.get("app.war"), consumer.war);
		// ApplicationScoped, so a second get returns the same instance.
		assertSame(consumer, container.get(Consumer.class));
		// settings() includes a declared setting even when the Configuration holds no value for
		// it.
		assertTrue(container.settings().containsKey("x.wait"));
	}

	@Test
	void missingDependency() {
		Container container = Container.create(Instances.builder().build(),
				Arrays.asList(NeedsMissing.class, Settings.class));
		assertThrows(MissingDependencyException.class, () -> container.get(NeedsMissing.class));
		// select yields no instance for a provider that cannot be built, instead of throwing as
		// get does.
		assertFalse(container.select(TypeQualifier.provides(NeedsMissing.class)).iterator().hasNext());
		// The abstract Settings class gives no provider classes for its own type.
		assertTrue(container.classes(Settings.class).isEmpty());
	}
}
