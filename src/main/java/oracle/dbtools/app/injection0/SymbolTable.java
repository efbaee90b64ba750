package oracle.dbtools.app.injection0;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import oracle.dbtools.parser.ParseNode;

/** This is the SymbolTable class built for SQL Injection 
 * 
 *
 */
class SymbolTable {
	@FunctionalInterface
	interface AssignmentHook {
		void accept( Usage read, ParseNode pos, SymbolTable scope );
	}

	/**
	 * Hooks inherited by nested scopes; a new scope copies its parent's Metadata, so replacing a
	 * hook in a child leaves the parent's unchanged.
	 */
	class Metadata {
		Usage loopContinue;
		Usage loopExit;
		AssignmentHook write;
		BiFunction<String, Usage, Usage> read;
		Consumer<SymbolTable> cont;
		Consumer<SymbolTable> exit;
		BiConsumer<ValueNode.ExprNode, SymbolTable> retrn;
		BiConsumer<EnumSet<PlsqlException>, ParseNode> exceptions;

		private Metadata() {
			loopContinue=null;
			loopExit=null;
			write = (a,b,c)->{};
			// By default a read returns the usage found in the scope chain unchanged.
			read = (a,b)->b;
			cont = (a)->{};
			exit = (a)->{};
			retrn = (a,b)->{};
			exceptions = (a,b)->{};
		}

		private Metadata(Metadata meta) {
			this.loopContinue=meta.loopContinue;
			this.loopExit=meta.loopExit;
			this.write=meta.write;
			this.read=meta.read;
			this.cont=meta.cont;
			this.exit=meta.exit;
			this.retrn=meta.retrn;
			this.exceptions=meta.exceptions;
		}
	}

	private static final boolean DEBUG = false;			// print debugging info
	private final HashMap<String, Usage> declares;
	private final HashMap<String, Usage> assigns;
	private final SymbolTable enclosingScope;
	private Metadata meta;
	private final Deque<Metadata> metadataStack;

	SymbolTable() {
		this((SymbolTable)null);
	}

	SymbolTable(SymbolTable symbolTable) {
		declares = new HashMap<>();
		assigns = new HashMap<>();
		this.enclosingScope = symbolTable;
		this.metadataStack = new ArrayDeque<Metadata>();
		if( enclosingScope != null ) {
			meta = new Metadata(enclosingScope.meta);
		} else {
			meta = new Metadata();
		}
	}

	public SymbolTable(PlsqlType.Function[] functions) {
		this();
		for (PlsqlType.Function func : functions) {
			// A position of -1 marks built-in functions, which come before any user code.
			define(func,SqlInjectionGraph.fakeParseNode(-1));
		}
	}

	/**
	 * Define some new variable and its type
	 * @param name		name of the variable
	 * @param type		datatype of the variable
	 * @param pos		location of this operation in the code

	 * @return			usage of this variable
	 */
	Usage define(String name, PlsqlType type, ParseNode pos) {
		// Names are stored upper-cased, so lookups are case-insensitive as in PL/SQL.
		name=canonicalize(name);
		Usage decl = new Usage(this,name,type,pos);
		// Redeclaring in the same scope silently replaces the earlier declaration and its current
		// write.
		Usage oldDecl = declares.put(name, decl);

		// Declaration and initial write are separate Usage objects; the write is what later reads
		// find.
		Usage usageWrite = new Usage(this,name,type,pos);
		assigns.put(name,usageWrite);
		return(usageWrite); 
	}

	/**
	 * Define some new function, global to the system.
	 * @param func		the function to define
	 * @param pos		location of the instantiation, to allow checks for function defs before use
	 */
	private void define(PlsqlType.Function func, ParseNode pos) {
		String funcname = canonicalize(func.name);
		Usage decl = new Usage(this,funcname,func,pos);
		Usage oldDecl = declares.put(funcname, decl);
		// Built-in functions must be unique; a clash throws rather than shadowing.
		if( oldDecl != null )
			throw new IllegalArgumentException("Attempt to define system function " + func + " failed due to preexsiting definition " + oldDecl);

		if( func.parms.size() == 0 ) {
			// function with no parameters and parens omitted will be instantiated as a variable
			Usage usageWrite = new Usage(this,funcname,func.returnType,pos);
			// Keyed by func.name without canonicalizing, so a lower-case name here is never found
			// by read, which upper-cases.
			assigns.put(func.name,usageWrite);
		}
	}

	/**
	 * Update the read of a variable and make it a write.  Somehow we have to splice it into the graph.
	 * 	This method should always be followed by adding "usageWrite" to the update map
	 * 
	 * @param oldUsage	The usage we are overwriting
	 * @param pos 		The location where it is being read (e.g. read: #44[l:7,b:3544,e:3548] WRITING:{d1}#76)
	 * @return			A new usage which describes our new write (and has the same canonical representation)
	 */
	Usage write( Usage oldUsage, ParseNode pos ) {
		Usage usage=new Usage(oldUsage,pos);
		// The write hook runs before the new usage replaces the old one, so a hook can still read
		// the previous value.
		meta.write.accept(usage,pos,this);
		// The write is recorded in this scope even if the variable was declared in an enclosing
		// one, shadowing it locally.
		assigns.put(oldUsage.getName(),usage);
		return(usage); 
	}

