package oracle.dbtools.app.injection0;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.util.Service;

/** Some unit tests of the SqlInjection API 
 * 
 *
 */
public class SqlInjectionTest {
	
	private static final boolean DEBUG = false;				// print debuggging info
	private static final boolean DEBUG_FAILURES_LETHAL = false;
	private static final boolean DEBUG_PRINT_TEST_METADATA = false;	// print test metadata
	
	// this tells us whether the current implementation of SqlInjection uses the new graph-based implementation or the old wiggle-based one
	private static final boolean GRAPH_BASED_INJECTION = true;
	
	/** Test SQL Injection analysis
	 * 
	 * @param argv
	 * @throws Exception 
	 */
	public static void main(String[] argv) throws Exception {
		try {
			test();
		} catch( Throwable t ) {
			System.out.flush();
			throw(t);
		}
	}
	
	public static void test() throws Exception {
		System.out.println("Graph-based injection: " + GRAPH_BASED_INJECTION);
		String s=Service.readFile(SqlInjection.class, "test.sql");
		// Sections of test.sql are separated by a run of five or more '+' characters plus any
		// trailing blanks; text before the first separator becomes a section too.
		String[] tests = s.split("\\+\\+\\+\\+\\++[ \t]*");
		s=null;	// don't need any more
		
		int testNum=0;
		int testPassed=0;
		int testWarned=0;
		int testPassedDespiteKnownBad=0;
		int inexactMatches=0;
		int testFailed =0;			// of those: (testFailed == knownBadFailures + unexpectedFailures)
		int testSkipped=0;
		int knownBadFailures=0; 		// test/test fails but we expected this
		int unexpectedFailures=0; 	// test fails but we didn't expect this
		boolean skipAhead=false;
		
		for( String test : tests ) {
			// Blank or whitespace-only sections, such as the one before the first separator, are
			// not counted as tests.
			if( test.matches("^[ \t]*$")) continue;
			testNum++;
			
			int pos=0;
			int endPos;
			String description=null;
			boolean injection=false;
			boolean knownBad=false;
			boolean skipOne=false;
			List<List<DependencyLink>> expectedInjections = new ArrayList<>();
			
			// Parse out metadata from comment block at top of section
			while( true ) {
				boolean parsed = false;
				endPos=test.indexOf("\n", pos);
				int cutPos=endPos;
				// When the line ends in CRLF the '\r' sits just before '\n', so the cut drops it;
				// a '\r' elsewhere on the line leaves the cut unchanged.
				if(test.indexOf("\r",pos)+1==endPos) cutPos--;
				// With no newline left, indexOf returns -1 and the loop ends; an empty line at pos
				// also gives endPos == pos and ends it.
				if( endPos<=pos) break;	// no new line; probably eof.
				
				String line=test.substring(pos, cutPos);
				
				// The first line of every section is always taken as the description, whatever it
				// contains.
				if( description==null ) {
					// (no header written yet)
					description=line;
					parsed=true;
				} else {
					// (section header written so we know we're in the Injection docmentation section)
					
					if( line.length() <= 1 ) {
						// a blank line ends the metadata block
						
					} else {
						// Try parsing the various types of metadata we allow for within the block
						String[] words = line.split("[ \t]+");
						
						// Keywords are matched case-insensitively on the first blank-separated
						// word; any other first word ends the metadata and starts the SQL.
						switch( words[0].toLowerCase() ) {
							case "description": 
								System.out.println(line);
								parsed = true;
								break;
							case "injection": 
								// Needs a second word; "injection" alone throws
								// ArrayIndexOutOfBoundsException. Anything but "true" in any case
								// gives false.
								injection=Boolean.valueOf(words[1]);
								parsed = true;
								break;
							case "dataflow":
								List<DependencyLink> inj = new ArrayList<>();
								for( int i=1; i < words.length; i++ ) {
									// Each word after "dataflow" must be name:number; a missing
									// colon or a non-integer number throws. Begin and end are left
									// as -1.
									String[] dep = words[i].split(":");
									inj.add( new DependencyLink(dep[0], Integer.parseInt(dep[1]), -1, -1) );
								}
								expectedInjections.add(inj);
								parsed = true;
								break;
							case "knownbad":
								knownBad=true;
								parsed = true;
								break;
							case "start": 
								// start and stop change skipAhead, which persists across sections
								// until changed again; skip affects only this section.
								skipAhead=false;
								parsed = true;
								break;
							case "stop": 	
								skipAhead=true;
								parsed = true;
								break;
							case "skip": 	
								skipOne=true;
								parsed = true;
								break;
							default:
								// not metadata
						}
					}
				}
				// Advancing before the parsed check means a non-metadata line ends the loop with
				// pos already past it, so the SQL keeps only lines after it.
				pos=endPos+1;
				// A blank line also leaves parsed false, so it ends the metadata block.
				if( !parsed)
					break;
			}	
			// (metadata parsing is now complete)
			
			// Truncate test to just the SQL
			test=test.substring(pos);
						
			// (possibly skip ahead)
			if( skipAhead || skipOne ) {
				System.out.println("Skipping test " + testNum + " " + description);
				testSkipped++;
				continue;
			}

			System.out.println("Test " + testNum + " " + description);

			// Tests always comprise SQL 
			
			// Do the injection with the graph-based API
			SqlInjectionGraph sig = new SqlInjectionGraph(test);
			List<List<DependencyLink>> injections = sig.getInjections(test);
			
			for( List<DependencyLink> inj : injections ) {
				System.out.println("Editor warning: " + SqlInjectionGraph.getEditorWarningText(inj) );
				System.out.println("   " + inj);
			}
			
			// See if what we found matches expectations
			List<String> failures = new ArrayList<>();
			List<String> warnings = new ArrayList<>();
			
			// First see if we find all of the ones we expect
			Set<List<DependencyLink>> unmatchedActual = new HashSet<>(injections);
			for( List<DependencyLink> exp : expectedInjections ) {
				
				List<DependencyLink> matchedInjection = null;
				boolean exactMatch = false;
				for( List<DependencyLink> act : unmatchedActual ) {
					// A candidate matches when its first and last links equal the expected ones;
					// the links in between only decide exact versus inexact.
					if( act.get(0).equals(exp.get(0)) &&
							act.get(act.size()-1).equals(exp.get(exp.size()-1)) ) {
						matchedInjection = act;
						// Removing from the set being iterated is safe only because the loop
						// breaks right after.
						unmatchedActual.remove(act);
						exactMatch=true;
						if( exp.size() == act.size() ) {
							for( int i=0; i<act.size(); i++ )
								if( ! act.get(i).equals( exp.get(i) ) ) {
									exactMatch = false;
									break;
								}
						} else
							exactMatch = false;
					}
					
					if( matchedInjection != null )
						break;
				} 
				
				// A missing expected flow fails the test; a flow with the right ends but a
				// different middle only warns.
				if( matchedInjection == null ) {
					failures.add("Did not find expected injection: " + toString(exp));
				} else if( !exactMatch ) {
					warnings.add("Expected " + toString(exp) + " got " + toString(matchedInjection));
					inexactMatches++;
				} 
			}
			
			// next see if we're finding any injections we don't expect
			for( List<DependencyLink> inj : unmatchedActual ) {
				failures.add("Unexpected injection found: " + toString(inj));
			}
			
			// complain if there are no failures in a test we expected to fail
			if( knownBad && failures.isEmpty() ) {
				testPassedDespiteKnownBad++;
				warnings.add( "**** " + description + ": Passed even though flagged 'knownbad' ****" );
			}

			
			
			// Summary status for this test
			for( String failure : failures ) {
				System.out.println("FAIL: " + failure);
			}
			for( String warning : warnings ) {
				System.out.println("WARN: " + warning);
			}
			if( failures.isEmpty() ) {
				testPassed++;
				System.out.println("Test " + testNum + " " + description + ": passed");
			} else {
				testFailed++;
				System.out.println("Test " + testNum + " " + description + ": FAILED");
				if( knownBad ) {
					System.out.println("...as expected; this test is known bad");
					knownBadFailures++;
				} else {
					// only print source on unknown failures. This cuts down a lot of noise.
					System.out.println();
					// Reprints the SQL with 1-based numbers; a last line without a trailing
					// newline is not printed.
					int linenum=0;
					pos=0;
					while( true ) {
						endPos=test.indexOf("\n", pos);
						int cutPos=endPos;
						if(test.indexOf("\r",pos)+1==endPos) cutPos--;
						if( endPos<=pos) break;
						String line=test.substring(pos, cutPos);
						System.out.println(++linenum + ": " + line);
						pos=endPos+1;
					}
					
					System.out.flush();
					unexpectedFailures++;
				}
			}
			if( ! warnings.isEmpty() )
				testWarned++;
			
			System.out.println();
		}
		
		System.out.println("====================");
		System.out.println(testNum + " tests");
		System.out.println(testPassed + " passed");
		System.out.println("   Total injections with unexpected dataflows: " + inexactMatches);
		if( testPassedDespiteKnownBad > 0 )
			System.out.println("   " + testPassedDespiteKnownBad + " of those passed tests were marked 'knownbad'. Progress!");
		System.out.println(testFailed + " failed");
		System.out.println("   " + knownBadFailures + " of those were tests that we know we fail");
		System.out.println("   " + unexpectedFailures + " were unexpected, oops");
		System.out.println(testWarned + " tests with warnings: (includes both passed and failed tests)");
		System.out.println(testSkipped + " skipped");
		// Each non-skipped test lands in exactly one of passed or failed, so this holds unless
		// that accounting is broken.
		if( testPassed + testFailed + testSkipped != testNum ) 
			System.out.println("Warning: Test numbers don't add up!");

	}

	private static String toString( List<DependencyLink> injection ) {
		// Space-separated links with no trailing separator, e.g. "a b c" for three links.
		StringBuffer sb = new StringBuffer();
		String separator="";
		for( DependencyLink dl : injection ) {
			sb.append( separator + dl );
			separator = " ";
		}
		return(sb.toString());
	}

}
