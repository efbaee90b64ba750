/*
 * Implements the SPOOL command, which copies script output into a file. doHandleCmd parses the
 * argument, which is a file name plus an optional CREATE, REPLACE or APPEND abbreviation. initFile
 * then resolves that name to a full path, and createNewSpoolOut opens the stream, stores it in the
 * context property "Spool.out.buffer" and adds it to the main output stream's list. stopSpool
 * reverses this: it removes, flushes and closes the stream, clears the properties, and waits for
 * the writer thread kept in "sqlcl.spool.thread". writeToExisting writes only to the active spool,
 * while writeToMain writes to the main output.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.dbtools.raptor.newscriptrunner.ArgumentQuoteException;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.WrapBufferOutputStreamToWriter;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * All spool state lives in ScriptRunnerContext properties rather than in instance fields.
 */
@Restricted(level = Restricted.Level.R2)
public class SetSpool extends AForAllStmtsCommand {

	private static final SQLCommand.StmtSubType m_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SPOOL;
	
	/**
	 * Message of the IOException that marks a CREATE on an existing file; initFile's catch
	 * compares e.getMessage() with it to choose the error text.
	 */
	public static String fileExists = "FILE_EXISTS";
		
	public SetSpool() {
		super(m_cmdStmtSubType);
	}

	/**
	 * With echo off, copies the statement text into the open spool file. For a SPOOL statement
	 * while a spool is already open, it also prints the current file's absolute path to the main
	 * output.
	 */
	@Override
	protected void doBeginWatcher(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		/*
		 * Without echo, copy the command and its terminator into the spool file
		 * when silent is set to false, or the prompt and an @ command when reading stdin.
		 */
		if (!ctx.isEchoOn()) {
			// The silent property must be present and Boolean false; a null property skips this
			// branch and goes on to the stdin check.
			if (ctx.getTopLevel() && ctx.getProperty("script.runner.sqlplus.silent") != null && (!((Boolean)ctx.getProperty("script.runner.sqlplus.silent")).booleanValue())) {
					writeToExisting(ctx.getPrompt() + cmd.getSQLOrig(), ctx);
					// Adds the terminator the user would have typed: ";" for SQL, a newline and
					// "/" for PL/SQL, and nothing for other statement types.
					if (cmd.getStmtType().equals(SQLCommand.StmtType.G_C_SQL)) {
						writeToExisting(";", ctx);
					} else if (cmd.getStmtType().equals(SQLCommand.StmtType.G_C_PLSQL)) {
						writeToExisting("\n" + "/", ctx);
					}
					writeToExisting("\n", ctx);
			} else if (ctx.isStdin() && cmd.getStmtSubType().equals(SQLCommand.StmtSubType.G_S_AT)) {
					writeToExisting(ctx.getPrompt() + cmd.getSQLOrig() + "\n", ctx);				
			}
		}
		if (cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_SPOOL) {
			WrapListenBufferOutputStream existing = (WrapListenBufferOutputStream) ctx.getProperty("Spool.out.buffer");
			if (existing != null) {
				writeToMain(MessageFormat.format(Messages.getString("SetSpool.filedisplay"), existing.getFileOutput().getAbsolutePath()), ctx);
				writeToExisting("\n\n", ctx);
			}
		}
	}