	/**
	 * Get the list of all variables valid in this scope
	 * @return			list of identifiers valid in this scope
	 */
	Set<String> getLocalNameSet() { return assigns.keySet(); }

	Usage read( String name ) {
		Usage ret = readNoHook(name);
		// The read hook gets the raw name and may substitute a different usage, or null when
		// nothing was found.
		ret = meta.read.apply(name,ret);
		return(ret);
	}

	private Usage readNoHook( String name ) {
		name=canonicalize(name);
		SymbolTable table=this;
		Usage ret=null;
		// Walks outward to the innermost scope holding a write; null if no scope knows the name.
		do {
			ret = table.assigns.get(name);
			table=table.enclosingScope;
		} while( ret == null && table != null );
		return(ret);    	
	}

	Usage readLocal( String name ) {
		name=canonicalize(name);
		return(assigns.get(name));
	}

	/**
	 * Get a Usage which represents the declaration
	 */
	Usage getDeclaration(String name) {		// TODO: add notion ()
		name=canonicalize(name);
		SymbolTable table=this;
		Usage ret=null;
		do {
			ret = table.declares.get(name);
			table=table.enclosingScope;
		} while( ret == null && table != null );
		return(ret);    	
	}

	/**
	 * Get a Usage which represents the local declaration
	 */
	Usage getLocalDeclaration( String name ) {
		name=canonicalize(name);
		return(declares.get(name)); 
	}

	void cont() {
		meta.cont.accept(this);
	}

	void exit() {
		meta.exit.accept(this);
	}

	void retrn(ValueNode.ExprNode expr) {
		meta.retrn.accept(expr,this);
	}

	public SymbolTable getEnclosingScope() {
		return enclosingScope;
	}

	/** Hook a code sequence into every write operation.
	 *
	 * @param assignmentHook		the function to insert
	 * @return						the old function, for chaining or removing
	 */
	public AssignmentHook hookWrite(AssignmentHook assignmentHook) {
		AssignmentHook old=meta.write;
		meta.write=assignmentHook;
		return(old);
	}

	/** Hook a code sequence into every return operation.
	 *
	 * @param retrnHook		the function to insert
	 * @return				the old function, for chaining or removing
	 */
	public BiConsumer<ValueNode.ExprNode, SymbolTable> hookRetrn(BiConsumer<ValueNode.ExprNode, SymbolTable> retrnHook) {
		BiConsumer<ValueNode.ExprNode, SymbolTable> old=meta.retrn;
		meta.retrn=retrnHook;
		return(old);
	}

	public String canonicalize(String name) {
		return(name.toUpperCase());
	}

	public BiFunction<String, Usage, Usage> hookRead(BiFunction<String, Usage, Usage> getHook) {
		BiFunction<String, Usage, Usage> old=meta.read;
		meta.read=getHook;
		return(old);
	}

	public Consumer<SymbolTable> hookContinue(Consumer<SymbolTable> contHook) {
		Consumer<SymbolTable> old=meta.cont;
		meta.cont=contHook;
		return(old);
	}

	public Consumer<SymbolTable> hookExit(Consumer<SymbolTable> exitHook) {
		Consumer<SymbolTable> old=meta.exit;
		meta.exit=exitHook;
		return(old);
	}

	public BiConsumer<EnumSet<PlsqlException>, ParseNode> hookExceptions(BiConsumer<EnumSet<PlsqlException>, ParseNode> exceptionsHook) {
		BiConsumer<EnumSet<PlsqlException>, ParseNode> old=meta.exceptions;
		meta.exceptions = exceptionsHook;
		return(old);
	}

	public void exceptions(EnumSet<PlsqlException> exceptions, ParseNode site) {
		meta.exceptions.accept(exceptions,site);
	}

	public void pushMetadata()
	{
		// TODO: do we ever use this any more?  If not, get rid of it.
	}

	public void popMetadata()
	{
		// Nothing pushes onto metadataStack, so this throws NoSuchElementException on an empty
		// stack.
		meta = metadataStack.pop();
	}

	/**
	 * 
	 * @param global to dump global or local table
	 */
	void dump(boolean global) {
		for( String name : assigns.keySet() ) {
			Usage u;
			// Global mode shows the usage a read would see, through hooks and enclosing scopes;
			// local mode shows only this scope's entry.
			if( global )
				u = read(name);
			else
				u = assigns.get(name);
			System.out.print( u + " <-" );
			for( Usage u2 : u.getSources() )
				System.out.print(" " + u2);
			System.out.print(" ->" );
			for( Usage u2 : u.getFlows() )
				System.out.print(" " + u2);
			System.out.println();
		}
	}
}
