/*
 * Runs a JSON-RPC language-server session over a pair of byte streams and dispatches each client
 * message to a LanguageServer. Incoming messages are framed either by a Content-Length header or,
 * after a header block without a length, by WebSocket frames. A daemon reader thread parses each
 * message and puts it on a bounded queue. The calling thread polls that queue, calls the matching
 * server method and writes back a result, a notification or an error. Server-side edits are sent
 * as workspace/applyEdit requests, and the caller then waits for the client's "applied" answer,
 * which the reader thread records in a shared map.
 */
package oracle.dbtools.lsp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.app.CompletionList;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.lsp.features.CodeAction;
import oracle.dbtools.lsp.features.Position;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.lsp.features.WorkspaceEdit;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.json.Interpreter;
import oracle.dbtools.parser.json.JsonEarley;
import oracle.dbtools.parser.json.NamedValue;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;

public class LSP {

  /**
   * When true, header lines, incoming tokens and outgoing messages are printed to standard output,
   * each cut to its first 1000 characters plus "...".
   */
  public static boolean logMessages = false;
  /**
   * Reads one header line byte by byte until '\r', consumes the character after it and returns the
   * line without the terminator. An empty result marks the blank line that ends a header block.
   * End of stream surfaces as EndOfStream from read.
   */
  private String readHeader(InputStream client) {
    StringBuilder line = new StringBuilder();
    char next = read(client);
    for (;;) {
      if (next == '\r') {
        char last = read(client);
        assert last == '\n';
        return line.toString();
      }
      line.append(next);
      next = read(client);
    }
  }

  /**
   * Returns the decimal value after "Content-Length: ", so "Content-Length: 52" gives 52. Any
   * other header gives -1, and a non-numeric tail throws NumberFormatException.
   */
  private int parseHeader(String header) {
    final String contentLength = "Content-Length: ";
    if (header.startsWith(contentLength)) {
      String tail = header.substring(contentLength.length());
      return Integer.parseInt(tail);
    }
    return -1;
  }

  /**
   * Reads a single byte and casts it to char one to one. Both end of stream and IOException become
   * EndOfStream, which the reader thread turns into the end-of-session message.
   */
  private char read(InputStream client) {
	  int c;
	  try {
		  c = client.read();
		  if (c == -1) {
			  // input stream closed, exit here
			  LOG.warning("Stream from client has been closed, throwing kill exception...");
			  throw new EndOfStream();
		  }
	  } catch (IOException e) {
		  LOG.log(Level.SEVERE, e.getMessage(), e);
		  throw new EndOfStream();
	  }
	  return (char) c;
  }

  /**
   * Skips whitespace left after the header block, then collects exactly byteLength bytes, starting
   * with the first non-whitespace byte, and decodes them as UTF-8. The length counts bytes, not
   * characters, matching what writeClient puts in its own header. nextToken calls this only with a
   * positive length.
   */
  private String readLength(InputStream client, int byteLength) {
    char next = read(client);
    // skip whitespace
    while (Character.isWhitespace(next)) {
      next = read(client);
    }

    byte[] result = new byte[byteLength];
    for (int i = 0; ;) { // ok, byteLength is supposed to be long enough
      result[i] = (byte) next;
      if (++i == byteLength) return new String(result, UTF_8);
      next = read(client);
    }
  }

  /**
   * Stays null while Content-Length framing is in use. Once nextToken sets it, every later read
   * and write on this LSP goes through WebSocket framing.
   */
  WebSocket webSocket = null;
  /**
   * Returns json-string
   *
   * @param client with jsonrpc.
   */
  String nextToken(InputStream client) {
    // After the switch to WebSocket framing, each token is one unframed payload, and no header
    // parsing takes place.
    if (webSocket != null) {
      return webSocket.unframe(client);
    }
    // Header lines are read until the blank one. The last Content-Length seen wins, and a
    // Sec-WebSocket-Key line is kept so it can be returned for the upgrade.
    int contentLength = -1;
    String lastLine = null;
    for (; ; ) {
      String line = readHeader(client);
      if (logMessages) System.out.println("line=" + line);
      // This line is returned as the token itself, and the reader thread ends the session when it
      // sees it.
      if ("Connection: close".equals(line)) return line;
      // A blank line with a positive length means a body follows. A blank line without a length is
      // taken as a WebSocket handshake: framing switches for all later reads, and the key line is
      // handed back so the reader can answer the upgrade.
      if (line.isEmpty()) {
        if (0 < contentLength) {
          return readLength(client, contentLength);
        } else {
          webSocket = new WebSocket();
          return lastLine;
        }
      }
      if (line.startsWith("Sec-WebSocket-Key")) {
        lastLine = line;
      }
      int maybeLength = parseHeader(line);
      if (maybeLength != -1) {
        contentLength = maybeLength;
      }
    }
  }