	@Override
	protected boolean doHandleCmd(Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd) {
		
		// Echoes the command into the spool, but not when it ends in "off", so "spool off" is not
		// written to the file that is being closed.
		if ((!ctx.isEchoOn()) && ctx.getTopLevel() && !ctx.isSQLPlusClassic() && (!cmd.getSQLOrig().toLowerCase().endsWith("off")) ) {
				writeToExisting(ctx.getPrompt() + cmd.getSQLOrig(), ctx);
				writeToExisting("\n", ctx);
		}
		
		if (((Boolean)cmd.getProperty("prop_status_boolean")) != null && 
			((Boolean)cmd.getProperty("prop_status_boolean")).booleanValue()) {
			if (cmd.getProperty("prop_file_string") != null) {
				// Strips everything up to the first word beginning "spo" and the whitespace after
				// it. For example, "spool  out.txt app" becomes "out.txt app", and then variables
				// are expanded.
				String realFile = ScriptUtils.expandVariables(cmd.getSql().trim().replaceAll("^.*?[sS][pP][oO][^\\s]*\\s+", "").trim());
				// A "$" left after expansion means a variable was not resolved, so the command
				// reports it and opens nothing.
				if (realFile.indexOf("$") != -1) {
					writeToMain(Messages.getString("SetSpool.5"), ctx);
					return true;
				}
				String[] args = null;
				boolean writeFail = true;
				try {
					boolean firstArgBad = false;
					
					String[] bySplit = realFile.split("\\s+");
					if (bySplit != null && bySplit.length > 0) {
						String first = bySplit[0];
						// A mode keyword in first place means no file name was given, as in "spool
						// append"; the command reports a bad name and shows usage.
						if (	first.equalsIgnoreCase("CRE") ||
								first.equalsIgnoreCase("CREA") ||
								first.equalsIgnoreCase("CREAT") ||
								first.equalsIgnoreCase("CREATE") ||
								first.equalsIgnoreCase("REP") ||
								first.equalsIgnoreCase("REPL") ||
								first.equalsIgnoreCase("REPLA") ||
								first.equalsIgnoreCase("REPLACE") ||
								first.equalsIgnoreCase("APP") ||
								first.equalsIgnoreCase("APPE") ||
								first.equalsIgnoreCase("APPEN") ||
								first.equalsIgnoreCase("APPEND")) {
							firstArgBad = true;
							writeToMain(Messages.getString("SetSpool.filenamebad") + "\n",ctx);
							usage(ctx, false, true);
							return true;
						}
					}
					// Splits the text while honouring quotes; an unbalanced quote raises
					// ArgumentQuoteException, and a null result leaves writeFail true.
					args = ScriptUtils.executeArgs(realFile);
					if (args != null) {
						String processedRealFile = args[0];
						writeFail = false;

						// Rejects three or more words, or a second word that is not a mode
						// abbreviation. For example, "f.txt foo" gets the illegal-usage text.
						if (args.length > 2 || (args.length > 1 && !(args[1].equalsIgnoreCase("CRE") ||
								args[1].equalsIgnoreCase("CREA") ||
								args[1].equalsIgnoreCase("CREAT") ||
								args[1].equalsIgnoreCase("CREATE") ||
								args[1].equalsIgnoreCase("REP") ||
								args[1].equalsIgnoreCase("REPL") ||
								args[1].equalsIgnoreCase("REPLA") ||
								args[1].equalsIgnoreCase("REPLACE") ||
								args[1].equalsIgnoreCase("APP") ||
								args[1].equalsIgnoreCase("APPE") ||
								args[1].equalsIgnoreCase("APPEN") ||
								args[1].equalsIgnoreCase("APPEND")))) {
							usage(ctx, true, false);
						} else {
							// Replace is the default, so "spool f" behaves like "spool f rep".
							// "CRE…" maps to C and "APP…" maps to A.
							String createReplaceAppend = "R";
							if (args.length > 1) {
								if (args[1].equalsIgnoreCase("CRE") ||
									args[1].equalsIgnoreCase("CREA") ||
									args[1].equalsIgnoreCase("CREAT") ||
									args[1].equalsIgnoreCase("CREATE")) {
									createReplaceAppend = "C";
								} else if (args[1].equalsIgnoreCase("APP") ||
											args[1].equalsIgnoreCase("APPE") ||
											args[1].equalsIgnoreCase("APPEN") ||
											args[1].equalsIgnoreCase("APPEND")) {
									createReplaceAppend = "A";
								}
							}
							// "spool out" ends any current spool and reports that printing is not
							// supported, instead of creating a file named out.
							if (processedRealFile.equalsIgnoreCase("out")) {
								stopSpool(ctx);
								writeToMain(Messages.getString("SetSpool.printingnotsupported") + "\n", ctx);
							} else {
								initFile(processedRealFile, ctx, cmd, createReplaceAppend);
							}
						}
					}
				} catch (ArgumentQuoteException aqe) {
					// Picks the quote used in the message: a double quote if the text starts with
					// one, otherwise a single quote.
					String theQuote = "'";
					if (realFile.length() > 1 && realFile.substring(0, 1).equals("\"")) {
						theQuote = "\"";
					}
					writeToMain(MessageFormat.format(Messages.getString("SetSpool.missingquote"), realFile, theQuote) + "\n", ctx);
					writeToMain(Messages.getString("SetSpool.cannotcreate") + "\n", ctx);
					writeFail = false;
				}
				
				if (writeFail) {
					writeToMain(Messages.getString("SetSpool.invalidfilename") + "\n", ctx);
				}

				return true;
			}
			// With no file string, a bare "spool" shows the status; any other text opens a file
			// literally named "spool" in replace mode.
			if ( (cmd.getStmtSubType()==SQLCommand.StmtSubType.G_S_SPOOL) &&
					cmd.getSql().trim().toLowerCase().equals("spool")) {
				spoolKeyword(ctx);
			} else {
				initFile("spool", ctx, cmd, "R");				
			}
		} else if ( (cmd.getStmtSubType()==SQLCommand.StmtSubType.G_S_SPOOL) &&
				( cmd.getSql().trim().toLowerCase().equals("spool")|| cmd.getSql().trim().toLowerCase().equals("spo")  || cmd.getSql().trim().toLowerCase().equals("spoo")  )  ){
			// Bare "spool", "spo" or "spoo" only report the current spool file or that none is
			// active.
			spoolKeyword(ctx);
		} else {
			// Splits on single spaces: more than two tokens shows usage, and exactly two, such as
			// "spool off", stops spooling. A single other token does nothing.
			if (cmd.getSql().trim().split(" ").length > 2) {
				usage(ctx, true, false);
			} else if (cmd.getSql().trim().split(" ").length == 2) {
				stopSpool(ctx);
			}
		}
		return true;
	}

