package oracle.dbtools.objects;

/**
 * Marks an object whose public no-argument methods are its read-only properties; object graphs
 * show it as a map of them (see {@link Serialize}).
 */
public interface ImmutableBean {
}