  /**
   * Evaluates the JSON text into a NamedValue tree and picks out the top-level members. Member
   * names keep their quotes, which is why they are compared with quoted literals such as "\"id\"".
   * The raw text is kept in jsonrpc. For an error member, only the inner message member is stored.
   */
  Message parseMessage(String token) throws Exception {
      String log = token;
      if (1000 < log.length()) log = log.substring(0,1000) + "...";
      if (logMessages) System.out.println(" token = " + log);
        Message ret = new Message();
        ret.jsonrpc = token;
        NamedValue tmp = new Interpreter().eval(token);
        List<NamedValue> elements = tmp.composite;
        for (NamedValue el : elements) {
          if ("\"method\"".equals(el.name)){
            String name = el.atomic;
            // Removes the surrounding quotes, so the atomic value "\"initialize\"" becomes
            // initialize.
            if ((name.charAt(0)=='"')  &&(name.charAt(0)=='"') ) { name = name.substring(1, name.length()-1);}
            ret.method = name;
          }
          if (("\"params\"").equals(el.name)) ret.params = el;
          if (("\"result\"").equals(el.name)) ret.result = el;
          if (("\"id\"").equals(el.name)) ret.id = Integer.parseInt(el.valueString());
          if (("\"error\"").equals(el.name)) {
            for (NamedValue ell : el.composite) {
              if (("\"message\"").equals(ell.name)) { ret.error = ell.atomic; break; }
            }
          }
        }
        // If the first member of params is named id, that value replaces the message id. For
        // example, $/cancelRequest with params {"id":7} gets id 7, which is the id hasCancelMethod
        // and maybeProcessCancel compare against.
        if (ret.params != null && ret.params.composite != null && (0< ret.params.composite.size())) {
          // kludge.
          NamedValue nv= ret.params.composite.get(0);
          if (("\"id\"").equals(nv.name)) ret.id = Integer.parseInt(nv.valueString());
        }
        return ret;
      }



  static Charset UTF_8 = StandardCharsets.UTF_8;

