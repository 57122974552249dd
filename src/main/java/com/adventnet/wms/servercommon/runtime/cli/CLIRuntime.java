/*
 * Runs text commands for a caller identified by user id, role and product. A command string is
 * split into a name, dash options and leftover arguments, then checked against the command table
 * loaded lazily from command.conf in the server's conf/cli directory and gated by role. It is then
 * either answered locally (usage, man) or passed to RuntimeAdmin.execute under the command's
 * runtime key, with options renamed to that runtime's parameter names. Replies put text or runtime
 * output under data and success or failed under cmdStatus. The static maps are filled once by
 * initialize and read by every later call.
 */
package com.adventnet.wms.servercommon.runtime.cli;

import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.runtime.RuntimeAdmin;
import com.adventnet.wms.servercommon.runtime.WmsRuntime;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class CLIRuntime extends WmsRuntime
{
	private static final String DATA = "data";

	private static final String FAILED = "failed";

	private static final String SUCCESS = "success";

	private static final String COMMAND_STATUS = "cmdStatus";

	private static final String INVALID_COMMAND = "Invalid command/command params";

	private static boolean initialized=false;

	private static final String[] SYSTEM_COMMAND = {"usage","man"};

	private static final Logger LOGGER = Logger.getLogger(CLIRuntime.class.getName());
	
	private static ConcurrentHashMap<String, CLICommand> commandMap = new ConcurrentHashMap<String, CLICommand>();
	
	private static ConcurrentHashMap<String, String> commandUsageMap = new ConcurrentHashMap<String, String>();
	
	/**
	 * Subset of commandUsageMap whose role header contains dev. Membership here is what lets the
	 * dev role run a command, see its usage and read its man page.
	 */
	private static ConcurrentHashMap<String, String> devCommandUsageMap = new ConcurrentHashMap<String, String>();
	
	private static String cliConfDir = ServerUtil.serverHome + File.separator + "conf" + File.separator + "cli" + File.separator;
	
	@Override
	public Hashtable<String, Object> getInfo(Hashtable params)
	{
		Hashtable<String, Object> cmdOutput = new Hashtable<String, Object>();
		try {
			String command = (String) params.get("command");
			String zuid = (String) params.get("_zuid");
			String role = (String) params.get("_role");
			String prd = (String) params.get("_prd");
			cmdOutput = executeCommand(command,zuid,role,prd);
		} catch(Exception e) {
			e.printStackTrace();
			cmdOutput.put("error", "Exception while executing. Exception: " + e.getMessage());
		}
		return cmdOutput;
	}

	public static boolean initialize(){
		// Each property key is a command name and its value the runtime key. Only commands with a
		// usage header are listed for usage, and only those whose role header also contains dev
		// are open to the dev role. A command without usage still runs for other roles.
		Properties commandConf = ServerUtil.getProperties(cliConfDir + "command.conf");
		for(String command : commandConf.stringPropertyNames()){
			String runtimeKey = (String)commandConf.get(command);
			CLICommand cliCommand = new CLICommand(command, runtimeKey);
			String usage = cliCommand.getCmdHeaders("usage");
			if(usage != null) {
				String role = cliCommand.getCmdHeaders("role");
				if(role != null && role.contains("dev")) {
					devCommandUsageMap.put(command, usage);
				}
				commandUsageMap.put(command, usage);
			}
			commandMap.put(command, cliCommand);
		}
		return true;
	}

	public static Hashtable<String,Object> executeCommand(String cmdStr,String zuid,String role,String prd){
		Hashtable<String,Object> cmdOutput =new Hashtable<String,Object>();
		try{
			// Loads the table on first use. If initialize throws, the catch below reports it and
			// the flag stays false, so the next call retries.
			if(!initialized){
				initialized = initialize();
			}

			Hashtable<String,Object> parsedCommand = CLIRuntime.parseCommand(cmdStr,false);
			if(parsedCommand == null ){
				cmdOutput.put(DATA,INVALID_COMMAND);
        		cmdOutput.put(COMMAND_STATUS,FAILED);
				return cmdOutput;
			}

			String command = (String)parsedCommand.get("command");
			// Anything that is neither configured nor one of usage and man is refused.
			if(!commandMap.containsKey(command) && !Arrays.asList(SYSTEM_COMMAND).contains(command)){
				cmdOutput.put(DATA,INVALID_COMMAND);
        		cmdOutput.put(COMMAND_STATUS,FAILED);
				return cmdOutput;
			}

			if(role.equals("dev") && !devCommandUsageMap.containsKey(command)) {
				cmdOutput.put(DATA,"You are not allowed to execute this command.");
        		cmdOutput.put(COMMAND_STATUS,FAILED);
				return cmdOutput;
			}

			String arguments = (String)parsedCommand.get("arguments");
			Hashtable<String,String> options = (Hashtable<String,String>)parsedCommand.get("options");
			// Example: 'cmd -n 3 extra' parses to options {n=3} and arguments 'extra', so it is
			// refused here. usage and man take their target from arguments instead.
			if(!arguments.isEmpty() && !options.isEmpty()) { //can't have arguments and options at the same time
				cmdOutput.put(DATA,INVALID_COMMAND);
        		cmdOutput.put(COMMAND_STATUS,FAILED);
				return cmdOutput;
			}

			if(isSystemCommand(command)){
				return executeSystemCommand(command,options,arguments,role);
			}

			Hashtable<String,String> paramsMap = CLIRuntime.replaceParamName(command,options);
			if(paramsMap == null){
				cmdOutput.put(DATA,INVALID_COMMAND);
        		cmdOutput.put(COMMAND_STATUS,FAILED);
				return cmdOutput;
			}

			CLICommand cliCommand = commandMap.get(command);

			Hashtable staticParams = cliCommand.getStaticParams();
			if(!staticParams.isEmpty()){
				// putAll comes after the user options, so a static parameter overrides a
				// same-named option, and the caller's _zuid, _role and _prd then override both.
				paramsMap.putAll(staticParams);
			}
			if(zuid != null){
				paramsMap.put("_zuid",zuid);
			}
			if(role != null){
				paramsMap.put("_role",role);
			}
			if(prd != null){
				paramsMap.put("_prd",prd);
			}
			Hashtable<?,?> output = RuntimeAdmin.execute(cliCommand.getRuntimeKey(), paramsMap);
			if(output.containsKey("error")){
				cmdOutput.put(DATA,output);
				cmdOutput.put(COMMAND_STATUS,FAILED);
			}
			else if(output.containsKey("unauthorized")){
				cmdOutput.put(DATA,"Access Denied. Contact Super Admin.");
				cmdOutput.put(COMMAND_STATUS,SUCCESS);
			}
			else{
				cmdOutput.put(DATA,output);
				cmdOutput.put(COMMAND_STATUS,SUCCESS);
			}
			Properties cmdHeaders = cliCommand.getCmdHeaders();
			// Every header except usage, for example role, is copied into the result beside data
			// and cmdStatus.
			for(String cmdHeaderName : cmdHeaders.stringPropertyNames()){
				if(!cmdHeaderName.equals("usage")) {
					String value = (String)cmdHeaders.get(cmdHeaderName);
					cmdOutput.put(cmdHeaderName,value);
				}
			}
		}		
		catch(Exception e){
			e.printStackTrace();
			cmdOutput.put(DATA,e.getMessage());
			cmdOutput.put(COMMAND_STATUS,FAILED);
		}
		return cmdOutput;
	}


	private static Hashtable<String,Object> parseCommand(String cmdStr, boolean suggestions){
		// Trace for 'cfg -n 3 -f "a b" extra': the name is cfg and the tokens are [-n, 3, -f, "a,
		// b", extra]. -n takes 3, and -f gathers tokens until one ends in a quote, giving "a b".
		// Each matched option text is cut out of the rest, leaving arguments 'extra' and options
		// {n=3, f=a b}.
		String []cmdopts = cmdStr.split(" ",2);
		String command = cmdopts[0];
		Hashtable<String,String> options = new Hashtable<String,String>();
		Hashtable<String,Object> parsedCommand = new Hashtable<String,Object>();
		String arguments = "";
		if(cmdopts.length > 1 ) {
			arguments = cmdopts[1].trim();
			String[] optsstr = arguments.split(" ");
			for(int i=0;i<optsstr.length;i++) {
				if(optsstr[i].length() > 0 && optsstr[i].charAt(0) == '-') {
					String cmdopt = optsstr[i].substring(1);
					String sep = " ";
					// Runs of spaces split into empty tokens. They are skipped while sep grows to
					// the same width, so the later replaceFirst matches the original text.
					while(i+1 < optsstr.length && optsstr[i+1].isEmpty()) { i++; sep += " "; }
					if(i+1 < optsstr.length) {
						String value = optsstr[++i];
						if(value.charAt(0) == '"'){
							StringBuilder opt_value = new StringBuilder(value);
							while(!(value.endsWith("\"")) && i+1 < optsstr.length) {
								value = optsstr[++i];
								opt_value.append(" "+value);
							}
							arguments = arguments.replaceFirst(Pattern.quote("-"+cmdopt+sep+opt_value),"");
							options.put(cmdopt,opt_value.substring(1,opt_value.length()-1));
						}
						else {
							// A value that is itself an option, as in '-a -b', is stepped back so
							// -b is parsed next and -a gets an empty value.
							if(value.charAt(0) == '-') {
								i--;
								value = "";
							}
							// With suggestions on, a value in the last token is left in arguments
							// and not recorded. executeCommand passes false.
							if(!suggestions || (suggestions && i < optsstr.length-1)) {
								arguments = arguments.replaceFirst(Pattern.quote("-"+cmdopt+sep+value),"");
                				options.put(cmdopt,value);
							}
						}
					}
					else {
						options.put(cmdopt,"");
						arguments = arguments.replaceFirst(Pattern.quote("-"+cmdopt),"");
					}
				}
			}
		}

		arguments = arguments.trim();
		parsedCommand.put("command",command);
		parsedCommand.put("options",options);
		parsedCommand.put("arguments",arguments);
		return parsedCommand;
	}

	//Replace the cmdparams with corresponding run time parameters.
	//If any of the cmdparams variable does not have any corresponding run time parameter return null
	private static Hashtable<String,String> replaceParamName(String command, Hashtable<String,String> options){
		CLICommand cliCommand = commandMap.get(command);
		Hashtable<String,String> params=new Hashtable<String,String>();
		Enumeration<?> e = options.keys();
		while(e.hasMoreElements()) {
			String key = (String)e.nextElement();
			String value = options.get(key);
			String newKey = cliCommand.getCmdParams(key);
			if(newKey == null){
				return null;
			}
			else if(newKey != null){
				params.put(newKey,value);
			}
		}
		return params;
	}

	private static boolean isSystemCommand(String command){
		for(String cmd : SYSTEM_COMMAND){
			if(cmd.equals(command)){
				return true;
			}
		}
		return false;
	}

	private static Hashtable<String,Object> executeSystemCommand(String command, Hashtable<String,String> params,String arguments,String role){
		if(command.equals("usage")){
			return executeUsageCommand(arguments, role);
		}
		else if(command.equals("man")){
			return executeManCommand(arguments, role);
		}
		return null;
	}

	private static Hashtable<String,Object> executeUsageCommand(String command,String role){
		Hashtable<String,Object> cmdOutput =new Hashtable<String,Object>();
		try {
			// With no target, dev gets the dev usage map and admin the full one. Any other role
			// gets success with no data entry.
			if(command == null || command.isEmpty()) {
				if(role.equals("dev")) {
					cmdOutput.put(DATA,devCommandUsageMap);
				}
				else if(role.equals("admin")) {
					cmdOutput.put(DATA,commandUsageMap);
				}
				cmdOutput.put(COMMAND_STATUS,SUCCESS);
				return cmdOutput;
			}
			else {
				// For a named command, dev always gets success, with either the usage text or a
				// refusal. Admin gets the text only for listed commands, and everything else falls
				// through to invalid.
				if(role.equals("dev")) {
					if(devCommandUsageMap.containsKey(command))
						cmdOutput.put(DATA,devCommandUsageMap.get(command));
					else
						cmdOutput.put(DATA,"You are not allowed to view the Usage of this command : "+command);
					cmdOutput.put(COMMAND_STATUS,SUCCESS);
					return cmdOutput;
				}
				else if(commandUsageMap.containsKey(command) && role.equals("admin")){
					cmdOutput.put(DATA,commandUsageMap.get(command));
					cmdOutput.put(COMMAND_STATUS,SUCCESS);
					return cmdOutput;
				}
			}
		}
		catch(Exception e) {
			LOGGER.severe(e.getMessage());
		}
		cmdOutput.put(DATA,INVALID_COMMAND);
		cmdOutput.put(COMMAND_STATUS,FAILED);
		return cmdOutput;
	}

	private static Hashtable<String,Object> executeManCommand(String command,String role){
		Hashtable<String,Object> cmdOutput =new Hashtable<String,Object>();
		try {
			// Admin may read the man page of any configured command, dev only of commands in the
			// dev map. A successful reply adds render=man.
			if(command != null && commandMap.containsKey(command) && ((role.equals("dev") && devCommandUsageMap.containsKey(command)) || (role.equals("admin")))){
					CLICommand cliCommand = commandMap.get(command);
					cmdOutput.put(DATA,cliCommand.getMan());
					cmdOutput.put(COMMAND_STATUS,SUCCESS);
					cmdOutput.put("render","man");
					return cmdOutput;
			}
			else if(role.equals("dev") && !devCommandUsageMap.containsKey(command)) {
					cmdOutput.put(DATA,"You are not allowed to view the Man Pages of this command : "+command);
					cmdOutput.put(COMMAND_STATUS,SUCCESS);
					return cmdOutput;
			}
		}
		catch(Exception e) {
			LOGGER.severe(e.getMessage());
		}
		cmdOutput.put(DATA,INVALID_COMMAND);
		cmdOutput.put(COMMAND_STATUS,FAILED);
		return cmdOutput;
	}
}
