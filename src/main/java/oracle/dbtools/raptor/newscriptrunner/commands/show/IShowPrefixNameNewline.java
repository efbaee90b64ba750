package oracle.dbtools.raptor.newscriptrunner.commands.show;

/** A SHOW topic whose output starts on the line after its name in SHOW ALL. */
public interface IShowPrefixNameNewline {
}
