package oracle.dbtools.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class Logs {
	
	private Logs() {
		super();
	}
	
	
	
	/**
	 * Obtain an diagnostic logger.
	 * 
	 * @param callingClass The class making the log call.
	 * @param callerStackDepth The depth in the stack-trace of the caller who is calling the logger.
	 * @return The log handler of the current thread's provider, or of the JDK logging provider.
	 */
	private LogHandler _logHandler(Class<?> callingClass, int callerStackDepth) {
		// A thread with no provider registered, or one cleared by reset, falls back to the JDK
		// logging provider.
		HandlerProvider provider = this.handlerProvider.get();
		if (provider == null) {
			provider = JDK_LOGGING;
		}
		return provider.logHandler(callingClass, callerStackDepth);
	}
	
	private void _handlerProvider(HandlerProvider perThreadHandler) {
		// The provider is wrapped so each thread caches one handler per class and depth instead of
		// asking the target on every log call.
		this.handlerProvider.set(new IdempotentHandlerProvider(perThreadHandler));
	}
	
	private void _reset() {
		// The cached handlers and the wrapped target are closed before the thread-local slot is
		// cleared, so a thread that is reused starts from the JDK fallback.
		Closeables.close(handlerProvider.get());
		handlerProvider.remove();
	}


	/**
	 * Obtain a log handler for the specified class.  Matches the different 
	 * Java logging conventions, so that each class can use a handler which is 
	 *  uniquely associated with that class.
	 * 
	 * @param callingClass The class making the log call.
	 * @param callerStackDepth The depth in the stack-trace of the caller who is calling the logger.
	 * @return The log handler. Never <tt>null</tt>
	 */
	public static LogHandler logHandler(Class<?> callingClass, int callerStackDepth) {
		// The router resolves its target on every call, so a handler obtained once still follows
		// later setup, teardown and per-thread provider changes.
		return new LogRouter(callingClass, callerStackDepth);
	}
	
	/**
	 * Set the log handler per thread.
	 * 
	 * @param perThreadHandler
	 */
	public static void handlerProvider(HandlerProvider perThreadHandler) {
		// Before setup, or after teardown, a per-thread provider is silently ignored and logging
		// stays on the JDK provider.
		Logs logs = INSTANCE.get();
		if (logs != null) {
			logs._handlerProvider(perThreadHandler);
		} 
	}
	
	public static void reset() {
		Logs logs = INSTANCE.get();
		if (logs != null) {
			logs._reset();
		}
	}
	
	
	public static void setup() {
		// Only the first setup creates an instance; calling it again keeps the existing one and
		// the providers already set on its threads.
		INSTANCE.compareAndSet(null, new Logs());
	}
	
	public static void teardown() {
		// Clearing the instance drops every thread's provider at once, because the thread-locals
		// belong to that instance.
		INSTANCE.compareAndSet(INSTANCE.get(), null);
	}


	/**
	 * Log handlers provide text data for testing 
	 * logging.
	 */
	public static interface LogHandler {

		/**
		 * Write the message to the console.
		 * 
		 * @param msg
		 */
		public abstract void console(String msg);

		/**
		 * Log the message at the {@link Log#FINE fine level}.
		 * 
		 * @param msg
		 */
		public abstract void fine(String msg);

		/**
		 * Log the <em>throwable</em> at the {@link Log#FINE fine level}.
		 * 
		 * @param t
		 */
		public abstract void fine(Throwable t);

		/**
		 * Log the message at the {@link Log#FINER finer level}.
		 * 
		 * @param msg
		 */
		public abstract void finer(String msg);

		/**
		 * Log the <em>throwable</em> at the {@link Log#FINER finer level}.
		 * 
		 * @param t
		 */
		public abstract void finer(Throwable t);

		/**
		 * Log the message at the {@link Log#FINEST finest level}.
		 * 
		 * @param msg
		 */
		public abstract void finest(String msg);

		/**
		 * Log the <em>throwable</em> at the {@link Log#FINEST finest level}.
		 * 
		 * @param t
		 */
		public abstract void finest(Throwable t);

		/**
		 * Log the message at the {@link Log#INFO info level}.
		 * 
		 * @param msg
		 */
		public abstract void info(String msg);

		/**
		 * Log the <em>throwable</em> at the {@link Log#INFO info level}.
		 * 
		 * @param t
		 */
		public abstract void info(Throwable t);

		/**
		 * Is logging enabled at the specified level?
		 * 
		 * @param level
		 *            The level of interest.
		 * @return <tt>true</tt> if logging at the level is enabled.
		 */
		public abstract boolean isLoggable(Level level);

		/**
		 * Log the message at the {@link Log#SEVERE severe level}.
		 * 
		 * @param msg
		 */
		public abstract void severe(String msg);

		/**
		 * Log the <em>throwable</em> at the {@link Log#SEVERE severe level}.
		 * 
		 * @param t
		 */
		public abstract void severe(Throwable t);

		/**
		 * Log the message at the {@link Log#WARNING warning level}.
		 * 
		 * @param msg
		 */
		public abstract void warning(String msg);

		/**
		 * Log the <em>throwable</em> at the {@link Log#WARNING warning level}.
		 * 
		 * @param t
		 */
		public abstract void warning(Throwable t);

	}
	
	public static interface HandlerProvider {
		
		/**
		 * Obtain a diagnostic logger.
		 * 
		 * @param callingClass The class making the log call.
		 * @param callerStackDepth The depth in the stack-trace of the caller who is calling the logger.
		 * @return The log handler.
		 */
		public abstract LogHandler logHandler(Class<?> callingClass, int callerStackDepth);
		
	}



	/**
	 * Cache key for a handler. Two keys are equal only when both the class and the stack depth
	 * match, so one class logged at two depths gets two handlers.
	 */
	private static final class HandlerKey {
		
		HandlerKey(Class<?> callingClass, int callerStackDepth) {
			super();
			this.callingClass = callingClass;
			this.callerStackDepth = callerStackDepth;
		}



		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			HandlerKey other = (HandlerKey) obj;
			if (callerStackDepth != other.callerStackDepth) {
				return false;
			}
			if (callingClass == null) {
				if (other.callingClass != null) {
					return false;
				}
			} else if (!callingClass.equals(other.callingClass)) {
				return false;
			}
			return true;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Standard 31-multiplier hash; a null class contributes 0 so a key with no class still
			// hashes.
			result = prime * result + callerStackDepth;
			result = prime * result + ((callingClass == null) ? 0 : callingClass.hashCode());
			return result;
		}



		private final int callerStackDepth;
		private final Class<?> callingClass;
		
	}



	/**
	 * A provider which caches the log handlers per caller.  Avoids recreation
	 * for each and every log request.
	 */
	private static class IdempotentHandlerProvider implements HandlerProvider, Closeable {

		private IdempotentHandlerProvider(HandlerProvider target) {
			super();
			this.target = target;
		}

		@Override
		public void close() throws IOException {
			// Handlers are dropped before the target is closed, so a handler from a closed target
			// is never handed out again.
			this.logHandlers.clear();
			Closeables.close(this.target);
		}



		@Override
		public LogHandler logHandler(Class<?> callingClass, int callerStackDepth) {
			HandlerKey key = new HandlerKey(callingClass, callerStackDepth);
			LogHandler logHandler = this.logHandlers.get(key);
			// A null handler from the target is not cached, so the target is asked again on the
			// next call.
			if(logHandler == null)
			{
				logHandler = this.target.logHandler(callingClass, callerStackDepth);
				this.logHandlers.put(key, logHandler);
			}
			return logHandler;
		}
		
		

		private final Map<HandlerKey, LogHandler> logHandlers = new HashMap<HandlerKey, LogHandler>();
		private final HandlerProvider target;
		
	}




	private static class JDKLoggingHandler implements LogHandler {

		/**
		 * Create a logger
		 * @param target
		 * @param callerStackDepth
		 */
		private JDKLoggingHandler(Logger target, int callerStackDepth) {
			super();
			this.target = target;
			this.callerStackDepth = callerStackDepth;
		}



		@Override
		public void console(String msg) {
			// Console output goes to standard output, not through the logger, and ignores the
			// level.
			CONSOLE.append(msg);
			CONSOLE.append('\n');
		}



		/**
		 * Log the message at the {@link Log#FINE fine level}.
		 * 
		 * @param msg
		 */
		public void fine(String msg) {
			log(Log.FINE, msg);
		}



		/**
		 * Log the <em>throwable</em> at the {@link Log#FINE fine level}.
		 * 
		 * @param t
		 */
		public void fine(Throwable t) {
			log(Log.FINE,  t);
		}



		/**
		 * Log the message at the {@link Log#FINER finer level}.
		 * 
		 * @param msg
		 */
		public void finer(String msg) {
			log(Log.FINER, msg);
		}



		/**
		 * Log the <em>throwable</em> at the {@link Log#FINER finer level}.
		 * 
		 * @param t
		 */
		public void finer(Throwable t) {
			log(Log.FINER, t);
		}



		/**
		 * Log the message at the {@link Log#FINEST finest level}.
		 * 
		 * @param msg
		 */
		public void finest(String msg) {
			log(Log.FINEST, msg);
		}



		/**
		 * Log the <em>throwable</em> at the {@link Log#FINEST finest level}.
		 * 
		 * @param t
		 */
		public void finest(Throwable t) {
			log(Log.FINEST, t);
		}



		/**
		 * Log the message at the {@link Log#INFO info level}.
		 * 
		 * @param msg
		 */
		public void info(String msg) {
			log(Log.INFO, msg);

		}



		/**
		 * Log the <em>throwable</em> at the {@link Log#INFO info level}.
		 * 
		 * @param t
		 */
		public void info(Throwable t) {
			log(Log.INFO,  t);
		}



		/**
		 * Is logging enabled at the specified level?
		 * 
		 * @param level
		 *            The level of interest.
		 * @return <tt>true</tt> if logging at the level is enabled.
		 */
		public boolean isLoggable(Level level) {
			return this.target.isLoggable(level);
		}



		/**
		 * Log the message at the {@link Log#SEVERE severe level}.
		 * 
		 * @param msg
		 */
		public void severe(String msg) {
			log(Log.SEVERE, msg);
		}



		/**
		 * Log the <em>throwable</em> at the {@link Log#SEVERE severe level}.
		 * 
		 * @param t
		 */
		public void severe(Throwable t) {
			log(Log.SEVERE, t);
		}



		/**
		 * Log the message at the {@link Log#WARNING warning level}.
		 * 
		 * @param msg
		 */
		public void warning(String msg) {
			log(Log.WARNING, msg);
		}



		/**
		 * Log the <em>throwable</em> at the {@link Log#WARNING warning level}.
		 * 
		 * @param t
		 */
		public void warning(Throwable t) {
			log(Log.WARNING, t);
		}

		private void inferCaller(LogRecord lr) {
			// The depth adds the caller's depth to the frames spent inside this class, so the
			// record names the class and method that called the router. With a caller depth of 0
			// the router adds 1 and this adds 3, so the frame looked up is 4.
			StackTraceElement methodCaller = CallStacks.caller(this.callerStackDepth + CALLER_STACK_DEPTH);
			lr.setSourceClassName(methodCaller.getClassName());
			lr.setSourceMethodName(methodCaller.getMethodName());
		}


		/**
		 * The level check comes first so that no record is built and no stack walk is done when
		 * the level is off.
		 */
		private void log(Level level, String msg) {
			if (isLoggable(level)) {
				LogRecord lr = new LogRecord(level, msg);
				inferCaller(lr);
				this.target.log(lr);
			}
		}



		private void log(Level level, Throwable t) {
			if (isLoggable(level)) {
				// A null throwable is logged with an empty message and no thrown value.
				LogRecord lr = new LogRecord(level, t == null ? "" : t.getMessage()); //$NON-NLS-1$
				lr.setThrown(t);
				inferCaller(lr);
				this.target.log(lr);
			}
		}



		private final int callerStackDepth;
		private final Logger target;



		private static final int CALLER_STACK_DEPTH = 3;
		private static final PrintStream CONSOLE = System.out;
		
	}




	/**
	 * A provider which provides log handlers which utilize the JDK's logging infrastructure.
	 */
	private static class JDKLoggingProvider implements HandlerProvider {

		/**
		 * @see oracle.dbtools.common.util.Logs.HandlerProvider#logHandler(java.lang.Class, int)
		 */
		@Override
		public LogHandler logHandler(Class<?> callingClass, int callerStackDepth) {
			// One JDK logger per class name, so the standard per-class logging configuration
			// applies.
			Logger target = Logger.getLogger(callingClass.getName());
			return new JDKLoggingHandler(target, callerStackDepth);
		}

		
	}



	private static class LogRouter implements LogHandler {
		
		private LogRouter(Class<?> callingClass, int callerStackDepth) {
			super();
			this.callingClass = callingClass;
			// One frame is added for the router's own method between the caller and the handler.
			this.callerStackDepth = callerStackDepth + 1;
		}



		@Override
		public void console(String msg) {
			target().console(msg);
		}



		/**
		 * Log the message at the {@link Log#FINE fine level}.
		 * 
		 * @param msg
		 */
		public void fine(String msg) {
			target().fine(msg);
		}



		/**
		 * Log the <em>throwable</em> at the {@link Log#FINE fine level}.
		 * 
		 * @param t
		 */
		public void fine(Throwable t) {
			target().fine(t);
		}



		/**
		 * Log the message at the {@link Log#FINER finer level}.
		 * 
		 * @param msg
		 */
		public void finer(String msg) {
			target().finer(msg);
		}



		/**
		 * Log the <em>throwable</em> at the {@link Log#FINER finer level}.
		 * 
		 * @param t
		 */
		public void finer(Throwable t) {
			target().finer(t);
		}



		/**
		 * Log the message at the {@link Log#FINEST finest level}.
		 * 
		 * @param msg
		 */
		public void finest(String msg) {
			target().finest(msg);
		}



		/**
		 * Log the <em>throwable</em> at the {@link Log#FINEST finest level}.
		 * 
		 * @param t
		 */
		public void finest(Throwable t) {
			target().finest(t);
		}



		/**
		 * Log the message at the {@link Log#INFO info level}.
		 * 
		 * @param msg
		 */
		public void info(String msg) {
			target().info(msg);

		}



		/**
		 * Log the <em>throwable</em> at the {@link Log#INFO info level}.
		 * 
		 * @param t
		 */
		public void info(Throwable t) {
			target().info(t);
		}



		/**
		 * Is logging enabled at the specified level?
		 * 
		 * @param level
		 *            The level of interest.
		 * @return <tt>true</tt> if logging at the level is enabled.
		 */
		public boolean isLoggable(Level level) {
			return target().isLoggable(level);
		}



		/**
		 * Log the message at the {@link Log#SEVERE severe level}.
		 * 
		 * @param msg
		 */
		public void severe(String msg) {
			target().severe(msg);
		}



		/**
		 * Log the <em>throwable</em> at the {@link Log#SEVERE severe level}.
		 * 
		 * @param t
		 */
		public void severe(Throwable t) {
			target().severe(t);
		}



		/**
		 * Log the message at the {@link Log#WARNING warning level}.
		 * 
		 * @param msg
		 */
		public void warning(String msg) {
			target().warning(msg);
		}



		/**
		 * Log the <em>throwable</em> at the {@link Log#WARNING warning level}.
		 * 
		 * @param t
		 */
		public void warning(Throwable t) {
			target().warning(t);
		}
		

		/**
		 * The target is looked up on every call rather than kept, so each call uses whichever
		 * thread, instance and provider are current at that moment.
		 */
		private LogHandler target() {
			Logs logs = INSTANCE.get();
			if (null == logs) {
				return JDK_LOGGING.logHandler(this.callingClass, this.callerStackDepth);
			}else {
				return logs._logHandler(this.callingClass, this.callerStackDepth);
			}
		}
		private final int callerStackDepth;
		private final Class<?> callingClass;
	}


	
	/**
	 * Each thread has its own provider slot, so tests running on different threads can capture log
	 * output separately.
	 */
	private final ThreadLocal<HandlerProvider> handlerProvider = new ThreadLocal<>();




	private static final AtomicReference<Logs> INSTANCE = new AtomicReference<>();
	private static final HandlerProvider JDK_LOGGING = new JDKLoggingProvider();

	
}
