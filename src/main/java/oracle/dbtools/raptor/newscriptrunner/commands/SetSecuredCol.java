/*
 * Handles the SET SECUREDCOL and SHOW SECUREDCOL script commands through three context properties:
 * an on/off flag and two replacement strings, one for unauthorized values and one for unknown
 * values. handleEvent tokenizes and validates the SET command and stores these properties.
 * handleShow reads them back and prints them. Outside SQL*Plus classic mode, both methods first
 * write a formatted notice and then carry on as normal.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;

// Handles SET SECUREDCOL and SHOW SECUREDCOL
public class SetSecuredCol extends CommandListener implements IShowCommand {

	String[] aliases   = {"securedcol"};
	/**
	 * Default replacement text for unauthorized values, used when ON is given without an UNAUTH
	 * value, and restored on OFF.
	 */
	final String auth = "******************************";
	/**
	 * Default replacement text for unknown values, with the same defaulting and reset rules as
	 * auth.
	 */
	final String unknown = "??????????????????????????????";

	@Override
	public String[] getShowAliases() {
		return aliases;
	}
	// invoked for SHOW SECUREDCOL
	// outputs the current setting
	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		String unsupported = Messages.getString("SetSecuredCol.0"); //$NON-NLS-1$
		if (!ctx.isSQLPlusClassic()) { 
			ctx.write(MessageFormat.format(unsupported, cmd.getSql()));
		}
		// Nothing is printed until a SET SECUREDCOL has stored the flag, because only handleEvent
		// writes these properties.
		if(ctx.getProperty("script.runner.set_securedcol") !=null) {
			String on =  "OFF";
			// Unboxes the Boolean stored by handleEvent; the ON branch also prints both
			// replacement strings.
			boolean enabled = (boolean)ctx.getProperty("script.runner.set_securedcol");
			if(enabled) {
				 on = "ON";
				 ctx.write(MessageFormat.format(Messages.getString("SetSecuredCol.1"), on,
						 ctx.getProperty("script.runner.set_securedcol_unauth"), //$NON-NLS-1$
						 ctx.getProperty("script.runner.set_securedcol_unknown")));	
			} else {
				on = "OFF";
				ctx.write(MessageFormat.format(Messages.getString("SetSecuredCol.2"), on));
			}
			}
		return true;
	}
	@Override
	public boolean needsDatabase() {
		return false;
	}   
	@Override
	public boolean inShowAll() {
		return false;
	}   

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		String unsupported = Messages.getString("SetSecuredCol.0");
		if (!ctx.isSQLPlusClassic()) {
			ctx.write(MessageFormat.format(unsupported, cmd.getSql())); //$NON-NLS-1$
		}
		String authValue = auth;
		String unknownValue = unknown;
		String msg =  Messages.getString("SetSecuredCol.3"); //$NON-NLS-1$
		String sql = cmd.getSql();
		// tokens are split on whitespace, except \"...\" which can have spaces
        String regex = "\"([^\"]*)\"|(\\S+)";
        Matcher matcher = Pattern.compile(regex).matcher(sql);
        ArrayList<String> tokenList = new ArrayList<String>();
        while (matcher.find()) {
            if (matcher.group(1) != null) {
            	tokenList.add(matcher.group(1));
            } else {
            	tokenList.add(matcher.group(2));
            }
        }
        String[] tokens = tokenList.toArray(new String[tokenList.size()]);

		// With fewer than three tokens there is no ON/OFF word, so an empty line is written and
		// the stored settings stay unchanged.
		if (tokens.length<3) {
			ctx.write("");
		} else {
			boolean onoff = false;
			String token = tokens[2];
			if (token.toLowerCase().equals("on") || token.toLowerCase().equals("off")) { //$NON-NLS-1$ //$NON-NLS-1$
			} else {
			 ctx.write("");
			}
			// Any third token other than on, in any case, is handled as OFF.
			onoff = (token.toLowerCase().equals("on"))? true :false; //$NON-NLS-1$
			if (onoff) {
				// The formatted message is written only when the option list after ON is rejected.
				msg = MessageFormat.format(msg, onoff ? "ON" : "OFF");
				if (tokens.length<=3) {	
				} else { // > 3
					// expects one or two pairs of UNAUTH[ORIZED]|UNK[NOWN] followed by a value
					if (tokens.length!=5 && tokens.length!=7) {
						ctx.write(msg); //$NON-NLS-1$
						return true;
					} else {
						if (tokens.length==5) {
							if(!tokens[3].equalsIgnoreCase("unauth") && !tokens[3].equalsIgnoreCase("unauthorized")) { //$NON-NLS-1$ //$NON-NLS-1$
								if(!tokens[3].equalsIgnoreCase("unk") && !tokens[3].equalsIgnoreCase("unknown")) { //$NON-NLS-1$ //$NON-NLS-1$
									ctx.write(msg); //$NON-NLS-1$
									return true;
								} else {
									unknownValue = tokens[4];
								}
							} else {
								authValue =  tokens[4];
							}
						}
						if (tokens.length==7) {
							if(!tokens[3].equalsIgnoreCase("unauth") && !tokens[3].equalsIgnoreCase("unauthorized")) { //$NON-NLS-1$ //$NON-NLS-1$
								if(!tokens[3].equalsIgnoreCase("unk") && !tokens[3].equalsIgnoreCase("unknown")) { //$NON-NLS-1$ //$NON-NLS-1$
									ctx.write(msg); //$NON-NLS-1$
									return true;
								} else {
									unknownValue = tokens[4];
								}
							} else {
								authValue =  tokens[4];
							}
							// The second pair is applied after the first, so if the same keyword
							// appears twice, tokens[6] wins.
							if(!tokens[5].equalsIgnoreCase("unauth") && !tokens[5].equalsIgnoreCase("unauthorized")) { //$NON-NLS-1$ //$NON-NLS-1$
								if(!tokens[5].equalsIgnoreCase("unk") && !tokens[5].equalsIgnoreCase("unknown")) { //$NON-NLS-1$ //$NON-NLS-1$
									ctx.write(msg); //$NON-NLS-1$
									return true;
								} else {
									unknownValue = tokens[6];
								}
							} else {
								authValue =  tokens[6];
							}
						}
					}
				}
				
				// The properties are stored only after every pair has passed validation, so a bad
				// keyword leaves the earlier settings in place.
				ctx.putProperty("script.runner.set_securedcol", onoff);
				ctx.putProperty("script.runner.set_securedcol_unauth", authValue);
				ctx.putProperty("script.runner.set_securedcol_unknown", unknownValue);
				
				
				
			} else {
				// OFF takes no options; any extra tokens make it write the message and keep the
				// old settings.
				if (tokens.length>3) {
					 msg = MessageFormat.format(msg, onoff ? "ON" : "OFF");
					 ctx.write(msg); //$NON-NLS-1$
					 return true;
				}
				// Turning the setting off also resets both replacement strings to their defaults.
				ctx.putProperty("script.runner.set_securedcol", onoff);
				ctx.putProperty("script.runner.set_securedcol_unauth", auth);
				ctx.putProperty("script.runner.set_securedcol_unknown", unknown);	
			}
			}
		return true;
	}
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
	}
}
