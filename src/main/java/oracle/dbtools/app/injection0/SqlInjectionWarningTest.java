package oracle.dbtools.app.injection0;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;

/**
 * This class shows how to get from text to source injection warnings
 * 
 * 	private static class Issue is what you might extend to create
 * your own custom Issue class; or use something similar somehow. 
 */
public class SqlInjectionWarningTest {
	private static final boolean DEBUG = false;				// print debuggging info

	/**
	 * Example input for the demo; the concatenated table name in the dynamic SQL gives the
	 * analysis a flow from d1 into EXECUTE IMMEDIATE.
	 */
	private static final String TEXT =
			"FUNCTION sample1 (d1 VARCHAR2)" + System.lineSeparator() +
			"RETURN NUMBER IS" + System.lineSeparator() +
			"  val NUMBER;" + System.lineSeparator() +
			"BEGIN" + System.lineSeparator() +
			" execute immediate 'SELECT count(1) FROM ' || d1  INTO val;" + System.lineSeparator() +
			" RETURN val;" + System.lineSeparator() +
			"END;" + System.lineSeparator();

	// this is a class for representing an issue in the editor.  You can do whatever you want.
	private static class Issue {
		enum Type {ERROR(0), WARNING(1), ADVISORY(2); int id; 
		Type(int n ) { this.id=n; }
		public int toInt() { return id; }
		};
		private int line;
		private int offset ;
		private String msg;
		private Type type;
		boolean isError() {return type == Type.ERROR; }
		Issue(int line, int offset, String message, Type advisory) {
			this.line=line;
			this.offset=offset;
			this.msg=message;
			this.type=advisory;
		}
	}
	private static class SqlInjectionAdvice extends Issue{
		SqlInjectionAdvice(int from, int to, String message) {
			super(from,to,message,Issue.Type.ADVISORY);
		}
	}

	public static void main(String[] args) throws Exception {

		// step 0: Tokenize and buildthe lpeg
		String text = TEXT;
		List<LexerToken> fragment=Lexer.parse(text);
		Parsed target=new Parsed(text,fragment,SqlEarley.getInstance(),new String[]{"parse with errors"});
		ParseNode root=target.getRoot();				
		
		// step 0.5 Fake a BEGIN...END scope offset
		int begin=100;
		int caret=150;
		Set<Issue> wiggleRangesNew=new LinkedHashSet<Issue>();
		Set<Issue> wiggleRangesOld=new LinkedHashSet<Issue>();
		String connection="cosmic";
		
		// step 1: Do the injection.  Get one or more injections and their associated "advice"
		try {
			SqlInjectionGraph sig = new SqlInjectionGraph(text,fragment,root);
			List<List<DependencyLink>> injections = sig.getInjections(text);
			for( List<DependencyLink> inj : injections ) {
				System.out.println("Editor warning: " + SqlInjectionGraph.getEditorWarningText(inj) );
				System.out.println("   " + inj);
				
				// step 2: Do something with the results.  
				//		Here we construct an "Issue" to display in the client, say, as a wiggle at the end of the line in a specific color.
				wiggleRangesNew.add( new SqlInjectionAdvice(begin+inj.get(inj.size()-1).getBegin(), begin+inj.get(inj.size()-1).getEnd(), SqlInjectionGraph.getEditorWarningText(inj)) );
			}
		} catch( Exception ex ) {
			System.out.println("BOOM!  ...ooops");
			System.out.println( ex );
		}
		
		// Step 3: Here's what the old Issue generation looked like, for comparison with the warnings above.
		{
			SqlInjection inject = SqlInjection.findDependencies(TEXT);
			for( int param : inject.params )
				for( int exec : inject.execs ) {
					ParseNode ss = inject.parseNode2Scope.get(param);
					ParseNode se = inject.parseNode2Scope.get(exec);
					// Only pairs whose parameter and execution lie in the same scope are reported.
					if( ss != se ) continue;
					String vars=inject.dependencyStr(param, exec);
					// A null dependency string means no flow from this parameter reaches this
					// execution.
					if( vars == null ) continue;
					LinkedList<Integer> dependencyChain = inject.dependencyChain(param, exec);
					wiggleRangesOld.add( new SqlInjectionAdvice(begin+fragment.get(dependencyChain.getLast()).begin,begin+fragment.get(dependencyChain.getLast()).end, "SQL Injection dependency: "+vars.toString()) );		
				}
		}
		
		// print the old and new warnings
		System.out.println(wiggleRangesNew.size() + "wiggles NEW");
		for( Issue issue : wiggleRangesNew )
			System.out.println(issue);
		System.out.println(wiggleRangesOld.size() + "wiggles OLD");
		for( Issue issue : wiggleRangesOld)
			System.out.println(issue);
		System.out.println( TEXT );
		
	}
}