	/**
	 * When illegal is true it takes precedence over usage; when both are false nothing is written.
	 */
	private void usage(ScriptRunnerContext ctx, boolean illegal, boolean usage) {
		if (illegal) {
			ctx.write(Messages.getString("SetSpool.ILLEGALSPOOLANDUSAGE"));
		} else if ( usage) {
			ctx.write(Messages.getString("SetSpool.SPOOLUSAGE"));
		}
	}

	/**
	 * Shows only the file's short name, unlike doBeginWatcher, which shows the absolute path.
	 */
	private void spoolKeyword(ScriptRunnerContext ctx) {
		WrapListenBufferOutputStream existing = (WrapListenBufferOutputStream) ctx.getProperty("Spool.out.buffer");
		if (existing != null) {
			writeToMain(MessageFormat.format(Messages.getString("SetSpool.filedisplay"), existing.getFileOutput().getName()), ctx);			
		} else {
			writeToMain(Messages.getString("SetSpool.2"), ctx);			
		}
		writeToMain("\n\n", ctx);
	}
	
	
	/**
	 * Encodes as UTF-8 and writes to the context's main output stream; it does nothing if that
	 * stream is null, and write errors are logged, not thrown.
	 */
	public void writeToMain(String op, ScriptRunnerContext ctx) {
			WrapListenBufferOutputStream existing = ctx.getOutputStream();
			if (existing != null) {
				try {
					existing.write(op.getBytes("UTF8"));
				} catch (UnsupportedEncodingException e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				} catch (IOException e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			} 
	}

	/**
	 * Static so other code can mirror text into the spool; it does nothing when no spool is
	 * active.
	 */
	public static void writeToExisting(String op, ScriptRunnerContext ctx) {
			WrapListenBufferOutputStream existing = (WrapListenBufferOutputStream) ctx.getProperty("Spool.out.buffer");
			if (existing != null) {
				try {
					existing.write(op.getBytes("UTF8"));
				} catch (UnsupportedEncodingException e) {
					Logger.getLogger("SetSpool").log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				} catch (IOException e) {
					Logger.getLogger("SetSpool").log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			} 
	}
	
	/**
	 * Resolves the name in this order: an absolute path is used as is; otherwise the directory of
	 * a file: script URL is tried, unless that directory is the temp directory; otherwise the
	 * settings directory is used. The name is first passed through prependCD.
	 */
	public void initFile(String filename, ScriptRunnerContext ctx, ISQLCommand cmd, String createReplaceAppend) {
		boolean written = false;
		String fullpath = "";
		filename = ctx.prependCD(filename);
		
		boolean fileExistsError = false;
		try {
			// Counts as absolute when it starts with a slash or backslash, or has a drive colon at
			// index 1 and length above 2. For example, "C:x" qualifies but "C:" does not.
			if (filename.startsWith("/") || 
					filename.startsWith("\\") || 
					(filename.length() > 2 && filename.charAt(1)==':')) {
				fullpath = filename;
			} else {
									
				URL myurl = (URL) ctx.getProperty("script.runner.node.url");
				if (myurl != null) {
					if (myurl.getProtocol().equalsIgnoreCase("file")) {
						// running as a file, so lets try to mimic like in the file system.
						FileOutputStream outStream = null;
						try {
							String localFullPath = null;
							File f;
							try {
								// If the URL cannot be turned into a URI, falls back to its raw
								// path.
								f = new File(myurl.toURI());
							} catch (URISyntaxException e) {
								f = new File(myurl.getPath());
							}
							if (!f.getParent().equals(System.getProperty("java.io.tmpdir"))) {
								localFullPath = f.getParent() + File.separator + filename;
								localFullPath = localFullPath.replace('/', '\\');
								if (!doesParentExist(localFullPath)) {
									localFullPath = localFullPath.replace('\\', '/');
								}
								if (addDotLst(localFullPath)) {
									if (System.getProperty("os.name").startsWith("Windows")) {
										localFullPath = localFullPath + ".LST";
									} else {
										localFullPath = localFullPath + ".lst";
									}
								}
								// The inner catch swallows this exception, so fileExistsError
								// carries the CREATE failure out to the rethrow further down.
								if (createReplaceAppend.equals("C")) {
									if ((new File(localFullPath)).exists()) {
										fullpath = localFullPath;
										fileExistsError = true;
										throw new IOException(fileExists);
									}
								}
								(new File(localFullPath)).createNewFile();
								File outputFile = new File(localFullPath);
								if (!outputFile.canWrite()) {
									throw new IOException();
								}
								fullpath = localFullPath;
								written = true;
							}
						} catch (Exception e) {
						} finally {
							if (outStream != null) {
								try {
									outStream.close();
								} catch (Exception e) {
								}
							}
						}
					}
				}
				if (!written) {
					if (fileExistsError) {
						throw new IOException(fileExists);
					}
					String settingsDir = ctx.getSettingsDir();
					fullpath = settingsDir + File.separator + filename;
				}
			}
			// Normalises the path again here. A path resolved beside the script already has its
			// extension, and addDotLst then returns false because a dot follows the last
			// separator.
			fullpath = fullpath.replace('/', '\\');
			if (!doesParentExist(fullpath)) {
				fullpath = fullpath.replace('\\', '/');
			}
			if (addDotLst(fullpath)) {
				if (System.getProperty("os.name").startsWith("Windows")) {
					fullpath = fullpath + ".LST";
				} else {
					fullpath = fullpath + ".lst";
				}
			}
			// Passes the name after prependCD, which is kept as "Spool.out.filename", together
			// with the resolved full path.
			createNewSpoolOut(filename, fullpath, ctx, written, createReplaceAppend);
		} catch (IOException e) {
			// On any failure the current spool is also stopped, so after a failed SPOOL nothing is
			// being spooled.
			WrapListenBufferOutputStream existing = (WrapListenBufferOutputStream) ctx.getProperty("Spool.out.buffer");
			if (existing != null) {
				stopSpool(ctx);
			}
			
			if (e.getMessage() != null && e.getMessage().equals(fileExists)) {
				writeToMain(MessageFormat.format(Messages.getString("SetSpool.fileExists") + "\n", fullpath) , ctx);
			} else {
				writeToMain(Messages.getString("SetSpool.invalidfilename") + "\n", ctx);
			}
			// Hands the failure to ScriptUtils.doWhenever with the current connection.
			ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), false);
		}		
	}

	
	/**
	 * The first flush pushes buffered output out before the stream is removed from the main
	 * output's list, so no more output reaches it; then it is closed. After that the method waits
	 * up to 5×100 ms for the writer thread to leave NEW, then joins it for up to 2000 ms. The
	 * thread property is cleared in the finally block even if the wait is interrupted.
	 */
	public void stopSpool(ScriptRunnerContext ctx) {
		WrapListenBufferOutputStream existing = (WrapListenBufferOutputStream) ctx.getProperty("Spool.out.buffer");
		if (existing != null) {
			try {
				existing.flush();
			} catch (IOException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
			ctx.getOutputStream().removeFromList(existing);
			try {
				existing.flush();
				existing.close();
			} catch (IOException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
			ctx.putProperty("Spool.out.buffer", null);
			ctx.putProperty("Spool.out.filename", null); 
			// process off...
			Thread child = (Thread) ctx.getProperty("sqlcl.spool.thread");
			try {
				if (child != null) {
					int wait = 0;
					while (wait < 5 && child.getState().equals(Thread.State.NEW)) { 
						try {
							Thread.sleep(100);
						} catch (InterruptedException ie) {
							
						} catch (IllegalArgumentException ie) {
							Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ie.getStackTrace()[0].toString(), ie);
						}
						wait++;
					}
					child.join(2000);
				}
			} catch (InterruptedException ie) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ie.getStackTrace()[0].toString(), ie);
			} finally {
				ctx.putProperty("sqlcl.spool.thread", null);
			}
		}  else {
			// Prints this text when nothing is spooling, including from endScript.
			ctx.write("not spooling currently" + "\n");
		}
	}
	
	/**
	 * Builds the chain: file or zip stream, then OutputStreamWriter in the context encoding,
	 * BufferedWriter, wb, an optional spool filter, BufferedOutputStream, and finally
	 * WrapListenBufferOutputStream. The CREATE check here covers only paths that initFile did not
	 * already check.
	 */
	private void createNewSpoolOut(String origFileName, String fullpath, ScriptRunnerContext ctx, boolean written, String createReplaceAppend) throws IOException {		
		if (!written && createReplaceAppend.equals("C")) {
			if ((new File(fullpath)).exists()) {
				throw new IOException(fileExists);
			}
		}
		boolean isAppend = false;
		if (createReplaceAppend.equals("A")) {
			isAppend = true;
		}	
		(new File(fullpath)).createNewFile();
		String encodingSetting = ctx.getEncoding();
		
		WrapListenBufferOutputStream myout = null;
		WrapBufferOutputStreamToWriter wb = null;
			// wb is created without a stream, and setOut gives it the encoded writer below.
			wb = new WrapBufferOutputStreamToWriter((BufferedOutputStream) null);
			wb.setTerminator(ctx.getStringTerminator());
			OutputStream fout = null;
			if (fullpath.endsWith("zip")) {
				File f = new File(fullpath);				
				FileOutputStream fos = new FileOutputStream(f, isAppend);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				ZipOutputStream zos = new ZipOutputStream(bos);
				// "out.zip" has two parts, giving the entry "out.out"; "out.txt.zip" has three,
				// giving "out.txt".
				String[] parts = f.getName().split(Pattern.quote("."));
				if (parts.length == 2) {
					zos.putNextEntry(new ZipEntry(f.getName().replace(".zip",".out")));
				} else if (parts.length >2) {
					zos.putNextEntry(new ZipEntry(f.getName().replace(".zip","")));
				}
				fout = zos;
			} else {
				fout = new FileOutputStream(fullpath, isAppend);
			}
			wb.setOut(ctx,new BufferedWriter(new OutputStreamWriter(fout, encodingSetting)));
			OutputStream filterIfAvailable = null;
			if (ctx.getSpoolFilterProvider() != null) {
				filterIfAvailable = ctx.getSpoolFilterProvider().getFilterOutputStream(ctx, wb);
			} else {
				filterIfAvailable = wb;
			}
			myout = new WrapListenBufferOutputStream(new BufferedOutputStream(filterIfAvailable),ctx);
			myout.setFileOutput(new File(fullpath));
			myout.setRemoveForcePrint(true);
	
		// The old spool is stopped only after the new stream has opened. If opening throws,
		// initFile's catch stops the old one instead.
		WrapListenBufferOutputStream existing = (WrapListenBufferOutputStream) ctx.getProperty("Spool.out.buffer");
		if (existing != null) {
			stopSpool(ctx);
			ctx.putProperty("Spool.out.buffer", null);
			ctx.putProperty("Spool.out.filename", null);
		}
		ctx.putProperty("Spool.out.buffer", myout);
		ctx.putProperty("Spool.out.filename", origFileName);
		// Stores wb's thread so that stopSpool can wait for it to finish.
		ctx.putProperty("sqlcl.spool.thread", wb.getThread());
		ctx.getOutputStream().addToList(myout);
	}

	/**
	 * Checks the directory part up to and including the last slash or backslash; for example,
	 * "/tmp/a.txt" checks "/tmp/". With no separator it returns false, and with a trailing
	 * separator, "/tmp/d/" checks "/tmp/d".
	 */
	private boolean doesParentExist(String in) {
		int lastslash = in.lastIndexOf("/");
		int lastbslash = in.lastIndexOf("\\");
		int lastdir = lastbslash;
		if (lastslash > lastdir) {
			lastdir = lastslash;
		}
		if (lastdir == -1) {
			return false;
		}
		if (!(in.endsWith("/") || in.endsWith("\\"))) {
			lastdir++;
		}
		return (new File(in.substring(0, lastdir))).exists();
	}
	
	/**
	 * Device paths under /dev and \dev never get an extension. Otherwise it returns true unless a
	 * dot follows the last separator. For example, "a.b/out" has its dot at 1 and separator at 3,
	 * giving true, so it becomes "a.b/out.lst"; a bare "out" also gives true.
	 */
	private boolean addDotLst(String in) {
		if (in.equals("/dev/null") || in.equals("\\dev\\null") || in.equals("/dev/stderr") ||
				in.equals("\\dev\\stderr") || in.equals("/dev/stdout") ||
				in.equals("\\dev\\stdout") || in.equals("/dev/error") ||
				in.equals("\\dev\\error")) {
			return false;
		}
		int lastslash = in.lastIndexOf("/");
		int lastbslash = in.lastIndexOf("\\");
		int lastdot = in.lastIndexOf(".");
		int lastdir = lastbslash;
		if (lastslash > lastdir) { 
			lastdir = lastslash; // we have /my/path or \my\path
		}
		if (lastdot > lastdir) { // we have /my/path/file.ext  or \my\path\file.ext
			return false;
		}
		return true;
	}	
	
	/**
	 * Only the top-level script closes the spool at its end; nested scripts leave it open.
	 */
	@Override
	public void endScript(Connection conn, ScriptRunnerContext ctx) {
		super.endScript(conn, ctx);
		if (ctx.getTopLevel()) {
			stopSpool(ctx);
			setCmdOn(false);
		}
	}
}
