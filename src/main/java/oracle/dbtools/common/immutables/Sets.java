/*
 * Makes immutable sets. SetBuilder gathers members in insertion order. build copies them into a
 * set from newSet, chosen by the ordering: a TreeSet with the comparator for SORTED, a HashSet for
 * UNSPECIFIED, and a LinkedHashSet otherwise. SetImpl wraps the copy read-only, and Maps also uses
 * of to wrap its key and entry sets.
 */
package oracle.dbtools.common.immutables;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;

import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes {@link ImmutableSet}s. Used raw, so its builder takes the member type its caller names.
 */
@Provides
public final class Sets<E> {

	@Inject
	public Sets() {
	}

	public ImmutableSet.Builder<E> builder() {
		return new SetBuilder<E>();
	}

	static <E> Set<E> newSet(Ordering ordering, Comparator<? super E> comparator) {
		if (Ordering.SORTED == ordering) {
			return new TreeSet<E>(comparator);
		}
		return Ordering.UNSPECIFIED == ordering ? new HashSet<E>() : new LinkedHashSet<E>();
	}

	/**
	 * Wraps the given set in an unmodifiable view without copying it, so the caller must not
	 * change that set afterwards.
	 */
	static <E> ImmutableSet<E> of(Set<E> members) {
		return new SetImpl<E>(members);
	}

	private static final class SetBuilder<E> implements ImmutableSet.Builder<E> {
		@Override
		public SetBuilder<E> add(E member) {
			// A duplicate member is ignored and the first one keeps its place.
			members.add(member);
			return this;
		}

		@Override
		public SetBuilder<E> add(Iterable<? extends E> members) {
			for (E member : members) {
				add(member);
			}
			return this;
		}

		@Override
		public ImmutableSet<E> build() {
			Set<E> copy = newSet(ordering, comparator);
			// A TreeSet keeps only the first of members its comparator calls equal: with a
			// case-insensitive comparator, adding "a" and then "A" leaves just "a".
			copy.addAll(members);
			return of(copy);
		}

		@Override
		public SetBuilder<E> comparator(Comparator<? super E> comparator) {
			this.comparator = comparator;
			// Setting a comparator also selects SORTED; a later ordering() call can override it.
			this.ordering = Ordering.SORTED;
			return this;
		}

		@Override
		public SetBuilder<E> ordering(Ordering ordering) {
			this.ordering = ordering;
			return this;
		}

		private final Set<E> members = new LinkedHashSet<E>();
		private Ordering ordering = Ordering.INSERTION;
		private Comparator<? super E> comparator;
	}

	private static final class SetImpl<E> extends AbstractSet<E> implements ImmutableSet<E> {
		SetImpl(Set<E> members) {
			this.members = Collections.unmodifiableSet(members);
		}

		@Override
		public Iterator<E> iterator() {
			return members.iterator();
		}

		@Override
		public int size() {
			return members.size();
		}

		@Override
		public boolean contains(Object o) {
			return members.contains(o);
		}

		private final Set<E> members;
	}
}