  /**
   * Synchronized on this LSP, so that a header and its body written by one call are not
   * interleaved with bytes from another call to this method. In header mode, the length counts
   * UTF-8 bytes, so a body holding "é" is counted as 2 bytes for that character.
   */
  protected synchronized void writeClient(OutputStream client, String messageText) {
    if (webSocket != null) {
      try {
        webSocket.writeClient(client, messageText);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
      return;
    }

    // Create header.
    byte[] messageBytes = messageText.getBytes(UTF_8);
    // A 52-byte body gives the header "Content-Length: 52" followed by two CRLF pairs, and the
    // body is written immediately after it.
    String headerText = String.format("Content-Length: %d\r\n\r\n", messageBytes.length);
    byte[] headerBytes = headerText.getBytes(UTF_8);

    // Send message to client.
    try {
      client.write(headerBytes);
      client.write(messageBytes);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

 /**
  * Converts a result or params object into JSON text. Strings that already start with a quote, '{'
  * or '[' pass through as raw JSON, and "OK" gets quoted. Both null and the string "null" return
  * Java null, which String.format later prints as JSON null. A Throwable becomes its message in
  * quotes. Any other plain string or type throws AssertionError.
  */
 String toJson(Object message) {
    if (null==message) return null;
    if (message instanceof String && ((String) message).startsWith("\"")) return (String)message;
    if (message instanceof String && ((String) message).startsWith("{")) return (String)message;
    if (message instanceof String && ((String) message).startsWith("[")) return (String)message;
    if (message instanceof String && "OK".equals(message)) return "\""+message+"\"";
    if (message instanceof String && "null".equals(message)) return null;
    if (message instanceof Message) return message.toString();
    if (message instanceof Jsonable) return  ((Jsonable)message).toJson();
    if (message instanceof Jsonable[]) {
      Jsonable[] array = (Jsonable[]) message;
      StringBuilder ret = new StringBuilder("[");
      int pos = 0;
      for (Jsonable elem : array) {
        if (0 < pos++) ret.append(',');
        ret.append(elem.toJson());
      }
      ret.append(']');
      return ret.toString();
    }
    if (message instanceof Throwable) {
      return "\""+((Throwable)message).getMessage()+"\"";
    }
    throw new AssertionError("VT: Unrecognized message: "+message);
 }

  /**
   * Sends the result for requestId wrapped in a JSON-RPC envelope. For example, respond(out, 3,
   * "OK") writes {"jsonrpc":"2.0","id":3,"result":"OK"}. Passing the cancelResponce constant sends
   * nothing at all. A ResponseError is rejected here, because error() handles errors.
   */
  void respond(OutputStream client, int requestId, Object params) {
    if(cancelResponce.equals(params)) {
      LOG.log(Level.INFO, "requestId = "+requestId+"   canceled");
      return;
    }
    if (params instanceof ResponseError) throw new RuntimeException("Errors should be sent using LSP.error(...)");
     String jsonText = toJson(params);
     String messageText =
        String.format("{\"jsonrpc\":\"2.0\",\"id\":%d,\"result\":%s}",requestId,jsonText);
     String log = messageText;
     if (1000 < log.length()) log = log.substring(0,1000) + "...";
     if (logMessages) System.out.println("sent to client>> " + log);
     writeClientSafely(client, messageText, requestId);
   }
  
   /**
    * Shows the error to the user as a window/showMessage notification. It then still answers
    * requestId, with a null result, so the client gets a reply for that id.
    */
   void error(OutputStream client, int requestId, ResponseError error) {
     notifyClient(client,"window/showMessage", error);
     respond(client,requestId,null);
   }

   /**
    * Maps the id of each outgoing applyEdit request to the client's applied flag. The reader
    * thread fills it in acceptLspRequestImpl, and messageApplied reads it. Entries are never
    * removed.
    */
   private Map<Integer,Boolean> applied = new HashMap<>();
   
   /**
    * Sends a server-to-client request with a fresh id from nextId and returns that id, so the
    * caller can wait for the client's answer through messageApplied. The method name is inserted
    * into the JSON as is.
    */
   protected int request(OutputStream client, String method, Object params) {
     String jsonText = toJson(params);
     int requestId = nextId();
     String messageText =
        String.format("{\"jsonrpc\":\"2.0\",\"id\":%d,\"method\":\"%s\",\"params\":%s}", requestId,method,jsonText);
     String log = messageText;
     if (1000 < log.length()) log = log.substring(0,1000) + "...";
     if (logMessages) System.out.println("sent to client>> " + log);
     writeClientSafely(client, messageText, requestId); 
     return requestId;
   }

  /**
   * The notification carries no id in its JSON. nextId is spent only so that writeClientSafely has
   * an id to report an error against.
   */
  public void notifyClient(OutputStream client, String method, Object params) {
     String jsonText = toJson(params);
     String messageText =
        String.format("{\"jsonrpc\":\"2.0\",\"method\":\"%s\",\"params\":%s}",method,jsonText);
     String log = messageText;
     if (1000 < log.length()) log = log.substring(0,1000) + "...";
     if (logMessages) System.out.println("sent to client>> " + log);
     writeClientSafely(client, messageText, nextId());
   }

  /**
   * Messages shorter than 100,000 characters are first parsed with the JSON grammar. If they have
   * a syntax error, an error for requestId is sent in place of the message. Longer messages go out
   * without this check. The error path calls notifyClient and respond, which pass their own
   * messages back through this method. Any send taking over 100 ms logs its duration to standard
   * error.
   */
  private void writeClientSafely(OutputStream client, String messageText, int requestId) {
    long t1 = System.currentTimeMillis();
    if (messageText.length()<100*1000) {
      try {
        // 161: lexer mode for JSON
        List<LexerToken> src= LexerToken.parse(messageText, false, 161);
        Parsed target= new Parsed(messageText, src, JsonEarley.jsonParser(), "top");
        if (target.getSyntaxError()!=null) {
          error(client,requestId, new ResponseError(-5,"Invalid JSON in responce",null));
        } else {
          writeClient(client, messageText);
        }
      } catch (IOException e) {
        error(client,requestId, new ResponseError(-5,e.getMessage(),null));
      }
    } else {
    	writeClient(client, messageText);
    }
    long t2 = System.currentTimeMillis();
    if (t1+100<t2) System.err.println("JSON parse time = "+(t2-t1));
  }

/**
 * Clears compiled Arbori programs, obtains the server from the overridable initServer and then
 * runs the session on the calling thread.
 */
public void connect(InputStream receive, OutputStream send) {
    Program.resetCompiledPrograms();
    LanguageServer server = initServer();
    connect(receive, send, server);
  }
  
  /**
   * Capacity 10. While the queue is full, the reader thread blocks on put until the dispatcher
   * polls a message.
   */
  ArrayBlockingQueue<Message> pending = new ArrayBlockingQueue<>(10);

  /**
   * True if the queue holds a message with the same method and an id larger than id, that is, a
   * later request of the same kind is still waiting.
   */
  boolean hasPendingMethod(String method, int id) {
    for (Message m: pending) {
      if (m.id <= id) continue;
      if (!method.equals(m.method)) continue;
      return true;
    }
    return false;
  }
  /**
   * True if a $/cancelRequest for id is still queued. That id comes from params, through the
   * substitution in parseMessage.
   */
  boolean hasCancelMethod(int id) {
    for (Message m: pending) {
      if (m.id != id) continue;
      if (!"$/cancelRequest".equals(m.method)) continue;
      return true;
    }
    return false;
  }

  /**
   * Ids for server-originated messages start at 1000 and go up by one for each nextId call,
   * whether the call is a request or a notification.
   */
  private int maxId = 1000;
  /**
   * Set once a reader thread owns the input stream. After that, acceptLspRequest refuses direct
   * calls.
   */
  private boolean readingFromStream;
  int nextId() { return maxId++; }
  
  /**
   * Creates a new queue and an end-of-stream marker message. With a non-null stream, a reader
   * thread fills the queue. With null, messages must be fed through acceptLspRequest. The loop
   * below returns only after an exit message. When the marker arrives, it throws a
   * RuntimeException instead.
   */
  void connect(InputStream receive, OutputStream send, LanguageServer server) {
    pending = new ArrayBlockingQueue<Message>(10);
    final Message endOfStream = new Message();
    if (null != receive) {
      readingFromStream = true;
      // start reader thread to handle the receiving of messages asynchronously
      class MessageReader implements Runnable {

        /**
         * Queues the end-of-stream marker for the dispatcher. It returns false if put fails, and
         * the reader then keeps looping instead of stopping.
         */
        private boolean kill() {
          LOG.info("Read stream has been closed, putting kill message onto queue...");
          try {
            pending.put(endOfStream);
            return true;
          } catch (Exception e) {
            LOG.log(Level.SEVERE, "Failed to put kill message onto queue, will try again...", e);
          }
          return false;
        }

        @Override
        public void run() {
          LOG.info("Placing incoming messages on queue...");
          // Each token is either a framing control token handled right here (close, handshake,
          // pong, ignore, pause, close frame) or JSON text, which is parsed and queued.
          // EndOfStream stops the thread once the marker is queued. Any other Throwable is logged
          // and reading goes on.
          for (;;) {
            try {
              String token = nextToken(receive);
              if ("Connection: close".equals(token) && kill())
                  return;
              // Answers the handshake. nextToken has already switched to WebSocket framing, so the
              // next token comes from a frame.
              if (token.startsWith("Sec-WebSocket-Key")) {
                WebSocket.upgrade(token, send);
                // sending upgrade erases last token
                continue;
              }
              if (token.equals("pong")) {
                webSocket.pong(send);
                continue;
              }
              if (token.equals("ignore"))
                continue;
              // Waits 50 ms before the next read. An interruption during the wait is ignored.
              if (token.equals("ignoreAndPause")) {
                try {
                  Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                continue;
              }
              if (token.equals("closeFrame") && kill())
                return;
              // Parses the token, records any applied answer, handles cancellation and queues the
              // message for the dispatcher loop.
              LSP.this.acceptLspRequestImpl(token);
            } catch (EndOfStream e) {
              if (kill()) return;
            } catch (Throwable e) {
              LOG.log(Level.SEVERE, e.getMessage(), e);
            }
          }
        }
      }
      
      // start reader
      Thread reader = new Thread(new MessageReader(), "reader");
      // Daemon, so this thread does not keep the JVM alive once the dispatcher loop has ended.
      reader.setDaemon(true);
      reader.start();
    }
    LOG.info("Reading messages from queue...");
    for(;;) {
      Message r = null;

      try {
        // Polls with a 100 ms timeout. A timeout yields null, and the loop simply polls again.
        r = pending.poll(100, TimeUnit.MILLISECONDS);
      } catch (Exception e) {
        LOG.log(Level.SEVERE, e.getMessage(), e);
        continue;
      }
      if (null == r) continue;
      // Ending by exception lets main catch it and go back to accepting connections.
      if (r.equals(endOfStream)) {
        LOG.warning("Stream from client has been closed, exiting...");
        throw new RuntimeException("VT: exit");
      }
      // Messages that carry an error member, such as failed client responses, are only logged and
      // get no reply.
      if (r.error!=null) {
        LOG.log(Level.SEVERE, r.error);
        continue;
      }
      try {
      if (r.method.equals("initialize")){
        String response = server.initialize(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("initialized")){
        server.initialized(send);
        continue;
      }
      // Shutdown is answered with a null result. The session keeps running until the exit message
      // arrives.
      if (r.method.equals("shutdown")) {
        LOG.warning ("Got shutdown message");
        respond(send, r.id, null);
        continue;

      }
      // Leaving the loop makes connect return normally.
      if (r.method.equals("exit")) {
        LOG.warning ("Got exit message, exiting...");
        break;
      }
      if (r.method.equals("workspace/didChangeWorkspaceFolders")) {
        server.didChangeWorkspaceFolders(r.params);
        continue;
      }
      if (r.method.equals("workspace/didChangeConfiguration")) {
        server.didChangeConfiguration(r.params);
        continue;
      }
      if (r.method.equals("workspace/didChangeWatchedFiles")) {
        server.didChangeWatchedFiles(r.params);
        continue;
      }
      if (r.method.equals("workspace/symbol")) {
        Object response = server.workspaceSymbols(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/documentLink")) {
        String response = server.documentLink(r.params);
        respond(send, r.id, response);
        continue;
      }
      // didOpen and didChange are notifications. The diagnostics go back as a publishDiagnostics
      // notification, and no response is sent.
      if (r.method.equals("textDocument/didOpen")) {
        PublishDiagnosticsParams diag = server.didOpenTextDocument(r.params,send);
        notifyClient(send, "textDocument/publishDiagnostics",diag);
        continue;
      }
      if (r.method.equals("textDocument/didChange")) {
        PublishDiagnosticsParams diag=  server.didChangeTextDocument(r.params);
        notifyClient(send, "textDocument/publishDiagnostics",diag);
        continue;
      }
      if (r.method.equals("textDocument/willSave")) {
        server.willSaveTextDocument(r.params);
        continue;
      }
      if (r.method.equals("textDocument/willSaveWaitUntil")) {
        String response = server.willSaveWaitUntilTextDocument(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/didSave")) {
        server.didSaveTextDocument(r.params);
        continue;
      }
      if (r.method.equals("textDocument/didClose")) {
        server.didCloseTextDocument(r.params);
        continue;
      }
      if (r.method.equals("textDocument/completion")) {
        CompletionList response= server.completion(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("completionItem/resolve")) {
        String response= server.resolveCompletionItem(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/hover")) {
        String response= server.hover(r.id,r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/signatureHelp")) {
        String response= server.signatureHelp(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/definition")) {
        Object response= server.gotoDefinition(r.params,send);
        // A ResponseError is routed to error(), because respond throws on one.
        if (response instanceof ResponseError) {
          error(send,r.id,(ResponseError)response);
        } else {
          respond(send, r.id, response);
        }
        continue;
      }
      if (r.method.equals("textDocument/references")) {
        String response= server.findReferences(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/documentSymbol")) {
        Object response= server.documentSymbol(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/codeAction")) {
        CodeAction response= server.codeAction(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/codeLens")) {
        Jsonable[] response= server.codeLens(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("codeLens/resolve")) {
        Jsonable response= server.resolveCodeLens(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/prepareRename")) {
        String response= server.prepareRename(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/rename")) {
        WorkspaceEdit response= server.rename(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/formatting")) {
        String response= server.formatting(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/foldingRange")) {
        Jsonable[] response= server.foldingRange(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/colorPresentation")) {
        Jsonable[] response= server.colorPresentation(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/documentColor")) {
        Jsonable[] response= server.documentColor(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("textDocument/semanticTokens/full")) {
        Jsonable response= server.semanticTokensFull(r.params);
        respond(send, r.id, response);
        continue;
      }
      if (r.method.equals("workspace/executeCommand")) {
        Object response= server.executeCommand(r.params,send);
        // A null result or the string "OK" is answered with "OK", and a ResponseError goes through
        // error(). Any other result type is only logged, and no response is sent for this id.
        if (null==response) {
          respond(send, r.id, "OK");
        } else if (response instanceof ResponseError) {
          error(send,r.id,(ResponseError)response);
        } else if ((response instanceof String) && "OK".equals(response)) {
          respond(send, r.id, "OK");
        } else {
          LOG.severe(String.format("Unexpected class `%s`", response.getClass()));
        }
        continue;
      }
      
      if (r.method.equals("$/setTrace")) {
        LOG.warning ("$/setTrace r.id="+r.id+" value: "+ r.params.atomic);
        respond(send, r.id, "OK");
        continue;
      }
      // Cancellation already took place on the reader side, in maybeProcessCancel, before the
      // message was queued, so nothing is left to do here.
      if (r.method.equals("$/cancelRequest")) {
        LOG.warning ("$/cancelRequest r.id="+r.id);
        continue;
      }
      // Any method not matched above gets an error reply with code -32002.
      LOG.warning(String.format("Unrecognized method `%s`", r.method));
      error(send,r.id, new ResponseError(-32002,"Unrecognized method "+r.method, null));
      } catch (Exception e) {
        LOG.log(Level.SEVERE, e.getMessage(), e);
        if (r.id != -1) {
          error(send,r.id, new ResponseError(-32603,Util.sugarcoatText(e.getMessage()), null));
        }
      }
    }
  }

  /**
   * Process a LSP request (only without reading from an input stream or use queue).
   * This method processes the request and returns a message.
   * The programmer is required to provide a response to the client.
   * Consequently, this method is NOT required to be used to set up the session.
   */
  public Message acceptLspRequest(String json) throws Exception, InterruptedException {
    if (readingFromStream || null==pending) {
      throw new IllegalStateException("Programmer Error(usage): Cannot accept a request directly if reading from an inputStream or if the queue is not initialized (created during LSP.connect)");
    }
    return acceptLspRequestImpl(json);
  }
  /**
   * Parses the JSON and, when the result value as valueString renders it starts with {"applied"=,
   * stores whether it ends with true} under the message id. For example, id 1005 with result
   * {"applied"=true} maps 1005 to true, which ends a messageApplied(1005) wait. The message is
   * queued only if isProcessable allows it, and put blocks while the queue is full.
   */
  private Message acceptLspRequestImpl(String json) throws Exception, InterruptedException {
    Message message = parseMessage(json);
    if (message.result != null) {
      String appliedValue = message.result.valueString();
      if (appliedValue.startsWith("{\"applied\"=")) {
        applied.put(message.id, appliedValue.endsWith("true}"));
      }
    }
    maybeProcessCancel(message);
    if (message.isProcessable()) {
      pending.put(message);
    }
    return message;
  }

  /**
   * For $/cancelRequest, removes every queued message with the cancelled id. Those are requests
   * the dispatcher has not taken yet. A request that is already running is not stopped, and the
   * outcome is only logged.
   */
  private void maybeProcessCancel(Message message) {
    if ("$/cancelRequest".equals(message.method)) {
      if (-1 == message.id) {
        message.id = -1;
      }
      boolean removed = pending.removeIf(r -> r.id != -1 && r.id == message.id);
      if (removed) LOG.info(String.format("Cancelled request %d, which had not yet started", message.id));
      else LOG.info(String.format("Cannot cancel request %d because it has already started", message.id));
    } else if (message.result != null) {
      
    }
  }

  /**
   * Hook for subclasses to supply their own LanguageServer bound to this LSP.
   */
  protected LanguageServer initServer() {
    LanguageServer server = new LanguageServer(this);
    return server;
  }

  /**
   * Asks the client to create a file named "(tmp)" under url and then to delete it, waiting for
   * each answer in turn. A timeout on the create step returns early, so no delete is sent.
   */
  public void createDirectory(OutputStream send, String url) {
    String tmpFileName = "(tmp)";
    int rid= request(send, "workspace/applyEdit", "{\"edit\": {\"documentChanges\":[{\"kind\":\"create\",\"uri\":\""+url+"/"+tmpFileName+"\"}]}}");
    try {
      messageApplied(rid);
    } catch (AssertionError e) {
      LOG.severe(e.getMessage()+"... Failed to create "+url+"/"+tmpFileName+"?");
      return;
    }
    rid= request(send, "workspace/applyEdit", "{\"edit\": {\"documentChanges\":[{\"kind\":\"delete\",\"uri\":\""+url+"/"+tmpFileName+"\"}]}}");
    try {
      messageApplied(rid);
    } catch (AssertionError e) {
      LOG.severe(e.getMessage()+"... Failed to delete "+url+"/"+tmpFileName+"?");
    }
  }
  public static Range fullRange = new Range(new Position(0, 0), new Position(999999,0));

  /**
   * Same as the four-argument form with overwrite set to true.
   */
  public int createFile(OutputStream send, String url, String content) {
    return createFile(send, url, content, true);
  }
  /**
   * Sends a create edit for uri. If the client reports it was not applied and overwrite is false,
   * this returns -1 without writing. Otherwise content is written over fullRange. It returns the
   * id of that insert request, or -1 when any answer times out.
   */
  public int createFile(OutputStream send, String uri, String content, boolean overwrite) {
    int rid= request(send, "workspace/applyEdit", "{\"edit\": {\"documentChanges\":[{\"kind\":\"create\",\"uri\":\""+uri+"\"}]}}");
    try {
      boolean applied = messageApplied(rid);
      if (!applied && !overwrite) {
        return -1;
      }
    } catch (AssertionError e) {
      LOG.severe("rid="+rid+"   "+e.getMessage()+"... Failed to create "+uri+"?");
      return -1;
    }
    return documentInsert(fullRange, send,  uri, content);
  }

  /**
   * Sends a single text edit, with version null, that replaces pos with content after
   * Util.sugarcoatText. It returns the request id once the client answers, even if the answer is
   * "not applied", and -1 on timeout.
   */
  public int documentInsert(Range pos, OutputStream send,  String uri, String content) {
    int rid= request(send, "workspace/applyEdit", "{\"edit\": {\"documentChanges\":[{\"textDocument\":{\"uri\":\""+uri+"\",\"version\":null},\"edits\":[{\"range\":"+pos.toJson()+",\"newText\":\""+Util.sugarcoatText(content)+"\"}]}]}}");
    try {
      messageApplied(rid);
      return rid;
    } catch (AssertionError e) {
      LOG.severe("rid="+rid+"   "+e.getMessage()+"... Failed to insert into "+uri+"?");
    }
    return -1;
  }
  /**
   * Sends both edits in one applyEdit request, in the given order. A timeout is only logged.
   */
  public void documentInsert(Range pos1, Range pos2, OutputStream send,  String uri, String content1, String content2) {
    int rid= request(send, "workspace/applyEdit", "{\"edit\": {\"documentChanges\":[{\"textDocument\":{\"uri\":\""+uri+"\",\"version\":null},\"edits\":[{\"range\":"+pos1.toJson()+",\"newText\":\""+Util.sugarcoatText(content1)+"\"},{\"range\":"+pos2.toJson()+",\"newText\":\""+Util.sugarcoatText(content2)+"\"}]}]}}");
    try {
      messageApplied(rid);
      return;
    } catch (AssertionError e) {
      LOG.severe("rid="+rid+"   "+e.getMessage()+"... Failed to insert2 into "+uri+"?");
    }
  }


  public int documentAppend(OutputStream send,  String uri, String content) {
    Position pos= new Position(999999,0);
    return documentInsert(new Range(pos,pos), send, uri, content);
  }
  /**
   * If the text ends in a tab, it sends an edit that replaces that last character with nothing.
   * Otherwise it inserts a tab at column 0 of line index line. The uri is inserted without quotes,
   * so it must already be a JSON string literal.
   */
  void documentBump(OutputStream send, String uri, BackgroundParser parser) {
    System.out.println("bumping "+uri);
    int line = parser.charPos2LineNo1(parser.text.length()-1);
    int lineStart = parser.lineNo2CharPos1(line);
    // start and end cover exactly the last character of the text: columns length-1-lineStart to
    // length-lineStart on the 0-based line line-1.
    Position start = new Position(line-1,parser.text.length()-1-lineStart);
    Position end = new Position(line-1,parser.text.length()-lineStart);
    Range range = null;
    String bump= "\t";
    if (parser.text.endsWith(bump)) {
      range= new Range(start,end);
      bump="";
    } else {
      range= new Range(new Position(line,0),new Position(line,0));
    }
    int rid= request(send, "workspace/applyEdit", "{\"edit\": {\"documentChanges\":[{\"textDocument\":{\"uri\":"+uri+",\"version\": null},\"edits\":[{\"range\":"+range.toJson()+",\"newText\":\""+Util.sugarcoatText(bump)+"\"}]}]}}");
    try {
      messageApplied(rid);
    } catch (AssertionError e) {
      LOG.severe("rid="+rid+"   "+e.getMessage()+"... Failed to bump "+uri+"?");
    }
  }

  public int documentBump(OutputStream send, String uri) {
    System.out.println("bumping2 "+uri);
    Range range = new Range(new Position(999999,0),new Position(999999,0));
    String bump= "\t";
    int rid= request(send, "workspace/applyEdit", "{\"edit\": {\"documentChanges\":[{\"textDocument\":{\"uri\":"+uri+",\"version\": null},\"edits\":[{\"range\":"+range.toJson()+",\"newText\":\""+Util.sugarcoatText(bump)+"\"}]}]}}");
    try {
      messageApplied(rid);
      return rid;
    } catch (AssertionError e) {
      LOG.severe(e.getMessage()+"... Failed to bump2 "+uri+"?");
    }
    return -1;
  }

  /**
   * Checks the applied map every 100 ms, up to 20 times, so roughly two seconds in all. It returns
   * the client's flag for rid, or throws AssertionError("timeout"). Interruptions are ignored. The
   * answer is only recorded if a reader thread or a direct acceptLspRequest caller delivers it
   * during the wait.
   */
  public boolean messageApplied(int rid) {
    for (int i = 0; i < 20; ++i) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {}
      if (applied.containsKey(rid)) return applied.get(rid);
    }
    throw new AssertionError("timeout");
  }
  /**
   * Marker result: respond sends no reply when given this value.
   */
  public static final String cancelResponce = "cancelResponce";
  public static Logger LOG = Logger.getLogger("main");

  /**
   * Exception that is thrown when we detect that the stream from the client has been closed
   */
  static class EndOfStream extends RuntimeException {};

  private class RealClient {
    OutputStream send;
    RealClient(OutputStream send) {
      this.send = send;
    }
  }

  /**
   * Default listening port, which a single command-line argument replaces.
   */
  static int port= 6011;

  /**
   * Accepts connections one after another, and each gets a new LSP whose session runs on this
   * thread. A session that ends by exception, for example at end of stream, is reported to
   * standard error, and the loop then accepts the next connection.
   */
  public static void main(String[] args) throws Exception {
        String input = null;
        if (1 == args.length) {
          input = args[0];
        }
        if (input != null) port = Integer.parseInt(input);
        ServerSocket socket = new ServerSocket(port);
        for (;;) {
          try {
            System.out.println("Listening port# " + port);
              Socket connection = socket.accept();
              InputStream in = connection.getInputStream();
              OutputStream out = connection.getOutputStream();
              // This can be fed LSP messages direct
              LSP lsp= new LSP();
              lsp.connect(in,out);
          } catch(Throwable tri) {
              System.err.println("Error handling request: " + tri.getMessage());
          }
        }
    }

}
